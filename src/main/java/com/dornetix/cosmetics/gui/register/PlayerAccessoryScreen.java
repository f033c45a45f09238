/*
 * Draws the accessory container and puts a small toggle beside each armor and accessory slot that
 * flips whether that slot's item is shown on the player. Toggle state is read from the local
 * player's accessory data attachment. A click only sends a VisibleArmorPacket to the server, so
 * the toggle changes colour only after that attachment changes. updateVisibilityButtons resyncs
 * each toggle's state, position and visibility before every click, tick and frame. While the
 * cursor carries a stack, every toggle is hidden and inactive, so slot interaction is
 * unobstructed. Empty accessory slots show a hover tooltip naming the slot kind.
 */
package com.dornetix.cosmetics.gui.register;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.network.register.VisibleArmorPacket;
import com.dornetix.cosmetics.utils.StringUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side 2D inventory-style screen for accessory slots.
 *
 * <p>Small toggle buttons next to the armor and accessory slots switch whether
 * the item in that slot is shown on the player.</p>
 */
public class PlayerAccessoryScreen extends AbstractContainerScreen<PlayerAccessoryContainer> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, "textures/gui/player_accessory.png");
    /**
     * Toggle index i belongs to menu slot i: indexes 0–3 are treated as armor, and 4–19 as
     * accessory indexes 0–15.
     */
    private static final int VANILLA_ARMOR_SLOTS = 4;
    private static final int ACCESSORY_START = VANILLA_ARMOR_SLOTS;
    private static final int ACCESSORY_SLOTS = 16;

    private static final int VISIBILITY_BUTTON_COUNT = VANILLA_ARMOR_SLOTS + ACCESSORY_SLOTS;
    private static final int VISIBILITY_BUTTON_SIZE = 6;
    /**
     * The toggles are lifted along z so they draw over the item stacks rendered in the slots.
     */
    private static final int VISIBILITY_BUTTON_Z = 200;

    /**
     * Entries stay null until init runs, which is why every loop over this array checks for null.
     */
    private final VisibilityButton[] visibility_buttons = new VisibilityButton[VISIBILITY_BUTTON_COUNT];

    public PlayerAccessoryScreen(PlayerAccessoryContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        // These are set before super.init runs, because the container derives leftPos and topPos
        // from them.
        this.imageWidth = 176;
        this.imageHeight = 222;
    }

    @Override
    protected void init() {
        super.init();

        // The buttons are not registered as widgets. They start at 0,0, get positioned by
        // updateVisibilityButtons, and are drawn and clicked by hand. current_slot gives the
        // lambda an effectively final copy of the loop index.
        for (int slot = 0; slot < VISIBILITY_BUTTON_COUNT; slot++) {
            int current_slot = slot;
            this.visibility_buttons[slot] = new VisibilityButton(
                    0, 0, VISIBILITY_BUTTON_SIZE, VISIBILITY_BUTTON_SIZE,
                    button -> this.toggleVisibility(current_slot)
            );
        }

        this.updateVisibilityButtons();
    }

    @Override
    public boolean mouseClicked(double mouse_x, double mouse_y, int mouse_button) {
        // The refresh runs first so the hit test sees the current carried stack. Only a left click
        // with an empty cursor can reach a toggle. The first toggle hit consumes the click so the
        // slot underneath does not also receive it.
        this.updateVisibilityButtons();

        if (mouse_button == 0 && this.menu.getCarried().isEmpty()) {
            for (VisibilityButton button : this.visibility_buttons) {
                if (button != null && button.visible && button.isMouseOver(mouse_x, mouse_y)) {
                    button.mouseClicked(mouse_x, mouse_y, mouse_button);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouse_x, mouse_y, mouse_button);
    }

    /**
     * The sent value is the inverse of the locally stored flag. The last packet argument marks
     * armor (true) or accessory (false). Example: toggle 6 sends accessory index 2 with
     * !isVisible(2) and false. Without a player or data, nothing is sent.
     */
    private void toggleVisibility(int slot) {
        PlayerAccessoryInventory inventory = this.getAccessoryInventory();
        if (inventory == null || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        if (slot < VANILLA_ARMOR_SLOTS) {
            boolean visible = !inventory.isArmorVisible(slot);
            PacketDistributor.sendToServer(new VisibleArmorPacket(this.minecraft.player.getUUID(), slot, visible, true));
        } else {
            int accessory_slot = slot - VANILLA_ARMOR_SLOTS;
            boolean visible = !inventory.isVisible(accessory_slot);
            PacketDistributor.sendToServer(new VisibleArmorPacket(this.minecraft.player.getUUID(), accessory_slot, visible, false));
        }
    }

    /**
     * Returns null only when there is no client player.
     */
    private PlayerAccessoryInventory getAccessoryInventory() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return null;
        }

        return this.minecraft.player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }

    /**
     * Each toggle sits 10 pixels right and 1 pixel down from its slot's corner. For a slot at
     * (8,8) with leftPos 100 and topPos 50, the toggle goes to (118,59), inside the top-right of
     * the 16-pixel slot square. Indexes past the menu's slot count are skipped.
     */
    private void updateVisibilityButtons() {
        PlayerAccessoryInventory inventory = this.getAccessoryInventory();
        if (inventory == null) {
            return;
        }

        boolean cursor_empty = this.menu.getCarried().isEmpty();

        for (int slot = 0; slot < VISIBILITY_BUTTON_COUNT; slot++) {
            VisibilityButton button = this.visibility_buttons[slot];
            if (button == null || slot >= this.menu.slots.size()) {
                continue;
            }

            Slot menu_slot = this.menu.slots.get(slot);
            boolean visible = slot < VANILLA_ARMOR_SLOTS
                    ? inventory.isArmorVisible(slot)
                    : inventory.isVisible(slot - VANILLA_ARMOR_SLOTS);

            button.setVisibleState(visible);
            button.visible = cursor_empty;
            button.active = cursor_empty;
            button.setX(this.leftPos + menu_slot.x + 10);
            button.setY(this.topPos + menu_slot.y + 1);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Resyncing on tick keeps the toggles current between input events.
        this.updateVisibilityButtons();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partial_tick, int mouse_x, int mouse_y) {

        RenderSystem.setShaderTexture(0, TEXTURE);

        // This is the same centring the container uses for leftPos and topPos, so the texture
        // lines up with the slots.
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        graphics.blit(TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight);

        if (this.minecraft != null && this.minecraft.player != null) {
            // The player model fills the box from (x+26,y+5) to (x+76,y+105) at scale 25 and turns
            // toward the mouse.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, x + 26, y + 5, x + 76, y + 105, 25, 0, mouse_x, mouse_y, this.minecraft.player);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouse_x, int mouse_y, float partial_tick) {
        this.updateVisibilityButtons();

        super.render(graphics, mouse_x, mouse_y, partial_tick);

        // Toggles are drawn after the slots and items but before the tooltips below, so tooltips
        // cover them.
        this.renderVisibilityButtons(graphics, mouse_x, mouse_y, partial_tick);

        boolean hovering_visibility = false;

        if (this.menu.getCarried().isEmpty()) {
            for (VisibilityButton button : this.visibility_buttons) {
                if (button != null && button.visible && button.isMouseOver(mouse_x, mouse_y)) {
                    hovering_visibility = true;
                    break;
                }
            }
        }

        // The empty-slot hint appears only with an empty cursor and when no toggle is hovered. The
        // hit test uses the 16-pixel slot square. Accessory indexes 7, 11 and 15 get chestplate,
        // leggings and boots labels: menu slot 11 gives index 7, which is chestplate. Only the
        // first matching slot is used.
        if (!hovering_visibility && this.menu.getCarried().isEmpty()) {
            for (int slot_index = ACCESSORY_START; slot_index < VANILLA_ARMOR_SLOTS + ACCESSORY_SLOTS; slot_index++) {
                Slot slot = this.menu.slots.get(slot_index);
                if (!slot.hasItem()) {
                    int slot_x = this.leftPos + slot.x;
                    int slot_y = this.topPos + slot.y;
                    if (mouse_x >= slot_x && mouse_x < slot_x + 16 && mouse_y >= slot_y && mouse_y < slot_y + 16) {
                        int accessory_slot = slot_index - ACCESSORY_START;
                        String translation_key = switch (accessory_slot) {
                            case 7 -> "message.armani_cosmetics.chestplate_slot";
                            case 11 -> "message.armani_cosmetics.leggings_slot";
                            case 15 -> "message.armani_cosmetics.boots_slot";
                            default -> "message.armani_cosmetics.accessory_slot";
                        };
                        graphics.renderTooltip(this.font, Component.literal(StringUtils.getInstance().getMessageByTranslation(translation_key)), mouse_x, mouse_y);
                        break;
                    }
                }
            }
        }

        // The standard item tooltip comes last; the hint above only fires on empty slots.
        this.renderTooltip(graphics, mouse_x, mouse_y);
    }

    private void renderVisibilityButtons(GuiGraphics graphics, int mouse_x, int mouse_y, float partial_tick) {
        if (!this.menu.getCarried().isEmpty()) {
            return;
        }

        // Flushing before and after sends pending batched draws out, so the raised toggles are not
        // mixed into the surrounding batches.
        graphics.flush();
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, VISIBILITY_BUTTON_Z);

        for (VisibilityButton button : this.visibility_buttons) {
            if (button != null && button.visible) {
                button.render(graphics, mouse_x, mouse_y, partial_tick);
            }
        }

        graphics.pose().popPose();
        graphics.flush();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouse_x, int mouse_y) {
        // Positions are relative to the container origin. 4210752 is 0x404040, the dark grey used
        // for container labels.
        graphics.drawString(this.font, StringUtils.getInstance().getMessageByTranslation("message.cosmetic_inventory"), 8, 4, 4210752, false);
        graphics.drawString(this.font, StringUtils.getInstance().getMessageByTranslation("container.inventory"), 8, 104, 4210752, false);
    }

    /**
     * Small on/off toggle drawn next to a slot.
     */
    private static class VisibilityButton extends Button {
        /**
         * This is the shown-on-player flag, separate from Button.visible, which decides whether
         * the toggle is drawn at all.
         */
        private boolean visible_state;

        public VisibilityButton(int x, int y, int width, int height, OnPress on_press) {
            super(x, y, width, height, Component.empty(), on_press, Button.DEFAULT_NARRATION);
        }

        public void setVisibleState(boolean visible_state) {
            this.visible_state = visible_state;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouse_x, int mouse_y, float partial_tick) {
            int x = this.getX();
            int y = this.getY();

            boolean hovered = this.isHovered;

            // The result is a 6×6 square with a one-pixel border, filled green when shown and grey
            // when hidden, and brighter while hovered. Translucent light and dark rows on the
            // inner top and bottom give a bevel. The 6 is hard-coded here, apart from
            // VISIBILITY_BUTTON_SIZE.
            int border_color = hovered ? 0xFFFFFFFF : 0xFF171717;
            int fill_color = this.visible_state
                    ? (hovered ? 0xFF75F59B : 0xFF35C96B)
                    : (hovered ? 0xFFFFFFFF : 0xFFD0D0D0);

            graphics.fill(x, y, x + 6, y + 6, border_color);
            graphics.fill(x + 1, y + 1, x + 5, y + 5, fill_color);
            graphics.fill(x + 1, y + 1, x + 5, y + 2, 0x33FFFFFF);
            graphics.fill(x + 1, y + 4, x + 5, y + 5, 0x33000000);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while this screen is open.
        return false;
    }
}
