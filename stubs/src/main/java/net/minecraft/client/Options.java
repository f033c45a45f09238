// Stand-in for Minecraft 1.21.1's Options (not served here): skin parts, the inventory key and the camera.
package net.minecraft.client;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.player.PlayerModelPart;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    private final Set<PlayerModelPart> modelParts = EnumSet.allOf(PlayerModelPart.class);
    private Set<PlayerModelPart> savedModelParts = EnumSet.allOf(PlayerModelPart.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int saves;
    private int broadcasts;

    public boolean isModelPartEnabled(PlayerModelPart part) { return modelParts.contains(part); }

    public void toggleModelPart(PlayerModelPart part, boolean enabled) {
        if (enabled) modelParts.add(part); else modelParts.remove(part);
    }

    public CameraType getCameraType() { return cameraType; }

    /** Stand-in: counts the writes of options.txt and keeps the skin parts written. */
    public void save() {
        saves++;
        savedModelParts = EnumSet.copyOf(modelParts);
    }

    /** The skin parts as options.txt holds them. */
    public Set<PlayerModelPart> savedModelParts() { return savedModelParts; }

    /** Stand-in: counts the sends of the client information to the server. */
    public void broadcastOptions() { broadcasts++; }

    public int saveCount() { return saves; }

    public int broadcastCount() { return broadcasts; }
}
