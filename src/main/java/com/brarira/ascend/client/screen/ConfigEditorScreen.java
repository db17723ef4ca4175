/*
 * Shows a scaled, scrollable editor for the config entries whose section passes a filter, and
 * sends the edited values to the server as one tag on Save. Each init rebuilds the entry list and
 * fills `values` without overwriting what is already held. Rendering walks the entries and adds a
 * heading each time the section changes. `handleRowClick` repeats that same offset walk, so clicks
 * land on the row that was drawn. Text edits pass through `editingRow` and `input` and reach
 * `values` only in `commitEdit`. While `dialog` is set, it takes every click and key.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.config.ConfigEditor;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveConfigPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for every config entry whose section passes the screen's filter, grouped by section
 * in a {@link ScrollView}. Values other than booleans and enums are inline-editable through a
 * {@link TextInput}; booleans toggle and enums cycle on click. Nothing reaches the server
 * until Save.
 */
public final class ConfigEditorScreen extends Screen {

    /**
     * Layout sizes in canvas units. `measureContent`, `renderRows` and `handleRowClick` all add
     * these same heights, so changing one changes all three.
     */
    private static final int ROW_H = 13;
    private static final int VALUE_W = 92;
    private static final int HEADING_H = 14;

    /**
     * Current value text keyed by entry path. It is the only store that `save` sends, and it is
     * never cleared, so edits survive re-init.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<ConfigEditor.Entry> entries = new ArrayList<>();
    private final ScrollView viewport = new ScrollView();
    private final TextInput input = new TextInput();
    private final CompoundTag incoming;
    private final Predicate<String> sections;
    private final String titleKey;

    /**
     * Index into `entries` of the row whose text is being edited, or -1 when no row is being
     * edited.
     */
    private int editingRow = -1;
    /**
     * When non-null, it takes every click and key and blocks scrolling, dragging and the row
     * tooltip.
     */
    private ConfirmDialog dialog;
    private List<Component> hoverTooltip;
    /**
     * Set on each footer render, so they stay null until the first frame; the click handler checks
     * for null.
     */
    private AscendLayout.Rect backRect, saveRect, cancelRect, defaultsRect;

    /** The canvas's uniform fit-scale and integer origin, recomputed on init. */
    private float uiScale = 1f;
    private int originX, originY;

    /**
     * `incoming` may be null; init then reads every value from the live config.
     */
    private ConfigEditorScreen(CompoundTag incoming, String titleKey, Predicate<String> sections) {
        super(Component.m_237115_(titleKey));
        this.incoming = incoming;
        this.titleKey = titleKey;
        this.sections = sections;
    }

    /**
     * Open an editor seeded from the given values; entries missing from them fall back to the
     * live config.
     */
    public static void open(CompoundTag data, String titleKey, Predicate<String> sections) {
        Minecraft.m_91087_().m_91152_(new ConfigEditorScreen(data, titleKey, sections));
    }

