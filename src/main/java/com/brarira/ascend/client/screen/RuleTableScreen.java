/*
 * Edits the rule list stored under one config path of a ConfigDraft as a scrollable table. The
 * constructor parses the draft's lines into Rule records, and each committed change writes the
 * whole list back through flush. Drawing happens on a fixed canvas that init scales down and
 * centres. Every mouse handler converts screen coordinates back into canvas space before testing
 * them against the Rects saved by the last render. Only one row can be in edit mode at a time, and
 * commitEdit runs before any other change so that row indices stay valid. While a confirm dialog
 * is open it takes every click and key.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendLayout.Rect;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ConfigDraft;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.client.widget.UndoStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Table editor for a rule list. Each row shows a key and, unless the path is
 * a blacklist or whitelist, a level nudged with - / value / +.
 *
 * <p>Key and level edits commit when editing ends; input that does not parse
 * is dropped, so the draft only ever holds valid values.
 */
public final class RuleTableScreen extends Screen {

    /**
     * Height of the add bar; init also subtracts it from the viewport height so the rows never
     * draw over the bar.
     */
    private static final int ADD_H = 13;
    private static final int ADD_BUTTON_W = 34;
    /**
     * Upper limit for a level. parse, commitEdit and setLevel all clamp to it, and the + button is
     * disabled once a row reaches it.
     */
    private static final int MAX_LEVEL = 10_000;
    /**
     * Level given to keys added through the add bar; in keys-only mode it is kept in the record
     * but line() leaves it out.
     */
    private static final int NEW_RULE_LEVEL = 1;

    private final ConfigDraft draft;
    private final String path;
    private final String returnPage;
    private final int returnTab;
    private final boolean keysOnly;

    /**
     * Immutable, so every edit replaces the list element with a new Rule. For example,
     * Rule("minecraft:stone", 5).line(false) gives "minecraft:stone=5" and line(true) gives
     * "minecraft:stone".
     */
    private record Rule(String key, int level) {
        String line(boolean keysOnly) {
            return keysOnly ? key : key + "=" + level;
        }
    }

    private final List<Rule> rules = new ArrayList<>();
    private final ScrollView viewport = new ScrollView();

    private final TextInput keyInput = new TextInput();
    private final TextInput levelInput = new TextInput("0123456789");
    private final TextInput addInput = new TextInput();
    /**
     * Index into rules of the row whose input is live, or -1 when none is. It is reset whenever
     * the list changes shape so it never points at a shifted row.
     */
    private int editingRow = -1;
    /**
     * Snapshots are immutable copies of rules. Restoring one replaces the list contents and ends
     * any row edit, because the edited index may not exist in the restored list.
     */
    private final UndoStack<List<Rule>> undo = new UndoStack<>(
            () -> List.copyOf(rules),
            snapshot -> {
                rules.clear();
                rules.addAll(snapshot);
                editingRow = -1;
            });
    /**
     * Chooses which input belongs to editingRow: keyInput when true, levelInput when false.
     */
    private boolean editingKey;
    /**
     * Set when submit rejects the add field's text; render passes its negation to the field.
     * Typing or pasting into the field clears it.
     */
    private boolean lastAddFailed;

    /**
     * Null when no modal is open. While it is set, the mouse and key handlers route input to it or
     * consume it.
     */
    private ConfirmDialog dialog;

    /**
     * These rects are rebuilt during rendering and stay null until the first frame, which is why
     * mouseClicked checks each one for null.
     */
    private Rect addFieldRect;
    private Rect addButtonRect;
    private Rect backRect;
    private Rect undoRect;
    private Rect clearRect;
    private Rect defaultsRect;

    /**
     * Set in init and shared by the render transform and the descale helpers, so drawing and
     * hit-testing use the same mapping.
     */
    private float uiScale = 1.0f;
    private int originX;
    private int originY;

    /**
     * Private; callers go through open so the new screen is installed right away.
     */
    private RuleTableScreen(ConfigDraft draft, String path, String returnPage, int returnTab) {
        super(Component.translatable("screen.ascend.cfg." + path));
        this.draft = draft;
        this.path = path;
        this.returnPage = returnPage;
        this.returnTab = returnTab;
        // Paths that end in "blacklist" or "whitelist" hold bare keys without levels. This flag
        // changes parsing, the saved line format and the row layout.
        this.keysOnly = path.endsWith("blacklist") || path.endsWith("whitelist");
        // Lines that parse rejects are skipped, so rules can hold fewer entries than the draft,
        // and the next flush writes back only the surviving rules.
        for (String line : draft.rules(path)) {
            Rule rule = parse(line, keysOnly);
            if (rule != null) {
                rules.add(rule);
            }
        }
    }

