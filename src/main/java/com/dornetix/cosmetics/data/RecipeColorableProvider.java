/*
 * Data generator that emits one shaped crafting recipe for each colorable accessory and dye color.
 * Eight dyes surrounding the accessory yield that accessory with a packed RGB "Color" int in its
 * custom data. It runs through GatherDataEvent, registered by ServerListener.DataGenerator.
 */
package com.dornetix.cosmetics.data;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;

public class RecipeColorableProvider extends RecipeProvider {

    public RecipeColorableProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        for (var entry : ModItems.COLORABLE_ACCESORIES) {
            ItemAccesoryCosmetic accessory = entry.get();

            for (DyeColor dye_color : DyeColor.values()) {
                
                // The id combines the accessory's registry path with the dye name; for example, an
                // accessory at path "hat" with RED gives coloring/hat_red, so ids are unique for
                // each item and color pair.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    ModInformation.MODID,
                    "coloring/" + entry.getId().getPath() + "_" + dye_color.getName()
                );

                // Create the result with the correct color
                ItemStack result = new ItemStack(accessory);
                CompoundTag custom_data = new CompoundTag();
                // The color is stored as a single int taken from getDyeColor, so the recipe result
                // already carries its final tint.
                custom_data.putInt("Color", getDyeColor(dye_color));
                result.set(DataComponents.CUSTOM_DATA, CustomData.of(custom_data));

                // Setup ingredients: D is the dye, A is the item
                Map<Character, Ingredient> key = Map.of(
                    'D', Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minecraft", dye_color.getName() + "_dye"))),
                    'A', Ingredient.of(accessory)
                );
                List<String> pattern = List.of("DDD", "DAD", "DDD");

                // Expand the pattern into the 3x3 ingredient grid
                NonNullList<Ingredient> ingredients = NonNullList.withSize(9, Ingredient.EMPTY);
                for (int y = 0; y < 3; y++) {
                    for (int x = 0; x < 3; x++) {
                        // Row-major index: cell (x=1, y=1) maps to 1*3+1 = 4, the centre, which
                        // holds 'A', the accessory.
                        ingredients.set(y * 3 + x, key.get(pattern.get(y).charAt(x)));
                    }
                }

                // The Data part keeps the symbol key and rows next to the expanded grid, giving
                // the recipe its key/pattern form.
                ShapedRecipePattern recipe_pattern = new ShapedRecipePattern(
                    3, 
                    3, 
                    ingredients, 
                    Optional.of(
                        new ShapedRecipePattern.Data(
                            key, 
                            pattern
                        )
                    )
                );

                // ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification)
                Recipe<?> recipe = new ShapedRecipe(
                    "", // Group (empty string for default)
                    CraftingBookCategory.MISC, 
                    recipe_pattern, 
                    result, 
                    true // showNotification
                );

                // Passing null for the advancement means no unlock advancement is written with the
                // recipe.
                output.accept(id, recipe, null);
            }
        }
    }

    private static int getDyeColor(DyeColor dye_color) {
        // The switch lists every DyeColor constant, so the switch expression needs no default
        // branch.
        return switch (dye_color) {
            case WHITE -> 0xF9FFFE;
            case ORANGE -> 0xF9801D;
            case MAGENTA -> 0xC74EBD;
            case LIGHT_BLUE -> 0x3AB3DA;
            case YELLOW -> 0xFED83D;
            case LIME -> 0x80C71F;
            case PINK -> 0xF38BAA;
            case GRAY -> 0x474F52;
            case LIGHT_GRAY -> 0x9D9D97;
            case CYAN -> 0x169C9C;
            case PURPLE -> 0x8932B8;
            case BLUE -> 0x3C44AA;
            case BROWN -> 0x835432;
            case GREEN -> 0x5E7C16;
            case RED -> 0xB02E26;
            case BLACK -> 0x1D1D21;
        };
    }
}
