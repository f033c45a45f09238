// Stand-in for Minecraft 1.21.1's FeatureFlagSet (not served here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
