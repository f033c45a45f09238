// Stand-in for Minecraft 1.21.1's KeyMapping (not served here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;

    /**
     * This stub drops the category, which Minecraft keeps.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
    }

    public InputConstants.Key getKey() { return key; }

    public String getName() { return name; }
}
