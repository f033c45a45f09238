/*
 * Runs data generation into a temporary output directory and checks the coloring recipes it
 * writes. The 416 files at sixteen dyes each make 26 colorable accessories. One recipe is then
 * read in full: light blue for the long hat puts one hat in the centre of a 3 x 3 grid ringed by
 * eight dyes. It yields the same hat with the colour stored as an int under Color in its custom
 * data.
 */
package com.dornetix.cosmetics.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColoringRecipesTest {

    @Test
    void dataGenerationWritesSixteenColoringRecipesPerColorableAccessory(@TempDir Path gameDir, @TempDir Path out) throws IOException {
        StandInLoader.load("--gamedir", gameDir.toString(), "--datagen", out.toString());

        Path recipes = out.resolve("data/armani_cosmetics/recipe/coloring");
        try (Stream<Path> files = Files.list(recipes)) {
            assertEquals(416, files.count());
        }
        JsonObject recipe = JsonParser.parseString(Files.readString(recipes.resolve("long_hat_light_blue.json"))).getAsJsonObject();
        assertEquals("minecraft:crafting_shaped", recipe.get("type").getAsString());
        // The pattern is compared as serialized JSON, so row order and characters must match
        // exactly.
        assertEquals("[\"DDD\",\"DAD\",\"DDD\"]", recipe.get("pattern").toString());
        JsonObject key = recipe.getAsJsonObject("key");
        assertEquals(2, key.size());
        assertEquals("armani_cosmetics:long_hat", key.getAsJsonObject("A").get("item").getAsString());
        assertEquals("minecraft:light_blue_dye", key.getAsJsonObject("D").get("item").getAsString());
        JsonObject result = recipe.getAsJsonObject("result");
        assertEquals("armani_cosmetics:long_hat", result.get("id").getAsString());
        assertEquals(0x3AB3DA, result.getAsJsonObject("components").getAsJsonObject("minecraft:custom_data").get("Color").getAsInt());
    }
}
