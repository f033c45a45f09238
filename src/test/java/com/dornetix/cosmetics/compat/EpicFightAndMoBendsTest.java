/*
 * Checks how cosmetics are drawn when Epic Fight or Mo' Bends takes over the player render, in a
 * dev run so the compatibility warning stays away. Helpers switch Epic Fight battle mode through
 * the player patch and Mo' Bends animation through the bender registry. They then render either
 * the whole player or the first-person hands, with a wrapping buffer source that captures cape
 * vertex positions. Tests assert the draw lists, that the real chest armor stack stays in place,
 * that the cape follows the torso joint, and when a player counts as a Mo' Bends player.
 */
package com.dornetix.cosmetics.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAnime;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import goblinbob.mobends.core.bender.EntityBenderRegistry;
import goblinbob.mobends.standard.client.renderer.entity.layers.LayerCustomBipedArmor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.ClientHooks;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Jobs 21 and 22 in a dev run with both animation mods present (so the compatibility screen stays away). */
class EpicFightAndMoBendsTest {
    /**
     * A static TempDir is filled before BeforeAll, so the single load can use it as the game
     * directory.
     */
    @TempDir
    static Path gameDir;
    static final MinecraftServer server = new MinecraftServer();
    static final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString(), "--mods", "epicfight,mobends", "--dev");
    }

    /**
     * Returns the client player created by the login, which the render helpers, patches and bender
     * registry then act on.
     */
    static LocalPlayer join(String name) {
        server.getPlayerList().login(UUID.randomUUID(), name, true);
        return mc.player;
    }

    static PlayerPatch<?> patch(Player player) {
        return EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
    }

    static void battleMode(Player player, boolean on) {
        patch(player).setPlayerMode(on ? PlayerPatch.PlayerMode.EPICFIGHT : PlayerPatch.PlayerMode.VANILLA);
    }

    static void animated(Player player, boolean on) {
        EntityBenderRegistry.instance.getForEntity(player).setAnimated(on);
    }

    /** An Epic Fight armature whose public torso field (the mod reads it by reflection) holds the given joint. */
    public static class BipedArmature extends Armature {
        public final Joint torso;

        /**
         * The same joint is passed as the armature's root and kept as the torso field. That lets a
         * test supply Joint.EMPTY and check that the cape is skipped.
         */
        BipedArmature(Joint torso) {
            super(torso);
            this.torso = torso;
        }
    }

    /** The draws that reached the buffers (texture path and colour), skin left out; cape vertex positions go to {@code cape}. */
    static List<String> draws(List<Vector3f> cape, Consumer<MultiBufferSource> draw) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Each buffer is wrapped, so vertices of any render type whose texture ends in cape.png
        // are copied into cape and then forwarded unchanged.
        draw.accept(type -> {
            VertexConsumer out = buffers.getBuffer(type);
            return (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> {
                if (type.texture().getPath().endsWith("cape.png")) cape.add(new Vector3f(x, y, z));
                out.addVertex(x, y, z, color, u, v, overlay, light, nx, ny, nz);
            };
        });
        // The same reduction as the vanilla render tests: empty draws and entity textures are
        // dropped, the path prefix is cut, and the colour is printed in hex.
        return buffers.draws().stream().filter(d -> d.vertices() > 0 && !d.texture().getPath().startsWith("textures/entity/"))
                .map(d -> d.texture().getPath().replaceFirst("textures/models/", "") + " " + Integer.toHexString(d.color())).toList();
    }

    /** The player drawn by its renderer, as the game draws it. */
    static List<String> render(LocalPlayer player, List<Vector3f> cape) {
        return draws(cape, buffers -> ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player)).render(player, 0, 0, new PoseStack(), buffers, 0xF000F0));
    }

    /** The first-person hands, as the game draws them. */
    static List<String> hands(LocalPlayer player) {
        // Hands pass a throwaway list, since cape positions are not checked for first-person
        // draws.
        return draws(new ArrayList<>(), buffers -> mc.getEntityRenderDispatcher().getItemInHandRenderer().renderHandsWithItems(0, new PoseStack(), buffers, player, 0xF000F0));
    }

    /**
     * The tinted collar goes in slot 1, a cape in slot 2 and a cosmetic chestplate in slot 7. Real
     * iron armor goes in the chest slot, so tests can check that it is neither drawn nor replaced.
     */
    static void wear(LocalPlayer player) {
        PlayerAccessoryInventory inv = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
        inv.setItem(1, new ItemStack(ModItems.ANGEL_COLLAR.get()));
        ((ItemAccesoryCosmetic) ModItems.ANGEL_COLLAR.get()).setColor(inv.getItem(1), 0x3366CC);
        inv.setItem(2, new ItemStack(ModItems.CAPE.get()));
        inv.setItem(7, new ItemStack(ModItems.GOKU_G1[0].get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
    }

    @Test
    void inBattleModeEpicFightDrawsThePlayerWithTheCosmeticsAndTheCapeOnTheTorsoJoint() {
        LocalPlayer player = join("Fighter");
        wear(player);
        // The iron stack is kept so its identity can be compared after Epic Fight draws.
        ItemStack iron = player.getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(List.of("accesories/cape.png ffffffff", "accesories/angel_collar.png ff3366cc", "armors/goku_g1_1.png ffffffff"),
                render(player, new ArrayList<>()), "outside battle mode the vanilla render draws the cosmetics");

        // In battle mode the order becomes chestplate, the collar twice, then the cape, and the
        // iron chestplate is not drawn at all.
        battleMode(player, true);
        List<Vector3f> atRest = new ArrayList<>();
        assertEquals(List.of("armors/goku_g1_1.png ffffffff", "accesories/angel_collar.png ff3366cc", "accesories/angel_collar.png ff3366cc",
                "accesories/cape.png ffffffff"), render(player, atRest), "Epic Fight draws the cosmetic chestplate in place of the iron one");
        assertSame(iron, player.getItemBySlot(EquipmentSlot.CHEST));
        List<String> hands = hands(player);
        assertTrue(hands.contains("armors/goku_g1_1.png ffffffff"), "the first-person arm wears the cosmetic chestplate");
        assertFalse(hands.contains("accesories/angel_collar.png ff3366cc"), "the collar's arms-only mesh leaves out the arms' own cubes");

        // The pose moves only the Torso joint by (1, 2, 3). Every captured cape vertex must then
        // be shifted by exactly that vector, within 0.0001, against the rest pose.
        Pose moved = new Pose();
        moved.putJointData("Torso", new OpenMatrix4f().translate(new Vec3f(1.0F, 2.0F, 3.0F)));
        patch(player).setClientAnimator(new ClientAnimator(moved));
        List<Vector3f> atMoved = new ArrayList<>();
        render(player, atMoved);
        // A non-empty rest list stops the loop below from passing with nothing to compare.
        assertTrue(atRest.size() > 0);
        // Equal counts are needed so that vertices can be compared pairwise by index.
        assertEquals(atRest.size(), atMoved.size());
        for (int i = 0; i < atRest.size(); i++) {
            Vector3f shift = new Vector3f(atMoved.get(i)).sub(atRest.get(i));
            assertTrue(shift.equals(new Vector3f(1.0F, 2.0F, 3.0F), 1.0E-4F), "the cape follows the torso joint: " + shift);
        }
    }

    /**
     * Two armatures lack a usable torso: a plain Armature with a joint named Torso but no torso
     * field, and a BipedArmature whose torso is Joint.EMPTY. With either one, the cape in slot 0
     * draws nothing.
     */
    @Test
    void epicFightCapeIsSkippedWithoutATorsoJoint() {
        LocalPlayer player = join("NoTorso");
        player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory().setItem(0, new ItemStack(ModItems.CAPE.get()));
        battleMode(player, true);

        patch(player).setArmature(new Armature(new Joint("Torso", 1)));
        assertEquals(List.of(), render(player, new ArrayList<>()));
        patch(player).setArmature(new BipedArmature(Joint.EMPTY));
        assertEquals(List.of(), render(player, new ArrayList<>()));
    }

    @Test
    void underMoBendsAnimationItsArmorLayerHidesCoveredArmorAndDrawsTheCosmeticsAndOneCape() throws ReflectiveOperationException {
        LocalPlayer player = join("Bent");
        wear(player);
        ItemStack iron = player.getItemBySlot(EquipmentSlot.CHEST);
        // The try/finally turns animation off even when an assertion fails, because the bender
        // state outlives this test.
        animated(player, true);
        try {
            List<String> drawn = render(player, new ArrayList<>());
            // distinct collapses repeated draws of the same texture and tint. The count on the
            // next line then checks that the cape itself appears only once.
            assertEquals(List.of("accesories/cape.png ffffffff", "accesories/angel_collar.png ff3366cc", "armors/goku_g1_1.png ffffffff"),
                    drawn.stream().distinct().toList(), "no iron chestplate");
            assertEquals(1, drawn.stream().filter(d -> d.startsWith("accesories/cape.png")).count());
            assertSame(iron, player.getItemBySlot(EquipmentSlot.CHEST));

            // The split geometry: the anime arms' cubes and the accessory head move into offset child parts.
            Field animeModels = LayerCustomBipedArmor.class.getDeclaredField("cosmetics$animeArmorModels");
            animeModels.setAccessible(true);
            ModelArmorAnime<?> anime = (ModelArmorAnime<?>) ((Map<?, ?>) animeModels.get(null)).get(EquipmentSlot.CHEST);
            // The arm cubes sit in a child part shifted to x -1.
            assertEquals(-1.0F, anime.rightArm.getChild("armani_cosmetics_right_arm_geometry").x);
            HumanoidModel<?> parent = ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player)).getModel();
            HumanoidModel<?> collar = (HumanoidModel<?>) ClientHooks.getArmorModel(player, player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory().getItem(1), EquipmentSlot.CHEST, parent);
            // The collar model's head group child sits at y -0.01, compared within 1e-6.
            assertEquals(-0.01F, collar.head.getChild("armani_cosmetics_accessory_head_group").y, 1.0E-6F);
        } finally {
            animated(player, false);
        }
    }

    /**
     * A player counts as a Mo' Bends player only while animated and outside battle mode. In battle
     * mode, isMoBendsAnimated stays true while isMoBendsPlayer and isMoBendsOnly become false.
     */
    @Test
    void moBendsCountsOnlyWhileAnimatedAndOutsideBattleMode() {
        LocalPlayer player = join("Bender");
        assertFalse(MoBendsUtils.isMoBendsPlayer(player));
        assertFalse(ClientListener.isCancelVanillaArmor(player));

        animated(player, true);
        try {
            assertTrue(MoBendsUtils.isMoBendsPlayer(player));
            // While Mo' Bends animates the player outside battle mode, drawing of vanilla armor is
            // cancelled.
            assertTrue(ClientListener.isCancelVanillaArmor(player));

            battleMode(player, true);
            assertTrue(MoBendsUtils.isMoBendsAnimated(player));
            assertFalse(MoBendsUtils.isMoBendsPlayer(player), "Epic Fight battle mode takes precedence");
            assertFalse(MoBendsUtils.isMoBendsOnly(player));
        } finally {
            animated(player, false);
        }
    }

    @Test
    void withoutAPlayerNeitherModIsDetected() {
        // Each check must return false for a null player instead of throwing.
        assertFalse(EpicFightUtils.isEpicFightBattleMode(null));
        assertFalse(MoBendsUtils.isMoBendsPlayer(null));
        assertFalse(MoBendsUtils.isMoBendsAnimated(null));
    }
}
