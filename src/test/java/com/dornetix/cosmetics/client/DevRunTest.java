/*
 * Starts a dev run with both animation mods listed, then checks that world selection opens
 * unchanged and that the HUD draws two version strings at fixed positions.
 */
package com.dornetix.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19 and 20 in a dev run: no warning even with both animation mods, and the versions on the HUD. */
class DevRunTest {
    @Test
    void devRunOpensScreensAsUsualAndDrawsTheVersionsOnTheHud(@TempDir Path gameDir) {
        StandInLoader.load("--gamedir", gameDir.toString(), "--dev", "--mods", "epicfight,mobends");
        Minecraft mc = Minecraft.getInstance();
        // Logs a player in on a new server before the screen and HUD checks.
        new MinecraftServer().getPlayerList().login(UUID.randomUUID(), "Dev", true);

        // In a normal run, both mods together would replace this screen with the warning; the dev
        // flag keeps it.
        mc.setScreen(new SelectWorldScreen(null));
        assertInstanceOf(SelectWorldScreen.class, mc.screen);

        // Posting RenderGuiEvent.Post runs the HUD handlers, and the returned graphics record each
        // string with its position. The two lines sit at x 6 and y 6 and 17, eleven pixels apart.
        GuiGraphics graphics = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics())).getGuiGraphics();
        assertEquals(List.of("1.21.1 at 6,6", "NeoForge 21.1.77 at 6,17"),
                graphics.drawn("string").stream().map(d -> d.text() + " at " + d.x() + "," + d.y()).toList());
    }
}
