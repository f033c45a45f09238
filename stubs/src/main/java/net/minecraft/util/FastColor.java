// Stand-in for Minecraft 1.21.1's FastColor (not served here).
package net.minecraft.util;

/** Packed colour helpers. */
public final class FastColor {
    private FastColor() {
    }

    /** Colours packed as 0xAARRGGBB. */
    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        public static int colorFromFloat(float alpha, float red, float green, float blue) {
            return color(Math.round(alpha * 255.0F), Math.round(red * 255.0F), Math.round(green * 255.0F), Math.round(blue * 255.0F));
        }
    }
}
