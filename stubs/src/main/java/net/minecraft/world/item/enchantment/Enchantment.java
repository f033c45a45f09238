// Stand-in for Minecraft 1.21.1's Enchantment (not served here): only the effect components it carries.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public record Enchantment(Set<DataComponentType<?>> effects) {
}
