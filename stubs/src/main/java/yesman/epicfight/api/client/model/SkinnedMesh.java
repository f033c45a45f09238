// Stand-in for the Epic Fight API's SkinnedMesh (not served here): a mesh drawn on an armature's joint poses.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
import org.joml.Vector3f;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** Plain: the baked vertices are drawn through the pose stack in the given colour; the joint poses do not bend them. */
public class SkinnedMesh {
    /** Each vertex as x, y, z, u, v and its normal. */
    private final List<float[]> vertices;

    public SkinnedMesh(List<float[]> vertices) {
        this.vertices = vertices;
    }

    public void initialize() {
    }

    public void draw(PoseStack poseStack, MultiBufferSource buffers, RenderType renderType, int packedLight,
                     float red, float green, float blue, float alpha, int overlay, Armature armature, OpenMatrix4f[] poses) {
        VertexConsumer consumer = buffers.getBuffer(renderType);
        int color = FastColor.ARGB32.colorFromFloat(alpha, red, green, blue);
        for (float[] v : vertices) {
            Vector3f at = poseStack.last().pose().transformPosition(v[0], v[1], v[2], new Vector3f());
            consumer.addVertex(at.x, at.y, at.z, color, v[3], v[4], overlay, packedLight, v[5], v[6], v[7]);
        }
    }

    /** A named part of a mesh that can be left out of the draw. */
    public static class MeshPart {
        private boolean hidden;

        public void setHidden(boolean hidden) { this.hidden = hidden; }
    }
}
