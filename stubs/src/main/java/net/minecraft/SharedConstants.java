// Stand-in for Minecraft 1.21.1's SharedConstants (not served here).
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return () -> "1.21.1"; }
}
