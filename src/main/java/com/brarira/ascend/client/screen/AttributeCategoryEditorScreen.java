/*
 * Edits an ordered list of attribute category entries, loaded once from the client copy, and sends
 * the whole list to the server as NBT when saved. Drawing and hit-testing happen in a fixed 352 by
 * 212 layout space. render scales the pose into that space, and mouse input is mapped back through
 * descaleX and descaleY. Footer button rectangles are rebuilt each frame in renderFooter and read
 * by mouseClicked. Each edit made from a button runs through gesture, which wraps it in undo.begin
 * and undo.end. While a prompt or confirm dialog is open, it takes the clicks, keys and scrolls.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.attribute.AttributeCategories;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientAttributeCategories;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.PromptDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveAttributeCategoriesPacket;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Lets the player add, rename, reorder and remove attribute groups, then save them to the
 * server. The back button returns to the editor menu.
 */
public final class AttributeCategoryEditorScreen extends Screen {

    /**
     * Height of each list row in layout units; the scroll content height is entries.size() times
     * this, so 5 entries give 80.
     */
    private static final int ROW_H = 16;
    /**
     * Width of each small row button; the buttons sit right-aligned at a stride of STEP_W + 2,
     * which is 13.
     */
    private static final int STEP_W = 11;

    /**
     * Working copy being edited, in display and save order; nothing is sent until save runs.
     */
    private final List<AttributeCategories.Entry> entries = new ArrayList<>();

    /**
     * The snapshot is an immutable copy, so later edits to entries cannot alter stored undo
     * states. Restoring clears and refills the same final list instead of replacing it.
     */
    private final UndoStack<List<AttributeCategories.Entry>> undo = new UndoStack<>(
            () -> List.copyOf(entries),
            snap -> { entries.clear(); entries.addAll(snap); });

    private final ScrollView viewport = new ScrollView();
    /**
     * Assigned in renderFooter on every frame and null before the first render, which is why
     * mouseClicked checks each one for null.
     */
    private AscendLayout.Rect backRect, undoRect, saveRect, cancelRect, defaultsRect, newRect;
    /**
     * mouseClicked opens a dialog only when neither prompt nor confirm is set, so at most one of
     * them is shown at a time.
     */
    private ConfirmDialog confirm;
    private PromptDialog prompt;

    /**
     * Set on the first init so that later init calls, such as on resize, do not reload entries.
     */
    private boolean loaded;
    private float uiScale = 1f;
    private int originX, originY;

    private AttributeCategoryEditorScreen() {
        super(Component.translatable("screen.ascend.attribute_groups.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new AttributeCategoryEditorScreen());
    }

    @Override
    protected void init() {
        // Shrinks the layout to fit but never enlarges it. A 300 by 400 window gives min(1,
        // min(0.852, 1.89)) = 0.852; any window at least 352 by 212 gives 1.
        uiScale = Math.min(1f, Math.min(width / 352f, height / 212f));
        // Centres the scaled panel: with width 300 and scale 0.852 the panel is about 300 wide, so
        // originX rounds to 0.
        originX = Math.round((width - 352 * uiScale) / 2f);
        originY = Math.round((height - 212 * uiScale) / 2f);

        // Loads from the client copy on the first init only, so a window resize keeps edits that
        // have not been saved yet.
        if (!loaded) {
            loaded = true;
            entries.clear();
            entries.addAll(ClientAttributeCategories.copy());
        }
        // Viewport bounds are reset on every init, so they follow the current layout after a
        // resize.
        viewport.setBounds(AscendLayout.viewport());
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        // Descaled so the rows can keep using AscendLayout in unscaled coordinates.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        // The pop sits in finally so the translate and scale cannot leak into later rendering if a
        // draw call throws.
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1f);
            // UiScissor gets the same scale and origin as the pose, set before any panel in this
            // frame is drawn.
            UiScissor.setTransform(uiScale, originX, originY);

            renderTitle(g);
            renderList(g, mx, my);
            renderFooter(g, mx, my);

            // Dialogs are drawn last so they overlay the list and the footer.
            if (confirm != null) confirm.render(g, font, mx, my);
            if (prompt != null) prompt.render(g, font, mx, my);
        } finally {
            pose.popPose();
        }
    }

