// Stand-in for Minecraft 1.21.1's EnchantmentHelper (not served here).
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** Whether an enchantment on the stack carries the effect component. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, Map.<Holder<Enchantment>, Integer>of()).keySet().stream()
                .anyMatch(enchantment -> enchantment.value().effects().contains(effect));
    }
}
