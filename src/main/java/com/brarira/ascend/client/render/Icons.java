package com.brarira.ascend.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shared HUD icons, drawn from filled rectangles. */
public final class Icons {
    /** Glyph size in gui pixels. */
    public static final int GLYPH = 8;
    /** Item icon size in gui pixels. */
    public static final int ITEM = 16;

    private Icons() {}

    /**
     * Draws an item.
     *
     * @param stack the item stack.
     * @param x     guiX
     * @param y     guiY
     */
    public static void item(GuiGraphics g, ItemStack stack, int x, int y) {
        // A null or empty stack draws nothing.
        if (stack != null && !stack.isEmpty()) g.renderItem(stack, x, y);
    }

    /**
     * Draws an item.
     *
     * @param item  the item.
     * @param x     guiX
     * @param y     guiY
     */
    public static void item(GuiGraphics g, Item item, int x, int y) {
        // A new stack is built on every call.
        if (item != null) g.renderItem(new ItemStack(item), x, y);
    }

    /** A bulleted, unstyled list. */
    public static final Glyph LIST = Icons::list;
    /** An upward arrow. */
    public static final Glyph ARROW_UP = Icons::arrowUp;
    /** Three rising bars. */
    public static final Glyph BARS = Icons::bars;
    /** A blade. */
    public static final Glyph SWORD = Icons::sword;
    /** A plus-shaped star. */
    public static final Glyph STAR = Icons::star;
    public static final Glyph TITLE = Icons::title;
    public static final Glyph TOOL = Icons::tool;

    /** A single-colour pixel-art glyph. */
    public interface Glyph {
        /**
         * @param g the graphics to draw with
         * @param x guiX
         * @param y guiY
         */
        void draw(GuiGraphics g, int x, int y, int colour);
    }

    private static void list(GuiGraphics g, int x, int y, int colour) {
        for (int row = 0; row < 3; row++) {
            int py = y + row * 3;
            g.fill(x, py, x + 2, py + 2, colour);
            // Each line ends one pixel sooner per row, so the lines are 5, 4 and 3 pixels wide.
            g.fill(x + 3, py, x + GLYPH - row, py + 2, colour);
        }
    }

    private static void arrowUp(GuiGraphics g, int x, int y, int colour) {
        for (int row = 0; row < 4; row++) {
            // Row r spans from 3 - r to 5 + r, giving widths 2, 4, 6 and 8 for the arrowhead. A
            // 2-pixel stem then fills rows 4 to 7.
            g.fill(x + 3 - row, y + row, x + 5 + row, y + row + 1, colour);
        }
        g.fill(x + 3, y + 4, x + 5, y + GLYPH, colour);
    }

    private static void bars(GuiGraphics g, int x, int y, int colour) {
        // The bars are 2 pixels wide with 1-pixel gaps and rise to heights 3, 6 and 8.
        g.fill(x, y + 5, x + 2, y + GLYPH, colour);
        g.fill(x + 3, y + 2, x + 5, y + GLYPH, colour);
        g.fill(x + 6, y, x + GLYPH, y + GLYPH, colour);
    }

    private static void sword(GuiGraphics g, int x, int y, int colour) {
        // The blade is a one-pixel diagonal from (2,5) up to (7,0).
        for (int i = 0; i < 6; i++) g.fill(x + 2 + i, y + 5 - i, x + 3 + i, y + 6 - i, colour);
        // The guard runs the opposite diagonal from (0,3) to (4,7) and crosses the blade.
        for (int i = 0; i < 5; i++) g.fill(x + i, y + 3 + i, x + 1 + i, y + 4 + i, colour);
    }

    private static void star(GuiGraphics g, int x, int y, int colour) {
        // With GLYPH 8, c is 4: a 2x6 vertical bar, a 6x2 horizontal bar and a 4x4 centre block.
        int c = GLYPH / 2;
        g.fill(x + c - 1, y + 1, x + c + 1, y + GLYPH - 1, colour);
        g.fill(x + 1, y + c - 1, x + GLYPH - 1, y + c + 1, colour);
        g.fill(x + c - 2, y + c - 2, x + c + 2, y + c + 2, colour);
    }

    /** A bar with hooked ends over a stem on a foot. */
    private static void title(GuiGraphics g, int x, int y, int colour) {
        g.fill(x, y, x + GLYPH, y + 2, colour);
        g.fill(x, y + 2, x + 1, y + 3, colour);
        g.fill(x + GLYPH - 1, y + 2, x + GLYPH, y + 3, colour);
        g.fill(x + 3, y + 2, x + 5, y + GLYPH - 1, colour);
        g.fill(x + 2, y + GLYPH - 1, x + 6, y + GLYPH, colour);
    }

    /** Head wider than the haft. */
    private static void tool(GuiGraphics g, int x, int y, int colour) {
        g.fill(x, y, x + GLYPH, y + 2, colour);
        g.fill(x + 3, y + 2, x + 5, y + GLYPH, colour);
    }
}