    @Override
    protected void m_7856_() {
        // Fits the 352×212 canvas into the window without enlarging it. In a 300×212 window the
        // scale is 300/352 ≈ 0.852, so the canvas is 300×181 and originY = round((212 − 180.7) /
        // 2) = 16. In a 480×270 window the scale stays 1 and the origin is (64, 29).
        uiScale = Math.min(1f, Math.min(f_96543_ / 352f, f_96544_ / 212f));
        originX = Math.round((f_96543_ - 352f * uiScale) / 2f);
        originY = Math.round((f_96544_ - 212f * uiScale) / 2f);
        // Entries are rebuilt from scratch because init runs again on every resize, and
        // stale rows would otherwise add up.
        entries.clear();
        for (ConfigEditor.Entry entry : ConfigEditor.entries())
            if (sections.test(entry.section())) entries.add(entry);
        // Seed from the opening snapshot; anything it lacks falls back to the live spec. Values
        // already held on this screen are kept, so a resize does not drop unsaved edits.
        // Values are keyed by path in entry order; a path present in the snapshot wins over the
        // live config, so reopening from the menu shows edits that were never saved.
        for (ConfigEditor.Entry entry : entries)
            values.putIfAbsent(entry.path(), incoming != null && incoming.m_128441_(entry.path())
                    ? incoming.m_128461_(entry.path()) : ConfigEditor.read(entry));
        // The bounds come from the fixed layout, so they are in canvas units and not screen
        // pixels.
        viewport.setBounds(AscendLayout.viewport());
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Cleared each frame so that a tooltip only shows while `renderRows` finds a hovered label
        // in this same frame.
        hoverTooltip = null;

        // The mouse is converted once into canvas units, so all hit tests below compare against
        // canvas rectangles.
        int mx = (int) descaleX(mouseX), my = (int) descaleY(mouseY);
        PoseStack pose = g.m_280168_();
        // The push is paired with the pop in the finally block, so an exception while drawing
        // cannot leave the pose stack with an extra transform.
        pose.m_85836_();
        try {
            pose.m_252880_(originX, originY, 0f);
            pose.m_85841_(uiScale, uiScale, 1f);
            // The scissor gets the same scale and origin as the pose, so clipping lines up with
            // the scaled canvas.
            UiScissor.setTransform(uiScale, originX, originY);

            AscendLayout.Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
            PanelRenderer.textLeft(g, f_96547_, Component.m_237115_(titleKey).getString(),
                    title.x() + 13, textY, Theme.TEXT_HEADER);
            PanelRenderer.textRight(g, f_96547_,
                    Component.m_237115_("screen.ascend.config.hint").getString(),
                    title.right() - 13, textY, Theme.TEXT_MUTED);

            AscendLayout.Rect content = AscendLayout.content();
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
            // Measured every frame because a re-init can change the entry list.
            viewport.setContentHeight(measureContent());
            viewport.begin(g);
            try {
                renderRows(g, mx, my);
            } finally {
                viewport.end(g);
            }
            viewport.renderScrollbar(g);

            renderFooter(g, mx, my);
            // The dialog is drawn last so it sits over everything, and the row tooltip is skipped
            // while the dialog is open.
            if (hoverTooltip != null && dialog == null) renderCanvasTooltip(g, mx, my);
            if (dialog != null) dialog.render(g, f_96547_, mx, my);
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Capitalises only the first character, so "combat" becomes "Combat". An empty string is
     * returned unchanged, which avoids `charAt(0)` throwing.
     */
    private static String titleCase(String section) {
        return section.isEmpty() ? section : Character.toUpperCase(section.charAt(0)) + section.substring(1);
    }

    /** Layout height of the whole list: one rule band per section plus a row per entry. */
    private int measureContent() {
        // The heading rule matches `renderRows`. With sections a, a, b the height is 14 + 13 + 13
        // + 14 + 13 = 67.
        int height = 0;
        String section = null;
        for (ConfigEditor.Entry entry : entries) {
            if (!entry.section().equals(section)) {
                height += HEADING_H;
                section = entry.section();
            }
            height += ROW_H;
        }
        return height;
    }

    private void renderRows(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        String section = null;

        for (int i = 0; i < entries.size(); i++) {
            ConfigEditor.Entry entry = entries.get(i);
            if (!entry.section().equals(section)) {
                int headingY = viewport.y(offset);
                // Headings and rows are drawn only if they overlap the view vertically, so rows
                // scrolled out of view cost nothing.
                if (headingY + HEADING_H >= view.y() && headingY <= view.bottom())
                    PanelRenderer.sectionHeading(g, f_96547_, view.x(), headingY, width,
                            titleCase(entry.section()));
                offset += HEADING_H;
                section = entry.section();
            }

            int y = viewport.y(offset);
            if (y + ROW_H >= view.y() && y <= view.bottom()) {
                // Also needs `viewport.contains`, so a row partly scrolled past the edge does not
                // react to a pointer outside the view.
                boolean hovered = mouseX >= view.x() && mouseX < view.x() + width
                        && mouseY >= y && mouseY < y + ROW_H && viewport.contains(mouseX, mouseY);
                if (hovered) g.m_280509_(view.x(), y, view.x() + width, y + ROW_H, Theme.TAB_HOVER);

                int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;
                AscendLayout.Rect value = valueBounds(view.x(), y, width);
                PanelRenderer.textLeftClipped(g, f_96547_, entry.label(), view.x() + 8,
                        textY, value.x() - view.x() - 12,
                        hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);

                // The description card shows only while the pointer is over the label side and not
                // over the value box.
                if (hovered && mouseX < value.x()) hoverTooltip = describe(entry);

                // The row being edited draws the live input in place of the stored value. Its
                // bounds are reset each frame so the input follows scrolling.
                if (editingRow == i) {
                    input.setBounds(value);
                    input.render(g, f_96547_, "", true);
                } else {
                    g.m_280509_(value.x(), value.y(), value.right(), value.bottom(), Theme.PANEL_INNER);
                    PanelRenderer.outline(g, value.x(), value.y(), value.w(), value.h(),
                            value.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
                    PanelRenderer.textLeftClipped(g, f_96547_, values.getOrDefault(entry.path(), ""),
                            value.x() + 3, value.y() + (value.h() - PanelRenderer.glyphHeight()) / 2,
                            value.w() - 6, colourFor(entry));
                }
            }
            offset += ROW_H;
        }
    }

    /** The entry's label followed by its config comment, for the hover card. */
    private List<Component> describe(ConfigEditor.Entry entry) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(entry.label()).m_130948_(Theme.text(Theme.MARKER)));
        List<String> comment = ConfigEditor.comment(entry);
        if (!comment.isEmpty()) {
            lines.add(Component.m_237119_());
            comment.forEach(line -> lines.add(
                    Component.m_237113_(line).m_130948_(Theme.text(Theme.TEXT_PRIMARY))));
        }
        return lines;
    }

    private void renderCanvasTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(f_96547_, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(f_96547_, hoverTooltip);
        // Keeps the card inside the 352×212 canvas with a 3-unit margin. With the pointer at x 340
        // and a box 60 wide, x = min(348, 289) = 289. The `max(3, …)` call pins boxes too large to
        // fit to the top-left edge.
        int x = Math.min(mouseX + 8, 352 - boxW - 3);
        int y = Math.min(mouseY + 8, 212 - boxH - 3);
        PanelRenderer.tooltip(g, f_96547_, hoverTooltip, Math.max(3, x), Math.max(3, y));
    }

    /**
     * `Boolean.parseBoolean` ignores case, so "TRUE" also gets the good accent. Any other text,
     * including a missing value, is muted.
     */
    private int colourFor(ConfigEditor.Entry entry) {
        String text = values.getOrDefault(entry.path(), "");
        if (entry.kind() == ConfigEditor.Kind.BOOL)
            return Boolean.parseBoolean(text) ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED;
        return Theme.TEXT_VALUE;
    }

    private AscendLayout.Rect valueBounds(int x, int y, int width) {
        // Right-aligns the box with a 1-unit inset top and bottom. With x 10, width 300 and y 50,
        // the box is (218, 51, 92, 11).
        return new AscendLayout.Rect(x + width - VALUE_W, y + 1, VALUE_W, ROW_H - 2);
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13, y = bottom.y() + (bottom.h() - h) / 2;

        // Save sits 5 units from the right edge. Cancel sits 3 units to its left, Defaults 5 units
        // from the left edge, and Back 4 units after Defaults.
        saveRect = new AscendLayout.Rect(bottom.right() - 49, y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 47, y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);
        PanelRenderer.button(g, f_96547_, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(),
                defaultsRect.h(), Component.m_237115_("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, f_96547_, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.m_237115_("screen.ascend.categories.cancel").getString(),
                cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, f_96547_, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.m_237115_("screen.ascend.categories.save").getString(),
                saveRect.contains(mouseX, mouseY), true);
        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, f_96547_, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.m_237115_("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);
    }

    // ---- Interaction ----

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Order matters here. The dialog goes first, then the viewport (for example the
        // scrollbar), then the footer buttons, then the rows. A click that none of them takes ends
        // any open edit.
        double mx = descaleX(mouseX), my = descaleY(mouseY);
        if (dialog != null) {
            dialog.mouseClicked(mx, my);
            // Once the dialog reports it is done, it is dropped and normal input resumes on the
            // next event.
            if (dialog.isDone()) dialog = null;
            return true;
        }
        if (viewport.mouseClicked(mx, my)) return true;

        if (saveRect != null && saveRect.contains(mx, my)) {
            // The pending text is committed first, so an edit still in the input is included in
            // the save.
            commitEdit();
            save();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            AscendSounds.clear();
            // The edits are not sent. `m_7379_` returns to the menu with the original snapshot.
            m_7379_();
            return true;
        }
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            // Reopens the menu from the original snapshot, the same way Cancel does, but with a
            // plain click sound.
            ConfigMenuScreen.open(incoming);
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            // Any open edit is stored before the dialog appears. The reset itself is handed to the
            // dialog as its callback.
            commitEdit();
            AscendSounds.click();
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", this::restoreDefaults);
            return true;
        }
        if (viewport.contains(mx, my) && handleRowClick(mx, my)) return true;
        commitEdit();
        // The raw screen coordinates go to `super`, not the canvas ones.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Adds up the same heading and row offsets as `renderRows`, so `viewport.y(offset)` gives the
     * same row position on screen. Only a hit on the value box counts, not the label.
     */
    private boolean handleRowClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        String section = null;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEditor.Entry entry = entries.get(i);
            if (!entry.section().equals(section)) {
                offset += HEADING_H;
                section = entry.section();
            }
            int y = viewport.y(offset);
            if (valueBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                // The previous row's edit is committed before a new value changes or a new edit
                // opens.
                commitEdit();
                switch (entry.kind()) {
                    case BOOL -> {
                        values.put(entry.path(),
                                String.valueOf(!Boolean.parseBoolean(values.get(entry.path()))));
                        AscendSounds.allocate();
                    }
                    case ENUM -> {
                        values.put(entry.path(), nextOption(entry));
                        AscendSounds.allocate();
                    }
                    default -> {
                        editingRow = i;
                        input.setText(values.getOrDefault(entry.path(), ""));
                        input.setFocused(true);
                        input.setBounds(valueBounds(view.x(), y, width));
                        // After setting its text, focus and bounds, the input is also given the
                        // click itself.
                        input.mouseClicked(mouseX, mouseY, f_96547_);
                        AscendSounds.click();
                    }
                }
                return true;
            }
            offset += ROW_H;
        }
        return false;
    }

    private String nextOption(ConfigEditor.Entry entry) {
        String[] options = entry.options();
        String current = values.getOrDefault(entry.path(), "");
        for (int i = 0; i < options.length; i++)
            if (options[i].equalsIgnoreCase(current)) return options[(i + 1) % options.length];
        return options.length == 0 ? current : options[0];
    }

    private void commitEdit() {
        // The index is checked against the current list because a re-init rebuilds `entries`.
        if (editingRow < 0 || editingRow >= entries.size()) {
            editingRow = -1;
            return;
        }
        ConfigEditor.Entry entry = entries.get(editingRow);
        String text = input.text().trim();
        // Blank or unparseable text keeps the previous value. The edit state is still cleared
        // either way.
        if (!text.isEmpty() && parses(entry, text)) values.put(entry.path(), text);
        editingRow = -1;
        input.setFocused(false);
        input.clear();
    }

    /** Reject malformed numbers before they are stored. */
    private static boolean parses(ConfigEditor.Entry entry, String text) {
        try {
            switch (entry.kind()) {
                // "12.5" fails for INT but passes for DOUBLE, and so does "1e3". Kinds other than
                // INT and DOUBLE accept any text.
                case INT -> Integer.parseInt(text);
                case DOUBLE -> Double.parseDouble(text);
                default -> { return true; }
            }
            return true;
        } catch (NumberFormatException malformed) {
            return false;
        }
    }

    /**
     * Changes only the filtered entries and only in `values`. Nothing is sent until Save, and a
     * null default becomes an empty string.
     */
    private void restoreDefaults() {
        for (ConfigEditor.Entry entry : entries) {
            Object fallback = entry.value().getDefault();
            values.put(entry.path(), fallback == null ? "" : String.valueOf(fallback));
        }
    }

    private void save() {
        CompoundTag tag = new CompoundTag();
        // Every held value is written as a string tag under its path, whatever its kind.
        values.forEach(tag::m_128359_);
        AscendNetwork.toServer(new C2SSaveConfigPacket(tag));
        AscendSounds.confirm();
        m_7379_();
    }

    @Override
    public void m_7379_() {
        ConfigMenuScreen.open(incoming);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the Y coordinate goes to the viewport, since it scrolls vertically.
        if (dialog == null && viewport.mouseDragged(descaleY(mouseY))) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The release is forwarded even while the dialog is open, so a drag that started before
        // the dialog still ends.
        viewport.mouseReleased();
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (dialog == null && viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), delta))
            return true;
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char typed, int modifiers) {
        // Characters reach the input only during an edit and with no dialog open.
        if (dialog == null && editingRow >= 0 && input.charTyped(typed)) return true;
        return super.m_5534_(typed, modifiers);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Every key is consumed while the dialog is open, so it never reaches `super`.
        if (dialog != null) return true;
        // When `m_96630_` accepts the key during an edit, the text from `f_91068_.m_90876_()` is
        // pasted into the input.
        if (Screen.m_96630_(key) && editingRow >= 0) {
            input.paste(Minecraft.m_91087_().f_91068_.m_90876_());
            return true;
        }
        if (editingRow >= 0) {
            // A submit key commits through the same `commitEdit` path as clicking away from the
            // input.
            if (input.submitted(key)) {
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    /** Convert a screen coordinate to canvas units (inverse of the centring transform). */
    private double descaleX(double screenX) {
        // This undoes the origin translation and then the scale. With origin 64 and scale 1,
        // screen x 100 becomes canvas x 36.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
