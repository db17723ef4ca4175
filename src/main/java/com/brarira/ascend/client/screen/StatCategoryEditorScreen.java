/*
 * Edits an ordered set of named stat groups, each a list of stat ids, on a working copy taken from
 * ClientCategories the first time the screen initialises. Input is routed by priority: an open
 * prompt or confirm dialog takes it first, then group windows from topmost down, then the
 * scrollable list and the footer buttons. Edits run between undo.begin and undo.end so the
 * UndoStack can snapshot names and layout; a restore writes back into the same list objects the
 * windows hold. Save sends the groups in names order to the server and closes, while cancel closes
 * without sending. Drawing and hit tests use a canvas space that is scaled by uiScale and offset
 * by originX and originY.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientCategories;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.CategoryWindow;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.PromptDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveCategoriesPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * The stat group editor. Each group opens in its own draggable window, so
 * several groups can be edited side by side; this screen holds the group list
 * and the single save.
 */
public final class StatCategoryEditorScreen extends Screen {

    /**
     * Row height in canvas units; the list's content height is names.size() * ROW_H, so five
     * groups give 80.
     */
    private static final int ROW_H = 16;
    /**
     * Width of each of the four row buttons, which sit right-aligned with 2-unit gaps between
     * them.
     */
    private static final int STEP_W = 11;

    /** @param lists category name to its stat ids, insertion-ordered to match {@code names}. */
    private record Snapshot(List<String> names, Map<String, List<ResourceLocation>> lists) {}

    /**
     * Display and save order of the groups; adopt, create, rename, remove and undo restore keep it
     * in step with layout's keys.
     */
    private final List<String> names = new ArrayList<>();
    /**
     * Group name to its live, mutable id list; open windows edit these lists directly, so the
     * lists are changed in place instead of being replaced.
     */
    private final Map<String, List<ResourceLocation>> layout = new LinkedHashMap<>();
    /** Open group windows in z-order, topmost (focused) last. */
    private final List<CategoryWindow> windows = new ArrayList<>();
    /**
     * Capture side: List.copyOf gives each snapshot fixed copies of names and every list, so later
     * edits to the live lists leave stored snapshots unchanged.
     */
    private final UndoStack<Snapshot> undo = new UndoStack<>(() -> {
        Map<String, List<ResourceLocation>> lists = new LinkedHashMap<>();
        layout.forEach((name, ids) -> lists.put(name, List.copyOf(ids)));
        return new Snapshot(List.copyOf(names), lists);
    }, snapshot -> {
        names.clear();
        names.addAll(snapshot.names());
        // In place, never rebinding: open group windows hold references to the
        // layout lists, so both the list objects and the map survive an undo.
        snapshot.lists().forEach((name, ids) -> {
            // A group deleted after the snapshot was taken gets a fresh list here, while an
            // existing group keeps its list object and only has its contents replaced.
            List<ResourceLocation> live = layout.computeIfAbsent(name, key -> new ArrayList<>());
            live.clear();
            live.addAll(ids);
        });
        // Groups the snapshot doesn't know are dropped, along with any window
        // still showing one of them.
        layout.keySet().removeIf(name -> !snapshot.lists().containsKey(name));
        // A window whose group no longer exists is removed from the window list.
        windows.removeIf(window -> !layout.containsKey(window.category()));
    });

    /**
     * Scrolling area for the group list; init sets its bounds again on every call.
     */
    private final ScrollView viewport = new ScrollView();

    // Bottom-row button hit rects, recached every render.
    private AscendLayout.Rect backRect, undoRect, saveRect, cancelRect, defaultsRect, newRect;

    /** Row and time of the last row click, for double-click detection. */
    private String lastClickRow;
    /**
     * Time of that click in milliseconds, from System.currentTimeMillis.
     */
    private long lastClickAt;

    /**
     * Non-null while a confirmation is showing; every input handler checks the prompt first and
     * then this dialog.
     */
    private ConfirmDialog confirm;
    private PromptDialog prompt;
    /**
     * Capped at 1, so the canvas only ever shrinks: a screen half the canvas width and at least
     * the canvas height gives 0.5.
     */
    private float uiScale = 1f;
    /**
     * Offset in screen pixels that centres the scaled canvas; descaleX and descaleY subtract it.
     */
    private int originX;
    private int originY;
    /** Set once the working copy is taken, so a later init on resize keeps the edits. */
    private boolean adopted;

