// Stand-in for Minecraft 1.21.1's TranslatableContents (not served here).
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() { return key; }

    /** Fills %s and %1$s from the arguments. */
    @Override
    public String resolve() {
        String text = Language.getInstance().getOrDefault(key);
        int next = 0;
        for (int i = 0; i < args.length; i++) {
            String value = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            text = text.replace("%" + (i + 1) + "$s", value);
        }
        // Searches text already filled in, so an argument holding %s is filled again, and %% stays
        // doubled, unlike the game.
        while (text.contains("%s") && next < args.length) {
            Object arg = args[next++];
            text = text.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        return text;
    }
}
