// Stand-in for the Epic Fight API's MathUtils (not served here).
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

public final class MathUtils {
    private MathUtils() {}

    /** Multiplies the pose stack's top pose by the matrix. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.mulPose(matrix.toMatrix4f());
    }
}
