/*
 * Shows a warning that can only be left by stopping the game. Escape is disabled, any close
 * request stops the client, and of the two buttons only the right one stops the client; the left
 * one just opens the mods directory with the platform file opener. init places both buttons side
 * by side below the centre. render draws the title, then the translated message wrapped to 420
 * pixels and centred line by line, then the widgets.
 */
package com.dornetix.cosmetics.gui.register;

import com.dornetix.cosmetics.utils.StringUtils;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Compatibility warning screen that can only be left by quitting the game.
 *
 * <p>It shows a wrapped message and offers to open the mods folder.</p>
 */
public class CompatibilityWarningScreen extends Screen {

    public CompatibilityWarningScreen() {
        super(StringUtils.getInstance().getComponentByTranslation("screen.armani_cosmetics.compatibility.title"));
    }

    @Override
    protected void init() {
        int buttonWidth = 180;
        int buttonHeight = 20;
        int buttonY = this.height / 2 + 35;

        // The left button spans centre-185 to centre-5 and the right one centre+5 to centre+185,
        // leaving a 10-pixel gap. Any failure from the file opener is swallowed, so the player
        // simply stays on this screen.
        addRenderableWidget(Button.builder(StringUtils.getInstance().getComponentByTranslation("screen.armani_cosmetics.compatibility.mods_folder"), button -> {
            try {
                Util.getPlatform().openFile(FMLPaths.MODSDIR.get().toFile());
            } catch (Throwable ignored) {
            }
        }).bounds(this.width / 2 - 185, buttonY, buttonWidth, buttonHeight).build());

        addRenderableWidget(Button.builder(StringUtils.getInstance().getComponentByTranslation("screen.armani_cosmetics.compatibility.quit"), button -> this.minecraft.stop()).bounds(this.width / 2 + 5, buttonY, buttonWidth, buttonHeight).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;
        guiGraphics.drawCenteredString(this.font, this.title, centerX, centerY - 65, 0xFFFFFF);

        Component message = StringUtils.getInstance().getComponentByTranslation("screen.armani_cosmetics.compatibility.message");
        // The message is flattened to a plain string and rewrapped, so any styling in the
        // translated component is lost.
        String text = message.getString();

        int maxWidth = 420;
        List<FormattedCharSequence> lines = this.font.split(Component.literal(text), maxWidth);
        // Lines step down 12 pixels from 30 above centre: three lines land at centerY-30, -18 and
        // -6, still above the buttons at +35.
        int y = centerY - 30;
        for (FormattedCharSequence line : lines) {
            guiGraphics.drawCenteredString(this.font, line, centerX, y, 0xFFFFFF);
            y += 12;
        }

        // Widgets are drawn last so they sit on top of the background and text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // With Escape disabled, the buttons are the only way out.
        return false;
    }

    @Override
    public void onClose() {
        // Any close request stops the game instead of returning to a previous screen.
        this.minecraft.stop();
    }
}
