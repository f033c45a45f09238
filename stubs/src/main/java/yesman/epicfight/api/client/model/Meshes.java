// Stand-in for the Epic Fight API's Meshes (not served here): the shared meshes.
package yesman.epicfight.api.client.model;

import java.util.function.Supplier;

import yesman.epicfight.client.mesh.HumanoidMesh;

public final class Meshes {
    private static final HumanoidMesh BIPED_MESH = new HumanoidMesh();

    public static final Supplier<HumanoidMesh> BIPED = () -> BIPED_MESH;

    private Meshes() {}
}
