// Stand-in for Minecraft 1.21.1's CubeListBuilder (not served here).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

/** Collects boxes; texOffs and mirror apply to the boxes added after them. */
public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        boxes.add(new Box(texU, texV, x, y, z, width, height, depth, deformation, mirror));
        return this;
    }

    List<Box> getBoxes() {
        return List.copyOf(boxes);
    }

    /** One box as defined, baked into a cube once the texture size is known. */
    record Box(int texU, int texV, float x, float y, float z, float width, float height, float depth,
               CubeDeformation deformation, boolean mirror) {
        ModelPart.Cube bake(int texWidth, int texHeight) {
            return new ModelPart.Cube(texU, texV, x, y, z, width, height, depth,
                    deformation.growX, deformation.growY, deformation.growZ, mirror, texWidth, texHeight);
        }
    }
}
