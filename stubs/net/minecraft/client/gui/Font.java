// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Fixed-width glyphs: every character is 6 px wide (formatting codes take none), lines are 9 px high. */
public class Font {
    /**
     * Minecraft's Font measures each glyph from the loaded font, so real widths differ from
     * character to character.
     */
    public static final int GLYPH_WIDTH = 6;

    public int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** One character with its style. */
    record Glyph(int codePoint, Style style) {}

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) i++;
            width += GLYPH_WIDTH;
        }
        return width;
    }

    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return glyphs(text).size() * GLYPH_WIDTH; }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (width + GLYPH_WIDTH > maxWidth) return text.substring(0, i);
            width += GLYPH_WIDTH;
        }
        return text;
    }

    /** Wraps at word boundaries (breaking inside a word only when it does not fit a line on its own); newlines break too. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Glyph> all = glyphs(text);
        // Minecraft wraps by pixel width through its StringSplitter; here every line holds a whole
        // number of glyphs.
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int n = all.size();
        while (start <= n) {
            int end = start;
            while (end < n && all.get(end).codePoint() != '\n') end++;
            // one paragraph [start, end)
            int lineStart = start;
            while (end - lineStart > perLine) {
                int cut = -1;
                for (int i = lineStart + perLine; i > lineStart; i--) {
                    if (all.get(i).codePoint() == ' ') { cut = i; break; }
                }
                if (cut < 0) {
                    lines.add(sequence(all.subList(lineStart, lineStart + perLine)));
                    lineStart += perLine;
                } else {
                    lines.add(sequence(all.subList(lineStart, cut)));
                    lineStart = cut + 1;
                }
            }
            lines.add(sequence(all.subList(lineStart, end)));
            start = end + 1;
        }
        return lines;
    }

    /** Returns the x after the drawn text; text drawn into a recording buffer source is recorded there. */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
            MultiBufferSource buffer, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        // Nothing is drawn; Minecraft's Font renders the glyphs into the buffer source.
        int width = width(text);
        if (buffer instanceof MultiBufferSource.BufferSource source) source.recordText(text.getString(), x, y, color, matrix);
        return (int) x + width + (dropShadow ? 1 : 0);
    }

    /** The characters of a formatted text, with their styles. */
    static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> out = new ArrayList<>();
        text.visit((style, content) -> {
            content.codePoints().forEach(cp -> out.add(new Glyph(cp, style)));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    static List<Glyph> glyphs(FormattedCharSequence text) {
        List<Glyph> out = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            out.add(new Glyph(codePoint, style));
            return true;
        });
        return out;
    }

    private static FormattedCharSequence sequence(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.accept(i, copy.get(i).style(), copy.get(i).codePoint())) return false;
            }
            return true;
        };
    }
}
