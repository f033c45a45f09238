// Stand-in for Minecraft 1.21.1's HumanoidArm (not served here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;
}
