// Stand-in for Minecraft 1.21.1's BuiltInRegistries (not served here).
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = add(new Registry<>(Registries.ARMOR_MATERIAL));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));

    private BuiltInRegistries() {}

    public static <T> Registry<T> add(Registry<T> registry) {
        REGISTRIES.put(registry.key().location(), registry);
        return registry;
    }

    /** Stand-in lookup of a registry by its key, for the loader and DeferredRegister. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.get(key.location());
    }

    public static Iterable<Registry<?>> all() { return REGISTRIES.values(); }
}
