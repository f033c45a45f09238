// Stand-in for Minecraft 1.21.1's PlayerModelPart (not served here).
package net.minecraft.world.entity.player;

public enum PlayerModelPart { CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT }
