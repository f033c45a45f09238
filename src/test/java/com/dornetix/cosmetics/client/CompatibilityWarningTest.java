/*
 * Checks that, outside a dev run with both animation mods listed, asking for the world selection
 * screen shows the compatibility warning in its place. It also checks that the warning's two
 * buttons open the mods folder and quit.
 */
package com.dornetix.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.dornetix.cosmetics.gui.register.CompatibilityWarningScreen;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: a normal run with Epic Fight and Mo' Bends both present. */
class CompatibilityWarningTest {
    @Test
    void warningReplacesWorldSelectionAndItsButtonsOpenTheModsFolderAndStopTheGame(@TempDir Path gameDir) {
        StandInLoader.load("--gamedir", gameDir.toString(), "--mods", "epicfight,mobends");
        Minecraft mc = Minecraft.getInstance();

        // Setting world selection is the trigger, and the next line requires that the warning has
        // replaced it.
        mc.setScreen(new SelectWorldScreen(null));
        CompatibilityWarningScreen warning = assertInstanceOf(CompatibilityWarningScreen.class, mc.screen);
        assertFalse(warning.shouldCloseOnEsc());

        // Buttons: mods folder left of the centre, quit right of it, 35 px below the middle.
        assertTrue(warning.mouseClicked(warning.width / 2 - 100, warning.height / 2 + 40, 0));
        // The click 100 px left of centre must open the absolute mods folder under the game
        // directory and leave the game running.
        assertEquals(gameDir.resolve("mods").toAbsolutePath().toFile(), Util.lastOpened());
        assertTrue(mc.isRunning());
        // The matching click 100 px right of centre quits, so the game no longer reports running.
        assertTrue(warning.mouseClicked(warning.width / 2 + 100, warning.height / 2 + 40, 0));
        assertFalse(mc.isRunning());
    }
}
