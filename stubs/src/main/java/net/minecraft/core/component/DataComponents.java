// Stand-in for Minecraft 1.21.1's DataComponents (not served here): only custom data and enchantments are modelled.
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(ResourceLocation.withDefaultNamespace("custom_data"));
    /** The enchantments on an item and their levels. */
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> ENCHANTMENTS = new DataComponentType<>(ResourceLocation.withDefaultNamespace("enchantments"));

    private DataComponents() {}
}
