// Stand-in for Minecraft 1.21.1's AbstractContainerScreen (not served here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * Backdrop, renderBg, widgets, then (translated to leftPos, topPos) each slot's item as an
     * "item" record named by its hover name, renderLabels, and the carried stack at the mouse.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                graphics.recordItem(slot.getItem().getHoverName().getString(), slot.x, slot.y);
            }
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.recordItem(carried.getHoverName().getString(), mouseX - 8, mouseY - 8);
        }
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 6, 4210752);
    }

    /** The hovered slot's item name, when the cursor is empty. */
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        // Shows only the hover name, where the game shows the item's full tooltip.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem().getHoverName(), x, y);
        }
    }


    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        // Has no one-pixel margin, unlike the game, which counts x-1 through x+16 as the slot.
        return x >= slot.x && x < slot.x + 16 && y >= slot.y && y < slot.y + 16;
    }

    protected void containerTick() {
    }

    @Override
    public void tick() {
        super.tick();
        // Runs every tick; the game skips this and closes the container once the player is dead or
        // removed.
        containerTick();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks on slots do nothing here, unlike the game.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
