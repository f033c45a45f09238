/*
 * Draws cosmetic accessories on top of Epic Fight's animated player render by hooking the end of
 * its layer pass. The hook checks player, battle mode, renderer type, patch, armature, poses,
 * capability and body mesh, and returns early if any is missing. For each visible accessory slot
 * it calls the per-accessory renderer. That renderer resolves the item's armor model, resets its
 * parts, bakes or reuses a skinned mesh for the current body mesh, and draws it with the item's
 * texture and tint using slightly shrunken copies of the joint poses. Baked meshes are shared
 * across calls through a static cache.
 */
package com.dornetix.cosmetics.mixins.epic_fight;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ArmorAccessoriesModel;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Inyecta los accesorios al final del renderizado del PatchedLivingEntityRenderer cuando
 * estamos en modo Epic Fight en batalla.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer", remap = false)
public abstract class EpicFightBodyLayerMixin {

    /**
     * Uniform factor applied to every joint pose before drawing; a point 1.0 unit from the model
     * origin ends up 0.995 units away.
     */
    @Unique
    private static final float ARMANI_ACCESSORY_SCALE = 0.995f;

    /**
     * Static cache shared by every renderer instance, keyed by item registry key plus body mesh
     * instance; entries are only added, never removed.
     */
    @Unique
    private static final Map<List<Object>, SkinnedMesh> armani$armorMeshes = new HashMap<>();

