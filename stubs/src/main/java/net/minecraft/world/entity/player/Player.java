// Stand-in for Minecraft 1.21.1's Player (not served here).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final String name;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }

    public String getScoreboardName() { return name; }

    /** Stand-in: there are no game modes, so no player is in creative mode. */
    public boolean isCreative() { return false; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    protected void putItemBySlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {}
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Throws the stack into the level as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The thrower-name flag is ignored and no velocity or pickup delay is set, unlike the real
        // drop.
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public void closeContainer() { containerMenu = inventoryMenu; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + name + "]"; }
}
