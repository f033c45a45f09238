// Stand-in for Minecraft 1.21.1's Font (not served here): every character is 6 px wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Stand-in: the fixed width of one character. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /**
     * Styles are dropped here: Minecraft adds width for bold glyphs, but this stub counts only the
     * plain string.
     */
    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(text.text());
    }

    /** Word-wraps the text to lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Each line is built from the plain string, so style is lost, while Minecraft's split
        // keeps each part's style.
        for (String paragraph : (text == null ? "" : text.getString()).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" +")) {
                if (word.isEmpty()) {
                    continue;
                }
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.of(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }
}
