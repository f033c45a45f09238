// Stand-in for Minecraft 1.21.1's ItemInHandRenderer (not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws the first-person hands. */
public class ItemInHandRenderer {
    public ItemInHandRenderer() {
    }

    /** Each hand posts RenderHandEvent; an empty main hand that was not cancelled shows the player's arm. */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource buffer, LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (!NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, packedLight, partialTicks)).isCanceled()
                    && hand == InteractionHand.MAIN_HAND && stack.isEmpty()) {
                renderPlayerArm(poseStack, buffer, packedLight, 0.0F, 0.0F, HumanoidArm.RIGHT);
            }
        }
    }

    /** The vanilla first-person arm; the stand-in draws nothing. */
    public void renderPlayerArm(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float equipProgress,
                                float swingProgress, HumanoidArm side) {
    }
}
