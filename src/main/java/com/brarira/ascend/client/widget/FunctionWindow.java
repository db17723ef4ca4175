/*
 * A draggable floating window for editing, in place, a caller-supplied list of attribute functions
 * that belong to one parent attribute. Each row shows a child attribute, an add/multiply toggle, a
 * numeric value and a remove button, and a field at the bottom adds new children. render rebuilds
 * every rectangle from posX/posY each frame, and handleRowClick recomputes the same rectangles, so
 * the two must agree on geometry. Only one row is edited at a time, tracked by editingRow and
 * editingName. commitEdit applies or discards that edit, and most actions call it before they
 * change the list or move focus.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class FunctionWindow {

    private static final int TITLE_H = 14;
    private static final int PAD = 4;
    private static final int CLOSE_SIZE = 9;
    private static final int ROW_H = 12;
    private static final int FIELD_H = 13;
    private static final int WIDTH = 214;
    /**
     * Seven rows of 12 px give an 84 px list area; more rows scroll.
     */
    private static final int LIST_H = ROW_H * 7;
    private static final int OP_W = 26;
    /**
     * Characters the id and name fields accept, so typed ids can only contain resource-location
     * characters.
     */
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_-./:";
    private static final int VALUE_W = 40;

    private final ResourceLocation parent;
    private final List<AttributeFunctions.Function> entries;

    private final ScrollView viewport = new ScrollView();
    private final TextInput idInput = new TextInput(ID_CHARS);
    private final TextInput nameInput = new TextInput(ID_CHARS);
    private final TextInput valueInput = new TextInput("0123456789.-");

    private int posX;
    private int posY;

    private boolean draggingWindow;
    private double dragOffsetX;
    private double dragOffsetY;

    private boolean closed;
    /**
     * -1 means no row is being edited; otherwise editingName picks whether nameInput or valueInput
     * is the active editor for that row.
     */
    private int editingRow = -1;
    private boolean editingName;

    /**
     * Set when submit rejects input and passed negated to idInput.render; typing, pasting into the
     * id field or a successful add clears it.
     */
    private boolean lastAddFailed;

    public FunctionWindow(ResourceLocation parent, List<AttributeFunctions.Function> entries, int x, int y) {
        this.parent = parent;
        this.entries = entries;
        this.posX = x;
        this.posY = y;
    }

    public ResourceLocation parent() {
        return parent;
    }

    public boolean isClosed() {
        return closed;
    }

    public int width() {
        return WIDTH;
    }

    public int height() {
        // 14 + 4 + 84 + 4 + 13 + 4 = 123 px: title bar, list, then the add field, each separated
        // by PAD.
        return TITLE_H + PAD + LIST_H + PAD + FIELD_H + PAD;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= posX && mouseY >= posY && mouseX < posX + width() && mouseY < posY + height();
    }

    private void clampToCanvas() {
        // min runs first and max second, so a window larger than the canvas is pinned at 0 rather
        // than pushed negative.
        posX = Math.max(0, Math.min(posX, AscendLayout.CANVAS_W - width()));
        posY = Math.max(0, Math.min(posY, AscendLayout.CANVAS_H - height()));
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        PanelRenderer.panel(g, posX, posY, width(), height());
        int textY = PanelRenderer.titleBar(g, posX, posY, width(), TITLE_H);

        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(parent);
        // Falls back to the raw id text when the registry lookup yields null.
        String name = attribute == null ? parent.toString() : Component.translatable(attribute.getDescriptionId()).getString();
        PanelRenderer.textLeft(g, font, name, posX + 6, textY, Theme.TEXT_HEADER);

        AscendLayout.Rect close = closeBounds();
        PanelRenderer.button(g, font, close.x(), close.y(), close.w(), close.h(), "x", close.contains(mouseX, mouseY), true);

        // Bounds and content height are refreshed every frame before begin, so the scroll range
        // follows additions and removals.
        viewport.setBounds(listBounds());
        viewport.setContentHeight(entries.size() * ROW_H);
        viewport.begin(g);
        // finally keeps begin and end paired even if drawing a row throws.
        try {
            renderRows(g, font, mouseX, mouseY);
        } finally {
            viewport.end(g);
        }
        viewport.renderScrollbar(g);

        AscendLayout.Rect field = idBounds();
        idInput.setBounds(field);
        idInput.render(g, font, Component.translatable("screen.ascend.categories.hint_add").getString(), !lastAddFailed);
        AscendLayout.Rect add = addBounds();
        // The + button is drawn enabled only while the field has text, but a click still reaches
        // submit, which reports an empty field as a failure.
        PanelRenderer.button(g, font, add.x(), add.y(), add.w(), add.h(), "+", add.contains(mouseX, mouseY), !idInput.text().isEmpty());
    }

    private void renderRows(GuiGraphics g, Font font, int mouseX, int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        if (entries.isEmpty()) {
            PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.categories.empty").getString(), view.x() + 3, view.y() + 2, Theme.TEXT_MUTED);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            int y = viewport.y(offset);
            // Skips rows lying wholly above or below the list area; partly visible rows are drawn
            // and left to the viewport to cut.
            if (y + ROW_H >= view.y() && y <= view.bottom()) {
                renderRow(g, font, i, view.x(), y, width, mouseX, mouseY);
            }
            offset += ROW_H;
        }
    }

    private void renderRow(GuiGraphics g, Font font, int index, int x, int y, int width, int mouseX, int mouseY) {
        AttributeFunctions.Function function = entries.get(index);
        // Also requires the pointer inside the viewport, so a row scrolled partly out of view does
        // not highlight from its hidden part.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);
        if (hovered) {
            g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);
        }
        int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;
        Attribute child = function.child();
        String name = child == null ? function.childId().toString() : Component.translatable(child.getDescriptionId()).getString();

        // Controls are laid out from the right edge: minus 11 px, 2 px gap, value 40 px, 2 px gap,
        // op 26 px. With width 200 the minus starts at x+189, the value at x+147, the op at x+119,
        // and the name gets 119 - 6 = 113 px.
        AscendLayout.Rect minus = minusBounds(x, y, width);
        AscendLayout.Rect value = valueBounds(x, y, width);
        AscendLayout.Rect op = opBounds(x, y, width);

        // The name label is hidden while nameInput is drawn over the same area.
        if (!(editingRow == index && editingName)) {
            PanelRenderer.textLeftClipped(g, font, name, x + 3, textY, op.x() - x - 6, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        }
        PanelRenderer.button(g, font, op.x(), op.y(), op.w(), op.h(),
                function.op() == AttributeFunctions.Op.MULTIPLY ? "mul" : "add", op.contains(mouseX, mouseY), true);

        if (editingRow == index && editingName) {
            nameInput.setBounds(new AscendLayout.Rect(x + 2, y + 1, op.x() - x - 4, ROW_H - 2));
            nameInput.render(g, font, "", true);
        }

        if (editingRow == index && !editingName) {
            valueInput.setBounds(value);
            valueInput.render(g, font, "0", true);
        } else if (editingRow != index || editingName) {
            g.fill(value.x(), value.y(), value.right(), value.bottom(), Theme.PANEL_INNER);
            PanelRenderer.outline(g, value.x(), value.y(), value.w(), value.h(), value.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
            PanelRenderer.textRight(g, font, format(function.value()), value.right() - 3,
                    value.y() + (value.h() - PanelRenderer.glyphHeight()) / 2, Theme.TEXT_VALUE);
        }

        PanelRenderer.button(g, font, minus.x(), minus.y(), minus.w(), minus.h(), "-", minus.contains(mouseX, mouseY), true);
    }

    /**
     * Rounds to four decimals with a dot separator, strips trailing zeros and keeps one digit
     * after the dot: 0.01 gives "0.0100", then "0.01"; 2 gives "2.0000", then "2.", then "2.0".
     * The output uses only characters that valueInput accepts.
     */
    private static String format(double value) {
        String text = String.format(Locale.ROOT, "%.4f", value);
        text = text.replaceAll("0+$", "");
        return text.endsWith(".") ? text + "0" : text;
    }

    /**
     * A 9 px square inset 3 px from the title bar's top-right corner.
     */
    private AscendLayout.Rect closeBounds() {
        return new AscendLayout.Rect(posX + width() - CLOSE_SIZE - 3, posY + 3, CLOSE_SIZE, CLOSE_SIZE);
    }

    private AscendLayout.Rect listBounds() {
        return new AscendLayout.Rect(posX + PAD, posY + TITLE_H + PAD, width() - PAD * 2, LIST_H);
    }

    private AscendLayout.Rect idBounds() {
        int y = posY + TITLE_H + PAD + LIST_H + PAD;
        // Leaves FIELD_H + 2 px on the right for the square add button placed by addBounds.
        return new AscendLayout.Rect(posX + PAD, y, width() - PAD * 2 - FIELD_H - 2, FIELD_H);
    }

    private AscendLayout.Rect addBounds() {
        AscendLayout.Rect field = idBounds();
        return new AscendLayout.Rect(field.right() + 2, field.y(), FIELD_H, FIELD_H);
    }

    private AscendLayout.Rect minusBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - 11, y + 1, 11, ROW_H - 2);
    }

    private AscendLayout.Rect valueBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - 11 - VALUE_W - 2, y + 1, VALUE_W, ROW_H - 2);
    }

    private AscendLayout.Rect opBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - 11 - VALUE_W - 2 - OP_W - 2, y + 1, OP_W, ROW_H - 2);
    }

    /**
     * Clicking the close button commits any pending row edit before marking the window closed.
     * Clicking elsewhere in the title bar starts a drag and records the grab offset, so the window
     * moves with the pointer instead of snapping its corner to it.
     */
    public boolean mousePressedChrome(double mouseX, double mouseY) {
        if (closeBounds().contains(mouseX, mouseY)) {
            commitEdit();
            AscendSounds.close();
            closed = true;
            return true;
        }
        if (mouseY >= posY && mouseY < posY + TITLE_H && mouseX >= posX && mouseX < posX + width()) {
            draggingWindow = true;
            dragOffsetX = mouseX - posX;
            dragOffsetY = mouseY - posY;
            return true;
        }
        return false;
    }

    /**
     * Handlers are tried in priority order: chrome, the viewport (its scrollbar), the add button,
     * the id field, then rows. A click that none of them claim commits any edit and reports
     * whether it still landed inside the window, so the caller can consume it.
     */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (mousePressedChrome(mouseX, mouseY)) {
            return true;
        }
        if (viewport.mouseClicked(mouseX, mouseY)) {
            return true;
        }
        if (addBounds().contains(mouseX, mouseY)) {
            commitEdit();
            submit();
            return true;
        }
        if (idInput.mouseClicked(mouseX, mouseY, Minecraft.getInstance().font)) {
            commitEdit();
            AscendSounds.click();
            return true;
        }
        // Any click that reaches this point unfocuses the id field.
        idInput.setFocused(false);
        if (viewport.contains(mouseX, mouseY) && handleRowClick(mouseX, mouseY)) {
            return true;
        }
        commitEdit();
        return contains(mouseX, mouseY);
    }

    /**
     * Walks rows with the same offsets as renderRows and, per row, tests minus, op and value, then
     * the name area left of op. Row positions are not culled here; the caller only calls this for
     * clicks inside the viewport.
     */
    private boolean handleRowClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        for (int i = 0; i < entries.size(); i++) {
            int y = viewport.y(offset);
            if (minusBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                // Committing first applies any pending edit while row indices still match, before
                // the removal shifts later rows up.
                commitEdit();
                entries.remove(i);
                editingRow = -1;
                AscendSounds.deallocate();
                return true;
            }
            if (opBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                AttributeFunctions.Function current = entries.get(i);
                // Functions are replaced rather than changed: a new record with the toggled op and
                // the same id and value.
                entries.set(i, new AttributeFunctions.Function(current.childId(), current.op().toggled(), current.value()));
                AscendSounds.tab();
                return true;
            }
            if (valueBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                editingRow = i;
                editingName = false;
                // The editor is seeded with the formatted current value. Its bounds are set here
                // because render has not yet placed it on this row before the click is forwarded.
                valueInput.setText(format(entries.get(i).value()));
                valueInput.setBounds(valueBounds(view.x(), y, width));
                valueInput.setFocused(true);
                valueInput.mouseClicked(mouseX, mouseY, Minecraft.getInstance().font);
                AscendSounds.click();
                return true;
            }
            if (mouseX >= view.x() && mouseX < opBounds(view.x(), y, width).x() && mouseY >= y && mouseY < y + ROW_H) {
                commitEdit();
                editingRow = i;
                editingName = true;
                nameInput.setText(entries.get(i).childId().toString());
                nameInput.setBounds(new AscendLayout.Rect(view.x() + 2, y + 1, opBounds(view.x(), y, width).x() - view.x() - 4, ROW_H - 2));
                nameInput.setFocused(true);
                nameInput.mouseClicked(mouseX, mouseY, Minecraft.getInstance().font);
                AscendSounds.click();
                return true;
            }
            offset += ROW_H;
        }
        return false;
    }

    /**
     * An editingRow outside the list, for example after the list shrank, is just reset. Name edits
     * get a minecraft: namespace when none is typed and apply only if the id parses, is registered
     * and is addable. Value edits apply only when the text parses to a finite number, so "-" or
     * "." are dropped. Either way the editing state and both inputs are then reset.
     */
    private void commitEdit() {
        if (editingRow < 0 || editingRow >= entries.size()) {
            editingRow = -1;
            return;
        }
        AttributeFunctions.Function current = entries.get(editingRow);
        if (editingName) {
            String raw = nameInput.text().trim();
            ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
            if (id != null && BuiltInRegistries.ATTRIBUTE.containsKey(id) && StatCategories.isAddable(id)) {
                entries.set(editingRow, new AttributeFunctions.Function(id, current.op(), current.value()));
            }
        } else {
            try {
                double parsed = Double.parseDouble(valueInput.text());
                if (Double.isFinite(parsed)) {
                    entries.set(editingRow, new AttributeFunctions.Function(current.childId(), current.op(), parsed));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        editingRow = -1;
        editingName = false;
        valueInput.setFocused(false);
        valueInput.clear();
        nameInput.setFocused(false);
        nameInput.clear();
    }

    /**
     * Uses the same namespace defaulting as commitEdit, and also rejects ids already in the list.
     * A new child starts as an ADD function with value 0.01.
     */
    private void submit() {
        String raw = idInput.text().trim();
        if (raw.isEmpty()) {
            lastAddFailed = true;
            AscendSounds.denied();
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
        if (id == null || !BuiltInRegistries.ATTRIBUTE.containsKey(id) || contains(id) || !StatCategories.isAddable(id)) {
            lastAddFailed = true;
            AscendSounds.denied();
            return;
        }
        entries.add(new AttributeFunctions.Function(id, AttributeFunctions.Op.ADD, 0.01));
        idInput.clear();
        lastAddFailed = false;
        AscendSounds.allocate();
    }

    private boolean contains(ResourceLocation id) {
        // Duplicates are judged by child id alone, whatever their op or value.
        return entries.stream().anyMatch(function -> function.childId().equals(id));
    }

    /**
     * The row editor gets typed characters first, then the id field; any character the id field
     * accepts clears the failure flag.
     */
    public boolean charTyped(char typed) {
        if (editingRow >= 0 && editingName && nameInput.charTyped(typed)) {
            return true;
        }
        if (editingRow >= 0 && !editingName && valueInput.charTyped(typed)) {
            return true;
        }
        if (idInput.charTyped(typed)) {
            lastAddFailed = false;
            return true;
        }
        return false;
    }

    /**
     * While a row is being edited, its active input sees keys first and its submit key commits the
     * edit; otherwise keys go to the id field, where submit adds an entry.
     */
    public boolean keyPressed(int key) {
        if (editingRow >= 0) {
            TextInput active = editingName ? nameInput : valueInput;
            if (active.submitted(key)) {
                commitEdit();
                return true;
            }
            if (active.keyPressed(key)) {
                return true;
            }
        }
        if (idInput.submitted(key)) {
            submit();
            return true;
        }
        return idInput.keyPressed(key);
    }

    /**
     * A name edit always takes the paste, a value edit only when its input is focused, and
     * otherwise the id field takes it if it has focus.
     */
    public void paste(String clipboard) {
        if (editingRow >= 0 && editingName) {
            nameInput.paste(clipboard);
        } else if (editingRow >= 0 && valueInput.focused()) {
            valueInput.paste(clipboard);
        } else if (idInput.focused()) {
            idInput.paste(clipboard);
            lastAddFailed = false;
        }
    }

    /**
     * Window dragging takes priority and is clamped to the canvas; otherwise the drag is passed to
     * the viewport.
     */
    public boolean mouseDragged(double mouseX, double mouseY) {
        if (draggingWindow) {
            posX = (int) (mouseX - dragOffsetX);
            posY = (int) (mouseY - dragOffsetY);
            clampToCanvas();
            return true;
        }
        return viewport.mouseDragged(mouseY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return viewport.mouseScrolled(mouseX, mouseY, delta);
    }

    /**
     * Ends both a window drag and any viewport drag.
     */
    public void mouseReleased() {
        draggingWindow = false;
        viewport.mouseReleased();
    }
}
