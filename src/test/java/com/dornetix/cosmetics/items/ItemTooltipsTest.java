/*
 * Checks what players see on the mod's items: with Shift up a cosmetic shows its name and a hint,
 * and with Shift down it shows the name, two lore lines and its own extra lines. It also posts the
 * tooltip event directly to check the line filter, and it checks how ampersand colour codes become
 * styled components. The game loads once per class, and a server login supplies the client player
 * that every tooltip is built for.
 */
package com.dornetix.cosmetics.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dornetix.cosmetics.utils.StringUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ItemTooltipsTest {

    private static final List<String> LORE = List.of("A cosmetic: it changes your looks only.",
            "Wear it in the accessory menu (Ctrl + inventory key).");

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString());
        // As in the other tests, the true flag makes this the client's own player, so
        // Minecraft.getInstance().player is set for tooltip() and for the posted event.
        new MinecraftServer().getPlayerList().login(UUID.randomUUID(), "Viewer", true);
    }

    @AfterEach
    void releaseShift() {
        // The modifier state lives on the one client instance, so a Shift press left here would
        // change the next test's tooltips.
        Minecraft.getInstance().setKeyboardModifiers(0);
    }

    /**
     * The modifiers are set before building because the lines depend on Shift; only the plain text
     * of each line is kept, so styles are not compared.
     */
    private static List<String> tooltip(Item item, boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        mc.setKeyboardModifiers(shift ? GLFW.GLFW_MOD_SHIFT : 0);
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    /**
     * For example, lines("Halo", "Slot: Accessory") gives four entries: the name, the two lore
     * lines, then the slot line.
     */
    private static List<String> lines(String name, String... more) {
        List<String> lines = new ArrayList<>(List.of(name));
        lines.addAll(LORE);
        lines.addAll(List.of(more));
        return lines;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("armani_cosmetics", id));
    }

    @Test
    void namesAndTooltipsWithShiftUpAndDown() {
        assertEquals(List.of("Vegeta Chestplate", "Hold Shift for details"), tooltip(item("vegeta_chestplate"), false));
        assertEquals(List.of("Cap", "Hold Shift for details"), tooltip(item("cap"), false));
        assertEquals(lines("Vegeta Chestplate", "Slot: Chestplate"), tooltip(item("vegeta_chestplate"), true));
        // Index 3 is the first line after the name and the two lore lines.
        assertEquals("Slot: Boots", tooltip(item("vegeta_boots"), true).get(3));
        assertEquals(lines("Cap", "Colorable: craft it surrounded by eight dyes.", "Slot: Accessory"), tooltip(item("cap"), true));
        assertEquals(lines("Halo", "Slot: Accessory"), tooltip(item("halo"), true));
    }

    @Test
    void tooltipFilterDropsEmptyLinesAndArmorHeadersOfCosmeticsOnly() {
        // A vanilla chestplate keeps its empty line and its modifier header; getString returns the
        // translation keys unresolved here.
        assertEquals(List.of("item.minecraft.iron_chestplate", "", "item.modifiers.chest"), tooltip(Items.IRON_CHESTPLATE, true));

        // The list must be mutable because the handler removes entries from it in place.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("keep"), Component.empty(),
                Component.translatable("item.modifiers.head"), Component.translatable("item.modifiers.feet"),
                Component.translatable("item.modifiers.mainhand")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item("halo")), Minecraft.getInstance().player,
                lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        // For the cosmetic halo the empty line and the head and feet headers go, while the literal
        // line and the main-hand header stay.
        assertEquals(List.of("keep", "item.modifiers.mainhand"), lines.stream().map(Component::getString).toList());
    }

    /** Each literal piece of the component with its style, in order. */
    private static void flatten(Component component, List<String> out) {
        // Only leaves are recorded, since a parent's getString includes its siblings' text and
        // would repeat it.
        if (!component.getString().isEmpty() && component.getSiblings().isEmpty()) {
            Style style = component.getStyle();
            TextColor color = style.getColor();
            // toHexString drops leading zeros, so 0x00FF00 becomes "ff00"; a missing colour is
            // written as "-".
            out.add(component.getString() + "|" + (color == null ? "-" : Integer.toHexString(color.getValue())) + (style.isBold() ? "|bold" : ""));
        }
        component.getSiblings().forEach(sibling -> flatten(sibling, out));
    }

    @Test
    void colourCodesBecomeStyledComponents() {
        List<String> pieces = new ArrayList<>();
        // Traced: &a makes the text green, &l adds bold and keeps green, &r clears both, &#FF8800
        // sets a hex colour, &q is not a code and stays as text, uppercase &A works like &a, and a
        // trailing & is kept.
        flatten(StringUtils.getInstance().color("&aGreen &lBold&r plain &#FF8800hex &qkept &A&lA&#00ff00B&"), pieces);
        assertEquals(List.of("Green |55ff55", "Bold|55ff55|bold", " plain |-", "hex &qkept |ff8800", "A|55ff55|bold", "B&|ff00"), pieces);

        // A key with no translation gives empty text, unlike the raw key that the translatable
        // lines above show.
        assertEquals("", StringUtils.getInstance().getComponentByTranslation("item.armani_cosmetics.no_such_item").getString());
    }
}
