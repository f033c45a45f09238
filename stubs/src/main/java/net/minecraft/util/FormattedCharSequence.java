// Stand-in for Minecraft 1.21.1's FormattedCharSequence (not served here): a line of text, readable back.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Stand-in: the plain text of this sequence. */
    String text();

    static FormattedCharSequence of(String text) {
        String s = text == null ? "" : text;
        return () -> s;
    }
}
