// Stand-in for Minecraft 1.21.1's VertexConsumer (not served here).
package com.mojang.blaze3d.vertex;

/** Receives the vertices a model emits; a recording buffer counts them. */
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                   float normalX, float normalY, float normalZ);
}
