// Stand-in for Minecraft 1.21.1's Items (not served here): the few vanilla items the mod and its runs touch.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class Items {
    /**
     * Minecraft keeps this material in ArmorMaterials, repairs it with iron ingots and gives BODY
     * armor 5 defense. Here the repair ingredient is empty, and BODY falls to 0 through
     * getDefense.
     */
    public static final Holder<ArmorMaterial> IRON_MATERIAL = Holder.direct(BuiltInRegistries.ARMOR_MATERIAL.register(
            ResourceLocation.withDefaultNamespace("iron"),
            new ArmorMaterial(new EnumMap<>(Map.of(ArmorItem.Type.HELMET, 2, ArmorItem.Type.CHESTPLATE, 6, ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.BOOTS, 2)),
                    9, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("iron"))), 0, 0)));

    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432)));
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(IRON_MATERIAL, ArmorItem.Type.HELMET, new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(IRON_MATERIAL, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new ArmorItem(IRON_MATERIAL, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(225)));
    public static final Item IRON_BOOTS = register("iron_boots", new ArmorItem(IRON_MATERIAL, ArmorItem.Type.BOOTS, new Item.Properties().durability(195)));

    static {
        for (DyeColor color : DyeColor.values()) {
            register(color.getName() + "_dye", new Item(new Item.Properties()));
        }
    }

    private Items() {}

    /** Makes sure the vanilla items are in the registry. */
    public static void bootstrap() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
