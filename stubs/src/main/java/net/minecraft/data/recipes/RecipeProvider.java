// Stand-in for Minecraft 1.21.1's RecipeProvider (not served here): each recipe becomes
// data/<namespace>/recipe/<path>.json under the output folder.
package net.minecraft.data.recipes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

public abstract class RecipeProvider implements DataProvider {
    private final PackOutput output;

    /**
     * The registry lookup is ignored; Minecraft waits for it before building recipes.
     */
    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Ids are not checked for duplicates here; Minecraft's provider throws on a repeated
        // recipe id.
        buildRecipes((id, recipe, advancement) -> {
            Path path = output.getOutputFolder().resolve("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json");
            // Only shaped recipes are written, as hand-built JSON, and the advancement is dropped;
            // Minecraft encodes any recipe with Recipe.CODEC and writes the advancement too.
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(toJson((ShapedRecipe) recipe));
            try {
                cache.writeIfNeeded(path, json.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public String getName() { return "Recipes"; }

    private static JsonObject toJson(ShapedRecipe recipe) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", recipe.category().getSerializedName());
        if (!recipe.getGroup().isEmpty()) json.addProperty("group", recipe.getGroup());
        var shape = recipe.pattern().data().orElseThrow(() -> new IllegalStateException("Shaped recipe without key and pattern"));
        JsonArray pattern = new JsonArray();
        shape.pattern().forEach(pattern::add);
        json.add("pattern", pattern);
        JsonObject key = new JsonObject();
        for (Map.Entry<Character, Ingredient> entry : shape.key().entrySet()) {
            JsonObject ingredient = new JsonObject();
            // Only the first item of each ingredient is written; Minecraft encodes the whole
            // ingredient.
            ingredient.addProperty("item", BuiltInRegistries.ITEM.getKey(entry.getValue().getItems()[0].getItem()).toString());
            key.add(String.valueOf(entry.getKey()), ingredient);
        }
        json.add("key", key);
        JsonObject result = new JsonObject();
        ItemStack stack = recipe.result();
        result.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        result.addProperty("count", stack.getCount());
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            JsonObject components = new JsonObject();
            components.add(DataComponents.CUSTOM_DATA.toString(), toJson(data.copyTag()));
            result.add("components", components);
        }
        json.add("result", result);
        json.addProperty("show_notification", recipe.showNotification());
        return json;
    }

    private static JsonObject toJson(CompoundTag tag) {
        JsonObject json = new JsonObject();
        for (String key : tag.getAllKeys()) {
            Tag value = tag.get(key);
            if (value instanceof IntTag i) json.addProperty(key, i.value());
            else if (value instanceof CompoundTag c) json.add(key, toJson(c));
            else json.addProperty(key, value.toString());
        }
        return json;
    }
}
