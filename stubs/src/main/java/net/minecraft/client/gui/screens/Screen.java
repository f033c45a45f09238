// Stand-in for Minecraft 1.21.1's Screen (not served here).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the game when the screen is shown or resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // NeoForge posts ScreenEvent.Init.Pre and Post around init; this stub posts neither, so no
        // listener can add widgets here.
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The widgets added by init, in order. */
    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(widgets);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Records the darkened backdrop as a fill over the whole screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft draws a blurred gradient in a world or a panorama without one; this stub
        // records one flat fill.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** Escape closes the screen when shouldCloseOnEsc allows it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Minecraft also moves focus on Tab and the arrow keys; this stub handles Escape alone.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void tick() {
    }

    public static boolean hasShiftDown() {
        return hasModifier(GLFW.GLFW_MOD_SHIFT);
    }

    public static boolean hasControlDown() {
        return hasModifier(GLFW.GLFW_MOD_CONTROL);
    }

    private static boolean hasModifier(int bit) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && (minecraft.getKeyboardModifiers() & bit) != 0;
    }
}
