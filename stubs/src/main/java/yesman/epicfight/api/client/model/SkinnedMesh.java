// Stand-in for the Epic Fight API's SkinnedMesh (not served here): a mesh drawn on an armature's joint poses.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** Plain: no vertices are skinned; drawing asks the buffers for the render type, as a draw does. */
public class SkinnedMesh {
    public void initialize() {
    }

    public void draw(PoseStack poseStack, MultiBufferSource buffers, RenderType renderType, int packedLight,
                     float red, float green, float blue, float alpha, int overlay, Armature armature, OpenMatrix4f[] poses) {
        buffers.getBuffer(renderType);
    }

    /** A named part of a mesh that can be left out of the draw. */
    public static class MeshPart {
        private boolean hidden;

        public void setHidden(boolean hidden) { this.hidden = hidden; }
    }
}
