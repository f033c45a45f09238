// Stand-in for Minecraft 1.21.1's LivingEntity (not served here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    private boolean dead;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    protected abstract void putItemBySlot(EquipmentSlot slot, ItemStack stack);

    /** On the server a change of the stack in a slot posts LivingEquipmentChangeEvent. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack previous = getItemBySlot(slot);
        putItemBySlot(slot, stack);
        // Posted at once here; the real game posts it from its per-tick equipment comparison.
        if (!level().isClientSide() && !ItemStack.matches(previous, stack)) {
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, stack));
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public boolean isBaby() { return false; }

    @Override
    public boolean isAlive() { return !dead; }

    /** Posts LivingDeathEvent; unless it is cancelled the entity is dead. */
    public void die(DamageSource source) {
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            dead = true;
        }
    }
}
