/*
 * Draws a draggable, closable window holding an ordered list of attribute ids for one category,
 * with up and remove buttons on each row and a text field plus "+" button for adding ids. render
 * lays out the scroll view and the field each frame from the current position, and the mouse
 * handlers reuse those same bounds, so hit testing follows the last rendered layout. mouseClicked
 * routes a click through the title bar, scroll view, add button, text field and rows in that
 * order, and mouseDragged moves the window until mouseReleased. Every edit acts directly on the
 * list object passed to the constructor.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientCategories;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class CategoryWindow {
    private static final int TITLE_H = 14;
    private static final int PAD = 4;
    private static final int CLOSE_SIZE = 9;
    private static final int ROW_H = 12;
    private static final int FIELD_H = 13;
    private static final int WIDTH = 190;
    private static final int LIST_H = 84;
    /**
     * Step buttons are 11 wide and 10 tall and sit at row offset (12 - 11 + 1) / 2 = 1, so they
     * cover pixels 1 to 10 of the 12-pixel row.
     */
    private static final int STEP_W = ROW_H - 1;

    /**
     * Passed to TextInput as the characters the id field accepts: lowercase letters, digits and
     * the separators used in resource-location ids.
     */
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_-./:";

    private String category;
    /**
     * The caller's list, kept by reference; add, remove and move-up change it in place.
     */
    private final List<ResourceLocation> entries;

    private final ScrollView viewport = new ScrollView();
    private final TextInput idInput = new TextInput(ID_CHARS);

    private int posX, posY;
    private boolean draggingWindow;
    private double dragOffsetX, dragOffsetY;
    private boolean closed;
    /**
     * Set when the last add attempt was rejected, and cleared by a successful add or by accepted
     * typing or paste; render passes its inverse to the id field.
     */
    private boolean lastAddFailed;


    public CategoryWindow(String category, List<ResourceLocation> entries, int x, int y) {
        this.category = category;
        this.entries = entries;
        this.posX = x;
        this.posY = y;
    }

    public String category() { return category; }
    public void rename(String category) { this.category = category; }
    public boolean isClosed() { return closed; }
    public void close() { closed = true; }

    public int width() {
        return WIDTH;
    }

    /**
     * 14 + 4 + 84 + 4 + 13 + 4 = 123 pixels: title bar, list and id field, each followed by a pad.
     */
    public int height() { return TITLE_H + PAD + LIST_H + PAD + FIELD_H + PAD; }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= posX && mouseY >= posY && mouseX < posX + width() && mouseY < posY + height();
    }

    // Keeps the window inside the 352x212 canvas.
    private void clampToCanvas() {
        // Dragging to posX = -20 gives 0; max is applied after min, so a window wider than the
        // canvas would pin to 0.
        posX = Math.max(0, Math.min(posX, AscendLayout.CANVAS_W - width()));
        posY = Math.max(0, Math.min(posY, AscendLayout.CANVAS_H - height()));
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        PanelRenderer.panel(g, posX, posY, width(), height());
        int textY = PanelRenderer.titleBar(g, posX, posY, width(), TITLE_H);
        PanelRenderer.textLeftClipped(g, font, ClientCategories.heading(category),
                posX + 6, textY, width() - CLOSE_SIZE - 16, Theme.TEXT_HEADER);
        AscendLayout.Rect close = closeBounds();
        PanelRenderer.button(g, font, close.x(), close.y(), close.w(), close.h(), "x",
                close.contains(mouseX, mouseY), true);

        // Bounds and content height (entries.size() * 12) are set each frame before drawing, so a
        // list changed by clicks or a window moved by dragging is picked up on the next render.
        viewport.setBounds(listBounds());
        viewport.setContentHeight(entries.size() * ROW_H);
        viewport.begin(g);
        // end runs in finally so begin is always paired with end, even if a row throws while
        // drawing.
        try { renderRows(g, font, mouseX, mouseY); }
        finally { viewport.end(g); }
        viewport.renderScrollbar(g);

        idInput.setBounds(idBounds());
        // The hint text is translated each frame; !lastAddFailed tells the field whether the
        // previous add was accepted.
        idInput.render(g, font, Component.translatable("screen.ascend.categories.hint_add").getString(), !lastAddFailed);
        AscendLayout.Rect add = addBounds();
        // "+" is enabled whenever the field is non-empty; whitespace-only text still enables it,
        // but submit trims it and rejects it.
        PanelRenderer.button(g, font, add.x(), add.y(), add.w(), add.h(), "+",
                add.contains(mouseX, mouseY), !idInput.text().isEmpty());
    }

    private void renderRows(GuiGraphics g, Font font, int mouseX, int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        if (entries.isEmpty()) {
            PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.categories.empty").getString(),
                    view.x() + 3, view.y() + 2, Theme.TEXT_MUTED);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            int y = viewport.y(i * ROW_H);
            // Skips only rows lying wholly above or below the list area, so a partly visible row
            // is still drawn.
            if (y + ROW_H < view.y() || y > view.bottom()) continue;
            renderRow(g, font, i, view.x(), y, width, mouseX, mouseY);
        }
    }

    private void renderRow(GuiGraphics g, Font font, int index, int x, int y, int width,
                           int mouseX, int mouseY) {
        ResourceLocation id = entries.get(index);
        // Hover also requires the pointer inside the scroll view, so a row scrolled partly out of
        // view does not highlight from outside the list.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);
        if (hovered) g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);

        AscendLayout.Rect up = upBounds(x, y, width), minus = minusBounds(x, y, width);
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
        // Falls back to the raw id string when the registry lookup yields null; otherwise shows
        // the attribute's translated name.
        String name = attribute == null ? id.toString()
                : Component.translatable(attribute.getDescriptionId()).getString();
        // The name is centred vertically and clipped 3 pixels before the up button: the clip width
        // is up.x - x - 6 = width - 30, with the up button at width - 24.
        PanelRenderer.textLeftClipped(g, font, name, x + 3, y + (ROW_H - PanelRenderer.glyphHeight()) / 2,
                up.x() - x - 3 - 3, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);

        // Up is drawn disabled on the first row, but a click on it still reaches handleRowClick,
        // which plays the denied sound.
        PanelRenderer.button(g, font, up.x(), up.y(), up.w(), up.h(), "^", up.contains(mouseX, mouseY), index > 0);
        PanelRenderer.button(g, font, minus.x(), minus.y(), minus.w(), minus.h(), "-",
                minus.contains(mouseX, mouseY), true);
    }

    private AscendLayout.Rect closeBounds() {
        // A 9x9 box inset 3 pixels from the top-right corner, at posX + 178 for the 190-wide
        // window.
        return new AscendLayout.Rect(posX + width() - CLOSE_SIZE - 3, posY + 3,
                CLOSE_SIZE, CLOSE_SIZE);
    }

    private AscendLayout.Rect listBounds() {
        return new AscendLayout.Rect(posX + PAD, posY + TITLE_H + PAD, width() - PAD * 2, LIST_H);
    }

    private AscendLayout.Rect idBounds() {
        int y = posY + TITLE_H + PAD + LIST_H + PAD;
        // The field spans the width minus both pads, the 13-pixel add button and a 2-pixel gap:
        // 190 - 8 - 13 - 2 = 167.
        return new AscendLayout.Rect(posX + PAD, y, width() - PAD * 2 - FIELD_H - 2, FIELD_H);
    }

    private AscendLayout.Rect addBounds() {
        AscendLayout.Rect field = idBounds();
        return new AscendLayout.Rect(field.right() + 2, field.y(), FIELD_H, FIELD_H);
    }

    private AscendLayout.Rect minusBounds(int x, int y, int width) {
        // Minus sits flush with the right edge, and up sits 11 + 2 pixels further left at width -
        // 24, so the two never overlap.
        return new AscendLayout.Rect(x + width - STEP_W, y + (ROW_H - STEP_W + 1) / 2, STEP_W, STEP_W - 1);
    }

    private AscendLayout.Rect upBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W * 2 - 2, y + (ROW_H - STEP_W + 1) / 2, STEP_W, STEP_W - 1);
    }

    public boolean mousePressedChrome(double mouseX, double mouseY) {
        // Close is tested first because it lies inside the title strip; otherwise a click on it
        // would start a drag.
        if (closeBounds().contains(mouseX, mouseY)) {
            AscendSounds.close();
            closed = true; return true;
        }
        if (mouseY >= posY && mouseY < posY + TITLE_H
                && mouseX >= posX && mouseX < posX + width()) {
            draggingWindow = true;
            // The grab offset lets mouseDragged keep the same point of the window under the
            // cursor.
            dragOffsetX = mouseX - posX;
            dragOffsetY = mouseY - posY;
            return true;
        }
        return false;
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        if (mousePressedChrome(mouseX, mouseY)) return true;
        // The scroll view gets the click before the add button, the field and the rows.
        if (viewport.mouseClicked(mouseX, mouseY)) return true;

        if (addBounds().contains(mouseX, mouseY)) { submit(); return true; }
        // Minecraft.getInstance().font is used here because this method receives no Font.
        if (idInput.mouseClicked(mouseX, mouseY, Minecraft.getInstance().font)) {
            AscendSounds.click();
            return true;
        }
        // Any click that gets this far has missed the field, so the field loses focus.
        idInput.setFocused(false);

        if (viewport.contains(mouseX, mouseY) && handleRowClick(mouseX, mouseY)) return true;
        // Clicks elsewhere inside the window are consumed so they don't fall through to what lies
        // behind it.
        return contains(mouseX, mouseY);
    }

    private boolean handleRowClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        for (int i = 0; i < entries.size(); i++) {
            // Row positions use the same formula as renderRows and the bounds set by the last
            // render, so the hit rectangles match the drawn buttons.
            int y = viewport.y(i * ROW_H);
            if (minusBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                // Each branch returns right after changing the list, so the loop never continues
                // over shifted indices.
                entries.remove(i);
                AscendSounds.deallocate();
                return true;
            }
            if (upBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                if (i == 0) {
                    AscendSounds.denied();
                } else {
                    // Swaps the row with the one above: for [a, b, c] and i = 2, remove gives [a,
                    // b] and add at 1 gives [a, c, b].
                    entries.add(i - 1, entries.remove(i));
                    AscendSounds.tab();
                }
                return true;
            }
        }
        return false;
    }

    private void submit() {
        String raw = idInput.text().trim();
        if (raw.isEmpty()) {
            lastAddFailed = true;
            AscendSounds.denied();
            return;
        }
        // Ids without a namespace get "minecraft:", so "armor" becomes "minecraft:armor"; tryParse
        // returns null for text that is not a valid id.
        ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
        // Duplicates and ids that StatCategories.isAddable refuses are rejected the same way as
        // unparsable text, and the text stays in the field.
        if (id == null || entries.contains(id) || !StatCategories.isAddable(id)) {
            lastAddFailed = true;
            AscendSounds.denied();
            return;
        }
        entries.add(id);
        // The field is cleared only on success, so after a rejection the typed text remains for
        // editing.
        idInput.clear();
        lastAddFailed = false;
        AscendSounds.allocate();
    }


    public boolean charTyped(char typed) {
        // Accepted typing clears the failure flag, so the field stops showing the rejected state.
        if (idInput.charTyped(typed)) { lastAddFailed = false; return true; }
        return false;
    }

    public boolean keyPressed(int key) {
        // The submit key is checked before the field sees the key, so it adds the entry instead of
        // being handled as input.
        if (idInput.submitted(key)) { submit(); return true; }
        return idInput.keyPressed(key);
    }

    public void paste(String clipboard) {
        // Paste is ignored unless the field has focus.
        if (idInput.focused()) { idInput.paste(clipboard); lastAddFailed = false; }
    }

    public boolean mouseDragged(double mouseX, double mouseY) {
        if (draggingWindow) {
            // The cast truncates the fractional mouse position, and the clamp then keeps the whole
            // window on the canvas.
            posX = (int) (mouseX - dragOffsetX);
            posY = (int) (mouseY - dragOffsetY);
            clampToCanvas();
            return true;
        }
        // Without a window drag, only the vertical position is passed to the scroll view.
        return viewport.mouseDragged(mouseY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return viewport.mouseScrolled(mouseX, mouseY, delta);
    }

    public void mouseReleased() {
        // Ends the window drag and passes the release on to the scroll view.
        draggingWindow = false;
        viewport.mouseReleased();
    }
}
