// Stand-in for Minecraft 1.21.1's BuiltInRegistries (not served here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

/**
 * Only four registries here; Minecraft's class holds every built-in registry.
 */
public final class BuiltInRegistries {
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = new Registry<>(Registries.ARMOR_MATERIAL);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}