    /**
     * Private; callers go through open().
     */
    private StatCategoryEditorScreen() {
        super(Component.translatable("screen.ascend.groups.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new StatCategoryEditorScreen());
    }

    @Override
    protected void init() {
        // The smaller of the two axis ratios keeps the whole canvas visible, and each origin is
        // half the space left over; on a screen larger than the canvas the scale stays 1 and the
        // origin is half the surplus.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);
        // init runs again on every resize, so this flag keeps the working copy from being reloaded
        // over unsaved edits.
        if (!adopted) {
            adopted = true;
            adopt(ClientCategories.copy());
        }
        viewport.setBounds(AscendLayout.viewport());
    }

    /**
     * Replaces the whole working state and closes every window; copying each list keeps edits off
     * the source map. Undo history is left alone, so restoreDefaults is undone through the gesture
     * that wraps it.
     */
    private void adopt(Map<String, List<ResourceLocation>> source) {
        names.clear();
        layout.clear();
        windows.clear();
        source.forEach((name, ids) -> {
            names.add(name);
            layout.put(name, new ArrayList<>(ids));
        });
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The mouse is converted into canvas units because every hover test below compares it
        // against canvas rects.
        renderBackground(g, mouseX, mouseY, partialTick);
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0f);
            pose.scale(uiScale, uiScale, 1f);
            // The scissor helper is given the same transform so that clip rects in canvas units
            // land in the right place on screen.
            UiScissor.setTransform(uiScale, originX, originY);

            renderTitle(g);
            renderList(g, mx, my);
            renderFooter(g, mx, my);
            // Windows draw above the list and below the dialogs.
            windows.removeIf(CategoryWindow::isClosed);
            for (CategoryWindow window : windows) {
                window.render(g, font, mx, my);
            }
            if (confirm != null) {
                confirm.render(g, font, mx, my);
            }
            if (prompt != null) {
                prompt.render(g, font, mx, my);
            }
        } finally {
            // Popping in finally keeps the pose stack balanced even if a draw call throws.
            pose.popPose();
        }
    }

