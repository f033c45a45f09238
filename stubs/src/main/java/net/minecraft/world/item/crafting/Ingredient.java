// Stand-in for Minecraft 1.21.1's Ingredient (not served here): a plain list of accepted items.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    /**
     * Keeps every item; Minecraft's Ingredient.of drops items whose stack is empty.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public ItemStack[] getItems() { return items.stream().map(ItemStack::new).toArray(ItemStack[]::new); }

    public boolean isEmpty() { return items.isEmpty(); }
}
