/*
 * Shows a modal yes/no prompt centred on the canvas and runs a callback when yes is chosen. render
 * wraps the translated message, sizes and centres the panel, and records both button rectangles.
 * mouseClicked tests clicks against those recorded rectangles, so it depends on an earlier render.
 * Either button, or cancel, marks the dialog done, which the owner reads through isDone.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ConfirmDialog {
    /**
     * Message lines wrap at WIDTH - 2 * PAD = 212 pixels.
     */
    private static final int WIDTH = 232, PAD = 10, BUTTON_W = 60, BUTTON_H = 15;

    private final String messageKey;
    /**
     * Run only when the yes button is clicked, before done is set.
     */
    private final Runnable onConfirm;
    private AscendLayout.Rect yesRect, noRect;
    private boolean done;

    public ConfirmDialog(String messageKey, Runnable onConfirm) {
        this.messageKey = messageKey;
        this.onConfirm = onConfirm;
    }

    public boolean isDone() { return done; }

    /**
     * Same as the full overload, using the whole canvas size.
     */
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        render(g, font, mouseX, mouseY, AscendLayout.CANVAS_W, AscendLayout.CANVAS_H);
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY, int canvasW, int canvasH) {
        List<FormattedCharSequence> lines = font.split(
                Component.translatable(messageKey), WIDTH - PAD * 2);
        // Height grows with the number of wrapped lines: with a 9-pixel line height and two lines,
        // 10 + 2 * 10 + 10 + 15 + 10 = 65.
        int height = PAD + lines.size() * (font.lineHeight + 1) + PAD + BUTTON_H + PAD;

        // Fills the whole canvas behind the panel so the dialog stands out from the screen beneath
        // it.
        g.fill(0, 0, canvasW, canvasH, 0xB0000000);
        // Integer halving centres the panel; with an odd leftover the extra pixel goes to the
        // right or the bottom.
        int x = (canvasW - WIDTH) / 2, y = (canvasH - height) / 2;
        PanelRenderer.panel(g, x, y, WIDTH, height);

        int lineY = y + PAD;
        for (FormattedCharSequence line : lines) {
            // Each line is centred on its own width inside the 232-pixel panel.
            g.drawString(font, line, x + (WIDTH - font.width(line)) / 2, lineY, Theme.TEXT_HEADER, false);
            lineY += font.lineHeight + 1;
        }

        int buttonY = y + height - BUTTON_H - PAD, centre = x + WIDTH / 2;
        // Yes sits left of centre and no right of it, with 8 pixels between them.
        yesRect = new AscendLayout.Rect(centre - BUTTON_W - 4, buttonY, BUTTON_W, BUTTON_H);
        noRect = new AscendLayout.Rect(centre + 4, buttonY, BUTTON_W, BUTTON_H);
        colored(g, font, yesRect, Component.translatable("screen.ascend.confirm.yes").getString(),
                Theme.ACCENT_GOOD, yesRect.contains(mouseX, mouseY));
        colored(g, font, noRect, Component.translatable("screen.ascend.confirm.no").getString(),
                Theme.ACCENT_BAD, noRect.contains(mouseX, mouseY));
    }

    private static void colored(GuiGraphics g, Font font, AscendLayout.Rect rect, String label,
                                int accent, boolean hovered) {
        g.fill(rect.x(), rect.y(), rect.right(), rect.bottom(),
                hovered ? Theme.BUTTON_HOVER : Theme.BUTTON_BG);
        PanelRenderer.outline(g, rect.x(), rect.y(), rect.w(), rect.h(), accent);
        // Besides the accent outline, a 2-pixel accent strip marks the left edge of the button.
        g.fill(rect.x(), rect.y(), rect.x() + 2, rect.bottom(), accent);
        PanelRenderer.textCentered(g, font, label, rect.x() + rect.w() / 2,
                rect.y() + (rect.h() - PanelRenderer.glyphHeight()) / 2, accent);
    }

    // The dialog is modal: every click is consumed.
    public boolean mouseClicked(double mouseX, double mouseY) {
        // Both rectangles are null until the first render, so an early click hits neither button
        // but is still consumed.
        if (yesRect != null && yesRect.contains(mouseX, mouseY)) {
            AscendSounds.confirm();
            onConfirm.run();
            done = true;
        } else if (noRect != null && noRect.contains(mouseX, mouseY)) {
            AscendSounds.clear();
            done = true;
        }
        return true;
    }

    /**
     * Marks the dialog done without running the callback or playing a sound.
     */
    public void cancel() { done = true; }
}
