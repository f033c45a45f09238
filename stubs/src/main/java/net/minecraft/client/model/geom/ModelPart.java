// Stand-in for Minecraft 1.21.1's ModelPart (not served here).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** A baked part: its cubes, its named children and a pose. Rendering emits 4 vertices per face. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    // The first List field is the cube list and the first Map field the children (the mod finds both by reflection).
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void copyFrom(ModelPart part) {
        x = part.x;
        y = part.y;
        z = part.z;
        xRot = part.xRot;
        yRot = part.yRot;
        zRot = part.zRot;
        xScale = part.xScale;
        yScale = part.yScale;
        zScale = part.zScale;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part followed by all its descendants. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) {
                cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** A box in pixel units with one texture rectangle per face (the usual box unwrap from texOffs). */
    public static final class Cube {
        // Corner indices per face (down, up, west, north, east, south); corner bit 1 = max x, 2 = max y, 4 = max z.
        private static final int[][] FACES = {{5, 4, 0, 1}, {2, 3, 7, 6}, {0, 4, 6, 2}, {1, 0, 2, 3}, {5, 1, 3, 7}, {4, 5, 7, 6}};
        private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final float[][] uvs = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            minX = x - growX;
            minY = y - growY;
            minZ = z - growZ;
            maxX = x + width + growX;
            maxY = y + height + growY;
            maxZ = z + depth + growZ;
            float w = width;
            float h = height;
            float d = depth;
            float[][] rects = {{d + w, 0, d + w + w, d}, {d, 0, d + w, d}, {0, d, d, d + h},
                    {d, d, d + w, d + h}, {d + w, d, d + w + d, d + h}, {d + w + d, d, d + w + d + w, d + h}};
            for (int face = 0; face < 6; face++) {
                float u0 = (texU + rects[face][0]) / texWidth;
                float u1 = (texU + rects[face][2]) / texWidth;
                float v0 = (texV + rects[face][1]) / texHeight;
                float v1 = (texV + rects[face][3]) / texHeight;
                // Mirror here only swaps which end of each face's U range comes first; the game's
                // mirrored cube also swaps its x extent, reverses each face's vertex order and
                // negates the x of each normal.
                uvs[face] = mirror ? new float[] {u0, v0, u1, v1} : new float[] {u1, v0, u0, v1};
            }
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            Vector4f position = new Vector4f();
            Vector3f normal = new Vector3f();
            for (int face = 0; face < 6; face++) {
                normalMatrix.transform(normal.set(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]));
                float[] uv = uvs[face];
                for (int vertex = 0; vertex < 4; vertex++) {
                    int corner = FACES[face][vertex];
                    matrix.transform(position.set(
                            ((corner & 1) != 0 ? maxX : minX) / 16.0F,
                            ((corner & 2) != 0 ? maxY : minY) / 16.0F,
                            ((corner & 4) != 0 ? maxZ : minZ) / 16.0F, 1.0F));
                    float u = vertex == 0 || vertex == 3 ? uv[0] : uv[2];
                    float v = vertex < 2 ? uv[1] : uv[3];
                    buffer.addVertex(position.x, position.y, position.z, color, u, v, packedOverlay, packedLight,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
