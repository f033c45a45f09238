// Stand-in for Minecraft 1.21.1's RenderSystem (not served here).
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** No GL: the texture bound to each shader unit is only remembered. */
public final class RenderSystem {
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];

    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
    }

}
