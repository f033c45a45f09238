// Stand-in for Minecraft 1.21.1's ItemInHandRenderer (not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

/** Draws the first-person hands; here only the method the mod's mixin targets. */
public class ItemInHandRenderer {
    public ItemInHandRenderer() {
    }

    /** The vanilla first-person arm; the stand-in draws nothing. */
    public void renderPlayerArm(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float equipProgress,
                                float swingProgress, HumanoidArm side) {
    }
}
