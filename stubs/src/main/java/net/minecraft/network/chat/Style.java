// Stand-in for Minecraft 1.21.1's Style (not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold; }

    public Style withColor(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }

    public Style withColor(ChatFormatting formatting) { return withColor(TextColor.fromRgb(formatting.getColor())); }

    /** A colour replaces the colour and clears the formats, as in the game; a format adds itself. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case RESET -> EMPTY;
            // Clears bold, italic and the other formats, which the game's applyLegacyFormat does
            // for a colour but its applyFormat does not.
            default -> new Style(TextColor.fromRgb(formatting.getColor()), false, false, false, false, false);
        };
    }
}
