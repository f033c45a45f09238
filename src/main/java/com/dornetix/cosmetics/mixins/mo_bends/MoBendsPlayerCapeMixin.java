/*
 * Draws the mod's cosmetic cape on players animated by MoBends, by running after the render method
 * of a MoBends armor layer. Each call passes only visible client players that MoBends animates and
 * that are not in Epic Fight battle mode, since battle-mode players are left to the Epic Fight
 * mixin. The player's PlayerRenderer is looked up from the entity render dispatcher, matched to a
 * cached PlayerCapeLayer in a shared weak map, and the layer's ordinary render call receives the
 * limb, tick and head arguments.
 */
package com.dornetix.cosmetics.mixins.mo_bends;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.client.layer.PlayerCapeLayer;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "goblinbob.mobends.standard.client.renderer.entity.layers.LayerCustomBipedArmor", remap = false, priority = 3000)
public abstract class MoBendsPlayerCapeMixin<E extends LivingEntity> {

    @Unique
    private static final Map<PlayerRenderer, PlayerCapeLayer> armani$capeLayers = new WeakHashMap<>();

    @Inject(method = "render", at = @At("TAIL"), remap = false)
    private void armani$renderCosmeticCape(
            PoseStack matrices,
            MultiBufferSource vertexConsumers,
            int light,
            E entity,
            float limbAngle,
            float limbDistance,
            float tickDelta,
            float animationProgress,
            float headYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        if (!MoBendsUtils.isMoBendsAnimated(player)) {
            return;
        }

        // Battle-mode players are skipped here and handled by the Epic Fight mixin instead.
        if (EpicFightUtils.isEpicFightBattleMode(player)) {
            return;
        }

        if (player.isInvisible()) {
            return;
        }

        // The layer's arguments carry no renderer, so the player's renderer is fetched from the
        // dispatcher to key the cache and build the layer.
        EntityRenderer<?> entityRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (!(entityRenderer instanceof PlayerRenderer playerRenderer)) {
            return;
        }

        PlayerCapeLayer capeLayer;
        // A failed construction stores nothing in the map and skips only this frame.
        try {
            capeLayer = armani$capeLayers.computeIfAbsent(
                    playerRenderer,
                    PlayerCapeLayer::new
            );
        } catch (Throwable ignored) {
            return;
        }

        // Errors are swallowed so a cape failure does not break the MoBends layer render.
        try {
            capeLayer.render(
                    matrices,
                    vertexConsumers,
                    light,
                    player,
                    limbAngle,
                    limbDistance,
                    tickDelta,
                    animationProgress,
                    headYaw,
                    headPitch
            );
        } catch (Throwable ignored) {
        }
    }
}
