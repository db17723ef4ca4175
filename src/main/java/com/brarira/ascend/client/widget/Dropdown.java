/*
 * Shows a pop-up list of labelled options above other widgets and reports the chosen index through
 * a callback. open copies the options, sizes and places the box, and scrolls the current choice
 * into view. render, mouseClicked and mouseScrolled do nothing while the list is closed. Holding a
 * callback is what makes it open, and close clears the callback, the options and the scroll
 * together.
 */
package com.brarira.ascend.client.widget;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class Dropdown {
    /**
     * Z is the depth offset render translates by so the list draws above other GUI content; the
     * scroll step equals ROW_H, one row per notch.
     */
    private static final int ROW_H = 11, PAD = 2, MAX_ROWS = 9, Z = 300;
    private static final int SCROLL_STEP = ROW_H;

    public record Option(String label, int color) {
        /**
         * Defaults the label colour to the primary text colour.
         */
        public Option(String label) { this(label, Theme.TEXT_PRIMARY); }
    }

    private final List<Option> options = new ArrayList<>();
    private IntConsumer onPick;
    /**
     * Index of the current choice, marked with a strip in render; picking does not change it.
     */
    private int selected;
    private int scroll;
    private AscendLayout.Rect box = new AscendLayout.Rect(0, 0, 0, 0);

    public boolean isOpen() { return onPick != null; }

    public void close() {
        onPick = null;
        options.clear();
        scroll = 0;
    }

    public void open(AscendLayout.Rect anchor, List<Option> choices, int chosen, Font font, IntConsumer onPick) {
        options.clear();
        options.addAll(choices);
        selected = chosen;
        this.onPick = onPick;

        // At most 9 rows are shown; with 20 options the box is 9 * 11 + 4 = 103 pixels high.
        int visible = Math.min(MAX_ROWS, options.size());
        int height = visible * ROW_H + PAD * 2;
        int widest = anchor.w();
        // Width starts at the anchor's width and grows to fit the widest label plus 12 pixels,
        // capped at 346, which leaves 3 pixels on each side of a 352-wide canvas.
        for (Option option : options) widest = Math.max(widest, font.width(option.label()) + 4 + PAD * 4);
        int width = Math.min(widest, 346);

        // Opens below the anchor, or above it when it would run off the 352x212 canvas.
        int y = anchor.bottom() + 1;
        // 209 is the canvas bottom less a 3-pixel margin; the position above the anchor is also
        // kept at least 3 pixels from the top.
        if (y + height > 209) y = Math.max(3, anchor.y() - height - 1);
        int x = Math.max(3, Math.min(anchor.x(), AscendLayout.CANVAS_W - width - 3));
        box = new AscendLayout.Rect(x, y, width, height);

        // Centres the chosen row: with 20 options and chosen 15, 15 - 4 = 11, which equals the
        // maximum 20 - 9 = 11; with chosen 2 the result -2 clamps to 0.
        scroll = Math.max(0, Math.min(options.size() - visible, chosen - visible / 2));
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        if (!isOpen()) return;
        int visible = Math.min(MAX_ROWS, options.size());
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(0.0F, 0.0F, (float) Z);
            PanelRenderer.panel(g, box.x(), box.y(), box.w(), box.h());
            for (int i = 0; i < visible; i++) {
                int index = i + scroll;
                if (index >= options.size()) break;
                Option option = options.get(index);
                int y = box.y() + PAD + i * ROW_H;
                boolean hovered = mouseX >= box.x() && mouseX < box.right()
                        && mouseY >= y && mouseY < y + ROW_H;
                if (hovered) g.fill(box.x() + 1, y, box.right() - 1, y + ROW_H, Theme.TAB_HOVER);
                if (index == selected) g.fill(box.x() + 1, y, box.x() + 3, y + ROW_H, Theme.MARKER);
                PanelRenderer.textLeftClipped(g, font, option.label(), box.x() + PAD * 3,
                        y + (ROW_H - PanelRenderer.glyphHeight()) / 2, box.w() - PAD * 5,
                        hovered ? Theme.TEXT_HEADER : option.color());
            }

            // The scrollbar appears only when the options overflow the visible rows.
            if (options.size() > visible) {
                PanelRenderer.scrollbar(g, box.right() - 3 - 1, box.y() + PAD, visible * ROW_H,
                        visible * ROW_H, options.size() * ROW_H, scroll * ROW_H);
            }
        } finally {
            // popPose runs in finally so the pose stack stays balanced even if drawing throws.
            pose.popPose();
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!isOpen()) return false;
        int visible = Math.min(MAX_ROWS, options.size());
        if (box.contains(mouseX, mouseY)) {
            // The row is found from the offset below the top padding, and the index adds the
            // scroll.
            int row = (int) ((mouseY - box.y() - PAD) / ROW_H), index = row + scroll;
            if (row >= 0 && row < visible && index >= 0 && index < options.size()) {
                // The callback is saved before close clears it and runs after close, so it can
                // reopen the dropdown.
                IntConsumer pick = onPick;
                close();
                AscendSounds.click();
                pick.accept(index);
                return true;
            }
        }
        // Any other click while open, inside or outside the box, closes the list and is consumed.
        close();
        AscendSounds.click();
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Returns false outside the box so the scroll can reach other widgets.
        if (!isOpen() || !box.contains(mouseX, mouseY)) return false;
        int visible = Math.min(MAX_ROWS, options.size());
        // The cast applies to delta before the multiply, so each whole notch moves one row (a
        // positive delta scrolls up) and a fraction below 1 moves nothing.
        scroll -= (int) delta * SCROLL_STEP / ROW_H;
        scroll = Math.max(0, Math.min(Math.max(0, options.size() - visible), scroll));
        return true;
    }
}