    private void renderTitle(GuiGraphics g) {
        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.groups.title").getString(),
                title.x() + 13, textY, Theme.TEXT_HEADER);
        PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.groups.hint").getString(),
                title.right() - 13, textY, Theme.TEXT_MUTED);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect content = AscendLayout.content();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

        viewport.setContentHeight(names.size() * ROW_H);
        viewport.begin(g);
        try {
            AscendLayout.Rect view = viewport.bounds();
            int width = viewport.contentWidth();
            if (names.isEmpty()) {
                PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.groups.none").getString(),
                        view.x() + 5, view.y() + 4, Theme.TEXT_MUTED);
            }
            for (int i = 0; i < names.size(); i++) {
                int y = viewport.y(i * ROW_H);
                // Rows wholly above or below the visible bounds are skipped; viewport.y maps a
                // content offset to a canvas y.
                if (y + ROW_H < view.y() || y > view.bottom()) {
                    continue;
                }
                renderRow(g, i, view.x(), y, width, mouseX, mouseY);
            }
        } finally {
            viewport.end(g);
        }
        viewport.renderScrollbar(g);
    }

    private void renderRow(GuiGraphics g, int i, int x, int y, int width, int mouseX, int mouseY) {
        String name = names.get(i);
        // The viewport check stops a row scrolled partly out of view from lighting up under the
        // mouse beyond the visible area.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);
        if (hovered) {
            g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);
            g.fill(x, y, x + 1, y + ROW_H, Theme.MARKER);
        }

        AscendLayout.Rect up = upBounds(x, y, width);
        AscendLayout.Rect down = downBounds(x, y, width);
        AscendLayout.Rect rename = renameBounds(x, y, width);
        AscendLayout.Rect remove = removeBounds(x, y, width);
        int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;
        // With STEP_W 11 the up button starts 50 units from the right, so the name may use width -
        // 92 units; a 200-wide row leaves 108, and the rest goes to the count text.
        PanelRenderer.textLeftClipped(g, font, ClientCategories.heading(name), x + 5, textY,
                up.x() - x - STEP_W * 4 + 2, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.categories.count", count(name)).getString(),
                up.x() - 5, textY, Theme.TEXT_VALUE);

        // Up is drawn enabled only below the first row and down only above the last; a click on a
        // disabled one still reaches move, which plays the denied sound.
        PanelRenderer.button(g, font, up.x(), up.y(), up.w(), up.h(), "^", up.contains(mouseX, mouseY), i > 0);
        PanelRenderer.button(g, font, down.x(), down.y(), down.w(), down.h(), "v", down.contains(mouseX, mouseY),
                i < names.size() - 1);
        PanelRenderer.button(g, font, rename.x(), rename.y(), rename.w(), rename.h(), "*",
                rename.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, remove.x(), remove.y(), remove.w(), remove.h(), "-",
                remove.contains(mouseX, mouseY), true);
    }

    /**
     * A name missing from layout counts as 0.
     */
    private int count(String name) {
        return layout.getOrDefault(name, List.of()).size();
    }

    /**
     * The right edges of the four buttons are at offsets 0, 13, 26 and 39 from the row's right
     * edge, each button 11 wide and inset 2 units top and bottom, so the height is 12.
     */
    private AscendLayout.Rect removeBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect renameBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W * 2 - 4 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect downBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W * 3 - 6 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    private AscendLayout.Rect upBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - STEP_W * 4 - 8 + 2, y + 2, STEP_W, ROW_H - 4);
    }

    /**
     * The footer rects are rebuilt every frame, and mouseClicked tests the rects from the last
     * frame; they are null until the first render, hence the null checks there.
     */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;

        // Save sits 5 units from the right edge and cancel 3 units to its left; defaults, back,
        // undo and new run left to right with 4-unit gaps, and the last two take their width from
        // the label plus 14.
        saveRect = new AscendLayout.Rect(bottom.right() - 49, y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 47, y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);

        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(),
                cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(), saveRect.contains(mouseX, mouseY), true);

        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(), backRect.contains(mouseX, mouseY), true);

        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        undoRect = new AscendLayout.Rect(backRect.right() + 4, y, font.width(undoLabel) + 14, h);
        // Drawn disabled when there is nothing to undo, but a click is still handled and answered
        // with the denied sound.
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(), undoLabel,
                undoRect.contains(mouseX, mouseY), undo.canUndo());

        String newLabel = Component.translatable("screen.ascend.groups.add").getString();
        newRect = new AscendLayout.Rect(undoRect.right() + 4, y, font.width(newLabel) + 14, h);
        PanelRenderer.button(g, font, newRect.x(), newRect.y(), newRect.w(), newRect.h(), newLabel,
                newRect.contains(mouseX, mouseY), true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);

        // Dialogs own all input while up. They consume outside clicks too so
        // the list underneath can never act behind a modal.
        if (prompt != null) {
            prompt.mouseClicked(mx, my, font);
            if (prompt.isDone()) {
                prompt = null;
            }
            return true;
        }
        if (confirm != null) {
            confirm.mouseClicked(mx, my);
            if (confirm.isDone()) {
                confirm = null;
            }
            return true;
        }

        // Windows win before the list beneath them. Top-most first; the clicked
        // window is raised, and its action is its own gesture.
        for (int i = windows.size() - 1; i >= 0; i--) {
            CategoryWindow window = windows.get(i);
            if (!window.contains(mx, my)) {
                continue;
            }
            undo.begin();
            try {
                windows.remove(i);
                windows.add(window);
                window.mouseClicked(mx, my);
            } finally {
                undo.end();
            }
            return true;
        }

        // The scrollbar gets the click before the footer buttons.
        if (viewport.mouseClicked(mx, my)) {
            return true;
        }
        if (saveRect != null && saveRect.contains(mx, my)) {
            save();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            // Cancel closes without sending a packet, so the working copy is thrown away.
            AscendSounds.clear();
            onClose();
            return true;
        }
        if (undoRect != null && undoRect.contains(mx, my)) {
            // Undo runs before the gesture below is opened, so it is never recorded inside an undo
            // step of its own.
            if (undo.undo()) {
                AscendSounds.deallocate();
            } else {
                AscendSounds.denied();
            }
            return true;
        }
        // This gesture stays open past the return and is closed by undo.end in mouseReleased, so a
        // row move made by this click counts as one step.
        undo.begin();
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            EditorMenuScreen.open();
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            AscendSounds.click();
            confirm = new ConfirmDialog("screen.ascend.confirm.defaults",
                    () -> gesture(this::restoreDefaults));
            return true;
        }
        if (newRect != null && newRect.contains(mx, my)) {
            AscendSounds.click();
            prompt = new PromptDialog("screen.ascend.groups.prompt_add", "screen.ascend.groups.hint_name", "",
                    typed -> gesture(() -> create(typed)));
            return true;
        }
        // Row hits are tested only inside the viewport, so rows scrolled out of view cannot be
        // clicked.
        if (viewport.contains(mx, my) && handleRowClick(mx, my)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void restoreDefaults() {
        // Runs inside a gesture from the confirm dialog, so the old groups can be brought back
        // with undo.
        adopt(StatCategories.defaults());
    }

    private boolean handleRowClick(double mouseX, double mouseY) {
        // Finds the row under the cursor by y; a hit outside the row width returns false, the
        // buttons are tested next, and a click elsewhere on the row is a select or double-click.
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        for (int i = 0; i < names.size(); i++) {
            int x = view.x();
            int y = viewport.y(i * ROW_H);
            if (mouseY < y || mouseY >= y + ROW_H) {
                continue;
            }
            if (mouseX < x || mouseX >= x + width) {
                return false;
            }
            if (upBounds(x, y, width).contains(mouseX, mouseY)) {
                move(i, -1);
                return true;
            }
            if (downBounds(x, y, width).contains(mouseX, mouseY)) {
                move(i, 1);
                return true;
            }
            if (renameBounds(x, y, width).contains(mouseX, mouseY)) {
                // The name is captured now, so the rename applies to this group even if the list
                // order changes before the prompt ends.
                String current = names.get(i);
                AscendSounds.click();
                prompt = new PromptDialog("screen.ascend.groups.prompt_rename", "screen.ascend.groups.hint_name",
                        current, typed -> gesture(() -> rename(current, typed)));
                return true;
            }
            if (removeBounds(x, y, width).contains(mouseX, mouseY)) {
                String current = names.get(i);
                AscendSounds.click();
                confirm = new ConfirmDialog("screen.ascend.groups.confirm_remove",
                        () -> gesture(() -> remove(current)));
                return true;
            }
            String key = names.get(i);
            // A second click on the same row within 250 ms opens its window; clearing lastClickRow
            // makes a third click start a new pair.
            boolean second = key.equals(lastClickRow) && System.currentTimeMillis() - lastClickAt <= 250L;
            if (second) {
                openWindow(key);
                lastClickRow = null;
            } else {
                lastClickRow = key;
                lastClickAt = System.currentTimeMillis();
                AscendSounds.click();
            }
            return true;
        }
        return false;
    }

    /**
     * Only names is reordered; save builds its map from names, so the order of layout's keys does
     * not matter. For i = 2 and delta = 1, the name is removed from index 2 and put back at index
     * 3, swapping it with the next row, while target -1 or target == size is refused.
     */
    private void move(int i, int delta) {
        int target = i + delta;
        if (target < 0 || target >= names.size()) {
            AscendSounds.denied();
            return;
        }
        names.add(target, names.remove(i));
        AscendSounds.tab();
    }

    private void create(String typed) {
        // A null result from sanitize or a name already in use is refused; otherwise the group
        // gets an empty list and its window opens at once.
        String name = StatCategories.sanitize(typed);
        if (name == null || layout.containsKey(name)) {
            AscendSounds.denied();
            return;
        }
        names.add(name);
        layout.put(name, new ArrayList<>());
        openWindow(name);
    }

    private void rename(String from, String typed) {
        String to = StatCategories.sanitize(typed);
        // A null name, an unchanged name or a name already taken is refused, and an index below 0
        // means the group is already gone.
        if (to == null || to.equals(from) || layout.containsKey(to)) {
            AscendSounds.denied();
            return;
        }
        int index = names.indexOf(from);
        if (index < 0) {
            return;
        }
        names.set(index, to);
        // The same list object moves to the new key, so windows holding it still edit the live
        // list; its key goes last in the map, which save ignores in favour of names.
        layout.put(to, layout.remove(from));
        // Windows follow their group to the new name.
        windows.stream()
                .filter(window -> window.category().equals(from))
                .forEach(window -> window.rename(to));
    }

    private void remove(String name) {
        names.remove(name);
        layout.remove(name);
        // Windows are only marked closed here; render removes them from the list.
        windows.stream().filter(window -> window.category().equals(name)).forEach(CategoryWindow::close);
        AscendSounds.deallocate();
    }

    /** Raises {@code category}'s window, opening one at a small stagger if it has none. */
    private void openWindow(String category) {
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i).category().equals(category)) {
                // An open window is raised by moving it to the end of the list.
                windows.add(windows.remove(i));
                return;
            }
        }
        // Each new window is offset 9 units per open window: with two already open it appears at
        // 36, 48.
        int step = windows.size() * 9;
        // computeIfAbsent hands the window the very list held in layout, so its edits reach save
        // and undo.
        windows.add(new CategoryWindow(category, layout.computeIfAbsent(category, key -> new ArrayList<>()),
                18 + step, 30 + step));
        AscendSounds.open();
    }

    /** Wraps one edit in its own undo gesture. */
    private void gesture(Runnable edit) {
        undo.begin();
        try {
            // The finally closes the gesture even if the edit throws.
            edit.run();
        } finally {
            undo.end();
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        // Topmost window first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Topmost window first; the scrollbar drag below uses only the y coordinate.
            if (windows.get(i).mouseDragged(mx, my)) {
                return true;
            }
        }
        if (viewport.mouseDragged(my)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every window is told of the release, not only the one under the mouse, so a drag that
        // left its window still ends.
        for (CategoryWindow window : windows) {
            window.mouseReleased();
        }
        viewport.mouseReleased();
        // Closes the gesture left open by mouseClicked.
        undo.end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        // An open dialog swallows scrolling so the content underneath does not move.
        if (prompt != null || confirm != null) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            CategoryWindow window = windows.get(i);
            if (window.contains(mx, my)) {
                window.mouseScrolled(mx, my, scrollY);
                return true;
            }
        }
        if (viewport.mouseScrolled(mx, my, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        if (prompt != null) {
            // A prompt takes typed characters, and a confirm dialog swallows them.
            return prompt.charTyped(typed);
        }
        if (confirm != null) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).charTyped(typed)) {
                return true;
            }
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While a dialog is up, Escape cancels it and every other key is swallowed, so Escape
        // cannot reach the base handler and close the screen.
        if (prompt != null || confirm != null) {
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
                if (Screen.isPaste(key)) {
                    prompt.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
                    return true;
                }
                if (prompt.keyPressed(key)) {
                    if (prompt.isDone()) {
                        prompt = null;
                    }
                    return true;
                }
            }
            return true;
        }
        // Any edit made by a key press in a window becomes one undo step.
        undo.begin();
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            undo.end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        if (Screen.isPaste(key)) {
            // Every window is offered the clipboard.
            String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            // Paste is offered to every window, not only the topmost.
            for (int i = windows.size() - 1; i >= 0; i--) {
                windows.get(i).paste(clipboard);
            }
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyPressed(key)) {
                return true;
            }
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private void save() {
        // Building the map from names makes the packet follow the on-screen order, and a group
        // without a list is sent as an empty one.
        Map<String, List<ResourceLocation>> ordered = new LinkedHashMap<>();
        for (String name : names) {
            ordered.put(name, layout.getOrDefault(name, List.of()));
        }
        AscendNetwork.toServer(new C2SSaveCategoriesPacket(StatCategories.write(new CompoundTag(), ordered)));
        AscendSounds.confirm();
        onClose();
    }

    private double descaleX(double screenX) {
        // The inverse of the render transform, screen = origin + canvas * scale: with origin 40
        // and scale 0.5, screen x 140 maps to canvas x 200.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        // The game is not paused while this screen is open.
        return false;
    }
}