    /** Open the table editor for a rule file, remembering where to go back to. */
    public static void open(ConfigDraft draft, String path, String returnPage, int returnTab) {
        Minecraft.getInstance().setScreen(new RuleTableScreen(draft, path, returnPage, returnTab));
    }

    /** The translated description if one exists, else the first line of the file's comment. */
    private String description() {
        String key = "screen.ascend.cfg." + path + ".desc";
        if (I18n.exists(key)) {
            return Component.translatable(key).getString();
        }
        List<String> comment = draft.comment(path);
        // Falls back to an empty string when the file has no comment lines.
        return comment.isEmpty() ? "" : comment.get(0);
    }

    /**
     * Turns one stored line into a Rule, or returns null to drop it. Keys are trimmed and
     * lower-cased in Locale.ROOT so that has() compares them the same way everywhere. Keys-only
     * lines are a bare key with level 0. Other lines split at the last '=', so "a=b=3" would give
     * key "a=b", which validKey then rejects. A missing or leading '=' or an empty level also
     * yields null.
     */
    private static Rule parse(String line, boolean keysOnly) {
        if (keysOnly) {
            String key = line.trim().toLowerCase(Locale.ROOT);
            return validKey(key) ? new Rule(key, 0) : null;
        }
        int split = line.lastIndexOf('=');
        if (split <= 0 || split == line.length() - 1) {
            return null;
        }
        String key = line.substring(0, split).trim().toLowerCase(Locale.ROOT);
        if (!validKey(key)) {
            return null;
        }
        try {
            int level = Integer.parseInt(line.substring(split + 1).trim());
            return level < 0 ? null : new Rule(key, Math.min(level, MAX_LEVEL));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Keys containing '=' are rejected because the stored line joins key and level with '='. Any
     * other key passes if it is a valid resource location or else a valid regular expression. For
     * example, "minecraft:stone" passes the first test, while "[" fails both and is rejected.
     */
    private static boolean validKey(String raw) {
        if (raw.isBlank() || raw.indexOf('=') >= 0) {
            return false;
        }
        if (ResourceLocation.tryParse(raw) != null) {
            return true;
        }
        try {
            Pattern.compile(raw);
            return true;
        } catch (PatternSyntaxException ignored) {
            return false;
        }
    }

    /**
     * Rebuilds every line from the current rules and replaces the path's list in the draft as a
     * whole, so the draft always matches the table after a committed change.
     */
    private void flush() {
        List<String> lines = new ArrayList<>(rules.size());
        for (Rule rule : rules) {
            lines.add(rule.line(keysOnly));
        }
        draft.setRules(path, lines);
    }

    @Override
    protected void init() {
        // Scales to whichever axis is tighter and caps the result at 1, so the canvas can shrink
        // but never grows. A window half the canvas width gives a scale of 0.5.
        uiScale = Math.min(1f, Math.min(this.width / (float) AscendLayout.CANVAS_W,
                this.height / (float) AscendLayout.CANVAS_H));
        // Splits the leftover space evenly so the scaled canvas sits in the middle of the window.
        originX = Math.round((this.width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((this.height - AscendLayout.CANVAS_H * uiScale) / 2f);
        Rect content = AscendLayout.content();
        // The viewport sits inside the panel's 4 px padding plus a 1 px border, below the 11 px
        // description line. Its height leaves room for the add bar and the gap above it.
        viewport.setBounds(new Rect(content.x() + 4 + 1,
                content.y() + 4 + 11,
                content.w() - 10,
                content.h() - 8 - ADD_H - GAP - 11));
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // The mouse position is descaled once so every hover test below works in canvas
        // coordinates.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0f);
            pose.scale(uiScale, uiScale, 1f);
            UiScissor.setTransform(uiScale, originX, originY);

            Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
            PanelRenderer.textLeft(g, font, getTitle().getString(),
                    title.x() + 13, textY, Theme.TEXT_HEADER);
            // The singular key is used only when there is exactly one rule.
            PanelRenderer.textRight(g, font,
                    Component.translatable(rules.size() == 1
                            ? "screen.ascend.rules.count_one"
                            : "screen.ascend.rules.count", rules.size()).getString(),
                    title.right() - 13, textY, Theme.TEXT_VALUE);

            Rect content = AscendLayout.content();
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
            PanelRenderer.textLeftClipped(g, font, description(),
                    content.x() + 4 + 1,
                    content.y() + 4,
                    content.w() - 8 - 2,
                    Theme.TEXT_SECONDARY);

            // Content height is at least 1, so an empty list still gives the viewport a non-zero
            // height.
            viewport.setContentHeight(Math.max(rules.size() * ROW_H, 1));
            // end runs in a finally block so the viewport's begin/end pair stays matched even if a
            // row fails to draw.
            viewport.begin(g);
            try {
                renderRows(g, mx, my);
            } finally {
                viewport.end(g);
            }
            viewport.renderScrollbar(g);

            renderAddBar(g, content, mx, my);
            renderFooter(g, mx, my);

            // The dialog is drawn last so it appears above everything else.
            if (dialog != null) {
                dialog.render(g, font, mx, my);
            }
        } finally {
            // Popping in finally keeps the pose stack balanced if any drawing call throws.
            pose.popPose();
        }
    }

    private static final int ROW_H = 14;
    private static final int STEP_W = 9;
    private static final int LEVEL_W = 34;
    private static final int REMOVE_W = 11;
    private static final int GAP = 3;
    /**
     * The strip right of the key cell in level mode: 3+9+3+34+3+9+3+11 = 75 px.
     */
    private static final int TAIL_W = GAP + STEP_W + GAP + LEVEL_W + GAP + STEP_W + GAP + REMOVE_W;

    /**
     * offset grows by ROW_H for each row, and viewport.y maps it to a drawn y. Rows with no part
     * inside the view are skipped.
     */
    private void renderRows(GuiGraphics g, int mouseX, int mouseY) {
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        if (rules.isEmpty()) {
            PanelRenderer.textLeft(g, font,
                    Component.translatable("screen.ascend.rules.none").getString(),
                    view.x() + 4, view.y() + 4, Theme.TEXT_MUTED);
            return;
        }
        int offset = 0;
        for (int i = 0; i < rules.size(); i++) {
            int y = viewport.y(offset);
            if (y + ROW_H >= view.y() && y <= view.bottom()) {
                renderRow(g, i, view.x(), y, width, mouseX, mouseY);
            }
            offset += ROW_H;
        }
    }

    private void renderRow(GuiGraphics g, int index, int x, int y, int width,
                           int mouseX, int mouseY) {
        Rule rule = rules.get(index);
        // Also requires viewport.contains, so a row that is partly scrolled out cannot light up
        // from a pointer outside the view.
        boolean hovered = mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + ROW_H && viewport.contains(mouseX, mouseY);
        if (hovered) {
            g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);
        }
        g.fill(x, y + 1, x + 1, y + ROW_H - 1, hovered ? Theme.MARKER_DIM : Theme.BORDER);

        Rect key = keyBounds(x, y, width);
        Rect remove = removeBounds(x, y, width);
        // The row being edited draws the live input in its cell in place of the stored key.
        if (editingRow == index && editingKey) {
            keyInput.setBounds(key);
            keyInput.render(g, font, "", true);
        } else {
            PanelRenderer.textLeftClipped(g, font, rule.key(),
                    key.x() + 3, y + (ROW_H - PanelRenderer.glyphHeight()) / 2, key.w() - 6,
                    hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        }

        if (!keysOnly) {
            Rect minus = minusBounds(x, y, width);
            Rect level = levelBounds(x, y, width);
            Rect plus = plusBounds(x, y, width);
            // Minus is enabled only above 0 and plus only below MAX_LEVEL. setLevel clamps as
            // well, so a click on a disabled step leaves the level unchanged.
            PanelRenderer.button(g, font, minus.x(), minus.y(), minus.w(), minus.h(),
                    "-", minus.contains(mouseX, mouseY), rule.level() > 0);
            PanelRenderer.button(g, font, plus.x(), plus.y(), plus.w(), plus.h(),
                    "+", plus.contains(mouseX, mouseY), rule.level() < MAX_LEVEL);
            if (editingRow == index && !editingKey) {
                levelInput.setBounds(level);
                levelInput.render(g, font, "0", true);
            } else {
                g.fill(level.x(), level.y(), level.right(), level.bottom(), Theme.PANEL_INNER);
                PanelRenderer.outline(g, level.x(), level.y(), level.w(), level.h(),
                        level.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
                PanelRenderer.textCentered(g, font, String.valueOf(rule.level()),
                        level.x() + level.w() / 2, level.y() + (level.h()
                                - PanelRenderer.glyphHeight()) / 2, Theme.TEXT_VALUE);
            }
        }

        PanelRenderer.button(g, font, remove.x(), remove.y(), remove.w(), remove.h(),
                "x", remove.contains(mouseX, mouseY), true);
    }

    private void renderAddBar(GuiGraphics g, Rect content, int mouseX, int mouseY) {
        // Pinned to the bottom of the content panel with the same 4 px padding and 1 px inset used
        // for the rows.
        int y = content.bottom() - 4 - ADD_H;
        int left = content.x() + 4 + 1;
        int right = content.right() - 4 - 1;
        addButtonRect = new Rect(right - ADD_BUTTON_W, y, ADD_BUTTON_W, ADD_H);
        // The text field takes all the width left of the button, minus one GAP.
        addFieldRect = new Rect(left, y, addButtonRect.x() - left - GAP, ADD_H);
        addInput.setBounds(addFieldRect);
        addInput.render(g, font, Component.translatable("screen.ascend.rules.hint_add").getString(), !lastAddFailed);
        // The Add button is enabled only while the field has text.
        PanelRenderer.button(g, font, addButtonRect.x(), addButtonRect.y(),
                addButtonRect.w(), addButtonRect.h(),
                Component.translatable("screen.ascend.rules.add").getString(),
                addButtonRect.contains(mouseX, mouseY), !addInput.text().isEmpty());
    }

    /**
     * Footer rects are rebuilt every frame. The undo button's width follows its translated label
     * plus 14 px, and the save hint fills the space between undo and back, clipped with an 8 px
     * margin on each side.
     */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;
        backRect = new Rect(bottom.right() - 39, y, 34, h);
        defaultsRect = new Rect(bottom.x() + 5, y, 56, h);
        clearRect = new Rect(defaultsRect.right() + 4, y, 42, h);
        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        undoRect = new Rect(clearRect.right() + 4, y,
                font.width(undoLabel) + 14, h);
        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(),
                defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.dangerButton(g, font, clearRect.x(), clearRect.y(),
                clearRect.w(), clearRect.h(),
                Component.translatable("screen.ascend.rules.clear").getString(),
                clearRect.contains(mouseX, mouseY));
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(),
                Component.translatable("screen.ascend.editor.undo").getString(),
                undoRect.contains(mouseX, mouseY), undo.canUndo());
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable("screen.ascend.rules.hint_save").getString(),
                undoRect.right() + 8, bottom.y()
                        + (bottom.h() - PanelRenderer.glyphHeight()) / 2,
                backRect.x() - undoRect.right() - 16, Theme.TEXT_MUTED);
    }

    /**
     * Row controls are laid out from the right edge leftward. With x 0 and width 200: remove at
     * 189, plus at 177, level at 140, minus at 128. Each control is 10 px tall, starting 2 px
     * below the row top.
     */
    private Rect removeBounds(int x, int y, int width) {
        return new Rect(x + width - REMOVE_W, y + 2, REMOVE_W, ROW_H - 4);
    }

    private Rect plusBounds(int x, int y, int width) {
        return new Rect(x + width - REMOVE_W - GAP - STEP_W, y + 2, STEP_W, ROW_H - 4);
    }

    private Rect levelBounds(int x, int y, int width) {
        return new Rect(plusBounds(x, y, width).x() - GAP - LEVEL_W, y + 2, LEVEL_W, ROW_H - 4);
    }

    private Rect minusBounds(int x, int y, int width) {
        return new Rect(levelBounds(x, y, width).x() - GAP - STEP_W, y + 2, STEP_W, ROW_H - 4);
    }

    /**
     * In keys-only mode the key cell leaves room only for remove and one gap. At width 200 that is
     * 200-14-4 = 182 px, against 200-75-4 = 121 px in level mode.
     */
    private Rect keyBounds(int x, int y, int width) {
        int tail = keysOnly ? REMOVE_W + GAP : TAIL_W;
        return new Rect(x + 2, y + 2, width - tail - 4, ROW_H - 4);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        if (dialog != null) {
            // A modal swallows the click whole, including the scrollbar track.
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) {
                dialog = null;
            }
            return true;
        }

        // The viewport gets the click first, so scrollbar interaction wins over everything beneath
        // it.
        if (viewport.mouseClicked(mx, my)) {
            return true;
        }
        // Any open row edit is committed before the add, so the new row is appended to a settled
        // list.
        if (addButtonRect != null && addButtonRect.contains(mx, my)) {
            commitEdit();
            submit();
            return true;
        }
        if (addInput.mouseClicked(mx, my, font)) {
            commitEdit();
            AscendSounds.click();
            return true;
        }
        // Any click that misses the add field takes focus away from it.
        addInput.setFocused(false);

        // Undo is handled before undo.begin, so the undo click itself does not open a change
        // group.
        if (undoRect != null && undoRect.contains(mx, my)) {
            if (undo.undo()) {
                AscendSounds.deallocate();
            } else {
                AscendSounds.denied();
            }
            return true;
        }
        // Changes made by this click are grouped until the mouse is released.
        undo.begin();

        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        if (clearRect != null && clearRect.contains(mx, my)) {
            commitEdit();
            AscendSounds.click();
            // Clearing waits for confirmation; the callback empties the list and writes the empty
            // list to the draft.
            dialog = new ConfirmDialog("screen.ascend.rules.confirm_clear", () -> {
                rules.clear();
                flush();
            });
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            commitEdit();
            AscendSounds.click();
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", this::restoreDefaults);
            return true;
        }

        // Rows are hit-tested only inside the viewport, so rows scrolled out of view cannot be
        // clicked.
        if (viewport.contains(mx, my) && handleRowClick(mx, my)) {
            return true;
        }
        // A click on nothing in particular ends the current row edit.
        commitEdit();
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Walks the rows with the same offset math as renderRows, so the hit rects match what was
     * drawn. Within a row it checks remove first, then minus, plus and level, and finally the key
     * cell.
     */
    private boolean handleRowClick(double mouseX, double mouseY) {
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        for (int i = 0; i < rules.size(); i++) {
            int y = viewport.y(offset);
            if (removeBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                // commitEdit has already run, so the edit targets the right row before the later
                // rows shift down by one.
                rules.remove(i);
                editingRow = -1;
                flush();
                AscendSounds.deallocate();
                return true;
            }
            // The level controls are tested only when levels exist, because in keys-only mode the
            // key field covers that space.
            if (!keysOnly && minusBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                setLevel(i, rules.get(i).level() - 1);
                return true;
            }
            if (!keysOnly && plusBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                setLevel(i, rules.get(i).level() + 1);
                return true;
            }
            if (!keysOnly && levelBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                commitEdit();
                editingRow = i;
                editingKey = false;
                // Seeds the field with the current level, gives it focus and forwards the click to
                // it, after any previous edit has been committed.
                levelInput.setText(String.valueOf(rules.get(i).level()));
                levelInput.setBounds(levelBounds(view.x(), y, width));
                levelInput.setFocused(true);
                levelInput.mouseClicked(mouseX, mouseY, font);
                AscendSounds.click();
                return true;
            }
            Rect key = keyBounds(view.x(), y, width);
            if (key.contains(mouseX, mouseY)) {
                commitEdit();
                editingRow = i;
                editingKey = true;
                keyInput.setText(rules.get(i).key());
                keyInput.setBounds(key);
                keyInput.setFocused(true);
                keyInput.mouseClicked(mouseX, mouseY, font);
                AscendSounds.click();
                return true;
            }
            offset += ROW_H;
        }
        return false;
    }

    private void setLevel(int index, int level) {
        // Clamps to the range 0..MAX_LEVEL. Minus on level 0 asks for -1 and stores 0; plus on
        // 10000 asks for 10001 and stores 10000.
        rules.set(index, new Rule(rules.get(index).key(), Math.max(0, Math.min(MAX_LEVEL, level))));
        flush();
        AscendSounds.allocate();
    }

    /**
     * The draft resets the path first, and rules is then rebuilt through parse exactly as in the
     * constructor, so the table shows whatever the draft now holds.
     */
    private void restoreDefaults() {
        draft.restoreDefault(path);
        rules.clear();
        for (String line : draft.rules(path)) {
            Rule rule = parse(line, keysOnly);
            if (rule != null) {
                rules.add(rule);
            }
        }
        editingRow = -1;
    }

    private void commitEdit() {
        // Also covers a stale index after the list shrank, for example after an undo restore.
        if (editingRow < 0 || editingRow >= rules.size()) {
            // No row is being edited.
            editingRow = -1;
            return;
        }
        Rule current = rules.get(editingRow);
        if (editingKey) {
            // Normalised the same way as parse, so " Minecraft:Stone " is stored as
            // "minecraft:stone". A key that fails validKey leaves the row unchanged.
            String key = keyInput.text().trim().toLowerCase(Locale.ROOT);
            if (validKey(key)) {
                rules.set(editingRow, new Rule(key, current.level()));
            }
        } else {
            try {
                int level = Integer.parseInt(levelInput.text().trim());
                if (level >= 0) {
                    // A negative value leaves the row unchanged; values above the limit are
                    // clamped, so 99999 is stored as 10000.
                    rules.set(editingRow, new Rule(current.key(), Math.min(level, MAX_LEVEL)));
                }
            } catch (NumberFormatException ignored) {
                // Empty or mid-typing: keep the last committed level.
            }
        }
        // The inputs are unfocused and cleared on every path, and flush runs even when nothing
        // changed.
        editingRow = -1;
        editingKey = false;
        keyInput.setFocused(false);
        keyInput.clear();
        levelInput.setFocused(false);
        levelInput.clear();
        flush();
    }

    /**
     * Normalises the text, then rejects it if it is invalid or already present. "Minecraft:Stone"
     * counts as a duplicate of an existing "minecraft:stone". A rejected entry stays in the field
     * and is marked as failed.
     */
    private void submit() {
        String key = addInput.text().trim().toLowerCase(Locale.ROOT);
        if (!validKey(key) || has(key)) {
            lastAddFailed = true;
            AscendSounds.denied();
            return;
        }
        rules.add(new Rule(key, NEW_RULE_LEVEL));
        addInput.clear();
        lastAddFailed = false;
        flush();
        AscendSounds.allocate();
    }

    /**
     * Exact comparison; this works because every stored key is already trimmed and lower-cased.
     */
    private boolean has(String key) {
        return rules.stream().anyMatch(rule -> rule.key().equals(key));
    }

    /**
     * Commits any open row edit, writes the list back and returns to the config page and tab saved
     * at open.
     */
    @Override
    public void onClose() {
        commitEdit();
        flush();
        ConfigPageScreen.open(draft, returnPage, returnTab);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags are forwarded to the viewport only while no dialog is open, and only the descaled
        // y is passed.
        if (dialog == null && viewport.mouseDragged(descaleY(mouseY))) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends any scrollbar drag and closes the undo group opened when the button was pressed.
        viewport.mouseReleased();
        undo.end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (dialog == null && viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // While a dialog is open, typed characters never reach the table's inputs.
        if (dialog != null) {
            return super.charTyped(typed, modifiers);
        }
        // Characters go to the active row input first; only when it does not take them do they
        // fall through to the add field.
        if (editingRow >= 0 && editingKey && keyInput.charTyped(typed)) {
            return true;
        }
        if (editingRow >= 0 && !editingKey && levelInput.charTyped(typed)) {
            return true;
        }
        if (addInput.charTyped(typed)) {
            lastAddFailed = false;
            return true;
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While a dialog is open, every key is consumed and never reaches the table.
        if (dialog != null) {
            return true;
        }
        // Wrapping the handler in begin/end makes each key press a single undo step.
        undo.begin();
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            undo.end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        // Paste goes to the active row input when a row is being edited, otherwise to the add
        // field.
        if (Screen.isPaste(key)) {
            String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            if (editingRow >= 0) {
                (editingKey ? keyInput : levelInput).paste(clipboard);
            } else {
                addInput.paste(clipboard);
                lastAddFailed = false;
            }
            return true;
        }
        if (editingRow >= 0) {
            TextInput active = editingKey ? keyInput : levelInput;
            // The input's submit key commits the row edit.
            if (active.submitted(key)) {
                commitEdit();
                return true;
            }
            if (active.keyPressed(key)) {
                return true;
            }
        }
        if (addInput.focused()) {
            if (addInput.submitted(key)) {
                submit();
                return true;
            }
            if (addInput.keyPressed(key)) {
                return true;
            }
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Inverts the translate and scale used in render. With scale 0.5 and origin 40, screen x 140
     * maps to canvas x 200.
     */
    private double descaleX(double screenX) {
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        // Opening this editor does not pause the game.
        return false;
    }
}
