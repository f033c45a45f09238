/*
 * Hooks first-person arm rendering so that cosmetic armor is also drawn on the player's visible
 * arm, handing the work to CosmeticArmorLayer.
 */
package com.dornetix.cosmetics.mixins;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.client.layer.CosmeticArmorLayer;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class FirstPersonCosmeticMixin {

	/**
	 * Injected at TAIL, so it runs after the vanilla arm is drawn. Only the pose, buffers, light
	 * and arm side are passed on; the equip and swing progress are not.
	 */
	@Inject(method = "renderPlayerArm", at = @At("TAIL"))
	private void armani$renderPlayerArm(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float equipProgress, float swingProgress, HumanoidArm arm, CallbackInfo ci) {
		CosmeticArmorLayer.renderFirstPersonCosmeticArm(poseStack, buffer, packedLight, arm);
	}
}