    /**
     * Runs at TAIL, so accessories are drawn after everything the patched renderer has already
     * emitted for this entity.
     */
    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/LivingEntity;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At("TAIL"),
            remap = false
    )
    private void armani$renderCosmetics(LivingEntityRenderer<?, ?> renderer,
                                        LivingEntityPatch entityPatch,
                                        LivingEntity entity,
                                        OpenMatrix4f[] poses,
                                        MultiBufferSource buffer,
                                        PoseStack poseStack,
                                        int packedLight,
                                        float partialTicks,
                                        CallbackInfo ci) {

        // ── Guards ──
        if (!(entity instanceof AbstractClientPlayer player)) return;
        // Outside Epic Fight battle mode nothing is drawn here.
        if (!EpicFightUtils.isEpicFightBattleMode(player)) return;
        // The cast to Object is needed because the compiler rejects an instanceof test from
        // LivingEntityRenderer<?, ?> to PlayerRenderer; the bound renderer supplies the parent
        // humanoid model below.
        if (!((Object) renderer instanceof PlayerRenderer playerRenderer)) return;
        if (entityPatch == null) return;

        // ── Armature y poses ──
        Armature armature = entityPatch.getArmature();
        // The skinned draw needs both the armature and the per-joint pose matrices, so a missing
        // one cancels the whole pass.
        if (armature == null || poses == null) return;

        // ── Capability de accesorios ──
        PlayerAccessoryInventory inventory = (PlayerAccessoryInventory) player.getCapability(ModCapabilities.PLAYER_ACCESSORIES).orElse(null);
        // Players without the accessory capability get no cosmetics.
        if (inventory == null) return;

        // The player renderer's own humanoid model is passed as the parent model when resolving
        // each accessory's armor model and when baking.
        HumanoidModel<?> parentModel = playerRenderer.m_7200_();
        // Resolved once per frame and shared by all slots; it also forms part of each mesh cache
        // key.
        HumanoidMesh entityMesh = armani$getPlayerMesh(player);
        if (entityMesh == null) return;

        // ── Renderizar cada accesorio visible ──
        for (int slot = 0; slot < PlayerAccessoryInventory.SLOT_COUNT; slot++) {
            // Hidden slots are skipped even when they hold an item.
            if (!inventory.isVisible(slot)) continue;

            ItemStack stack = inventory.m_8020_(slot);
            // Empty stacks and items that are not cosmetic accessories are ignored.
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemAccesoryCosmetic accessory)) continue;

            // Each accessory is handled independently, so a failure in one returns from that call
            // only and the loop moves on to the next slot.
            armani$renderAccessory(player, parentModel, accessory, stack, entityMesh, armature, poses, buffer, poseStack, packedLight);
        }
    }

    @Unique
    private void armani$renderAccessory(AbstractClientPlayer player,
                                        HumanoidModel<?> parentModel,
                                        ItemAccesoryCosmetic accessory,
                                        ItemStack stack,
                                        HumanoidMesh entityMesh,
                                        Armature armature,
                                        OpenMatrix4f[] poses,
                                        MultiBufferSource buffer,
                                        PoseStack poseStack,
                                        int packedLight) {
        // Only accessories that are also armor items can be baked, because the baker takes an
        // ArmorItem.
        if (!(stack.m_41720_() instanceof ArmorItem armorItem)) return;

        HumanoidModel<?> armorModel;
        try {
            // The model is requested for the chest slot; any exception from the item's client
            // extension drops this accessory.
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(
                    player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable e) {
            return;
        }

        // Only accessory models of this type are reset and baked; other armor models are skipped.
        if (!(armorModel instanceof ArmorAccessoriesModel<?> aModel)) return;

        // Must run before baking, since the baker reads the model's current visibility and pose
        // state.
        armani$prepareArmorModel(aModel);

        SkinnedMesh mesh;
        try {
            // On a cache hit the mesh from the first bake is returned, so later changes to the
            // model do not reach an already cached mesh.
            mesh = armani$getArmorMesh(player, stack, armorItem, EquipmentSlot.CHEST, parentModel, aModel, entityMesh);
        } catch (Throwable e) {
            return;
        }
        if (mesh == null) return;

        String texPath;
        try {
            // A null or empty path means no texture, and the accessory is not drawn.
            texPath = accessory.getArmorTexture(stack, player, EquipmentSlot.HEAD, "");
        } catch (Throwable e) {
            return;
        }
        if (texPath == null || texPath.isEmpty()) return;

        // If the string is not a valid resource location, this yields null and the accessory is
        // skipped.
        ResourceLocation tex = ResourceLocation.m_135820_(texPath);
        if (tex == null) return;

        // Color: tinte aplicado como color de vértice del mesh
        int color = ItemAccesoryCosmetic.DEFAULT_COLOR;
        // Falls back to the default color when getColor throws.
        try {
            color = accessory.getColor(stack);
        } catch (Throwable ignored) {}
        // Splits a 0xRRGGBB integer into 0–1 channels; 0xFF8000 gives r = 1.0, g = 128/255 ≈
        // 0.502, b = 0.0. Any bits above the low 24 are ignored and alpha is fixed at 1.0.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // Scaled copies are made so the shared poses array used by the rest of Epic Fight's render
        // is left unchanged.
        OpenMatrix4f[] scaledPoses = armani$scalePoses(poses, ARMANI_ACCESSORY_SCALE);

        // Called before every draw, including on cached meshes; any failure is ignored and drawing
        // continues.
        try { mesh.initialize(); } catch (Throwable ignored) {}

        // The finally block pops this entry even if draw throws, keeping the pose stack balanced
        // for the renderers that run after this one.
        poseStack.m_85836_();
        try {
            mesh.draw(poseStack, buffer, RenderType.m_110431_(tex), packedLight,
                    r, g, b, 1.0f,
                    OverlayTexture.f_118083_, armature, scaledPoses);
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Hides every descendant of the head, body, both arms and both legs, then restores each of
     * those six parts to its initial pose and makes it visible and drawable. The order matters:
     * the hide pass comes first, so only the six main parts end up shown.
     */
    @Unique
    private void armani$prepareArmorModel(ArmorAccessoriesModel<?> aModel) {
        // Ocultar TODAS las partes hijas y resetear transformaciones
        aModel.f_102808_.m_171331_().forEach(p -> p.f_104207_ = false);
        aModel.f_102810_.m_171331_().forEach(p -> p.f_104207_ = false);
        aModel.f_102812_.m_171331_().forEach(p -> p.f_104207_ = false);
        aModel.f_102811_.m_171331_().forEach(p -> p.f_104207_ = false);
        aModel.f_102814_.m_171331_().forEach(p -> p.f_104207_ = false);
        aModel.f_102813_.m_171331_().forEach(p -> p.f_104207_ = false);

        aModel.f_102808_.m_171322_(aModel.f_102808_.m_233566_());
        aModel.f_102810_.m_171322_(aModel.f_102810_.m_233566_());
        aModel.f_102812_.m_171322_(aModel.f_102812_.m_233566_());
        aModel.f_102811_.m_171322_(aModel.f_102811_.m_233566_());
        aModel.f_102814_.m_171322_(aModel.f_102814_.m_233566_());
        aModel.f_102813_.m_171322_(aModel.f_102813_.m_233566_());

        // Mostrar las partes principales
        aModel.f_102808_.f_104207_ = true;
        // Re-enables the main parts after the hide pass above.
        aModel.f_102810_.f_104207_ = true;
        aModel.f_102812_.f_104207_ = true;
        aModel.f_102811_.f_104207_ = true;
        aModel.f_102814_.f_104207_ = true;
        aModel.f_102813_.f_104207_ = true;

        // Asegurar que las partes principales se dibujen
        aModel.f_102808_.f_233556_ = false;
        // Clearing skipDraw lets each main part's own geometry be emitted, not just its
        // children's.
        aModel.f_102810_.f_233556_ = false;
        aModel.f_102812_.f_233556_ = false;
        aModel.f_102811_.f_233556_ = false;
        aModel.f_102814_.f_233556_ = false;
        aModel.f_102813_.f_233556_ = false;
    }

    /**
     * Returns a new array of the same length, with null entries kept as null and every other entry
     * replaced by a fresh scaled product. A null input returns null.
     */
    @Unique
    private OpenMatrix4f[] armani$scalePoses(OpenMatrix4f[] poses, float scale) {
        if (poses == null) return null;

        OpenMatrix4f[] scaled = new OpenMatrix4f[poses.length];
        // One scale matrix is built per call and reused for every joint.
        OpenMatrix4f scaleMat = new OpenMatrix4f().scale(new Vec3f(scale, scale, scale));

        for (int i = 0; i < poses.length; i++) {
            if (poses[i] == null) {
                scaled[i] = null;
                continue;
            }
            // Writes into a new matrix each time, so neither the source pose nor the scale matrix
            // is changed.
            scaled[i] = OpenMatrix4f.mulAsOrigin(scaleMat, poses[i], new OpenMatrix4f());
        }
        return scaled;
    }

    /**
     * Bakes the armor model into a skinned mesh fitted to the given body mesh and caches the
     * result. Returns null if the item has no registry key, the bake returns null or the bake
     * throws. Null results are not cached, so a failed bake is retried on the next frame.
     */
    @Unique
    private SkinnedMesh armani$getArmorMesh(LivingEntity entity,
                                             ItemStack itemStack,
                                             ArmorItem armorItem,
                                             EquipmentSlot slot,
                                             HumanoidModel<?> original,
                                             HumanoidModel<?> baked,
                                             HumanoidMesh entityMesh) {
        var key = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        if (key == null) return null;

        // Each mesh is fitted to the body mesh it was baked for, slim or wide.
        List<Object> meshKey = List.of(key, entityMesh);
        // The key is an item and body mesh pair, so the same item gets separate meshes for the
        // slim and wide bodies.
        SkinnedMesh cached = armani$armorMeshes.get(meshKey);
        if (cached != null) return cached;

        try {
            // The parent model is passed in two argument positions, with the prepared accessory
            // model as the baked model.
            SkinnedMesh mesh = HumanoidModelBaker.bakeArmor(
                    entity, itemStack, armorItem, slot, original, baked, original, entityMesh);
            if (mesh != null) {
                armani$armorMeshes.put(meshKey, mesh);
            }
            return mesh;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Picks Epic Fight's slim body mesh when the skin model name is "slim"; any other name uses
     * the biped mesh. Any exception during lookup returns null, which makes the caller skip the
     * whole pass.
     */
    @Unique
    private HumanoidMesh armani$getPlayerMesh(AbstractClientPlayer player) {
        try {
            String model = player.m_108564_();
            // The literal comes first, so a null model name falls through to the biped mesh.
            if ("slim".equals(model)) {
                AssetAccessor<HumanoidMesh> accessor = (AssetAccessor) Meshes.ALEX;
                return (HumanoidMesh) accessor.get();
            }
            AssetAccessor<HumanoidMesh> accessor = (AssetAccessor) Meshes.BIPED;
            return (HumanoidMesh) accessor.get();
        } catch (Throwable e) {
            return null;
        }
    }
}
