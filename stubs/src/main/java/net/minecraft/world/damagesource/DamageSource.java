// Stand-in for Minecraft 1.21.1's DamageSource (not served here).
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
    public static DamageSource generic() { return new DamageSource("generic"); }
}
