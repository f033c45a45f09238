package com.dornetix.cosmetics.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.layer.PlayerCapeLayer;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import goblinbob.mobends.core.bender.EntityBenderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLoader;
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
    @TempDir
    static Path gameDir;
    static final MinecraftServer server = new MinecraftServer();
    static final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString(), "--mods", "epicfight,mobends", "--dev");
    }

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

    /** Texture paths of the draws that reached the buffers, skin left out. */
    static List<String> render(LocalPlayer player) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player)).render(player, 0, 0, new PoseStack(), buffers, 0xF000F0);
        return buffers.draws().stream().filter(d -> d.vertices() > 0 && !d.texture().getPath().startsWith("textures/entity/"))
                .map(d -> d.texture().getPath().replaceFirst("textures/models/", "")).toList();
    }

    /** An Epic Fight armature (public, as the mod reads its torso field by reflection) with the joint the cape hangs on. */
    public static class BipedArmature extends Armature {
        public final Joint torso;

        BipedArmature(Joint torso) {
            super(torso);
            this.torso = torso;
        }
    }

    /** renderEpicFight into recorded buffers; returns each vertex's position, the draws go to {@code buffers}. */
    static List<Vector3f> renderEpicFight(LocalPlayer player, Pose pose, Armature armature, MultiBufferSource.BufferSource buffers) {
        List<Vector3f> at = new ArrayList<>();
        MultiBufferSource tracking = type -> {
            VertexConsumer out = buffers.getBuffer(type);
            return (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> {
                at.add(new Vector3f(x, y, z));
                out.addVertex(x, y, z, color, u, v, overlay, light, nx, ny, nz);
            };
        };
        PlayerCapeLayer layer = new PlayerCapeLayer((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player));
        PlayerPatch<?> patch = patch(player);
        patch.setClientAnimator(new ClientAnimator(pose));
        PoseStack poseStack = new PoseStack();
        layer.renderEpicFight(poseStack, tracking, 0xF000F0, player, 0.0F, patch, armature);
        assertTrue(poseStack.clear(), "the pose stack is left as it was");
        return at;
    }

    @Test
    void inBattleModeEpicFightDrawsThePlayerAndTheCapeHangsOnTheTorsoJoint() {
        LocalPlayer player = join("Fighter");
        PlayerAccessoryInventory inv = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
        inv.setItem(2, new ItemStack(ModItems.CAPE.get()));
        inv.setItem(7, new ItemStack(ModItems.GOKU_G1[0].get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));

        // Outside battle mode the mod hides the iron chestplate and draws the cape and its own chestplate.
        assertFalse(EpicFightUtils.isEpicFightBattleMode(player));
        assertEquals(List.of("accesories/cape.png", "armors/goku_g1_1.png"), render(player));

        battleMode(player, true);
        assertTrue(EpicFightUtils.isEpicFightBattleMode(player));
        assertTrue(ClientListener.isCancelVanillaArmor(player));
        assertEquals(List.of("armor/iron_chestplate.png"), render(player), "vanilla armor stays, no cosmetic, no vanilla-path cape");
        assertEquals(Items.IRON_CHESTPLATE, player.getItemBySlot(EquipmentSlot.CHEST).getItem());

        Joint torso = new Joint("Torso", 1);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        List<Vector3f> atRest = renderEpicFight(player, new Pose(), new BipedArmature(torso), buffers);
        Pose moved = new Pose();
        moved.putJointData("Torso", new OpenMatrix4f().translate(new Vec3f(1.0F, 2.0F, 3.0F)));
        List<Vector3f> atMoved = renderEpicFight(player, moved, new BipedArmature(torso), buffers);

        assertEquals(2, buffers.draws().size());
        buffers.draws().forEach(d -> assertEquals("textures/models/accesories/cape.png", d.texture().getPath()));
        assertTrue(atRest.size() > 0);
        assertEquals(atRest.size(), atMoved.size());
        for (int i = 0; i < atRest.size(); i++) {
            Vector3f shift = new Vector3f(atMoved.get(i)).sub(atRest.get(i));
            assertTrue(shift.equals(new Vector3f(1.0F, 2.0F, 3.0F), 1.0E-4F), "the cape follows the torso joint: " + shift);
        }
    }

    @Test
    void epicFightCapeIsSkippedWithoutATorsoJoint() {
        LocalPlayer player = join("NoTorso");
        player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory().setItem(0, new ItemStack(ModItems.CAPE.get()));
        battleMode(player, true);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

        assertEquals(List.of(), renderEpicFight(player, new Pose(), new Armature(new Joint("Torso", 1)), buffers));
        assertEquals(List.of(), renderEpicFight(player, new Pose(), new BipedArmature(Joint.EMPTY), buffers));
        assertEquals(List.of(), buffers.draws());
    }

    @Test
    void moBendsCountsOnlyWhileAnimatedAndOutsideBattleMode() {
        LocalPlayer player = join("Bender");
        assertFalse(MoBendsUtils.isMoBendsPlayer(player));
        assertFalse(ClientListener.isCancelVanillaArmor(player));

        animated(player, true);
        try {
            assertTrue(MoBendsUtils.isMoBendsPlayer(player));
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
        assertFalse(EpicFightUtils.isEpicFightBattleMode(null));
        assertFalse(MoBendsUtils.isMoBendsPlayer(null));
        assertFalse(MoBendsUtils.isMoBendsAnimated(null));
    }
}
