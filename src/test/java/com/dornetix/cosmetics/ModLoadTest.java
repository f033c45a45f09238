/*
 * Loads the mod with StandInLoader in a temporary game directory and checks the loader's report of
 * what was registered, then the server config's default death mode.
 */
package com.dornetix.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.dornetix.cosmetics.config.ArmaniCosmeticsServerConfig;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {

    @Test
    void loaderRegistersEverythingTheModSetsOut(@TempDir Path gameDir) throws Exception {
        StandInLoader loader = StandInLoader.load("--gamedir", gameDir.toString());

        // The first report entry is skipped. subList(1, 12) yields entries 1 to 11, which are the
        // eleven expected lines, so adding or removing a report line shifts every later
        // comparison.
        assertEquals(java.util.List.of(
                "items: 351",
                "creative tabs: 2",
                "menu types: 1",
                "attachment types: 1",
                "payload types: 4",
                "layer definitions: 6",
                "player layers (slim): 2",
                "player layers (wide): 2",
                "item colour handlers: 26",
                "menu screens: 1",
                "config armanicosmetics-server.toml: accessories.death_mode = KEEP"),
                loader.getReport().subList(1, 12));
        // The default is checked twice: once as the live config value, and once as the text
        // written to the generated server toml under the game directory.
        assertEquals(ArmaniCosmeticsServerConfig.DeathMode.KEEP, ArmaniCosmeticsServerConfig.ACCESSORY_DEATH_MODE.get());
        assertTrue(Files.readString(gameDir.resolve("config/armanicosmetics-server.toml")).contains("death_mode = \"KEEP\""));
    }
}
