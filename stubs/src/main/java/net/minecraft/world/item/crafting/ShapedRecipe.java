// Stand-in for Minecraft 1.21.1's ShapedRecipe (not served here).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/**
 * A bare Recipe<Object> here; Minecraft's ShapedRecipe is a CraftingRecipe that matches and
 * assembles crafting grids.
 */
public class ShapedRecipe implements Recipe<Object> {
    final String group;
    final CraftingBookCategory category;
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final boolean showNotification;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        this.group = group;
        this.category = category;
        this.pattern = pattern;
        this.result = result;
        this.showNotification = showNotification;
    }

    public String getGroup() { return group; }

    public CraftingBookCategory category() { return category; }

    public ShapedRecipePattern pattern() { return pattern; }

    public ItemStack result() { return result; }

    public boolean showNotification() { return showNotification; }
}
