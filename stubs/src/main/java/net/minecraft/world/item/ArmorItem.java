// Stand-in for Minecraft 1.21.1's ArmorItem (not served here).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() { return type; }

    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public int getDefense() { return material.value().getDefense(type); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    /** Right-click equip: the held stack and the worn one change places. */
    public InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Only identical stacks fail here. Minecraft also refuses the swap when the worn piece
        // carries the prevent-armor-change effect (curse of binding) and the player is not in
        // creative mode, but this stub skips that check.
        if (ItemStack.matches(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        player.setItemSlot(slot, held.copy());
        return InteractionResultHolder.success(worn.copy());
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, int durability, String name) {
            this.slot = slot;
            this.durability = durability;
            this.name = name;
        }

        public EquipmentSlot getSlot() { return slot; }

        public int getDurability(int multiplier) { return durability * multiplier; }

        public String getName() { return name; }
    }
}
