// Stand-in for Minecraft 1.21.1's DataComponents (not served here): only custom data is modelled.
package net.minecraft.core.component;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(ResourceLocation.withDefaultNamespace("custom_data"));

    private DataComponents() {}
}
