package com.brarira.ascend.client.render;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Clip-rect for scaled panel content. {@link GuiGraphics#enableScissor} takes
 * unscaled coordinates, so the panel reports its current transform and this
 * converts the virtual rect accordingly.
 */
public final class UiScissor {

    private static float scale = 1f;
    private static int originX;
    private static int originY;

    private UiScissor() {}

    /** Records the panel's transform: content is drawn at {@code gs} from (ox, oy). */
    public static void setTransform(float gs, int ox, int oy) {
        // A zero or negative scale falls back to 1 so the clip rect never collapses or flips.
        scale = gs <= 0f ? 1f : gs;
        originX = ox;
        originY = oy;
    }

    public static void enable(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Maps virtual to screen coordinates; for example, at scale 1.5 with origin (10, 20), x0 =
        // 40 gives 70.
        g.enableScissor(
                originX + Math.round(x0 * scale), originY + Math.round(y0 * scale),
                originX + Math.round(x1 * scale), originY + Math.round(y1 * scale));
    }

    public static void disable(GuiGraphics g) {
        g.disableScissor();
    }
}
