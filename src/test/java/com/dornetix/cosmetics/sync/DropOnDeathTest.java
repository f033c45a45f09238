/*
 * Checks that under the DROP death mode each accessory falls as its own item entity half a block
 * above where the player died. It also checks that the accessory inventory ends up empty on the
 * server, in the client's copy and after respawn. A keepInventory game rule makes a death keep
 * everything instead. Each test gets a fresh server after the client disconnects, and the inv
 * helper comes from AccessorySaveAndSyncTest.
 */
package com.dornetix.cosmetics.sync;

import static com.dornetix.cosmetics.sync.AccessorySaveAndSyncTest.inv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.dornetix.cosmetics.items.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Death with `death_mode = "DROP"` written in the server config before the game starts. */
class DropOnDeathTest {

    @TempDir
    static Path gameDir;

    private final Minecraft mc = Minecraft.getInstance();
    private MinecraftServer server;
    private PlayerList players;

    @BeforeAll
    static void load() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(config.resolve("armanicosmetics-server.toml"), "[accessories]\ndeath_mode = \"DROP\"\n");
        StandInLoader.load("--gamedir", gameDir.toString());
    }

    @BeforeEach
    void newWorld() {
        mc.disconnect();
        server = new MinecraftServer();
        players = server.getPlayerList();
    }

    @Test
    void deathDropsEachAccessoryAboveThePlayerAndResyncs() {
        UUID annId = UUID.randomUUID();
        ServerPlayer ann = players.login(annId, "Ann", false);
        // With the player at (4, 70, -2), the drops are expected at (4, 70.5, -2), half a block
        // higher.
        ann.setPos(4, 70, -2);
        inv(ann).setItem(0, new ItemStack(ModItems.HALO.get()));
        inv(ann).setItem(7, new ItemStack(ModItems.VEGETA[0].get()));
        // Bob joins as the client's player, so a client copy of Ann exists for the resync check.
        players.login(UUID.randomUUID(), "Bob", true);
        // Ann's copy holds items before her death, so finding it empty afterwards shows a resync
        // rather than a sync that never came.
        assertFalse(inv(mc.level.getPlayerByUUID(annId)).isEmpty());

        ann.die(DamageSource.generic());
        // Casting every overworld entity assumes only drops are there; any other entity would fail
        // the test with a ClassCastException.
        List<ItemEntity> drops = server.overworld().getEntities().stream().map(ItemEntity.class::cast).toList();
        assertEquals(Set.of(ModItems.HALO.get(), ModItems.VEGETA[0].get()),
                drops.stream().map(drop -> drop.getItem().getItem()).collect(Collectors.toSet()));
        // The set check alone would still pass if a drop were duplicated, so the count is checked
        // too.
        assertEquals(2, drops.size(), "one item entity per accessory");
        for (ItemEntity drop : drops) {
            assertEquals(List.of(4.0, 70.5, -2.0), List.of(drop.getX(), drop.getY(), drop.getZ()));
        }
        assertTrue(inv(ann).isEmpty(), "the accessory inventory is emptied");
        assertTrue(inv(mc.level.getPlayerByUUID(annId)).isEmpty(), "Bob's copy of Ann is resynced");
        // The respawned player also starts with no accessories.
        assertTrue(inv(players.respawn(ann, false)).isEmpty());
    }

    @Test
    void keepInventoryOverridesDrop() {
        // The rule is set only on this test's server; the next test builds a new server.
        server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, server);
        ServerPlayer ann = players.login(UUID.randomUUID(), "Ann", true);
        Item halo = ModItems.HALO.get();
        inv(ann).setItem(0, new ItemStack(halo));
        ann.die(DamageSource.generic());
        // Even with DROP configured, keepInventory leaves no item entities.
        assertTrue(server.overworld().getEntities().isEmpty(), "nothing dropped");

        ServerPlayer respawned = players.respawn(ann, false);
        for (Player copy : List.of(respawned, mc.player)) {
            assertSame(halo, inv(copy).getItem(0).getItem(), copy + " keeps the halo");
        }
    }
}
