package com.brarira.ascend.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.Theme;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws the shared Ascend panel chrome: framed panels, title bars, tabs, headings,
 * buttons, bars, scrollbars, tooltips, and dividers.
 */
public final class PanelRenderer {

    private static final int BRACKET_LEN = 6;
    private static final int NOTCH_HALF = 3;
    private static final int GLYPH_H = 8;
    private static final int PAD = 4;
    private static final int TOOLTIP_Z = 400;

    private PanelRenderer() {}

    /** A framed panel: the fill with the ladder frame. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, Theme.PANEL_BG);
        frame(g, x, y, w, h);
    }

    /** Bare fill plus border, without the ladder frame. */
    public static void plainPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, Theme.PANEL_BG);
        // Plain frame: the outer border and short dim corner Ls only, with no inner border and no
        // notches.
        outline(g, x, y, w, h, Theme.BORDER);
        corners(g, x, y, w, h, Theme.MARKER_DIM, 3);
    }

    /** Ladder frame: double border, corner brackets, and mid-edge notches. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        outline(g, x, y, w, h, Theme.BORDER);
        // The inner border sits 2 px inside, so it is skipped on boxes of 6 px or less where it
        // would overlap the outer one.
        if (w > BRACKET_LEN && h > BRACKET_LEN) {
            outline(g, x + 2, y + 2, w - 4, h - 4, Theme.MARKER_DIM);
        }
        corners(g, x, y, w, h, Theme.MARKER, BRACKET_LEN);
        notches(g, x, y, w, h);
    }

    /** Single 1 px outline. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /** Corner brackets of {@code length} px, an L at each of the four corners. */
    public static void corners(GuiGraphics g, int x, int y, int w, int h, int color, int length) {
        // Each arm is capped at half the shorter side so opposite brackets meet at most and never
        // cross; a 10x4 box gets 2 px arms.
        final int len = Math.min(length, Math.min(w, h) / 2);
        // Boxes under 2 px on a side get no brackets at all.
        if (len <= 0) return;
        final int right = x + w;
        final int bottom = y + h;
        g.fill(x, y, x + len, y + 1, color);
        g.fill(x, y, x + 1, y + len, color);
        g.fill(right - len, y, right, y + 1, color);
        g.fill(right - 1, y, right, y + len, color);
        g.fill(x, bottom - 1, x + len, bottom, color);
        g.fill(x, bottom - len, x + 1, bottom, color);
        g.fill(right - len, bottom - 1, right, bottom, color);
        g.fill(right - 1, bottom - len, right, bottom, color);
    }

    /** Short mid-edge notches on edges longer than 24 px. */
    private static void notches(GuiGraphics g, int x, int y, int w, int h) {
        // Centre uses integer division, so on odd sizes the notch sits half a pixel toward the
        // top-left.
        final int cx = x + w / 2;
        final int cy = y + h / 2;
        if (w > 24) {
            g.fill(cx - NOTCH_HALF, y, cx + NOTCH_HALF, y + 1, Theme.MARKER);
            g.fill(cx - NOTCH_HALF, y + h - 1, cx + NOTCH_HALF, y + h, Theme.MARKER);
        }
        if (h > 24) {
            g.fill(x, cy - NOTCH_HALF, x + 1, cy + NOTCH_HALF, Theme.MARKER);
            g.fill(x + w - 1, cy - NOTCH_HALF, x + w, cy + NOTCH_HALF, Theme.MARKER);
        }
    }

    /**
     * Title bar: fill, hatch channel with rules, end blocks, and a marker underline.
     * Returns the y at which to draw the title text.
     */
    public static int titleBar(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, Theme.HEADER_BG);
        outline(g, x, y, w, h, Theme.BORDER);

        // Hatch channel inset from the top and bottom edges.
        final int channelTop = y + 3;
        // The bottom inset is one more than the top, leaving room for the marker underline drawn
        // last on the bottom row.
        final int channelBottom = y + h - 4;
        g.fill(x + 1, channelTop, x + w - 1, channelBottom, Theme.TITLE_HATCH);
        g.fill(x + 1, channelTop, x + w - 1, channelTop + 1, Theme.MARKER_DIM);
        g.fill(x + 1, channelBottom - 1, x + w - 1, channelBottom, Theme.MARKER_DIM);

        // Three flank bars per end, the leading one in the marker colour and the rest
        // dimmed, stepping inward from the left and right edges.
        endBlock(g, x + 1, y + 1, h - 2, true);
        // For the right end, edgeX is the exclusive right edge; each bar is drawn from barX - 2 to
        // barX, so it stays inside the outline.
        endBlock(g, x + w - 1, y + 1, h - 2, false);

        // Drawn after the outline so the bottom border row takes the marker colour.
        g.fill(x, y + h - 1, x + w, y + h, Theme.MARKER);
        // Centres the 8 px glyph row; for h = 16 the text starts at y + 4.
        return y + (h - GLYPH_H) / 2;
    }

    /** Three cascading flank bars starting at {@code edgeX}, mirrored when not {@code leftSide}. */
    private static void endBlock(GuiGraphics g, int edgeX, int y, int h, boolean leftSide) {
        final int d = leftSide ? 1 : -1;
        for (int i = 0; i < 3; i++) {
            // Bars step 3 px outward from the edge and shrink 2 px at the top and bottom each
            // step, so the bar at i = 2 is h - 8 tall.
            final int inset = i * 2;
            int barX = edgeX + d * (i * 3);
            final int x0 = leftSide ? barX : barX - 2;
            g.fill(x0, y + inset, x0 + 2, y + h - inset, i == 0 ? Theme.MARKER : Theme.MARKER_DIM);
        }
    }

    /** Tab whose active state merges into the content below by default. */
    public static void tab(GuiGraphics g, Font font, int x, int y, int w, int h,
                           String label, boolean active, boolean hovered, Icons.Glyph icon) {
        tab(g, font, x, y, w, h, label, active, hovered, icon, true);
    }

    /**
     * Tab chrome: fill, outline, and marker bar when active. The icon leads when
     * present and the label is centred in the remaining space.
     */
    public static void tab(GuiGraphics g, Font font, int x, int y, int w, int h,
                           String label, boolean active, boolean hovered, Icons.Glyph icon,
                           boolean merged) {
        // Inactive tabs start 2 px lower, so the active tab stands taller than its neighbours.
        final int top = active ? y : y + 2;
        final int fill = active ? Theme.TAB_ACTIVE
            : hovered ? Theme.TAB_HOVER : Theme.TAB_INACTIVE;

        g.fill(x, top, x + w, y + h, fill);
        outline(g, x, top, w, h - (top - y), Theme.BORDER);

        if (active) {
            // Overpainting the bottom border with the tab fill opens the tab into the panel
            // beneath; non-merged tabs keep a closed bottom edge.
            if (merged) g.fill(x + 1, y + h - 1, x + w - 1, y + h, fill);
            g.fill(x + 1, top + 1, x + w - 1, top + 2, Theme.MARKER);
        }

        final int textColor = active ? Theme.TEXT_HEADER : Theme.TEXT_SECONDARY;
        // Centres the glyph in the visible part of the tab; the + 1 rounds the odd remainder
        // downward.
        final int textY = top + (y + h - top - GLYPH_H + 1) / 2;
        int textStart = x + PAD;
        if (icon != null) {
            final int iconX = x + 5;
            icon.draw(g, iconX, textY, active ? Theme.MARKER : Theme.TEXT_MUTED);
            // Text begins past the 8 px icon plus a 3 px gap.
            textStart = iconX + Icons.GLYPH + 3;
        }
        // The label is centred between textStart and 3 px short of the right edge.
        textCentered(g, font, label, (textStart + x + w - 3) / 2, textY, textColor);
    }

    /** Section heading: a marker bar, the title, and a rule running the width. */
    public static void sectionHeading(GuiGraphics g, Font font, int x, int y, int w, String title) {
        g.fill(x, y + 1, x + 2, y + 8, Theme.MARKER);
        final int textX = x + PAD + 1;
        g.drawString(font, title, textX, y, Theme.TEXT_HEADER, false);
        final int ruleX = textX + font.width(title) + PAD;
        final int ruleEnd = x + w;
        if (ruleEnd > ruleX) {
            g.fill(ruleX, y + 4, ruleEnd, y + 4 + 1, Theme.BORDER_LIGHT);
        }
    }

    /** Destructive button for irreversible actions, outlined {@link Theme#ACCENT_BAD}. */
    public static void dangerButton(GuiGraphics g, Font font, int x, int y, int w, int h,
                                    String label, boolean hovered) {
        g.fill(x, y, x + w, y + h, hovered ? Theme.BUTTON_HOVER : Theme.BUTTON_BG);
        outline(g, x, y, w, h, Theme.ACCENT_BAD);
        // Subtracting one drops the trailing spacing column from the measured width so the ink
        // itself is centred; the floor of 1 covers empty labels.
        final int inkW = Math.max(1, font.width(label) - 1);
        g.drawString(font, label, x + (w - inkW) / 2, y + (h - GLYPH_H + 1) / 2,
            Theme.ACCENT_BAD, false);
    }

    /** Generic button with normal, hover, and disabled states. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              String label, boolean hovered, boolean enabled) {
        final int bg = !enabled ? Theme.BUTTON_DISABLED
            : hovered ? Theme.BUTTON_HOVER : Theme.BUTTON_BG;
        g.fill(x, y, x + w, y + h, bg);
        outline(g, x, y, w, h, enabled ? Theme.BORDER_LIGHT : Theme.BORDER);
        final int inkW = Math.max(1, font.width(label) - 1);
        g.drawString(font, label, x + (w - inkW) / 2, y + (h - GLYPH_H + 1) / 2,
            enabled ? Theme.TEXT_PRIMARY : Theme.TEXT_MUTED, false);
    }

    /**
     * A {@code 0..1} progress bar. The filled part uses {@code fill}, with a one pixel
     * marker cap at its leading edge, over a dark track.
     */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, double progress, int fill) {
        g.fill(x, y, x + w, y + h, Theme.BAR_TRACK);
        final double clamped = Math.max(0.0, Math.min(1.0, progress));
        // Fill spans the inner width between the 1 px borders; w = 42 at 0.5 fills 20 px.
        final int filled = (int) Math.round((w - 2) * clamped);
        if (filled > 0) {
            g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, fill);
            // The cap overpaints the last filled column, so a one-pixel fill shows only the
            // marker.
            g.fill(x + filled, y + 1, x + 1 + filled, y + h - 1, Theme.MARKER);
        }
        // Outline goes last so it stays crisp over the fill and cap.
        outline(g, x, y, w, h, Theme.BORDER);
    }

    /** Vertical scrollbar. Draws nothing when content fits. */
    public static void scrollbar(GuiGraphics g, int x, int y, int h,
                                 int viewportH, int contentH, int scroll) {
        // Also prevents division by zero when both heights are zero.
        if (contentH <= viewportH) return;
        g.fill(x, y, x + 3, y + h, Theme.SCROLL_TRACK);
        // Thumb is proportional but never shorter than 8 px: h 100, viewport 50, content 200 gives
        // 25.
        final int thumbH = Math.max(8, h * viewportH / contentH);
        final int travel = h - thumbH;
        final int maxScroll = contentH - viewportH;
        // Scroll is not clamped here; values beyond 0..maxScroll place the thumb off the track.
        final int thumbY = y + (maxScroll <= 0 ? 0 : travel * scroll / maxScroll);
        g.fill(x, thumbY, x + 3, thumbY + thumbH, Theme.SCROLL_THUMB);
        g.fill(x, thumbY, x + 1, thumbY + thumbH, Theme.MARKER_DIM);
    }

    /** Horizontal scrollbar. Draws nothing when content fits. */
    public static void scrollbarH(GuiGraphics g, int x, int y, int w,
                                  int viewportW, int contentW, int scroll) {
        if (contentW <= viewportW) return;
        g.fill(x, y, x + w, y + 3, Theme.SCROLL_TRACK);
        final int thumbW = Math.max(8, w * viewportW / contentW);
        final int travel = w - thumbW;
        final int maxScroll = contentW - viewportW;
        final int thumbX = x + (maxScroll <= 0 ? 0 : travel * scroll / maxScroll);
        g.fill(thumbX, y, thumbX + thumbW, y + 3, Theme.SCROLL_THUMB);
        g.fill(thumbX, y, thumbX + thumbW, y + 1, Theme.MARKER_DIM);
    }

    /** Tooltip rendered on the {@link #TOOLTIP_Z} layer. */
    public static void tooltip(GuiGraphics g, Font font, List<Component> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int widest = 0;
        for (Component line : lines) widest = Math.max(widest, font.width(line));
        final int w = widest + PAD * 2;
        // Each line takes lineHeight + 1, minus the trailing gap after the last line, plus padding
        // top and bottom.
        final int h = lines.size() * (font.lineHeight + 1) - 1 + PAD * 2;
        final PoseStack pose = g.pose();
        pose.pushPose();
        try {
            // The z offset lifts the tooltip above other GUI drawing in the same frame; push and
            // pop in try/finally keeps the pose balanced if a draw call throws.
            pose.translate(0.0F, 0.0F, TOOLTIP_Z);
            g.fill(x, y, x + w, y + h, Theme.TOOLTIP_BG);
            outline(g, x, y, w, h, Theme.TOOLTIP_BORDER);
            corners(g, x, y, w, h, Theme.MARKER, NOTCH_HALF);
            int ty = y + PAD;
            for (Component line : lines) {
                g.drawString(font, line, x + PAD, ty, Theme.TEXT_SECONDARY, false);
                ty += font.lineHeight + 1;
            }
        } finally {
            pose.popPose();
        }
    }

    /** The width {@link #tooltip} will draw at. */
    public static int tooltipWidth(Font font, List<Component> lines) {
        // Must match the width computed in tooltip so callers can position it before drawing.
        int widest = 0;
        for (Component line : lines) widest = Math.max(widest, font.width(line));
        return widest + PAD * 2;
    }

    /** The height {@link #tooltip} will draw at. */
    public static int tooltipHeight(Font font, List<Component> lines) {
        // A list with no lines yields 7, yet tooltip draws nothing for it.
        return lines.size() * (font.lineHeight + 1) - 1 + PAD * 2;
    }

    /** Horizontal rule, one pixel tall. */
    public static void divider(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, Theme.BORDER_LIGHT);
    }

    // ---- text helpers ----

    /** Left-aligned text anchored at {@code x}. */
    public static void textLeft(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
    }

    /** Centred text around {@code cx}. */
    public static void textCentered(GuiGraphics g, Font font, String text, int cx, int y, int color) {
        // Same trailing-column correction as the buttons.
        final int w = Math.max(1, font.width(text) - 1);
        g.drawString(font, text, cx - w / 2, y, color, false);
    }

    /** Right-aligned text ending at {@code rightX}. */
    public static void textRight(GuiGraphics g, Font font, String text, int rightX, int y, int color) {
        g.drawString(font, text, rightX - font.width(text), y, color, false);
    }

    /** Text clipped with an ellipsis to fit {@code maxW}. */
    public static void textLeftClipped(GuiGraphics g, Font font, String text,
                                       int x, int y, int maxW, int color) {
        // Ellipsis width is reserved first so the clipped text plus ".." fits within maxW.
        final String shown = font.width(text) <= maxW
            ? text
            : font.plainSubstrByWidth(text, maxW - font.width("..")) + "..";
        g.drawString(font, shown, x, y, color, false);
    }

    /** Standard glyph height, for vertically centring within a row. */
    public static int glyphHeight() {
        return GLYPH_H;
    }
}
