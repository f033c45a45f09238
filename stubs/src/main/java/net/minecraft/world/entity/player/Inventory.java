// Stand-in for Minecraft 1.21.1's player Inventory (not served here): 36 main slots, 4 armor slots (36 feet to 39 head), 1 offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() { return items.get(selected); }

    @Override
    public int getContainerSize() { return 41; }

    @Override
    public boolean isEmpty() {
        return List.of(items, armor, offhand).stream().flatMap(List::stream).allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 36) return items.get(slot);
        return slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    /** Armor and offhand slots go through the player's equipment. */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) {
            items.set(slot, stack);
        } else if (slot < 40) {
            // Writes go through setItemSlot and can post an equipment event; the real Inventory
            // sets these lists directly.
            player.setItemSlot(switch (slot) {
                case 36 -> EquipmentSlot.FEET;
                case 37 -> EquipmentSlot.LEGS;
                case 38 -> EquipmentSlot.CHEST;
                default -> EquipmentSlot.HEAD;
            }, stack);
        } else {
            player.setItemSlot(EquipmentSlot.OFFHAND, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Merges into matching stacks, then fills empty main slots; false when something is left over. */
    public boolean add(ItemStack stack) {
        // Main slots only, in index order; the real add tries the selected and offhand slots
        // first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack existing = items.get(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.isEmpty();
    }

    @Override
    public void setChanged() {}

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        items.clear();
        armor.clear();
        offhand.clear();
    }
}
