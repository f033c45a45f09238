// Stand-in for Minecraft 1.21.1's ComponentContents (not served here).
package net.minecraft.network.chat;

public interface ComponentContents {
    String resolve();
}
