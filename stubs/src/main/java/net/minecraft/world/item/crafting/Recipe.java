// Stand-in for Minecraft 1.21.1's Recipe (not served here).
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