    private void renderTitle(GuiGraphics g) {
        var title = AscendLayout.title();
        // titleBar returns the baseline y, which both the title and the hint text use.
        int baseY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());

        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.attribute_groups.title").getString(),
                title.x() + 13, baseY, Theme.TEXT_HEADER);

        PanelRenderer.textRight(g, font, Component
                        .translatable("screen.ascend.attribute_groups.hint", free()).getString(),
                title.right() - 13, baseY, Theme.TEXT_MUTED);
    }

    /** Slots no entry has claimed yet. */
    private int free() {
        // Counts entries whose id is a slot. With slotCount 8 and 3 slot entries this returns 5;
        // the max with 0 keeps it from going negative if more slots are claimed than exist.
        int claimed = 0;
        for (AttributeCategories.Entry entry : entries) {
            if (AscendAttributes.isSlot(entry.id())) claimed++;
        }
        return Math.max(0, AttributeCategories.slotCount() - claimed);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        var content = AscendLayout.content();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

        // Updated every frame so the scroll range follows adds and removes at once.
        viewport.setContentHeight(entries.size() * ROW_H);
        viewport.begin(g);
        try {
            var view = viewport.bounds();
            int width = viewport.contentWidth();
            if (entries.isEmpty()) {
                PanelRenderer.textLeft(g, font, Component
                                .translatable("screen.ascend.attribute_groups.none").getString(),
                        view.x() + 4 + 1, view.y() + 4, Theme.TEXT_MUTED);
            }
            for (int i = 0; i < entries.size(); i++) {
                // viewport.y turns the row's content offset into a scrolled on-screen y.
                int y = viewport.y(i * ROW_H);
                // Skips only rows lying wholly outside the view. A row 20 above the view top ends
                // 4 above it and is skipped; a row that is partly visible is still drawn.
                if (y + ROW_H < view.y() || y > view.bottom()) continue;
                renderRow(g, i, view.x(), y, width, mouseX, mouseY);
            }
        } finally {
            viewport.end(g);
        }
        viewport.renderScrollbar(g);
    }

    private void renderRow(GuiGraphics g, int index, int x, int y, int width, int mouseX, int mouseY) {
        AttributeCategories.Entry entry = entries.get(index);
        // Also requires the pointer to be inside the viewport, so a row scrolled under the edge
        // does not highlight.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);
        if (hovered) {
            g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);
            g.fill(x, y, x + 1, y + ROW_H, Theme.MARKER);
        }

        var up = upBounds(x, y, width);
        var down = downBounds(x, y, width);
        var rename = renameBounds(x, y, width);
        var remove = removeBounds(x, y, width);

        // Centres text vertically; a glyph height of 9 gives (16 - 9) / 2 = 3.
        int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;

        // Two columns: the group's label and the slot id the row claims.
        String name = label(entry);
        String slot = entry.id().getPath();
        // The label starts at x + 5 and gets up.x - x - 42 pixels, ending 37 left of the up button
        // and leaving room for the right-aligned slot id that ends 5 left of it.
        PanelRenderer.textLeftClipped(g, font, name, x + 4 + 1, textY,
                up.x() - x - 4 - 38, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textRight(g, font, slot, up.x() - 5, textY, Theme.TEXT_MUTED);

        // Up is drawn enabled only when index > 0 and down only when the row is not last, the same
        // limits move enforces.
        PanelRenderer.button(g, font, up.x(), up.y(), up.w(), up.h(), "^", up.contains(mouseX, mouseY), index > 0);
        PanelRenderer.button(g, font, down.x(), down.y(), down.w(), down.h(), "v", down.contains(mouseX, mouseY), index < entries.size() - 1);
        PanelRenderer.button(g, font, rename.x(), rename.y(), rename.w(), rename.h(), "*", rename.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, remove.x(), remove.y(), remove.w(), remove.h(), "-", remove.contains(mouseX, mouseY), true);
    }

    private String label(AttributeCategories.Entry entry) {
        // A named entry shows its stored name; an unnamed one shows the name
        // ClientAttributeCategories gives for its id.
        return entry.named() ? entry.name() : ClientAttributeCategories.name(entry.id()).getString();
    }

    /**
     * All four row buttons are 11 by 12 with a 2 px inset from the row top. With width 200, remove
     * sits at 189, rename at 176, down at 163 and up at 150 relative to x, leaving 2 px gaps.
     */
    private AscendLayout.Rect removeBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect renameBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - (STEP_W + 2) * 2 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect downBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - (STEP_W + 2) * 3 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect upBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - (STEP_W + 2) * 4 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    /**
     * From left to right: defaults, back, undo and new, with cancel and save packed against the
     * right edge.
     */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        var bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());

        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;

        // Save ends 5 from the panel's right edge; cancel sits 47 to its left, which is its 44
        // width plus a 3 px gap.
        saveRect = new AscendLayout.Rect(bottom.right() - 44 - 5, y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 47, y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);

        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(), defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(), cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(), saveRect.contains(mouseX, mouseY), true);

        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(), backRect.contains(mouseX, mouseY), true);

        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        // Undo and new size to their translated label plus 14 px of padding, so each following
        // button shifts with the text width.
        undoRect = new AscendLayout.Rect(backRect.right() + 4, y, font.width(undoLabel) + 14, h);
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(), undoLabel,
                undoRect.contains(mouseX, mouseY), undo.canUndo());

        String newLabel = Component.translatable("screen.ascend.groups.add").getString();
        newRect = new AscendLayout.Rect(undoRect.right() + 4, y, font.width(newLabel) + 14, h);
        // New is enabled only while free() is positive; mouseClicked checks again, because a
        // disabled look does not block a click.
        PanelRenderer.button(g, font, newRect.x(), newRect.y(), newRect.w(), newRect.h(), newLabel,
                newRect.contains(mouseX, mouseY), free() > 0);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Map the click into the unscaled layout space.
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);

        // The prompt is checked first and swallows the click, whether or not it closes.
        if (prompt != null) {
            prompt.mouseClicked(mx, my, font);
            if (prompt.isDone()) prompt = null;
            return true;
        }

        if (confirm != null) {
            confirm.mouseClicked(mx, my);
            if (confirm.isDone()) confirm = null;
            return true;
        }

        // The viewport sees the click before the buttons; if it consumes the click, nothing else
        // reacts.
        if (viewport.mouseClicked(mx, my)) return true;

        if (saveRect != null && saveRect.contains(mx, my)) {
            save();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            // Cancel closes without sending anything.
            AscendSounds.clear();
            onClose();
            return true;
        }
        if (undoRect != null && undoRect.contains(mx, my)) {
            // The sound depends on whether undo reports that it restored a state.
            if (undo.undo()) AscendSounds.deallocate();
            else AscendSounds.denied();
            return true;
        }
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            // Leaves for the editor menu without sending the edits.
            EditorMenuScreen.open();
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            AscendSounds.click();
            // The reset runs only once the dialog is confirmed, and inside gesture so it can be
            // undone.
            confirm = new ConfirmDialog("screen.ascend.confirm.defaults",
                    () -> gesture(this::restoreDefaults));
            return true;
        }
        if (newRect != null && newRect.contains(mx, my)) {
            if (free() <= 0) {
                AscendSounds.denied();
                return true;
            }
            AscendSounds.click();
            prompt = new PromptDialog("screen.ascend.attribute_groups.prompt_add",
                    "screen.ascend.attribute_groups.hint_name", "",
                    typed -> gesture(() -> create(typed)));
            return true;
        }

        // Rows are hit-tested only inside the viewport, so rows scrolled out of view ignore
        // clicks.
        if (viewport.contains(mx, my) && handleRowClick(mx, my)) return true;

        // super receives the original screen coordinates, not the descaled ones.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void restoreDefaults() {
        entries.clear();
        entries.addAll(AttributeCategories.defaults());
    }

    private boolean handleRowClick(double mouseX, double mouseY) {
        var view = viewport.bounds();
        int width = viewport.contentWidth();
        for (int i = 0; i < entries.size(); i++) {
            int y = viewport.y(i * ROW_H);
            // Matches rows by their scrolled y and handles only the first row containing mouseY.
            if (mouseY < y || mouseY >= y + ROW_H) continue;
            if (mouseX < view.x() || mouseX >= view.x() + width) continue;

            // Effectively-final copy for the lambdas below.
            int index = i;
            // Up and down clicks reach move even when drawn disabled; move rejects them, so index
            // 0 with delta -1 gives target -1 and the denied sound.
            if (upBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                gesture(() -> move(index, -1));
                return true;
            }
            if (downBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                gesture(() -> move(index, 1));
                return true;
            }

            if (renameBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                // The entry object is captured instead of the index, so rename and remove find it
                // again by equality when the dialog completes.
                AttributeCategories.Entry current = entries.get(i);
                AscendSounds.click();
                prompt = new PromptDialog("screen.ascend.attribute_groups.prompt_rename",
                        "screen.ascend.attribute_groups.hint_name", label(current),
                        typed -> gesture(() -> rename(current, typed)));
                return true;
            }
            if (removeBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                AttributeCategories.Entry current = entries.get(i);
                AscendSounds.click();
                confirm = new ConfirmDialog("screen.ascend.attribute_groups.confirm_remove",
                        () -> gesture(() -> remove(current)));
                return true;
            }

            // Clicking the row body only plays the click sound.
            AscendSounds.click();
            return true;
        }
        return false;
    }

    private void move(int index, int delta) {
        int target = index + delta;
        // index < 0 is rejected as well as a target outside the list.
        if (index < 0 || target < 0 || target >= entries.size()) {
            AscendSounds.denied();
            return;
        }
        // Removing first and then inserting swaps neighbours. For index 2 and delta +1, removal
        // shifts the old element 3 down to 2, and inserting at 3 places the moved entry after it.
        entries.add(target, entries.remove(index));
        AscendSounds.tab();
    }

    private void create(String typed) {
        // Input that sanitizes to empty is refused.
        String name = AttributeCategories.sanitize(typed);
        if (name.isEmpty()) {
            AscendSounds.denied();
            return;
        }
        // freeSlot yields null when no slot is left, and that is refused as well.
        ResourceLocation slot = AttributeCategories.freeSlot(entries);
        if (slot == null) {
            AscendSounds.denied();
            return;
        }
        entries.add(new AttributeCategories.Entry(slot, name));
        AscendSounds.allocate();
    }

    private void rename(AttributeCategories.Entry entry, String typed) {
        // If the entry is no longer in the list, the rename does nothing and plays no sound.
        int index = entries.indexOf(entry);
        if (index < 0) return;
        String name = AttributeCategories.sanitize(typed);
        // Slot entries must keep a name; other entries may be cleared back to their default label.
        if (name.isEmpty() && AscendAttributes.isSlot(entry.id())) {
            AscendSounds.denied();
            return;
        }
        // Keeps the slot id and replaces only the name, in the same position.
        entries.set(index, new AttributeCategories.Entry(entry.id(), name));
        AscendSounds.click();
    }

    private void remove(AttributeCategories.Entry entry) {
        // Removes the first equal entry; the sound plays only if one was found.
        if (entries.remove(entry)) {
            AscendSounds.deallocate();
        }
    }

    /**
     * undo.end sits in finally so it still runs when the edit throws. Edits that end in a denied
     * sound still pass through begin and end.
     */
    private void gesture(Runnable edit) {
        undo.begin();
        try {
            edit.run();
        } finally {
            undo.end();
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the descaled y is passed, so viewport dragging works on the vertical axis.
        if (viewport.mouseDragged(descaleY(mouseY))) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release is always forwarded so a drag in progress ends even off the scrollbar.
        viewport.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Open dialogs block list scrolling.
        if (prompt != null || confirm != null) return true;
        if (viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // Typed characters go to the prompt; an open confirm dialog swallows them.
        if (prompt != null) return prompt.charTyped(typed);
        if (confirm != null) return true;
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (prompt != null || confirm != null) {
            // Escape cancels whichever dialog is open, checking the prompt first.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                if (prompt != null) {
                    prompt.cancel();
                    prompt = null;
                } else {
                    confirm.cancel();
                    confirm = null;
                }
                return true;
            }
            if (prompt != null) {
                // The paste chord inserts the clipboard text into the prompt. Any other key closes
                // the prompt only when it is handled and leaves the prompt done.
                if (Screen.isPaste(key)) {
                    prompt.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
                } else if (prompt.keyPressed(key) && prompt.isDone()) {
                    prompt = null;
                }
                return true;
            }
            // With a confirm dialog open, every key except Escape is swallowed.
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private void save() {
        // Writes entries into a fresh CompoundTag, sends it to the server, then closes the screen;
        // this method does not update the client copy.
        AscendNetwork.toServer(new C2SSaveAttributeCategoriesPacket(
                AttributeCategories.write(new CompoundTag(), entries)));
        AscendSounds.confirm();
        onClose();
    }

    private double descaleX(double screenX) {
        // Inverts the translate then scale applied in render: screen x 150 with origin 0 and scale
        // 0.852 maps to about 176.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this screen is open.
        return false;
    }
}
