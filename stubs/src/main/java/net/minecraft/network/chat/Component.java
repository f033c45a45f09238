// Stand-in for Minecraft 1.21.1's Component (not served here).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component and its siblings, translated. */
    default String getString() {
        StringBuilder builder = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) builder.append(sibling.getString());
        return builder.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
}
