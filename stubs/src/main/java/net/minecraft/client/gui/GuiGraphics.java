// Stand-in for Minecraft 1.21.1's GuiGraphics (not served here): draws no pixels, records every call.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One recorded draw call. kind is "string", "fill", "blit", "tooltip", "item" or "entity";
     * x and y are screen positions (the pose's transform applied), z the pose's depth; width and
     * height are the drawn extent (text width for strings); text is the string, texture id, item
     * name or entity; color is the ARGB/RGB passed in (0 where none).
     */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color, int z) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : text;
        int w = width(font, s);
        record("string", s, x, y, w, lineHeight(font), color);
        return x + w + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text == null ? "" : text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        String s = text == null ? "" : text;
        drawString(font, s, x - width(font, s) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.text(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2);
        record("fill", "", minX, minY, Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("blit", String.valueOf(texture), x, y, width, height, 0);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("blit", String.valueOf(texture), x, y, width, height, 0);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        String s = text == null ? "" : text.getString();
        record("tooltip", s, x, y, width(font, s), lineHeight(font), 0);
    }

    /** Stand-in: records an item drawn at a position (the stack's name as text). */
    public void recordItem(String name, int x, int y) {
        record("item", name, x, y, 16, 16, 0);
    }

    /** Stand-in: records an entity drawn into the box x1,y1..x2,y2 (color holds the scale). */
    public void recordEntity(String name, int x1, int y1, int x2, int y2, int scale) {
        record("entity", name, x1, y1, x2 - x1, y2 - y1, scale);
    }

    // ---- stand-in accessors ----

    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public List<Drawn> drawn(String kind) {
        return drawn.stream().filter(d -> d.kind().equals(kind)).toList();
    }

    /** Texts of the strings drawn, in order. */
    public List<String> strings() {
        return drawn("string").stream().map(Drawn::text).toList();
    }

    /** Texts of the tooltips drawn, in order. */
    public List<String> tooltips() {
        return drawn("tooltip").stream().map(Drawn::text).toList();
    }

    public List<Drawn> fills() {
        return drawn("fill");
    }

    public List<Drawn> blits() {
        return drawn("blit");
    }

    public void clear() {
        drawn.clear();
    }

    private void record(String kind, String text, int x, int y, int width, int height, int color) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Drawn(kind, text, Math.round(at.x), Math.round(at.y), width, height, color, Math.round(at.z)));
    }

    private static int width(Font font, String s) {
        return font != null ? font.width(s) : s.length() * Font.CHAR_WIDTH;
    }

    private static int lineHeight(Font font) {
        return font != null ? font.lineHeight : 9;
    }
}
