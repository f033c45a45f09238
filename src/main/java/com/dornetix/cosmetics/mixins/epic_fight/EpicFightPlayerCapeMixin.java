/*
 * Draws the mod's cosmetic cape on players whose bodies Epic Fight animates, by running after Epic
 * Fight's patched layer rendering for a living entity. The injected method passes only client
 * players in Epic Fight battle mode who are not MoBends-only, are drawn by a PlayerRenderer, and
 * have an entity patch with an armature. It then takes one PlayerCapeLayer per PlayerRenderer from
 * a shared weak map and hands it the pose stack, buffers, light, partial ticks, patch and
 * armature.
 */
package com.dornetix.cosmetics.mixins.epic_fight;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.client.layer.PlayerCapeLayer;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Pseudo
@Mixin(targets = "yesman/epicfight/client/renderer/patched/entity/PatchedLivingEntityRenderer", remap = false, priority = 3000)
public abstract class EpicFightPlayerCapeMixin {

    /**
     * One cape layer per renderer; weak keys let an entry be dropped once its renderer is no
     * longer referenced elsewhere.
     */
    @Unique
    private static final Map<PlayerRenderer, PlayerCapeLayer> armani$capeLayers = new WeakHashMap<>();

    /**
     * Runs at TAIL, so the cape is drawn after the target method's own layer work for this entity.
     */
    @Inject(
        method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/LivingEntity;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
        at = @At("TAIL"),
        remap = false
    )
    private void armani$renderCosmeticCape(LivingEntityRenderer<?, ?> renderer, LivingEntityPatch entityPatch, LivingEntity entity, OpenMatrix4f[] poses, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks, CallbackInfo ci) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        if (!EpicFightUtils.isEpicFightBattleMode(player)) {
            return;
        }

        if (MoBendsUtils.isMoBendsOnly(player)) {
            return;
        }

        if (!(renderer instanceof PlayerRenderer playerRenderer)) {
            return;
        }

        if (entityPatch == null) {
            return;
        }

        // renderEpicFight needs this armature, so a null one ends the call before any layer is
        // built.
        Armature armature = entityPatch.getArmature();
        if (armature == null) {
            return;
        }

        PlayerCapeLayer capeLayer;
        try {
            // computeIfAbsent builds the layer on first use for this renderer; if construction
            // throws, no entry is stored, this frame is skipped and the next frame tries again.
            capeLayer = armani$capeLayers.computeIfAbsent(
                playerRenderer,
                PlayerCapeLayer::new
            );
        } catch (Throwable ignored) {
            return;
        }

        try {
            // Any error while drawing is swallowed, so a cape failure does not escape into Epic
            // Fight's render pass.
            capeLayer.renderEpicFight(
                poseStack,
                buffer,
                packedLight,
                player,
                partialTicks,
                entityPatch,
                armature
            );
        } catch (Throwable ignored) {
        }
    }
}
