// Stand-in for Minecraft 1.21.1's EnchantmentEffectComponents (not served here).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

public final class EnchantmentEffectComponents {
    /** Armor carrying this effect can't be taken off, as with the curse of binding. */
    public static final DataComponentType<Unit> PREVENT_ARMOR_CHANGE = new DataComponentType<>(ResourceLocation.withDefaultNamespace("prevent_armor_change"));

    private EnchantmentEffectComponents() {}
}
