// Stand-in for Minecraft 1.21.1's TextColor (not served here).
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public static DataResult<TextColor> parseColor(String text) {
        // Colour names are refused, though the game accepts them; hex beyond six digits is masked
        // here, where the game reports it out of range.
        if (text.startsWith("#")) {
            try {
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        return DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() { return value; }
}
