/*
 * Builds the player's accessory menu: four vanilla armor slots, sixteen single-item accessory
 * slots backed by the player's attached accessory inventory, then 27 main-inventory and 9 hotbar
 * slots. The order of the addSlot calls fixes the menu indices named by the range constants, which
 * quickMoveStack and getCosmeticArmorSlot depend on. Accessory slots 7, 11 and 15 take only
 * cosmetic armor for chest, legs and feet; the rest take accessory cosmetics. On the server,
 * broadcastChanges compares the accessory slots with a snapshot and pushes a player sync when any
 * differ.
 */
package com.dornetix.cosmetics.gui.accesories;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.common.ServerListener;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import org.jetbrains.annotations.NotNull;

public class PlayerAccessoryContainer extends AbstractContainerMenu {

    public static final int ACCESSORY_SLOTS = PlayerAccessoryInventory.SLOT_COUNT;

    // Vanilla armor slots
    private static final int ARMOR_START = 0;  // 0-3
    private static final int ARMOR_END = 4;

    // Accessory inventory slots (where accessories live)
    private static final int ACCESSORY_START = 4;  // 4-19
    private static final int ACCESSORY_END = 20;

    // Player inventory
    private static final int INVENTORY_START = 20; // 20-46
    /**
     * Exclusive end of the main inventory; 47-55 is the hotbar, and this boundary splits
     * main-to-hotbar from hotbar-to-main shift-clicks.
     */
    private static final int PLAYER_MAIN_END = 47;
    private static final int INVENTORY_END = 56;   // 47-55

    private final Player player;
    private final PlayerAccessoryInventory accessoryInventory;
    /**
     * Copies of each accessory stack as last seen, compared in broadcastChanges; filled in the
     * constructor so opening the menu alone does not trigger a sync.
     */
    private final ItemStack[] lastAccessoryItems;

