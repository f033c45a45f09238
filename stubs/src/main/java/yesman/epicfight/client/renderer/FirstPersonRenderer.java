// Stand-in for the Epic Fight API's FirstPersonRenderer (not served here): renders the local player's arms in first person.
package yesman.epicfight.client.renderer;

import java.util.function.Supplier;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class FirstPersonRenderer {
    public Supplier<HumanoidMesh> getMeshProvider(LocalPlayerPatch patch) {
        return Meshes.BIPED;
    }
}
