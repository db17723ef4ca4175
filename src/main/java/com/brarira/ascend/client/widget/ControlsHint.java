/*
 * Draws a "controls" label inside a strip and, while the pointer is over that label, a tooltip
 * listing translated control hints. render recomputes the label bounds each frame, and hovered and
 * tooltip test against the bounds from the latest render, so in a frame tooltip belongs after
 * render.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ControlsHint {
    private List<String> lineKeys;
    /**
     * An empty rectangle at the origin until the first render sets real bounds.
     */
    private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);

    public ControlsHint(String... lineKeys) {
        // List.of copies the keys and throws on a null key.
        this.lineKeys = List.of(lineKeys);
    }

    public void setLines(String... keys) {
        lineKeys = List.of(keys);
    }

    public void render(GuiGraphics g, Font font, int x, int stripY, int stripH,
                       int mouseX, int mouseY) {
        String label = Component.translatable("screen.ascend.controls.hover").getString();
        int width = font.width(label);
        int y = stripY + (stripH - PanelRenderer.glyphHeight()) / 2;
        // The hit area reaches 2 pixels above and below the glyphs.
        bounds = new AscendLayout.Rect(x, y - 2, width, PanelRenderer.glyphHeight() + 4);
        PanelRenderer.textLeft(g, font, label, x, y,
                bounds.contains(mouseX, mouseY) ? Theme.MARKER : Theme.TEXT_MUTED);
    }

    public boolean hovered(int mouseX, int mouseY) {
        return bounds.contains(mouseX, mouseY);
    }

    public void tooltip(GuiGraphics g, Font font, int mouseX, int mouseY,
                        int screenW, int screenH) {
        if (!hovered(mouseX, mouseY)) return;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("screen.ascend.controls").copy()
                .withStyle(Theme.text(Theme.MARKER)));
        for (String key : lineKeys) {
            lines.add(Component.translatable(key).copy()
                    .withStyle(Theme.text(Theme.TEXT_SECONDARY)));
        }
        int boxW = PanelRenderer.tooltipWidth(font, lines);
        int boxH = PanelRenderer.tooltipHeight(font, lines);
        // The box goes 8 pixels right of the cursor and boxH + 6 above it, then is kept 3 pixels
        // inside the screen: with mouseY 20 and boxH 40, mouseY - boxH - 6 = -26, and max lifts it
        // to 3.
        int x = Math.max(3, Math.min(mouseX + 8, screenW - boxW - 3));
        int y = Math.max(3, Math.min(mouseY - boxH - 6, screenH - boxH - 3));
        PanelRenderer.tooltip(g, font, lines, x, y);
    }
}
