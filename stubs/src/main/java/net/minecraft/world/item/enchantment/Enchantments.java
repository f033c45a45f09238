// Stand-in for Minecraft 1.21.1's Enchantments (not served here): with no enchantment registry, each entry is its holder.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;

public final class Enchantments {
    public static final Holder<Enchantment> BINDING_CURSE = Holder.direct(new Enchantment(Set.of(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)));

    private Enchantments() {}
}
