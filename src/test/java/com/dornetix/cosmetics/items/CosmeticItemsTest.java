/*
 * Checks the items registered under the mod's namespace: their counts and kinds, the order and
 * icons of the two creative tabs, and how accessory colours are kept in custom data. The loader
 * starts once for the class. modItemIds lists the namespace's registry paths in registry key
 * order, and stack looks an item up by path; the tests use them to match registrations against the
 * ModItems fields.
 */
package com.dornetix.cosmetics.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.tabs.ModTabs;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosmeticItemsTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString());
    }

    private static List<String> modItemIds() {
        // Keeps only ids in the mod's namespace and returns their paths; the tab test treats this
        // order as registration order.
        return BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("armani_cosmetics")).map(ResourceLocation::getPath).toList();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("armani_cosmetics", id)));
    }

    @Test
    void everyArmorPieceAccessoryAndTheCapeIsRegisteredUnderTheModId() {
        List<String> ids = modItemIds();
        // 351 ids split into 294 armor pieces and 57 accessories, so each registered item is one
        // of the two kinds.
        assertEquals(351, ids.size());
        assertEquals(294, ids.stream().filter(id -> stack(id).getItem() instanceof ItemArmorCosmetic).count());
        assertEquals(57, ids.stream().filter(id -> stack(id).getItem() instanceof ItemAccesoryCosmetic).count());
        String[] pieces = {"vegeta_chestplate", "vegeta_leggings", "vegeta_boots"};
        ArmorItem.Type[] types = {ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        for (int i = 0; i < 3; i++) {
            assertSame(ModItems.VEGETA[i].get(), stack(pieces[i]).getItem());
            assertEquals(types[i], ModItems.VEGETA[i].get().getType());
        }
        assertSame(ModItems.CAPE.get(), stack("cape").getItem());
        assertTrue(ModItems.CAPE.get().isColorable(stack("cape")));
    }

    @Test
    void creativeTabsListTheirItemsInRegistrationOrderWithTheirIcons() {
        List<String> ids = modItemIds();
        CreativeModeTab armors = BuiltInRegistries.CREATIVE_MODE_TAB.get(ModTabs.ARMOR_COSMETICS_TAB.getId());
        CreativeModeTab items = BuiltInRegistries.CREATIVE_MODE_TAB.get(ModTabs.ITEM_COSMETICS_TAB.getId());
        // The armor tab shows exactly the first 294 ids and the accessory tab the remaining 57,
        // each in the same order.
        assertEquals(ids.subList(0, 294), armors.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        assertEquals(ids.subList(294, 351), items.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        assertEquals("police_male_chestplate", ids.get(0));
        // The first id is an armor piece and the last, index 350, is the cape.
        assertEquals("cape", ids.get(350));
        assertSame(ModItems.VEGETA[0].get(), armors.getIconItem().getItem());
        assertSame(ModItems.SACRED_STAFF.get(), items.getIconItem().getItem());
        assertEquals("Armani Cosmetics: Armor", armors.getDisplayName().getString());
        assertEquals("Armani Cosmetics: Accessories", items.getDisplayName().getString());
    }

    @Test
    void recolouredAccessoryIsTintedOnLayerZeroOnly() {
        Minecraft mc = Minecraft.getInstance();
        ItemStack cap = stack("cap");
        ((ItemAccesoryCosmetic) cap.getItem()).setColor(cap, 0x3366CC);
        // Tint layer 0 carries the colour with full alpha. Layer 1, and an uncoloured long hat,
        // stay 0xFFFFFFFF.
        assertEquals(0xFF3366CC, mc.getItemColors().getColor(cap, 0));
        assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(cap, 1));
        assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(stack("long_hat"), 0));
    }

    @Test
    void colourIsKeptInCustomDataAsTwentyFourBits() {
        ItemStack cap = stack("cap");
        ItemAccesoryCosmetic accessory = (ItemAccesoryCosmetic) cap.getItem();
        // setColor keeps only the low 24 bits, so 0xAB123456 is stored as 0x123456. getColor drops
        // the top byte too, reading 0xFF654321 as 0x654321.
        accessory.setColor(cap, 0xAB123456);
        assertEquals(0x123456, cap.get(DataComponents.CUSTOM_DATA).copyTag().getInt("Color"));
        CompoundTag stored = new CompoundTag();
        stored.putInt("Color", 0xFF654321);
        stored.putInt("Other", 1);
        cap.set(DataComponents.CUSTOM_DATA, CustomData.of(stored));
        assertEquals(0x654321, accessory.getColor(cap));
        assertTrue(accessory.hasCustomColor(cap));

        // removeColor deletes only the Color key: Other survives, and the colour then reads as
        // DEFAULT_COLOR.
        accessory.removeColor(cap);
        assertFalse(accessory.hasCustomColor(cap));
        assertEquals(ItemAccesoryCosmetic.DEFAULT_COLOR, accessory.getColor(cap));
        assertTrue(cap.get(DataComponents.CUSTOM_DATA).contains("Other"));
        ItemStack plain = stack("cap");
        // When Color is the only key, removing it removes the CUSTOM_DATA component altogether.
        accessory.setColor(plain, 0x10);
        accessory.removeColor(plain);
        assertNull(plain.get(DataComponents.CUSTOM_DATA), "removing the last key drops the custom data");

        stored = new CompoundTag();
        stored.putString("Color", "red");
        cap.set(DataComponents.CUSTOM_DATA, CustomData.of(stored));
        assertEquals(ItemAccesoryCosmetic.DEFAULT_COLOR, accessory.getColor(cap), "a Color that is not an int reads as white");
    }

    @Test
    void nonColorableAccessoryIgnoresColours() {
        ItemStack halo = stack("halo");
        ItemAccesoryCosmetic accessory = (ItemAccesoryCosmetic) halo.getItem();
        // The halo is not colorable. setColor writes nothing, a Color already in its custom data
        // is neither reported nor read, and removeColor leaves it in place.
        accessory.setColor(halo, 0x3366CC);
        assertNull(halo.get(DataComponents.CUSTOM_DATA));
        CompoundTag stored = new CompoundTag();
        stored.putInt("Color", 0x3366CC);
        halo.set(DataComponents.CUSTOM_DATA, CustomData.of(stored));
        assertFalse(accessory.hasCustomColor(halo));
        assertEquals(ItemAccesoryCosmetic.DEFAULT_COLOR, accessory.getColor(halo));
        accessory.removeColor(halo);
        assertTrue(halo.get(DataComponents.CUSTOM_DATA).contains("Color"));
    }
}
