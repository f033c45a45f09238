/*
 * Drives the client render path for a logged-in player and checks which cosmetic textures and
 * tints reach the buffers, and in what order. Each test first joins a player through the shared
 * server and then fills slots of that player's accessory inventory. The helpers read that
 * inventory through the player attachment, render the player with its PlayerRenderer and reduce
 * each non-empty draw to text. Other tests cover vanilla armor and skin overlay options being
 * hidden while cosmetics show and restored afterwards, and a bare HUD outside a dev run. The
 * loader starts once for the class, so state left by one test is seen by the next.
 */
package com.dornetix.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ModelAccesoryCape;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAnime;
import com.dornetix.cosmetics.client.models.armor.ModelArmorBase;
import com.dornetix.cosmetics.client.models.armor.ModelArmorPolice;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 to 18 on the stand-in client, and the warning and HUD staying away in a normal run. */
class CosmeticRenderTest {
    /**
     * JUnit fills a static TempDir before BeforeAll runs, so start can pass it as the game
     * directory.
     */
    @TempDir
    static Path gameDir;
    static StandInLoader loader;
    /**
     * One server is shared by every test. The helpers then use mc.player as the player that join
     * just logged in.
     */
    static final MinecraftServer server = new MinecraftServer();
    static final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        loader = StandInLoader.load("--gamedir", gameDir.toString());
    }

    /**
     * A fresh random UUID for each call keeps every login distinct from the players of earlier
     * tests.
     */
    static ServerPlayer join(String name) {
        return server.getPlayerList().login(UUID.randomUUID(), name, true);
    }

    /**
     * Reads from the current client player's attachment, so it only gives the right inventory
     * after join.
     */
    static PlayerAccessoryInventory accessories() {
        return mc.player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }

    /**
     * Works only for items of class ItemAccesoryCosmetic; for any other item the cast throws. It
     * returns the same stack so that it can be used inline inside setItem.
     */
    static ItemStack tinted(ItemStack stack, int rgb) {
        ((ItemAccesoryCosmetic) stack.getItem()).setColor(stack, rgb);
        return stack;
    }

    /** The draws that reached the buffers (texture path and colour), skipping the skin itself. */
    static List<String> render(Function<MultiBufferSource.BufferSource.Draw, String> what) {
        // A new buffer source for each call keeps draws from an earlier render out of the result.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        LocalPlayer player = mc.player;
        ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player)).render(player, 0, 0, new PoseStack(), buffers, 0xF000F0);
        // Draws with zero vertices are dropped, so hidden parts leave no entry. The order of the
        // remaining draws is kept, and the pass-order tests rely on that.
        return buffers.draws().stream().filter(d -> d.vertices() > 0 && !d.texture().getPath().startsWith("textures/entity/")).map(what).toList();
    }

    static String textureAndTint(MultiBufferSource.BufferSource.Draw d) {
        // Example: a cape drawn from textures/models/accesories/cape.png with colour 0xFFFF0000
        // becomes "accesories/cape.png ffff0000". The path prefix is cut off, and the colour is
        // printed in hex including its alpha byte.
        return d.texture().getPath().replaceFirst("textures/models/", "") + " " + Integer.toHexString(d.color());
    }

    /**
     * Snapshots the skin layers that the options currently enable, so the values from before and
     * after a cosmetic can be compared.
     */
    static Set<PlayerModelPart> enabledParts() {
        Set<PlayerModelPart> on = EnumSet.noneOf(PlayerModelPart.class);
        for (PlayerModelPart part : PlayerModelPart.values()) if (mc.options.isModelPartEnabled(part)) on.add(part);
        return on;
    }

    /**
     * The expected list gives the pass order: the cape first, then the under-armor collar, then
     * the armor pieces from slots 7, 11 and 15 in that order, then the above-armor cap. The halo
     * in slot 3 is switched off and leaves no draw. Untinted items draw with ffffffff.
     */
    @Test
    void cosmeticsAreDrawnWithTextureAndTintInThePassOrder() {
        join("Wearer");
        PlayerAccessoryInventory inv = accessories();
        inv.setItem(0, new ItemStack(ModItems.CAP.get()));                             // above armor
        inv.setItem(1, tinted(new ItemStack(ModItems.ANGEL_COLLAR.get()), 0x3366CC));  // under armor
        inv.setItem(2, tinted(new ItemStack(ModItems.CAPE.get()), 0xFF0000));
        inv.setItem(3, new ItemStack(ModItems.HALO.get()));
        inv.setVisible(3, false);
        inv.setItem(7, new ItemStack(ModItems.GOKU_G1[0].get()));
        inv.setItem(11, new ItemStack(ModItems.POLICE_MALE[1].get()));
        inv.setItem(15, new ItemStack(ModItems.GOKU_G1[2].get()));

        assertEquals(List.of(
                "accesories/cape.png ffff0000",
                "accesories/angel_collar.png ff3366cc",
                "armors/goku_g1_1.png ffffffff",
                "armors/police_male_2.png ffffffff",
                "armors/goku_g1_1.png ffffffff",
                "accesories/cap.png ffffffff"), render(CosmeticRenderTest::textureAndTint));
    }

    /**
     * The red cape in slot 2 is switched off, so the first visible cape is the green one in slot
     * 5. An elytra in the chest slot then stops the cape from drawing and leaves only the elytra
     * draw, and an invisible player draws nothing.
     */
    @Test
    void capeLayerDrawsTheFirstVisibleCapeButNotUnderAnElytraOrWhenInvisible() {
        join("Caped");
        PlayerAccessoryInventory inv = accessories();
        inv.setItem(2, tinted(new ItemStack(ModItems.CAPE.get()), 0xFF0000));
        inv.setVisible(2, false);
        inv.setItem(5, tinted(new ItemStack(ModItems.CAPE.get()), 0x00FF00));
        assertEquals(List.of("accesories/cape.png ff00ff00"), render(CosmeticRenderTest::textureAndTint));

        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        assertEquals(List.of("armor/elytra.png ffffffff"), render(CosmeticRenderTest::textureAndTint));

        // The chest slot is emptied first, so invisibility is the only reason left for the empty
        // list.
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mc.player.setInvisible(true);
        assertEquals(List.of(), render(CosmeticRenderTest::textureAndTint));
    }

    @Test
    void firstPersonArmDrawsTheChestArmorsArmBetweenTheAccessoryPasses() {
        join("Hands");
        PlayerAccessoryInventory inv = accessories();
        inv.setItem(0, new ItemStack(ModItems.CAP.get()));
        inv.setItem(1, new ItemStack(ModItems.ANGEL_COLLAR.get()));
        inv.setItem(7, new ItemStack(ModItems.GOKU_G1[0].get()));
        inv.setItem(11, new ItemStack(ModItems.GOKU_G1[1].get()));
        // A new buffer source, because only this first-person pass is compared, not a full player
        // render.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

        // The game draws the empty main hand through renderPlayerArm, whose tail FirstPersonCosmeticMixin hooks.
        mc.getEntityRenderDispatcher().getItemInHandRenderer().renderHandsWithItems(0, new PoseStack(), buffers, mc.player, 0xF000F0);

        // Only texture paths are compared, in draw order: the under-armor collar, then the
        // cosmetic chest armor's arm, then the above-armor cap.
        assertEquals(List.of("accesories/angel_collar.png", "armors/goku_g1_1.png", "accesories/cap.png"),
                buffers.draws().stream().filter(d -> d.vertices() > 0).map(d -> d.texture().getPath().replaceFirst("textures/models/", "")).toList());
    }

    /**
     * Iron armor fills all four slots. The visible cosmetic chestplate hides the iron chestplate,
     * the switched-off cosmetic leggings leave the iron leggings drawn, and the boots' armor
     * visibility is off. The halo covers no armor slot, so the helmet stays.
     */
    @Test
    void vanillaArmorIsHiddenUnderAVisibleCosmeticOrWhenSwitchedOffAndPutBackAfter() {
        join("Knight");
        ItemStack[] worn = {new ItemStack(Items.IRON_HELMET), new ItemStack(Items.IRON_CHESTPLATE), new ItemStack(Items.IRON_LEGGINGS), new ItemStack(Items.IRON_BOOTS)};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) mc.player.setItemSlot(slots[i], worn[i]);
        PlayerAccessoryInventory inv = accessories();
        inv.setItem(0, new ItemStack(ModItems.HALO.get()));        // an accessory covers no armor slot
        inv.setItem(7, new ItemStack(ModItems.RICK[0].get()));     // visible cosmetic chestplate
        inv.setItem(11, new ItemStack(ModItems.RICK[1].get()));    // cosmetic leggings switched off
        inv.setVisible(11, false);
        inv.setArmorVisible(3, false);                             // boots' armor visibility off

        List<String> drawn = render(d -> d.texture().getPath());

        // Keeps only the vanilla armor textures from the draws, so the check is just that the
        // helmet and leggings were drawn.
        assertEquals(List.of("textures/models/armor/iron_helmet.png", "textures/models/armor/iron_leggings.png"),
                drawn.stream().filter(t -> t.startsWith("textures/models/armor/")).toList());
        // Hiding armor must not change the equipment: after the render, each slot holds the very
        // stack instance it held before.
        for (int i = 0; i < 4; i++) assertSame(worn[i], mc.player.getItemBySlot(slots[i]), slots[i] + " put back");
    }

    @Test
    void extensionPicksTheModelByListAndShowsThePartsOfTheSlot() {
        join("Models");
        HumanoidModel<?> original = ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player)).getModel();
        // A curried lookup from item stack, then slot, to the humanoid armor model from the item's
        // client extensions. The player renderer's model is passed as the original.
        Function<ItemStack, Function<EquipmentSlot, HumanoidModel<?>>> model = stack -> slot ->
                IClientItemExtensions.of(stack).getHumanoidArmorModel(mc.player, stack, slot, original);

        ModelAccesoryCape<?> cape = assertInstanceOf(ModelAccesoryCape.class, model.apply(new ItemStack(ModItems.CAPE.get())).apply(EquipmentSlot.CHEST));
        assertTrue(cape.cape.visible && !cape.body.visible && !cape.head.visible);

        ModelArmorAccessories<?> accessory = assertInstanceOf(ModelArmorAccessories.class, model.apply(new ItemStack(ModItems.HALO.get())).apply(EquipmentSlot.CHEST));
        assertTrue(accessory.head.visible && accessory.leftLeg.visible && accessory.roshiShell.visible && !accessory.hat.visible);

        ItemStack goku = new ItemStack(ModItems.GOKU_G1[0].get());
        ModelArmorAnime<?> anime = assertInstanceOf(ModelArmorAnime.class, model.apply(goku).apply(EquipmentSlot.CHEST));
        assertTrue(anime.body.visible && anime.rightArm.visible && anime.dbBackFin.visible && !anime.rightLeg.visible && !anime.narutoBackFin.visible);
        // The anime model is one shared instance. After the LEGS lookup, the object returned for
        // CHEST shows the leg parts, so visibility is set again on every lookup rather than kept
        // per piece.
        model.apply(goku).apply(EquipmentSlot.LEGS);
        assertTrue(!anime.body.visible && anime.rightLeg.visible && anime.narutoBackFin.visible && !anime.dbBackFin.visible);

        ModelArmorPolice<?> police = assertInstanceOf(ModelArmorPolice.class, model.apply(new ItemStack(ModItems.POLICE_MALE[0].get())).apply(EquipmentSlot.CHEST));
        assertTrue(police.policeBody.visible && police.oxygenTank.visible && police.leftArm.visible && !police.leftLeg.visible);

        // No registered set is outside the lists; an unlisted piece gets the plain model (inner layer for leggings, outer otherwise).
        for (ArmorItem.Type type : new ArmorItem.Type[] {ArmorItem.Type.LEGGINGS, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.BOOTS}) {
            // An item built outside the registries reaches the fallback branch, whose model must
            // be exactly ModelArmorBase and not a subclass.
            HumanoidModel<?> plain = model.apply(new ItemStack(new ItemArmorCosmetic("plain", ArmorTier.COSMETIC, type))).apply(type.getSlot());
            assertEquals(ModelArmorBase.class, plain.getClass());
            boolean chest = type == ArmorItem.Type.CHESTPLATE;
            // For CHESTPLATE, chest is true, so the body shows and both legs hide. For LEGGINGS
            // and BOOTS, the legs show and the body hides. The head is hidden in all three cases.
            assertTrue(plain.leftLeg.visible != chest && plain.rightLeg.visible != chest && plain.body.visible == chest && !plain.head.visible, type.toString());
        }
    }

    /**
     * A visible halo in slot 4 turns off every skin layer, with one options save and one
     * broadcast. Emptying the slot restores the earlier set, with a second save and a second
     * broadcast.
     */
    @Test
    void skinOverlayPartsAreOffWhileACosmeticShowsAndBackAfter() {
        join("Overlay");
        Options options = mc.options;
        Set<PlayerModelPart> before = enabledParts();
        // The counters are read first, so the assertions measure only the changes this test
        // causes.
        int saves = options.saveCount();
        int sends = options.broadcastCount();

        accessories().setItem(4, new ItemStack(ModItems.HALO.get()));
        mc.tick();
        mc.tick();
        assertEquals(Set.of(), enabledParts());
        assertEquals(saves + 1, options.saveCount());
        assertEquals(sends + 1, options.broadcastCount());

        accessories().setItem(4, ItemStack.EMPTY);
        mc.tick();
        assertEquals(before, enabledParts());
        assertEquals(saves + 2, options.saveCount());
        assertEquals(sends + 2, options.broadcastCount());
    }

    /**
     * Stopping the game while a cosmetic hides the overlay must put back both the live options and
     * the saved ones.
     */
    @Test
    void closingTheGameWhileACosmeticShowsWritesTheUsersSkinPartsBack() {
        join("Closer");
        Set<PlayerModelPart> before = enabledParts();
        accessories().setItem(4, new ItemStack(ModItems.HALO.get()));
        mc.tick();
        // At this point the saved set is empty too, which is why the restore on stop is checked
        // against the saved parts as well as the live ones.
        assertEquals(Set.of(), mc.options.savedModelParts());

        mc.stop();
        assertEquals(before, enabledParts());
        assertEquals(before, mc.options.savedModelParts(), "options.txt keeps the user's skin parts");
        // Removes the halo and ticks, so later tests in this shared run do not start with the
        // overlay hidden.
        accessories().setItem(4, ItemStack.EMPTY);
        mc.tick();
    }

    /**
     * The user turns off the cape layer before joining. A switched-off cosmetic hides nothing, a
     * visible one hides every layer, and logging out restores every layer except the cape, keeping
     * the user's own choice.
     */
    @Test
    void overlayRestoreKeepsTheUsersOwnChoiceIgnoresSwitchedOffSlotsAndRunsOnLeavingTheWorld() {
        mc.options.toggleModelPart(PlayerModelPart.CAPE, false);
        ServerPlayer player = join("Restore");
        PlayerAccessoryInventory inv = accessories();
        inv.setItem(7, new ItemStack(ModItems.RICK[0].get()));
        inv.setVisible(7, false);
        mc.tick();
        assertTrue(mc.options.isModelPartEnabled(PlayerModelPart.JACKET), "a switched-off cosmetic hides nothing");

        inv.setVisible(7, true);
        mc.tick();
        assertEquals(Set.of(), enabledParts());

        // Logging out and then ticking triggers the restore while the cosmetic is still in its
        // slot.
        server.getPlayerList().logout(player);
        mc.tick();
        assertEquals(EnumSet.complementOf(EnumSet.of(PlayerModelPart.CAPE)), enabledParts());
        // Turns the cape layer back on so later tests see the default options.
        mc.options.toggleModelPart(PlayerModelPart.CAPE, true);
    }

    /**
     * With no dev flag, world selection opens as itself and the HUD event draws no strings.
     */
    @Test
    void outsideADevRunWithoutBothAnimationModsScreensOpenAndTheHudIsBare() {
        join("Plain");
        mc.setScreen(new SelectWorldScreen(null));
        assertInstanceOf(SelectWorldScreen.class, mc.screen);
        GuiGraphics graphics = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics())).getGuiGraphics();
        assertEquals(List.of(), graphics.strings());

        // Epic Fight alone is no conflict (it stays present for this JVM; with no player in battle mode nothing else changes).
        ModList.get().add(new ModContainer("epicfight", "stand-in", loader.getContainer().getEventBus()));
        // Client setup is posted again after the epicfight container is added, so the mod checks
        // its mod list again. With only one of the two mods present, no warning replaces the
        // screen.
        loader.postOnModBus(new FMLClientSetupEvent());
        mc.setScreen(new SelectWorldScreen(null));
        assertInstanceOf(SelectWorldScreen.class, mc.screen);
        // Leaves no screen open for the tests that follow.
        mc.setScreen(null);
    }
}
