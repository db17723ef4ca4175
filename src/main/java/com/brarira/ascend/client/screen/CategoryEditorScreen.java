/*
 * Edits the lists of scaling functions kept for each parent attribute. On the first init it copies
 * the map from ClientFunctions into a working map. Each parent is shown as a row with its function
 * count, and a double-click on a row opens a FunctionWindow on that parent's live list. Everything
 * is drawn on a fixed canvas that is scaled down to fit and centred, and every mouse position is
 * mapped back into canvas space before hit-testing. Edits are grouped into undo gestures that
 * begin on a click or key press and end on mouse release or after the key is handled. Save sends
 * the whole map to the server and closes the screen; Cancel closes without sending.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientFunctions;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.FunctionWindow;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveFunctionsPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryEditorScreen extends Screen {

    /**
     * Row height in canvas units. renderList and handleRowClick both step by it, so drawn rows and
     * clickable rows line up.
     */
    private static final int ROW_H = 16;
    /**
     * Two clicks on the same row count as a double-click only if they are at most this many
     * milliseconds apart.
     */
    private static final long DOUBLE_CLICK_MS = 250L;

    /**
     * The working copy, in the order produced by AttributeFunctions.ordered. FunctionWindow gets
     * these list objects by reference, so its edits land here directly.
     */
    private @NotNull final Map<ResourceLocation, List<AttributeFunctions.Function>> scaling = new LinkedHashMap<>();
    /**
     * Row order. The undo restore appends any parent it finds missing to the end.
     */
    private @NotNull final List<ResourceLocation> primaries = new ArrayList<>();
    /**
     * Open windows, with the last one on top. render draws them in list order, and the input
     * handlers scan from the end.
     */
    private @NotNull final List<FunctionWindow> scalingWindows = new ArrayList<>();
    // Snapshots copy each function list; restoring refills the live lists and empties parents missing from the snapshot.
    private @NotNull final UndoStack<Map<ResourceLocation, List<AttributeFunctions.Function>>> undo = new UndoStack<>(() -> {
        Map<ResourceLocation, List<AttributeFunctions.Function>> copy = new LinkedHashMap<>();
        scaling.forEach((parent, functions) -> copy.put(parent, List.copyOf(functions)));
        return copy;
    }, snapshot -> {
        snapshot.forEach((parent, functions) -> {
            // Existing lists are refilled in place rather than replaced, so open FunctionWindows
            // keep pointing at the lists they edit.
            List<AttributeFunctions.Function> live = scaling.computeIfAbsent(parent, key -> new ArrayList<>());
            live.clear();
            live.addAll(functions);
            if (!primaries.contains(parent)) primaries.add(parent);
        });
        // Parents missing from the snapshot are emptied, not removed, for the same reason: a
        // window may still hold that list.
        scaling.forEach((parent, functions) -> {
            if (!snapshot.containsKey(parent)) functions.clear();
        });
    });

    private @NotNull final ScrollView viewport = new ScrollView();

    /**
     * These button rects are rebuilt on every frame by renderFooter and stay null before the first
     * frame, which is why mouseClicked checks them for null.
     */
    private AscendLayout.@Nullable Rect backRect;
    private AscendLayout.@Nullable Rect undoRect;
    private AscendLayout.@Nullable Rect saveRect;
    private AscendLayout.@Nullable Rect cancelRect;
    private AscendLayout.@Nullable Rect defaultsRect;

    /**
     * Key of the last single-clicked row and its time. handleRowClick uses them to detect a
     * double-click.
     */
    private @Nullable String lastClickRow;
    private long lastClickAt;
    /**
     * While this is non-null it takes every click in mouseClicked and is drawn above everything
     * else.
     */
    private @Nullable ConfirmDialog dialog;

    /**
     * Never above 1, so the canvas can shrink but is never enlarged.
     */
    private float uiScale = 1f;

    private int originX;

    private int originY;

    /** Set once the working copy is taken, so a later init on resize keeps the edits. */
    private boolean adopted;

    private CategoryEditorScreen() {
        super(Component.translatable("screen.ascend.categories.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new CategoryEditorScreen());
    }

    @Override
    protected void init() {
        // The smaller of the width and height ratios keeps the whole canvas visible. For example,
        // a 600-wide screen with an 800-wide canvas and a larger height ratio gives a scale of
        // 0.75, and originX is (600 - 600) / 2 = 0.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);
        // Loads from ClientFunctions on the first init only, so a resize keeps unsaved edits and
        // open function windows.
        if (!adopted) {
            adopted = true;
            adoptScaling(ClientFunctions.get());
        }
        // Viewport bounds are reset on every init, including a resize.
        viewport.setBounds(AscendLayout.viewport());
    }

    /**
     * Used on the first init and by restoreDefaults. It closes all windows because they hold the
     * old lists, and it copies each list so edits never touch the source map.
     */
    private void adoptScaling(Map<ResourceLocation, List<AttributeFunctions.Function>> source) {
        scaling.clear();
        primaries.clear();
        scalingWindows.clear();
        AttributeFunctions.ordered(source).forEach((parent, functions) -> {
            scaling.put(parent, new ArrayList<>(functions));
            primaries.add(parent);
        });
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        // Mouse coordinates are converted into canvas space once, and every hit test below uses
        // them.
        final int mx = (int) descaleX(mouseX);
        final int my = (int) descaleY(mouseY);
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0f);
            pose.scale(uiScale, uiScale, 1f);
            // UiScissor gets the same transform, so clip rectangles given in canvas units fall on
            // the right screen pixels.
            UiScissor.setTransform(uiScale, originX, originY);

            renderTitle(g);
            renderList(g, mx, my);
            renderFooter(g, mx, my);

            // Closed windows are dropped before drawing. The draw order puts the list under the
            // windows and the dialog on top of all.
            scalingWindows.removeIf(FunctionWindow::isClosed);
            for (FunctionWindow window : scalingWindows) {
                window.render(g, font, mx, my);
            }
            if (dialog != null) dialog.render(g, font, mx, my);
        } finally {
            pose.popPose();
        }
    }

    private void renderTitle(GuiGraphics g) {
        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.categories.title").getString(),
                title.x() + 13, textY, Theme.TEXT_HEADER);
        PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.categories.hint").getString(),
                title.right() - 13, textY, Theme.TEXT_MUTED);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect content = AscendLayout.content();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
        // Content height is rows × 16; for example, 10 parents give 160.
        viewport.setContentHeight(rows().size() * ROW_H);
        viewport.begin(g);
        try {
            AscendLayout.Rect view = viewport.bounds();
            final int w = viewport.contentWidth();
            int offset = 0;
            for (String key : rows()) {
                int y = viewport.y(offset);
                // The viewport.contains check stops rows that are scrolled out of view from
                // highlighting under the panel edges.
                boolean hovered = mouseX >= view.x() && mouseX < view.x() + w
                        && mouseY >= y && mouseY < y + ROW_H && viewport.contains(mouseX, mouseY);
                if (hovered) {
                    g.fill(view.x(), y, view.x() + w, y + ROW_H, Theme.TAB_HOVER);
                    g.fill(view.x(), y, view.x() + 1, y + ROW_H, Theme.MARKER);
                }
                // Centres the text vertically inside the row.
                int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;
                PanelRenderer.textLeft(g, font, rowLabel(key), view.x() + 5, textY,
                        hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
                PanelRenderer.textRight(g, font,
                        Component.translatable("screen.ascend.categories.count", rowCount(key)).getString(),
                        view.x() + w - 4, textY, Theme.TEXT_VALUE);
                offset += ROW_H;
            }
        } finally {
            viewport.end(g);
        }
        viewport.renderScrollbar(g);
    }

    /**
     * Rows are id strings, and rowLabel and rowCount parse them back.
     */
    private @NotNull List<String> rows() {
        List<String> ids = new ArrayList<>();
        primaries.forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private @NotNull String rowLabel(@NotNull String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        // Ids that are not in the attribute registry are shown as the raw id text.
        Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
        return attribute == null ? key : Component.translatable(attribute.getDescriptionId()).getString();
    }

    private int rowCount(@NotNull String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        // An unparsable key or a parent with no list counts as 0.
        return id == null ? 0 : scaling.getOrDefault(id, List.of()).size();
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        final int h = 13;
        final int y = bottom.y() + (bottom.h() - h) / 2;
        // Save is 44 wide and sits 5 in from the right edge, with Cancel 3 to its left. Defaults
        // is at the left, and Back and Undo follow it with gaps of 4. mouseClicked hit-tests
        // against these rects from the last frame.
        saveRect = new AscendLayout.Rect(bottom.right() - 5 - 44, y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 3 - 44, y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);
        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(),
                cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(),
                saveRect.contains(mouseX, mouseY), true);

        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);

        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        // Undo is sized to its label plus 14 of padding and is drawn disabled when there is
        // nothing to undo.
        undoRect = new AscendLayout.Rect(backRect.right() + 4, y, font.width(undoLabel) + 14, h);
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(),
                undoLabel, undoRect.contains(mouseX, mouseY), undo.canUndo());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        final double mx = descaleX(mouseX);
        final double my = descaleY(mouseY);

        // An open dialog is modal and takes every click until it reports done. Its action, and a
        // window's click below, are undo gestures closed in mouseReleased.
        if (dialog != null) {
            undo.begin();
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) dialog = null;
            return true;
        }

        // The topmost window is tested first. The clicked window moves to the end of the list,
        // which raises it.
        for (int i = scalingWindows.size() - 1; i >= 0; i--) {
            FunctionWindow window = scalingWindows.get(i);
            if (window.contains(mx, my)) {
                undo.begin();
                scalingWindows.remove(i);
                scalingWindows.add(window);
                window.mouseClicked(mx, my);
                return true;
            }
        }

        // The viewport gets the click before any footer button.
        if (viewport.mouseClicked(mx, my)) return true;

        // Save, Cancel and Undo are checked before undo.begin, so none of them opens a gesture.
        if (saveRect != null && saveRect.contains(mx, my)) {
            save();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            AscendSounds.clear();
            onClose();
            return true;
        }
        if (undoRect != null && undoRect.contains(mx, my)) {
            if (undo.undo()) {
                AscendSounds.deallocate();
            } else {
                AscendSounds.denied();
            }
            return true;
        }

        undo.begin();
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            EditorMenuScreen.open();
            return true;
        }

        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            AscendSounds.click();
            // Defaults goes through a confirm dialog. restoreDefaults runs as the dialog's action,
            // inside the gesture begun when the dialog is clicked.
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", this::restoreDefaults);
            return true;
        }

        // handleRowClick does not check the viewport bounds itself, so the check is made here.
        if (viewport.contains(mx, my) && handleRowClick(mx, my)) return true;

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void restoreDefaults() {
        // Replaces every list and closes all windows through adoptScaling.
        adoptScaling(AttributeFunctions.defaults());
    }

    private boolean handleRowClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        final int w = viewport.contentWidth();
        int offset = 0;
        for (String key : rows()) {
            int y = viewport.y(offset);
            // Uses the same row geometry as renderList, so a click hits the row drawn under the
            // cursor.
            if (mouseX >= view.x() && mouseX < view.x() + w && mouseY >= y && mouseY < y + ROW_H) {
                // For example, clicks on one row at 1000 and 1200 ms are 200 apart, which is
                // within 250, so the window opens. At 1300 ms the gap is 300, so the click counts
                // as a new first click and restarts the timer.
                boolean second = key.equals(lastClickRow)
                        && System.currentTimeMillis() - lastClickAt <= DOUBLE_CLICK_MS;
                if (second) {
                    openScalingWindow(ResourceLocation.tryParse(key));
                    // Clearing the row means a third quick click starts a new pair instead of
                    // opening the window again.
                    lastClickRow = null;
                } else {
                    lastClickRow = key;
                    lastClickAt = System.currentTimeMillis();
                    AscendSounds.click();
                }
                return true;
            }
            offset += ROW_H;
        }
        return false;
    }

    private void openScalingWindow(ResourceLocation parent) {
        // tryParse can yield null for a bad key, and that case opens nothing.
        if (parent == null) return;
        for (int i = 0; i < scalingWindows.size(); i++) {
            if (scalingWindows.get(i).parent().equals(parent)) {
                // If the parent already has a window, it is raised instead of opened twice.
                scalingWindows.add(scalingWindows.remove(i));
                return;
            }
        }
        // Each new window is offset 9 units per window already open; the third window opens at
        // (36, 48).
        int offset = scalingWindows.size() * 9;
        // Passes the live list, so the window edits scaling in place.
        scalingWindows.add(new FunctionWindow(parent, scaling.computeIfAbsent(parent, key -> new ArrayList<>()),
                18 + offset, 30 + offset));
        AscendSounds.open();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        final double mx = descaleX(mouseX);
        final double my = descaleY(mouseY);
        // Drags go to windows from the top down; the first that accepts the drag wins, and the
        // viewport is tried after them.
        for (int i = scalingWindows.size() - 1; i >= 0; i--) {
            if (scalingWindows.get(i).mouseDragged(mx, my)) return true;
        }
        if (viewport.mouseDragged(my)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every window and the viewport get the release whatever the mouse position, so any drag
        // ends, and the open undo gesture is closed.
        for (FunctionWindow window : scalingWindows) window.mouseReleased();
        viewport.mouseReleased();
        undo.end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        final double mx = descaleX(mouseX);
        final double my = descaleY(mouseY);
        // Scrolling goes only to the topmost window under the cursor. If there is none, it goes to
        // the viewport.
        for (int i = scalingWindows.size() - 1; i >= 0; i--) {
            FunctionWindow window = scalingWindows.get(i);
            if (window.contains(mx, my)) {
                window.mouseScrolled(mx, my, scrollY);
                return true;
            }
        }
        if (viewport.mouseScrolled(mx, my, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // Typed characters go to windows from the top down until one accepts them.
        for (int i = scalingWindows.size() - 1; i >= 0; i--) {
            if (scalingWindows.get(i).charTyped(typed)) return true;
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Each key press is its own gesture, and finally closes it even when keyPressedInner
        // returns early or throws.
        undo.begin();
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            undo.end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        // The clipboard is offered to every open window, not only the topmost, and the paste is
        // always reported as handled.
        if (Screen.isPaste(key)) {
            String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            for (int i = scalingWindows.size() - 1; i >= 0; i--) scalingWindows.get(i).paste(clipboard);
            return true;
        }
        for (int i = scalingWindows.size() - 1; i >= 0; i--) {
            if (scalingWindows.get(i).keyPressed(key)) return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private void save() {
        // The whole working map is written into a new CompoundTag and sent in one packet.
        AscendNetwork.toServer(new C2SSaveFunctionsPacket(
                AttributeFunctions.write(new CompoundTag(), scaling)));
        AscendSounds.confirm();
        onClose();
    }

    /**
     * Inverts the translate and scale from render. With originX 100 and scale 0.5, screen x 150
     * maps to (150 - 100) / 0.5 = 100.
     */
    private double descaleX(double screenX) {
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
