/*
 * Logs a fresh player in, then sets the combat mode through EpicFightCapabilities and the animated
 * flag through EntityBenderRegistry, and asserts that all four helper queries still answer false.
 * The flags are set directly on the player first, so the assertions cover the case where the
 * values underneath say active but the helpers must still report nothing.
 */
package com.dornetix.cosmetics.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.UUID;

import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;
import goblinbob.mobends.core.bender.EntityBenderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Jobs 21 and 22 when neither animation mod is loaded: their classes may be on the class path, but nothing is detected. */
class WithoutAnimationModsTest {
    @TempDir
    static Path gameDir;

    @Test
    void neitherModIsDetectedWhenNotLoaded() {
        // Passes the temporary directory as the game directory, so the run starts with no files
        // from earlier runs.
        StandInLoader.load("--gamedir", gameDir.toString());
        new MinecraftServer().getPlayerList().login(UUID.randomUUID(), "Plain", true);
        LocalPlayer player = Minecraft.getInstance().player;
        // Both flags are set to the active values: battle mode and animated.
        EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).setPlayerMode(PlayerPatch.PlayerMode.EPICFIGHT);
        EntityBenderRegistry.instance.getForEntity(player).setAnimated(true);

        assertFalse(EpicFightUtils.isEpicFightBattleMode(player));
        assertFalse(MoBendsUtils.isMoBendsAnimated(player));
        assertFalse(MoBendsUtils.isMoBendsPlayer(player));
        assertFalse(ClientListener.isCancelVanillaArmor(player));
    }
}
