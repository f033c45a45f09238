/*
 * Holds sixteen one-item accessory stacks plus visibility flags for those slots and for four armor
 * pieces, and implements Container so menu slots can read and write it. Out-of-range indices are
 * ignored or answered with EMPTY, false or true rather than throwing. save writes items, flags and
 * layout version 2; load clears everything, then restores it, remapping old slot indices through
 * getMigratedSlot when the stored version is below 2. The inventoryRendering flag is neither saved
 * nor loaded.
 */
package com.dornetix.cosmetics.gui.accesories;

import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public class PlayerAccessoryInventory implements Container {

    public static final int SLOT_COUNT = 16;
    public static final int ARMOR_SLOT_COUNT = 4;

    /**
     * Slots start as ItemStack.EMPTY; removeItem can leave a zero-count stack in place, which
     * isEmpty still treats as empty.
     */
    private final NonNullList<ItemStack> items;
    /**
     * visible is indexed by accessory slot and armor_visible by armor piece 0-3; both default to
     * true.
     */
    private final boolean[] visible;
    private final boolean[] armor_visible;
    private boolean inventoryRendering;

    public PlayerAccessoryInventory() {
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        visible = new boolean[SLOT_COUNT];
        armor_visible = new boolean[ARMOR_SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            visible[i] = true;
        }
        for (int i = 0; i < ARMOR_SLOT_COUNT; i++) {
            armor_visible[i] = true;
        }
    }

    public int getSlots() {
        return SLOT_COUNT;
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public @NotNull ItemStack getItem(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        return items.get(slot);
    }

    @Override
    public @NotNull ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;

        // split takes up to amount from the stored stack in place; with stacks capped at one, any
        // positive amount empties the slot.
        ItemStack result = stack.split(amount);
        if (!result.isEmpty()) {
            setChanged();
        }
        return result;
    }

    @Override
    public @NotNull ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        // Unlike removeItem, this returns the stored stack object itself and puts EMPTY in its
        // place.
        items.set(slot, ItemStack.EMPTY);
        setChanged();
        return stack;
    }

    @Override
    public void setItem(int slot, @NotNull ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        // Trims the caller's stack in place: a stack of 5 is stored with count 1.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        return true;
    }

    @Override
    public void setChanged() {}

    @Override
    public void clearContent() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            items.set(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    public void load(HolderLookup.Provider registries, CompoundTag tag) {
        // A missing LayoutVersion reads as 0, so data without one goes through slot migration.
        int version = tag.contains("LayoutVersion", Tag.TAG_INT) ? tag.getInt("LayoutVersion") : 0;

        // Clears every slot first, so a slot absent from the tag ends up empty instead of keeping
        // earlier contents.
        for (int i = 0; i < SLOT_COUNT; i++) {
            items.set(i, ItemStack.EMPTY);
            visible[i] = true;
        }
        for (int i = 0; i < ARMOR_SLOT_COUNT; i++) {
            // Armor flags are never migrated; a missing key means visible.
            armor_visible[i] = tag.contains("ArmorVisible" + i) ? tag.getBoolean("ArmorVisible" + i) : true;
        }

        ListTag listTag = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag itemTag = listTag.getCompound(i);
            if (!itemTag.contains("Slot", Tag.TAG_INT)) continue;
            int rawSlot = itemTag.getInt("Slot");
            if (rawSlot < 0 || rawSlot >= SLOT_COUNT) continue;
            // With version 1, a stored Slot 13 loads into slot 7; with version 2 it stays in 13.
            int slot = version < 2 ? getMigratedSlot(rawSlot) : rawSlot;
            if (slot < 0 || slot >= SLOT_COUNT) continue;
            CompoundTag stackTag = itemTag.copy();
            // Slot is stripped so only the stack's own data is parsed.
            stackTag.remove("Slot");
            ItemStack stack = ItemStack.parseOptional(registries, stackTag);
            items.set(slot, stack);
        }

        for (int sourceSlot = 0; sourceSlot < SLOT_COUNT; sourceSlot++) {
            // Flags are read by their stored index and written to the migrated one: with version
            // 0, Visible14 sets visible[11].
            int slot = version < 2 ? getMigratedSlot(sourceSlot) : sourceSlot;
            if (slot < 0 || slot >= SLOT_COUNT) continue;
            visible[slot] = tag.contains("Visible" + sourceSlot) ? tag.getBoolean("Visible" + sourceSlot) : true;
        }
        setChanged();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();

        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = items.get(i);
            // Only non-empty stacks are written, each tagged with its slot so load can put it
            // back.
            if (!stack.isEmpty()) {
                CompoundTag itemTag = (CompoundTag) stack.save(registries);
                itemTag.putInt("Slot", i);
                listTag.add(itemTag);
            }
        }

        tag.put("Items", listTag);
        for (int i = 0; i < SLOT_COUNT; i++) {
            tag.putBoolean("Visible" + i, visible[i]);
        }
        for (int i = 0; i < ARMOR_SLOT_COUNT; i++) {
            tag.putBoolean("ArmorVisible" + i, armor_visible[i]);
        }
        // Marks the data as the current layout, so the next load skips getMigratedSlot.
        tag.putInt("LayoutVersion", 2);
        return tag;
    }

    public boolean isVisible(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return true;
        return visible[slot];
    }

    public void setVisible(int slot, boolean value) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        visible[slot] = value;
        setChanged();
    }

    public void toggleVisible(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        visible[slot] = !visible[slot];
        setChanged();
    }

    public boolean isArmorVisible(int armorSlot) {
        if (armorSlot < 0 || armorSlot >= ARMOR_SLOT_COUNT) return true;
        return armor_visible[armorSlot];
    }

    public void setArmorVisible(int armorSlot, boolean value) {
        if (armorSlot < 0 || armorSlot >= ARMOR_SLOT_COUNT) return;
        armor_visible[armorSlot] = value;
        setChanged();
    }

    public void toggleArmorVisible(int armorSlot) {
        if (armorSlot < 0 || armorSlot >= ARMOR_SLOT_COUNT) return;
        armor_visible[armorSlot] = !armor_visible[armorSlot];
        setChanged();
    }

    public boolean isInventoryRendering() {
        return inventoryRendering;
    }

    public void setInventoryRendering(boolean inventory_rendering) {
        this.inventoryRendering = inventory_rendering;
    }

    /**
     * Same rule as the accessory menu's mayPlace: slots 7, 11 and 15 take cosmetic armor of the
     * matching piece, the rest take accessory cosmetics.
     */
    public boolean isValidAccessory(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return false;
        if (isArmorSlot(slot)) {
            if (stack.getItem() instanceof ItemArmorCosmetic cosmetic) {
                return cosmetic.getType().getSlot() == getArmorEquipmentSlot(slot);
            }
            return false;
        }
        return stack.getItem() instanceof ItemAccesoryCosmetic;
    }

    private static boolean isArmorSlot(int slot) {
        return slot == 7 || slot == 11 || slot == 15;
    }

    /**
     * Only meaningful for 7, 11 and 15; isValidAccessory checks isArmorSlot first.
     */
    private static EquipmentSlot getArmorEquipmentSlot(int slot) {
        return switch (slot) {
            case 7 -> EquipmentSlot.CHEST;
            case 11 -> EquipmentSlot.LEGS;
            case 15 -> EquipmentSlot.FEET;
            default -> EquipmentSlot.FEET;
        };
    }

    // Maps slot indices from layouts older than version 2 to the current layout
    private static int getMigratedSlot(int oldSlot) {
        // Example: old 8 becomes 9, old 10 becomes 12, old 13 becomes 7, old 14 becomes 11; 0-6
        // and 15 are unchanged.
        return switch (oldSlot) {
            // Old slots 7-14 are permuted among themselves, so no two old slots load into the same
            // new slot.
            case 13 -> 7;
            case 7, 8, 9 -> oldSlot + 1;
            case 14 -> 11;
            case 10, 11, 12 -> oldSlot + 2;
            default -> oldSlot;
        };
    }
}
