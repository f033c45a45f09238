// Stand-in for Minecraft 1.21.1's InventoryScreen (not served here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private static final ResourceLocation INVENTORY_LOCATION = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/inventory.png");

    private final Player player;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(INVENTORY_LOCATION, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        renderEntityInInventoryFollowsMouse(graphics, leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 30, 0.0625F, mouseX, mouseY, player);
    }

    /** Records an "entity" entry for the box x1,y1..x2,y2 (the player's UUID as text, scale as colour). */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        String name = entity instanceof Player p ? p.getUUID().toString() : String.valueOf(entity);
        // Draws no entity and ignores the mouse and yOffset; the game renders the entity turned
        // toward the cursor.
        graphics.recordEntity(name, x1, y1, x2, y2, scale);
    }
}
