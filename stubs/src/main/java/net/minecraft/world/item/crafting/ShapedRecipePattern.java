// Stand-in for Minecraft 1.21.1's ShapedRecipePattern (not served here).
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;

public record ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
    public ShapedRecipePattern {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("Pattern size does not match its ingredients");
        }
    }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
    }
}
