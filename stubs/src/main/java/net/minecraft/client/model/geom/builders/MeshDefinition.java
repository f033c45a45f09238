// Stand-in for Minecraft 1.21.1's MeshDefinition (not served here).
package net.minecraft.client.model.geom.builders;

import java.util.List;
import net.minecraft.client.model.geom.PartPose;

/** The root of a part tree being defined. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