    public PlayerAccessoryContainer(MenuType<?> type, int containerId, Inventory playerInv) {
        super(type, containerId);
        this.player = playerInv.player;

        this.accessoryInventory = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        this.lastAccessoryItems = new ItemStack[ACCESSORY_SLOTS];
        for (int i = 0; i < ACCESSORY_SLOTS; i++) {
            lastAccessoryItems[i] = accessoryInventory.getItem(i).copy();
        }

        // Vanilla armor slots (head, chest, legs, feet)
        addSlot(new Slot(playerInv, 39, 8, 14) {
            @Override
            public boolean mayPlace(@NotNull ItemStack stack) {
                // Only armor whose equipment slot is HEAD fits; the next three slots repeat this
                // for chest, legs and feet.
                if (stack.getItem() instanceof ArmorItem armor) {
                    return armor.getEquipmentSlot() == EquipmentSlot.HEAD;
                }
                return false;
            }

            @Override
            public boolean mayPickup(@NotNull Player player) {
                // Curse-of-binding armor is refused before the usual pickup checks run.
                return !isBoundArmor(getItem(), player) && super.mayPickup(player);
            }
        });
        addSlot(new Slot(playerInv, 38, 8, 32) {
            @Override
            public boolean mayPlace(@NotNull ItemStack stack) {
                if (stack.getItem() instanceof ArmorItem armor) {
                    return armor.getEquipmentSlot() == EquipmentSlot.CHEST;
                }
                return false;
            }

            @Override
            public boolean mayPickup(@NotNull Player player) {
                return !isBoundArmor(getItem(), player) && super.mayPickup(player);
            }
        });
        addSlot(new Slot(playerInv, 37, 8, 50) {
            @Override
            public boolean mayPlace(@NotNull ItemStack stack) {
                if (stack.getItem() instanceof ArmorItem armor) {
                    return armor.getEquipmentSlot() == EquipmentSlot.LEGS;
                }
                return false;
            }

            @Override
            public boolean mayPickup(@NotNull Player player) {
                return !isBoundArmor(getItem(), player) && super.mayPickup(player);
            }
        });
        addSlot(new Slot(playerInv, 36, 8, 68) {
            @Override
            public boolean mayPlace(@NotNull ItemStack stack) {
                if (stack.getItem() instanceof ArmorItem armor) {
                    return armor.getEquipmentSlot() == EquipmentSlot.FEET;
                }
                return false;
            }

            @Override
            public boolean mayPickup(@NotNull Player player) {
                return !isBoundArmor(getItem(), player) && super.mayPickup(player);
            }
        });

        //Accessories & armor slots (16 slots for accesories)
        for (int i = 0; i < ACCESSORY_SLOTS; i++) {
            final int slotIndex = i;
            // Four columns 18 pixels apart: i = 7 gives column 3, row 1, so x = 156 and y = 42;
            // the right column holds 3, 7, 11 and 15.
            final int x = 102 + ((i % 4) * 18);
            final int y = 24 + ((i / 4) * 18);
            addSlot(new Slot(accessoryInventory, slotIndex, x, y) {
                @Override
                public boolean mayPlace(@NotNull ItemStack stack) {
                    // Slots 7, 11 and 15 take only cosmetic armor whose type matches that slot's
                    // chest, legs or feet position; every other slot takes only accessory
                    // cosmetics.
                    if (isCosmeticArmorSlot(slotIndex)) {
                        if (stack.getItem() instanceof ItemArmorCosmetic cosmetic) {
                            return cosmetic.getType().getSlot() == getArmorEquipmentSlot(slotIndex);
                        }
                        return false;
                    }
                    return stack.getItem() instanceof ItemAccesoryCosmetic;
                }

                // Both overrides cap each accessory slot at one item, so shift-clicks and drags
                // place a single item from a stack.
                @Override
                public int getMaxStackSize() { return 1; }

                @Override
                public int getMaxStackSize(@NotNull ItemStack stack) { return 1; }
            });
        }

        //Player main inventory (9-35)
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                // Inventory indices 9-35 become menu indices 20-46, in three rows of nine.
                this.addSlot(new Slot(playerInv, j + i * 9 + 9,
                        8 + j * 18, 120 + i * 18));
            }
        }

        //Player hotbar (0-8)
        for (int i = 0; i < 9; ++i) {
            this.addSlot(new Slot(playerInv, i,
                    8 + i * 18, 178));
        }
    }

    @Override
    public void broadcastChanges() {
        // The superclass syncs the menu slots to the client; the loop below also pushes accessory
        // data through the player sync, on the server only.
        super.broadcastChanges();

        if (player.level().isClientSide()) return;

        boolean changed = false;
        for (int i = 0; i < ACCESSORY_SLOTS; i++) {
            ItemStack current = accessoryInventory.getItem(i);
            // ItemStack.matches compares item, count and components, so a count or data change
            // also counts; the snapshot is refreshed so each change syncs once.
            if (!ItemStack.matches(current, lastAccessoryItems[i])) {
                lastAccessoryItems[i] = current.copy();
                changed = true;
            }
        }

        if (changed && player instanceof ServerPlayer serverPlayer) {
            ServerListener.syncPlayerAccessories(serverPlayer);
        }
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        // stack is the live slot stack, which moveItemStackTo shrinks in place; result keeps the
        // original count for the return value and the comparison below.
        ItemStack stack = sourceSlot.getItem();
        ItemStack result = stack.copy();

        if (index >= ARMOR_START && index < ARMOR_END) {
            // From equipment -> to inventory
            if (!this.moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= ACCESSORY_START && index < ACCESSORY_END) {
            // From accessories -> to inventory
            if (!this.moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= INVENTORY_START && index < INVENTORY_END) {
            // From inventory -> to accessories
            if (stack.getItem() instanceof ItemArmorCosmetic cosmetic) {
                // Maps the cosmetic's piece to its menu index, accessory slot plus 4: a chest
                // cosmetic only tries menu slot 11, and a head cosmetic gives -1 and stays put.
                int slotTarget = getCosmeticArmorSlot(cosmetic.getType().getSlot());
                if (slotTarget == -1) return ItemStack.EMPTY;
                if (!this.moveItemStackTo(stack, slotTarget, slotTarget + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (stack.getItem() instanceof ItemAccesoryCosmetic) {
                // Fills the first accessory slot that accepts it, one item per slot; mayPlace
                // keeps it out of the three cosmetic armor slots.
                if (!this.moveItemStackTo(stack, ACCESSORY_START, ACCESSORY_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (stack.getItem() instanceof ArmorItem armorItem) {
                // Same head-to-feet order as the four equipment slots added first, so the value is
                // also the menu index.
                int equipmentIndex = switch (armorItem.getEquipmentSlot()) {
                    case HEAD -> 0;
                    case CHEST -> 1;
                    case LEGS -> 2;
                    case FEET -> 3;
                    default -> -1;
                };
                if (equipmentIndex == -1) return ItemStack.EMPTY;

                Slot armorSlot = this.slots.get(equipmentIndex);
                // Moves one piece only into an empty slot that passes mayPlace; an occupied slot
                // is not swapped.
                if (!armorSlot.hasItem() && armorSlot.mayPlace(stack)) {
                    armorSlot.set(stack.split(1));
                    armorSlot.setChanged();
                } else {
                    return ItemStack.EMPTY;
                }
            } else {
                // Regular inventory <-> hotbar
                if (index < PLAYER_MAIN_END) {
                    if (!this.moveItemStackTo(stack, PLAYER_MAIN_END, INVENTORY_END, true)) {
                        return ItemStack.EMPTY;
                    }
                } else {
                    if (!this.moveItemStackTo(stack, INVENTORY_START, PLAYER_MAIN_END, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            }
        } else {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves the slot set to EMPTY; a partial move only marks it changed.
        if (stack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // Nothing moved, so EMPTY is returned; otherwise the original copy is returned, which
        // vanilla uses to decide whether to repeat the shift-click.
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }

        sourceSlot.onTake(player, stack);
        return result;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // Closes only when the player dies; there is no distance or block check.
        return player.isAlive();
    }

    /**
     * As in the vanilla armor slots, armor with the binding curse can't be taken off outside
     * creative mode.
     */
    private static boolean isBoundArmor(ItemStack stack, Player player) {
        return !stack.isEmpty() && !player.isCreative()
                && EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE);
    }

    /**
     * Accessory inventory indices, not menu indices, of the three cosmetic armor slots.
     */
    private static boolean isCosmeticArmorSlot(int slotIndex) {
        return slotIndex == 7
                || slotIndex == 11
                || slotIndex == 15;
    }

    /**
     * Only called for 7, 11 or 15 after isCosmeticArmorSlot, so mayPlace never reaches the FEET
     * default.
     */
    private static EquipmentSlot getArmorEquipmentSlot(int slotIndex) {
        return switch (slotIndex) {
            case 7 -> EquipmentSlot.CHEST;
            case 11 -> EquipmentSlot.LEGS;
            case 15 -> EquipmentSlot.FEET;
            default -> EquipmentSlot.FEET;
        };
    }

    // Menu slot index of the cosmetic armor slot for the given equipment slot
    private static int getCosmeticArmorSlot(EquipmentSlot slot) {
        return switch (slot) {
            case CHEST -> 11;
            case LEGS -> 15;
            case FEET -> 19;
            default -> -1;
        };
    }
}
