// Stand-in for Minecraft 1.21.1's RecipeOutput (not served here).
package net.minecraft.data.recipes;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

public interface RecipeOutput {
    void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement);
}
