/*
 * Turns language keys and raw strings into Minecraft chat components. It looks up keys in the
 * current Language, fills numbered %1, %2 placeholders and parses "&#rrggbb" hex colors plus "&"
 * formatting codes. color splits text at each hex marker and passes each segment, with the color
 * reached so far, to colorCodes, which applies the single-letter codes. lore splits text on
 * newlines and colors each line separately.
 */
package com.dornetix.cosmetics.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class StringUtils {

    private static final StringUtils INSTANCE = new StringUtils();

    public static StringUtils getInstance() {
        return INSTANCE;
    }

    private static final Pattern HEX_PATTERN =
            Pattern.compile("&#([A-Fa-f0-9]{6})");

    /**
     * A key counts as untranslated when the lookup yields null, an empty string or the key itself;
     * the key is then returned.
     */
    public String getTranslation(String path) {

        if (path == null || path.isEmpty()) return path;

        String message = Language.getInstance().getOrDefault(path);

        if (message == null || message.isEmpty() || message.equals(path))
            return path;

        return message;
    }

    /**
     * Unlike the String variants, an untranslated key yields an empty component rather than the
     * key text.
     */
    public Component getComponentByTranslation(String path, Object... args) {

        if (path == null || path.isEmpty()) return Component.empty();

        String message = Language.getInstance().getOrDefault(path);

        if (message == null || message.isEmpty() || message.equals(path))
            return Component.empty();

        // Argument i fills every "%(i+1)"; for example "Hi %1, %2" with ("x", 3) becomes "Hi x,
        // 3".
        for (int i = 0; i < args.length; i++) {
            message = message.replace("%" + (i + 1), String.valueOf(args[i]));
        }

        // Coloring runs after substitution, so "&" codes inside arguments are interpreted too.
        return color(message);
    }

    public String getMessageByTranslation(String path, Object... args) {

        if (path == null || path.isEmpty()) return path;

        String message = Language.getInstance().getOrDefault(path);

        if (message == null || message.isEmpty() || message.equals(path))
            return path;

        for (int i = 0; i < args.length; i++) {
            message = message.replace("%" + (i + 1), String.valueOf(args[i]));
        }

        return message;
    }

    public List<Component> translationLore(String path) {
        // No args are passed, so any %n placeholders stay as written.
        return lore(getMessageByTranslation(path));
    }

    public List<Component> lore(String text) {

        List<Component> lore = new ArrayList<>();

        if (text == null || text.isEmpty()) return lore;

        // Limit -1 keeps trailing empty strings, so "a\n" gives two lines, the second an empty
        // component.
        String[] lines = text.split("\\n", -1);

        for (String line : lines) {
            lore.add(color(line));
        }

        return lore;
    }

    public Component color(String text) {

        if (text == null || text.isEmpty()) {
            return Component.empty();
        }

        MutableComponent result = Component.empty();
        Matcher matcher = HEX_PATTERN.matcher(text);

        int last = 0;
        // style carries the latest hex color forward into every later segment.
        Style style = Style.EMPTY;

        while (matcher.find()) {

            // Text before the first marker gets Style.EMPTY, and adjacent markers add no empty
            // segment.
            if (matcher.start() > last) {
                String before = text.substring(last, matcher.start());
                result.append(colorCodes(before, style));
            }

            String hex = matcher.group(1);
            // A failed parse keeps the previous color; the marker text is dropped either way.
            TextColor color = TextColor.parseColor("#" + hex).result().orElse(null);

            if (color != null) {
                style = style.withColor(color);
            }

            last = matcher.end();
        }

        // Text after the last marker, or the whole text when there is none, uses the final style.
        if (last < text.length()) {
            String remaining = text.substring(last);
            result.append(colorCodes(remaining, style));
        }

        return result;
    }

    /**
     * Style changes made here stay inside this segment, so "&lA&#ff0000B" shows B red but not
     * bold.
     */
    private Component colorCodes(String text, Style style) {

        MutableComponent result = Component.empty();
        StringBuilder current = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);

            // A lone trailing '&' falls to the else branch and is kept as text.
            if (c == '&' && i + 1 < text.length()) {

                i++;
                char code = Character.toLowerCase(text.charAt(i));

                ChatFormatting formatting =
                        ChatFormatting.getByCode(code);

                if (formatting != null) {

                    // Pending text is flushed first so it keeps the style it was written under.
                    if (current.length() > 0) {
                        result.append(
                                Component.literal(current.toString())
                                        .setStyle(style)
                        );
                        current.setLength(0);
                    }

                    if (formatting == ChatFormatting.RESET) {
                        // "&r" also drops any hex color passed in from color.
                        style = Style.EMPTY;
                    } else {
                        style = style.applyFormat(formatting);
                    }

                } else {
                    // not a formatting code: keep the original text unchanged
                    current.append('&').append(text.charAt(i));
                }

            } else {
                current.append(c);
            }
        }

        if (current.length() > 0) {
            result.append(
                    Component.literal(current.toString())
                            .setStyle(style)
            );
        }

        return result;
    }
}
