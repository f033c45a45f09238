// Stand-in for Minecraft 1.21.1's ModelLayerLocation (not served here).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one model layer: a model id plus a layer name such as "main". */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
