// Stand-in for Minecraft 1.21.1's InputConstants (not served here).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public record Key(int value) {
        public int getValue() { return value; }
    }
}
