// Stand-in for the Epic Fight API's HumanoidMesh (not served here): the biped mesh with its skin overlay parts.
package yesman.epicfight.client.mesh;

import java.util.List;
import yesman.epicfight.api.client.model.SkinnedMesh;

public class HumanoidMesh extends SkinnedMesh {
    public final MeshPart jacket = new MeshPart();
    public final MeshPart leftSleeve = new MeshPart();
    public final MeshPart rightSleeve = new MeshPart();
    public final MeshPart leftPants = new MeshPart();
    public final MeshPart rightPants = new MeshPart();

    /** Plain: the stand-in's biped mesh carries no skin geometry. */
    public HumanoidMesh() {
        super(List.of());
    }
}
