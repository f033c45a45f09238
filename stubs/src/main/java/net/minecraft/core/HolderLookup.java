// Stand-in for Minecraft 1.21.1's HolderLookup (not served here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
