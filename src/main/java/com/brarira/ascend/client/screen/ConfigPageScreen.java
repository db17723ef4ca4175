/*
 * Draws and edits one configuration page on a fixed-size canvas that is scaled down and centred to
 * fit the window. The page has tabs across the top, a scrolling list of blocks in the middle, and
 * Defaults, Back, Cancel and Save buttons at the bottom. buildBlocks turns the current tab into a
 * flat block list. render and handleBlockClick walk that list with the same offset arithmetic, so
 * where a block is drawn matches where it can be clicked. Value edits go into the shared
 * ConfigDraft. Text typed into a value box stays in the single TextInput until commitEdit writes
 * it back, which happens before switching tabs, saving, leaving, restoring defaults or acting on
 * another card.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ConfigDraft;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.config.ConfigPage;
import com.brarira.ascend.client.config.ConfigPages;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.config.ConfigEditor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/// Editor for a single configuration page.
public final class ConfigPageScreen extends Screen {

    /**
     * Side of the minus and plus stepper buttons, also used as the width of the switch knob.
     */
    private static final int STEP_W = 9;
    private static final int STEP_H = 9;
    private static final int VALUE_W = 46;
    /**
     * Full width of the stepper row: 9 + 2 + 46 + 2 + 9 = 68. The 2s are the gaps that valueBounds
     * and plusBounds leave between their boxes.
     */
    private static final int CLUSTER_W = STEP_W + 2 + VALUE_W + 2 + STEP_W;
    private static final int SWITCH_W = 22;
    private static final int SWITCH_H = 9;
    private static final int TEXT_W = 118;
    private static final int ENUM_W = 62;

    /**
     * Inner padding between a card's edge and its text or controls.
     */
    private static final int CARD_PAD = 6;
    /**
     * The preview level runs from PREVIEW_MIN up to previewCeiling and moves by PREVIEW_STEP per
     * click.
     */
    private static final int PREVIEW_MIN = 1;
    private static final int PREVIEW_STEP = 10;

    /**
     * Shared draft holding every editable value. It is handed on to the parent menu or the rule
     * table screen when this screen closes.
     */
    private final ConfigDraft draft;
    private final ConfigPage page;
    /**
     * Clips and scrolls the block list. Its bounds depend on how many tab rows the page needs.
     */
    private final ScrollView viewport = new ScrollView();
    /**
     * One text input reused for whichever value is being edited. Its bounds are moved onto the
     * edited box on every frame.
     */
    private final TextInput input = new TextInput();
    /**
     * Flattened blocks of the current tab, rebuilt by buildBlocks on init and on each tab change.
     */
    private final List<ConfigPage.Block> blocks = new ArrayList<>();

    private int tab;
    private int previewLevel = 50;
    /**
     * Path of the value whose text is being typed, or null when nothing is being edited.
     */
    private String editing;
    /**
     * Modal confirmation. While it is non-null, clicks, keys, drags and scrolling do not reach the
     * page.
     */
    private ConfirmDialog dialog;
    /**
     * Tooltip chosen during this frame's block drawing. It is reset at the start of every render.
     */
    private List<Component> hoverTooltip;
    /**
     * The footer button rectangles are set only by renderFooter, so they are null until the first
     * frame is drawn. mouseClicked checks for that.
     */
    private AscendLayout.Rect backRect;
    private AscendLayout.Rect saveRect;
    private AscendLayout.Rect cancelRect;
    private AscendLayout.Rect defaultsRect;

    /// Uniform scale applied to the whole canvas, shrinking it to fit small
    /// windows.
    private float uiScale = 1;
    /**
     * Top-left window position of the scaled canvas, so the canvas sits centred in the window.
     */
    private int originX;
    private int originY;

    private ConfigPageScreen(ConfigDraft draft, ConfigPage page, int tab) {
        super(Component.translatable(page.titleKey()));
        this.draft = draft;
        this.page = page;
        // Clamps the requested tab into range. With 3 tabs, 7 becomes 2 and -1 becomes 0. With no
        // tabs, min gives -1, which max raises to 0.
        this.tab = Math.max(0, Math.min(tab, page.tabs().size() - 1));
    }

    public static void open(ConfigDraft draft, ConfigPage page) {
        Minecraft.getInstance().setScreen(new ConfigPageScreen(draft, page, 0));
    }

    /// Re-opens on a specific tab, used when returning from the rule editor.
    public static void open(ConfigDraft draft, String pageId, int tab) {
        // Looks up the page by id, so a screen that only kept the id and tab can rebuild this
        // editor.
        Minecraft.getInstance().setScreen(new ConfigPageScreen(draft, ConfigPages.byId(pageId), tab));
    }

    @Override
    protected void init() {
        // Never scales above 1, so a large window shows the canvas at natural size. A window half
        // the canvas width in either dimension gives 0.5.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        // Centres the scaled canvas. For example, a window 100 units wider than the scaled canvas
        // puts originX at 50.
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);
        viewport.setBounds(AscendLayout.viewport(page.tabs().size()));
        // Blocks are rebuilt here because init runs again on every resize and the viewport bounds
        // have just been reset.
        buildBlocks();
    }

    /// Expands the scrolling section placeholders to the live entry set so a
    /// newly registered section appears without an editor change, and adds an
    /// "Other" block on the last tab for values the page declares nowhere.
    /// Values of sections the page renders wholesale are left out of that
    /// bucket.
    private void buildBlocks() {
        blocks.clear();
        // SectionCards placeholders become one ValueCard per draft entry in that section, in draft
        // order. Every other block type is copied as is.
        for (ConfigPage.Block block : page.tabs().get(tab).blocks()) {
            if (block instanceof ConfigPage.SectionCards cards) {
                for (ConfigEditor.Entry entry : draft.entries())
                    if (entry.section().equals(cards.section())) blocks.add(new ConfigPage.ValueCard(entry.path()));
            } else {
                blocks.add(block);
            }
        }
        // Only the last tab collects orphans, so each unplaced value appears once.
        if (tab != page.tabs().size() - 1) return;

        // placed holds every path the page names. wholesale holds the sections the page expands
        // from SectionCards, whose values already appear.
        Set<String> placed = new LinkedHashSet<>();
        Set<String> wholesale = new LinkedHashSet<>();
        ConfigPages.collectPaths(page, placed);
        ConfigPages.collectSections(page, wholesale);
        List<ConfigPage.Block> orphans = new ArrayList<>();
        for (ConfigEditor.Entry entry : draft.entries())
            if (!placed.contains(entry.path()) && !wholesale.contains(entry.section()))
                orphans.add(new ConfigPage.ValueCard(entry.path()));
        // Orphans only get a heading when there is at least one of them. Otherwise the Other group
        // is left out completely.
        if (!orphans.isEmpty()) {
            blocks.add(new ConfigPage.Heading("screen.ascend.cfg.group.other"));
            blocks.addAll(orphans);
        }
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // Cleared before the blocks are drawn so a tooltip from the previous frame never lingers
        // once the mouse has moved off a card.
        hoverTooltip = null;

        // Hit tests below run in canvas units, because the drawing is translated and scaled by the
        // pose.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            // Translate then scale, so a canvas point p lands at origin + p * uiScale. descaleX
            // and descaleY undo exactly this.
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1);
            // Hands UiScissor the same scale and origin as the pose, so the viewport's clipping
            // uses the same transform as the drawing.
            UiScissor.setTransform(uiScale, originX, originY);
            renderTitle(g);
            renderTabs(g, mx, my);
            AscendLayout.Rect content = AscendLayout.content(page.tabs().size());
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

            // Content height is measured every frame, so the scroll range follows the current
            // block list.
            viewport.setContentHeight(measureContent());
            viewport.begin(g);
            try {
                renderBlocks(g, mx, my);
            } finally {
                viewport.end(g);
            }
            viewport.renderScrollbar(g);

            // The footer, tooltip and dialog are drawn after the list so they stay on top. The
            // tooltip is hidden while a dialog is open.
            renderFooter(g, mx, my);
            if (hoverTooltip != null && dialog == null) renderCanvasTooltip(g, mx, my);
            if (dialog != null) dialog.render(g, font, mx, my);
        } finally {
            pose.popPose();
        }
    }

    private void renderTitle(GuiGraphics g) {
        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font, getTitle().getString(), title.x() + 13, textY, Theme.TEXT_HEADER);
        // When the page has a master switch, the title shows its on or off state instead of the
        // count of changed values.
        String master = masterSwitch();
        if (master != null) {
            boolean on = draft.flag(master);
            PanelRenderer.textRight(g, font, Component.translatable(on ? "screen.ascend.cfg.state.on" : "screen.ascend.cfg.state.off").getString(),
                    title.right() - 13, textY, on ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD);
            return;
        }
        // Counts every non-default entry in the draft, including values shown on other tabs.
        int changed = changedCount();
        if (changed > 0) PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.cfg.changed", changed).getString(), title.right() - 13, textY, Theme.ACCENT_HIGHLIGHT);
    }

    private String masterSwitch() {
        // The first of these paths present in the draft wins, so the mob switch is chosen over the
        // skills switch if both exist.
        for (String candidate : List.of("mob.enabled", "skills.enabled"))
            if (draft.has(candidate)) return candidate;
        return null;
    }

    private int changedCount() {
        int changed = 0;
        for (ConfigEditor.Entry entry : draft.entries()) if (!draft.isDefault(entry.path())) changed++;
        return changed;
    }

    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        List<ConfigPage.Tab> tabs = page.tabs();
        for (int i = 0; i < tabs.size(); i++) {
            AscendLayout.Rect bounds = AscendLayout.tab(i, tabs.size());
            // Flags the tabs in the bottom row. With 7 tabs and 4 per row, index 5 falls in row 1,
            // the last of 2 rows.
            boolean lastRow = i / AscendLayout.tabsPerRow(tabs.size()) == AscendLayout.tabRows(tabs.size()) - 1;
            PanelRenderer.tab(g, font, bounds.x(), bounds.y(), bounds.w(), bounds.h(),
                    Component.translatable(tabs.get(i).titleKey()).getString(), i == tab,
                    bounds.contains(mouseX, mouseY), tabs.get(i).icon(), lastRow);
        }
    }

    private int measureContent() {
        int height = 0;
        // Each block takes its height plus a 4-unit gap. The trailing gap is removed, and max
        // keeps an empty list at 0 instead of -4.
        for (ConfigPage.Block block : blocks) height += block.height() + 4;
        return Math.max(0, height - 4);
    }

    private void renderBlocks(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        // offset is the block's position inside the scrolled content. viewport.y turns it into the
        // canvas y used for drawing.
        int offset = 0;
        for (ConfigPage.Block block : blocks) {
            int y = viewport.y(offset);
            // Skip blocks wholly outside the viewport.
            if (y + block.height() >= view.y() && y <= view.bottom()) {
                if (block instanceof ConfigPage.Heading heading)
                    PanelRenderer.sectionHeading(g, font, view.x(), y + 4, width,
                            Component.translatable(heading.titleKey()).getString());
                else if (block instanceof ConfigPage.ValueCard card)
                    renderValueCard(g, card, new AscendLayout.Rect(view.x(), y, width, 26), mouseX, mouseY);
                else if (block instanceof ConfigPage.TableCards tables)
                    renderTableCards(g, tables, view.x(), y, width, mouseX, mouseY);
                else if (block instanceof ConfigPage.Preview)
                    renderPreview(g, new AscendLayout.Rect(view.x(), y, width, 52), mouseX, mouseY);
            }
            // Must advance exactly as measureContent and handleBlockClick do, or the drawn blocks,
            // scroll range and click targets fall out of step.
            offset += block.height() + 4;
        }
    }

    /// Draws the card surface under a block.
    private void card(GuiGraphics g, AscendLayout.Rect card, boolean hovered, boolean live) {
        // Hover raises the fill and lightens the outline. The corner markers dim when the value is
        // inactive under its master switch.
        g.fill(card.x(), card.y(), card.right(), card.bottom(), hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
        PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(), hovered ? Theme.MARKER_DIM : Theme.BORDER);
        PanelRenderer.corners(g, card.x(), card.y(), card.w(), card.h(), live ? Theme.MARKER : Theme.MARKER_DIM, 4);
    }

    private boolean live(String path) {
        String master = masterSwitch();
        // A value is live when there is no master switch, when it is the master switch itself, or
        // when the master switch is on.
        return master == null || master.equals(path) || draft.flag(master);
    }

    private void renderValueCard(GuiGraphics g, ConfigPage.ValueCard value, AscendLayout.Rect bounds, int mouseX, int mouseY) {
        ConfigEditor.Entry entry = draft.entry(value.path());
        // A path with no draft entry draws nothing, but the slot it takes in the list stays empty.
        if (entry == null) return;
        // Hover also requires the mouse to be inside the viewport, so a card scrolled partly out
        // of view does not highlight from the clipped part.
        boolean hovered = bounds.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        boolean live = live(value.path());

        card(g, bounds, hovered, live);
        // Label and description are clipped to end CARD_PAD before the control starts.
        int controlLeft = controlLeft(entry, bounds);
        PanelRenderer.textLeftClipped(g, font, label(entry), bounds.x() + CARD_PAD, bounds.y() + 5,
                controlLeft - bounds.x() - CARD_PAD * 2, !live ? Theme.TEXT_MUTED : hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textLeftClipped(g, font, description(entry), bounds.x() + CARD_PAD, bounds.y() + 15,
                controlLeft - bounds.x() - CARD_PAD * 2, Theme.TEXT_SECONDARY);

        // Marks values that differ from their default.
        if (!draft.isDefault(value.path()))
            g.fill(bounds.x() + 1, bounds.y() + 1, bounds.x() + 2, bounds.bottom() - 1, Theme.ACCENT_HIGHLIGHT);

        switch (entry.kind()) {
            case BOOL -> renderSwitch(g, switchBounds(bounds), draft.flag(value.path()), mouseX, mouseY);
            case STRING -> renderField(g, textBounds(bounds), value.path(), mouseX, mouseY);
            case ENUM -> renderCycle(g, enumBounds(bounds), value.path(), mouseX, mouseY);
            // INT, DOUBLE and any other kind fall through to the numeric stepper.
            default -> renderStepper(g, bounds, value, entry, mouseX, mouseY);
        }
        // Only the text part of the card gives the tooltip, so hovering a control does not open
        // it.
        if (hovered && mouseX < controlLeft) hoverTooltip = describe(entry);
    }

    private void renderSwitch(GuiGraphics g, AscendLayout.Rect bounds, boolean on, int mouseX, int mouseY) {
        boolean hovered = bounds.contains(mouseX, mouseY);
        g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), on ? Theme.ACCENT_GOOD : Theme.BUTTON_DISABLED);
        PanelRenderer.outline(g, bounds.x(), bounds.y(), bounds.w(), bounds.h(), hovered ? Theme.MARKER : Theme.BORDER);
        // The knob sits at the right end when on and at the left end when off. It is STEP_W - 1 =
        // 8 units wide.
        int knobX = on ? bounds.right() - STEP_W : bounds.x() + 1;
        g.fill(knobX, bounds.y() + 1, knobX + STEP_W - 1, bounds.bottom() - 1, Theme.PANEL_BG_RAISED);
    }

    private void renderCycle(GuiGraphics g, AscendLayout.Rect bounds, String path, int mouseX, int mouseY) {
        // The button shows the raw stored option text.
        PanelRenderer.button(g, font, bounds.x(), bounds.y(), bounds.w(), bounds.h(), draft.get(path), bounds.contains(mouseX, mouseY), true);
    }

    private void renderField(GuiGraphics g, AscendLayout.Rect bounds, String path, int mouseX, int mouseY) {
        // While this value is being edited, the shared input takes over the box and the stored
        // text is not drawn.
        if (path.equals(editing)) {
            input.setBounds(bounds);
            input.render(g, font, "", true);
            return;
        }
        g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), Theme.PANEL_INNER);
        PanelRenderer.outline(g, bounds.x(), bounds.y(), bounds.w(), bounds.h(), bounds.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
        PanelRenderer.textLeftClipped(g, font, draft.get(path), bounds.x() + 3,
                bounds.y() + (bounds.h() - PanelRenderer.glyphHeight()) / 2, bounds.w() - 6, Theme.TEXT_VALUE);
    }

    /// -▫ value ▫+, with the value box directly editable.
    private void renderStepper(GuiGraphics g, AscendLayout.Rect card, ConfigPage.ValueCard value, ConfigEditor.Entry entry, int mouseX, int mouseY) {
        // The three rectangles come from the same helpers clickValueCard uses, so drawn buttons
        // and hit areas match.
        AscendLayout.Rect minus = minusBounds(card);
        AscendLayout.Rect box = valueBounds(card);
        AscendLayout.Rect plus = plusBounds(card);
        PanelRenderer.button(g, font, minus.x(), minus.y(), minus.w(), minus.h(), "-", minus.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, plus.x(), plus.y(), plus.w(), plus.h(), "+", plus.contains(mouseX, mouseY), true);

        if (value.path().equals(editing)) {
            input.setBounds(box);
            input.render(g, font, "", true);
            return;
        }
        g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL_INNER);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), box.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
        // Shows the number as ConfigDraft formats it, centred vertically on the glyph height.
        PanelRenderer.textCentered(g, font, ConfigDraft.format(draft.number(value.path())), box.x() + box.w() / 2,
                box.y() + (box.h() - PanelRenderer.glyphHeight()) / 2, Theme.TEXT_VALUE);
    }

    private void renderTableCards(GuiGraphics g, ConfigPage.TableCards tables, int x, int y, int width, int mouseX, int mouseY) {
        // A TableCards block without a right path shows one card across the full width.
        if (tables.right() == null) {
            renderTableCard(g, tables.left(), new AscendLayout.Rect(x, y, width, 26), mouseX, mouseY);
            return;
        }
        // Each half is (width - 4) / 2 and the right card is aligned to the right edge. Width 300
        // gives halves of 148 with a 4-unit gap. Width 301 gives a 5-unit gap.
        int half = (width - 4) / 2;
        renderTableCard(g, tables.left(), new AscendLayout.Rect(x, y, half, 26), mouseX, mouseY);
        renderTableCard(g, tables.right(), new AscendLayout.Rect(x + width - half, y, half, 26), mouseX, mouseY);
    }

    private void renderTableCard(GuiGraphics g, String path, AscendLayout.Rect bounds, int mouseX, int mouseY) {
        ConfigEditor.Entry entry = draft.entry(path);
        if (entry == null) return;
        boolean hovered = bounds.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        // The rule count sets the tally text, using a singular key for exactly 1, and mutes the
        // tally colour at 0.
        int count = draft.ruleCount(path);

        card(g, bounds, hovered, live(path));
        String tally = Component.translatable(count == 1 ? "screen.ascend.rules.count_one" : "screen.ascend.rules.count", count).getString();
        // The tally's width plus 10 is kept clear of the label and description, so the text never
        // runs under the count.
        int tallyW = font.width(tally) + 10;
        PanelRenderer.textLeftClipped(g, font, label(entry), bounds.x() + CARD_PAD, bounds.y() + 5, bounds.w() - CARD_PAD * 2 - tallyW,
                hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textLeftClipped(g, font, description(entry), bounds.x() + CARD_PAD, bounds.y() + 15, bounds.w() - CARD_PAD * 2 - tallyW, Theme.TEXT_SECONDARY);
        PanelRenderer.textRight(g, font, tally, bounds.right() - CARD_PAD, bounds.y() + (bounds.h() - PanelRenderer.glyphHeight()) / 2,
                count == 0 ? Theme.TEXT_MUTED : Theme.TEXT_VALUE);
        if (!draft.isDefault(path)) g.fill(bounds.x() + 1, bounds.y() + 1, bounds.x() + 2, bounds.bottom() - 1, Theme.ACCENT_HIGHLIGHT);
        if (hovered) hoverTooltip = describe(entry);
    }

    private void renderPreview(GuiGraphics g, AscendLayout.Rect bounds, int mouseX, int mouseY) {
        // The preview card dims together with the health percentage value, which follows the
        // master switch.
        card(g, bounds, false, live("mobScaling.healthPercentage"));

        AscendLayout.Rect minus = previewMinus(bounds);
        // Matches the value box of the row stepper: 2 units right of the minus button, the same
        // width, 5 below the card top.
        AscendLayout.Rect box = new AscendLayout.Rect(minus.right() + 2, bounds.y() + 5, VALUE_W, STEP_H);
        AscendLayout.Rect plus = previewPlus(bounds);

        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.cfg.preview.at").getString(), bounds.x() + CARD_PAD, bounds.y() + 6, Theme.TEXT_PRIMARY);
        // Minus is shown disabled at the lowest level and plus at the ceiling, the same limits
        // clickPreview enforces.
        PanelRenderer.button(g, font, minus.x(), minus.y(), minus.w(), minus.h(), "-", minus.contains(mouseX, mouseY), previewLevel > PREVIEW_MIN);
        PanelRenderer.button(g, font, plus.x(), plus.y(), plus.w(), plus.h(), "+", plus.contains(mouseX, mouseY), previewLevel < previewCeiling());
        g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL_INNER);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), Theme.BORDER);
        PanelRenderer.textCentered(g, font, String.valueOf(previewLevel), box.x() + box.w() / 2, box.y() + (box.h() - PanelRenderer.glyphHeight()) / 2, Theme.TEXT_VALUE);

        PanelRenderer.divider(g, bounds.x() + CARD_PAD, bounds.y() + 18, bounds.w() - CARD_PAD * 2);

        // Multipliers are 1 plus the per-level fraction times the level. A health percentage of
        // 0.02 at level 50 gives 1 + 1.0 = x2.
        double health = 1.0 + draft.number("mobScaling.healthPercentage") * previewLevel;
        double damage = 1.0 + draft.number("mobScaling.damagePercentage") * previewLevel;
        // Armor has no base of 1: it is the baseline times the per-level fraction times the level,
        // shown as a flat bonus rounded to one decimal.
        double armor = draft.number("mobScaling.armorBaseline") * draft.number("mobScaling.armorPercentage") * previewLevel;
        double experience = 1.0 + draft.number("mobScaling.experiencePercentage") * previewLevel;

        // Four equal columns across the padded card width. Leftover units from the integer
        // division stay at the right.
        int column = (bounds.w() - CARD_PAD * 2) / 4;
        int top = bounds.y() + 23;
        stat(g, bounds.x() + CARD_PAD, top, column, "screen.ascend.cfg.preview.health", times(health));
        stat(g, bounds.x() + CARD_PAD + column, top, column, "screen.ascend.cfg.preview.damage", times(damage));
        stat(g, bounds.x() + CARD_PAD + column * 2, top, column, "screen.ascend.cfg.preview.armor", "+" + ConfigDraft.format(Math.round(armor * 10) / 10.0));
        stat(g, bounds.x() + CARD_PAD + column * 3, top, column, "screen.ascend.cfg.preview.experience", times(experience));

        // Effective health under the configured armor, using the shape of
        // vanilla's damage mitigation.
        double effective = health / (1.0 - reduction(armor));
        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.cfg.preview.effective", times(effective)).getString(),
                bounds.x() + CARD_PAD, bounds.bottom() - 11, Theme.TEXT_SECONDARY);
    }

    private AscendLayout.Rect previewMinus(AscendLayout.Rect bounds) {
        // Placed CLUSTER_W from the right padding, so minus, box and plus end exactly at the
        // card's padded edge.
        return new AscendLayout.Rect(bounds.right() - CARD_PAD - CLUSTER_W, bounds.y() + 5, STEP_W, STEP_H);
    }

    private AscendLayout.Rect previewPlus(AscendLayout.Rect bounds) {
        return new AscendLayout.Rect(previewMinus(bounds).right() + 2 + VALUE_W + 2, bounds.y() + 5, STEP_W, STEP_H);
    }

    private static String times(double value) {
        // Rounds to two decimals before formatting: 2.6316 becomes x2.63.
        return "x" + ConfigDraft.format(Math.round(value * 100) / 100.0);
    }

    /// Damage mitigation for a given armor value: at most 20 effective points,
    /// each worth 4%, capped at 80%.
    private static double reduction(double armor) {
        // The larger of armor / 5 and armor - 4 is used, capped at 20. Armor 10 gives max(2, 6) =
        // 6 and 6 / 25 = 0.24. Armor 30 reaches the cap, giving 20 / 25 = 0.8.
        double effective = Math.min(20, Math.max(armor / 5, armor - 4));
        // The outer clamp keeps negative armor at 0 reduction. It also keeps effective health in
        // renderPreview from dividing by zero.
        return Math.max(0, Math.min(0.8, effective / 25));
    }

    private void stat(GuiGraphics g, int x, int y, int width, String labelKey, String value) {
        // Label on top and value 10 units below, both clipped 4 short of the column so
        // neighbouring columns do not touch.
        PanelRenderer.textLeftClipped(g, font, Component.translatable(labelKey).getString(), x, y, width - 4, Theme.TEXT_MUTED);
        PanelRenderer.textLeftClipped(g, font, value, x, y + 10, width - 4, Theme.TEXT_VALUE);
    }

    /// Follows the configured level cap rather than a fixed ceiling, so the
    /// preview can reach the values real mobs reach.
    private int previewCeiling() {
        // Never below PREVIEW_MIN, so a zero or negative level cap still leaves a valid range of 1
        // to 1.
        return Math.max(PREVIEW_MIN, draft.integer("mob.maximumLevel"));
    }

    private int controlLeft(ConfigEditor.Entry entry, AscendLayout.Rect card) {
        // Gives the x where each kind's control starts. It must agree with the matching bounds
        // helper below, or text will overlap the control.
        return switch (entry.kind()) {
            case BOOL -> card.right() - CARD_PAD - SWITCH_W;
            case STRING -> card.right() - CARD_PAD - TEXT_W;
            case ENUM -> card.right() - CARD_PAD - ENUM_W;
            default -> card.right() - CARD_PAD - CLUSTER_W;
        };
    }

    private AscendLayout.Rect switchBounds(AscendLayout.Rect card) {
        return new AscendLayout.Rect(card.right() - CARD_PAD - SWITCH_W, card.y() + (card.h() - SWITCH_H) / 2, SWITCH_W, SWITCH_H);
    }

    private AscendLayout.Rect enumBounds(AscendLayout.Rect card) {
        // Controls 11 units tall are centred on the card: a 26-unit card puts them 7 units down.
        return new AscendLayout.Rect(card.right() - CARD_PAD - ENUM_W, card.y() + (card.h() - 11) / 2, ENUM_W, 11);
    }

    private AscendLayout.Rect textBounds(AscendLayout.Rect card) {
        return new AscendLayout.Rect(card.right() - CARD_PAD - TEXT_W, card.y() + (card.h() - 11) / 2, TEXT_W, 11);
    }

    private AscendLayout.Rect minusBounds(AscendLayout.Rect card) {
        // Stepper parts are centred on the card: (26 - 9) / 2 = 8 units down on a standard card.
        return new AscendLayout.Rect(card.right() - CARD_PAD - CLUSTER_W, card.y() + (card.h() - STEP_H) / 2, STEP_W, STEP_H);
    }

    private AscendLayout.Rect valueBounds(AscendLayout.Rect card) {
        return new AscendLayout.Rect(minusBounds(card).right() + 2, card.y() + (card.h() - STEP_H) / 2, VALUE_W, STEP_H);
    }

    private AscendLayout.Rect plusBounds(AscendLayout.Rect card) {
        return new AscendLayout.Rect(valueBounds(card).right() + 2, card.y() + (card.h() - STEP_H) / 2, STEP_W, STEP_H);
    }

    private String label(ConfigEditor.Entry entry) {
        String key = "screen.ascend.cfg." + entry.path();
        // A translation keyed by the full path wins. Otherwise the entry's own label is made
        // readable.
        return I18n.exists(key) ? Component.translatable(key).getString() : readable(entry.label());
    }

    /// Description order: a value-specific description, then a section-wide
    /// one, then the first line of the comment the file carries.
    private String description(ConfigEditor.Entry entry) {
        String key = "screen.ascend.cfg." + entry.path() + ".desc";
        if (I18n.exists(key)) return Component.translatable(key).getString();
        String shared = "screen.ascend.cfg.section." + entry.section() + ".desc";
        if (I18n.exists(shared)) return Component.translatable(shared).getString();
        List<String> comment = ConfigEditor.comment(entry);
        // Returns an empty string when no translation or comment exists, so the card simply shows
        // no second line.
        return comment.isEmpty() ? "" : comment.get(0);
    }

    /// Humanises a camelCase field name for display when no lang key exists.
    static String readable(String camel) {
        // Capital letters start a new lowercase word, the first digit of a run starts a word, and
        // underscores become spaces. "maxHealth2x" becomes "Max health 2x", "spawn_rate" becomes
        // "Spawn rate", and an empty name stays empty.
        StringBuilder out = new StringBuilder(camel.length() + 4);
        for (int i = 0; i < camel.length(); i++) {
            char c = camel.charAt(i);
            if (i == 0) out.append(Character.toUpperCase(c));
            else if (Character.isUpperCase(c) || (Character.isDigit(c) && !Character.isDigit(camel.charAt(i - 1)))) out.append(' ').append(Character.toLowerCase(c));
            else if (c == '_') out.append(' ');
            else out.append(c);
        }
        return out.toString();
    }

    private List<Component> describe(ConfigEditor.Entry entry) {
        List<Component> lines = new ArrayList<>();
        // The tooltip starts with the label. When a comment exists, a blank line follows and then
        // every comment line.
        lines.add(Component.literal(label(entry)).withStyle(Theme.text(Theme.MARKER)));
        List<String> comment = ConfigEditor.comment(entry);
        if (!comment.isEmpty()) {
            lines.add(Component.empty());
            comment.forEach(line -> lines.add(Component.literal(line).withStyle(Theme.text(Theme.TEXT_PRIMARY))));
        }
        return lines;
    }

    private void renderCanvasTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(font, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(font, hoverTooltip);
        // Drawn 8 units below and right of the cursor, but pulled back to stay 3 units inside the
        // canvas. The max calls keep it at 3 from the top-left edge when it is larger than the
        // canvas.
        int x = Math.min(mouseX + 8, AscendLayout.CANVAS_W - boxW - 3);
        int y = Math.min(mouseY + 8, AscendLayout.CANVAS_H - boxH - 3);
        PanelRenderer.tooltip(g, font, hoverTooltip, Math.max(3, x), Math.max(3, y));
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;
        // Save is anchored to the right edge and Cancel sits 47 left of it. Defaults is anchored
        // to the left edge, with Back 4 to its right.
        saveRect = new AscendLayout.Rect(bottom.right() - 46 - 3, y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 47, y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);
        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(), defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(), backRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(), cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(), saveRect.contains(mouseX, mouseY), true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        // An open dialog takes every click and is removed once it reports done. The page never
        // sees the click.
        if (dialog != null) {
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) dialog = null;
            return true;
        }
        // The viewport goes first so scrollbar clicks are not taken as card clicks.
        if (viewport.mouseClicked(mx, my)) return true;

        List<ConfigPage.Tab> tabs = page.tabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (AscendLayout.tab(i, tabs.size()).contains(mx, my)) {
                // Any pending edit is committed before a tab change, because buildBlocks replaces
                // the list the edited card belongs to. Clicking the current tab only commits.
                commitEdit();
                if (i != tab) {
                    tab = i;
                    viewport.reset();
                    buildBlocks();
                    AscendSounds.tab();
                }
                return true;
            }
        }
        if (saveRect != null && saveRect.contains(mx, my)) {
            // The edit is committed before saving, so text still being typed is included.
            commitEdit();
            draft.save();
            AscendSounds.confirm();
            toParent();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            AscendSounds.clear();
            // Cancel and Back both go through leave, which asks for confirmation when the draft
            // has unsaved changes.
            leave();
            return true;
        }
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            leave();
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            commitEdit();
            AscendSounds.click();
            // Defaults are only restored if the user confirms in the dialog.
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", draft::restoreDefaults);
            return true;
        }
        if (viewport.contains(mx, my) && handleBlockClick(mx, my)) return true;
        // A click that no control handled ends any edit, keeping what was typed.
        commitEdit();
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Walks the blocks with the same offsets as renderBlocks, but uses each block's full height as
     * its hit area. Off-screen blocks are tested too, and viewport.contains in the caller rules
     * out clicks outside the visible area.
     */
    private boolean handleBlockClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        for (ConfigPage.Block block : blocks) {
            int y = viewport.y(offset);
            AscendLayout.Rect bounds = new AscendLayout.Rect(view.x(), y, width, block.height());
            if (bounds.contains(mouseX, mouseY)) {
                if (block instanceof ConfigPage.ValueCard card && clickValueCard(card, bounds, mouseX, mouseY)) return true;
                if (block instanceof ConfigPage.TableCards tables && clickTableCards(tables, bounds, mouseX, mouseY)) return true;
                if (block instanceof ConfigPage.Preview && clickPreview(bounds, mouseX, mouseY)) return true;
            }
            offset += block.height() + 4;
        }
        return false;
    }

    private boolean clickValueCard(ConfigPage.ValueCard card, AscendLayout.Rect bounds, double mouseX, double mouseY) {
        ConfigEditor.Entry entry = draft.entry(card.path());
        if (entry == null) return false;
        // Commits the previous edit first, so starting to edit a second value stores the first.
        commitEdit();
        switch (entry.kind()) {
            case BOOL -> {
                // A switch toggles when the click lands anywhere on its card, not only on the
                // switch itself.
                draft.toggle(card.path());
                AscendSounds.allocate();
                return true;
            }
            case STRING -> {
                // Text and option values only react inside their control. Elsewhere the click
                // returns false, and mouseClicked falls back to its default handling.
                if (textBounds(bounds).contains(mouseX, mouseY)) {
                    beginEdit(card.path(), textBounds(bounds), draft.get(card.path()), mouseX, mouseY);
                    return true;
                }
            }
            case ENUM -> {
                if (enumBounds(bounds).contains(mouseX, mouseY)) {
                    draft.set(card.path(), nextOption(entry, draft.get(card.path())));
                    AscendSounds.allocate();
                    return true;
                }
            }
            default -> {
                // The same step size moves the value and sets the grid it snaps to.
                double step = step(card, entry);
                if (minusBounds(bounds).contains(mouseX, mouseY)) {
                    step(entry, card.path(), -step, step);
                    return true;
                }
                if (plusBounds(bounds).contains(mouseX, mouseY)) {
                    step(entry, card.path(), step, step);
                    return true;
                }
                if (valueBounds(bounds).contains(mouseX, mouseY)) {
                    beginEdit(card.path(), valueBounds(bounds), ConfigDraft.format(draft.number(card.path())), mouseX, mouseY);
                    return true;
                }
            }
        }
        return false;
    }

    /// Uses the card's explicit step, otherwise one tenth of the default's
    /// order of magnitude. A zero or unreadable default falls back to a fixed
    /// increment.
    private static double step(ConfigPage.ValueCard card, ConfigEditor.Entry entry) {
        // An explicit positive step wins. Otherwise the step is one power of ten below the
        // default's magnitude.
        if (card.step() > 0) return card.step();
        boolean whole = entry.kind() == ConfigEditor.Kind.INT;
        double base;
        try {
            base = Math.abs(Double.parseDouble(ConfigEditor.defaultText(entry).trim()));
        } catch (NumberFormatException malformed) {
            base = 0;
        }
        // Catching the parse error and checking for zero give the same fixed fallback: 1 for whole
        // numbers, 0.05 otherwise.
        if (base == 0) return whole ? 1 : 0.05;
        // A default of 250 gives floor(2.39) - 1 = 1, so the step is 10. A default of 0.5 gives
        // floor(-0.30) - 1 = -2, so the step is 0.01.
        double magnitude = Math.pow(10, Math.floor(Math.log10(base)) - 1);
        // For INT the step is rounded and kept at least 1: a default of 3 gives 0.1, which rint
        // makes 0, raised to 1. Other kinds are floored at 0.0001.
        return whole ? Math.max(1, Math.rint(magnitude)) : Math.max(0.0001, magnitude);
    }

    private void step(ConfigEditor.Entry entry, String path, double delta, double step) {
        double current = draft.number(path);
        // Moves and then snaps to a multiple of step, never below 0. At 37 with step 10, adding 10
        // gives 4.7, which rounds to 5, so 50. Subtracting gives 2.7, which rounds to 3, so 30.
        double moved = Math.max(0, Math.round((current + delta) / step) * step);
        draft.set(path, entry.kind() == ConfigEditor.Kind.INT
                ? String.valueOf((int) Math.round(moved))
                : ConfigDraft.format(Math.round(moved * 1_000_000) / 1_000_000.0));
        AscendSounds.allocate();
    }

    private static String nextOption(ConfigEditor.Entry entry, String current) {
        String[] options = entry.options();
        for (int i = 0; i < options.length; i++) {
            // The match ignores case and wraps past the end: options LOW, MID, HIGH with current
            // "high" gives LOW.
            if (options[i].equalsIgnoreCase(current)) return options[(i + 1) % options.length];
        }
        // An unknown current value resets to the first option. With no options, the value is left
        // as it is.
        return options.length == 0 ? current : options[0];
    }

    private boolean clickTableCards(ConfigPage.TableCards tables, AscendLayout.Rect bounds, double mouseX, double mouseY) {
        commitEdit();
        if (tables.right() == null) {
            // The page id and tab are passed on so the rule table can return to this same tab.
            RuleTableScreen.open(draft, tables.left(), page.id(), tab);
            AscendSounds.open();
            return true;
        }
        int half = (bounds.w() - 4) / 2;
        // Uses the same halves as renderTableCards. A click in the gap between the two cards
        // returns false.
        boolean onLeft = mouseX < bounds.x() + half;
        boolean onRight = mouseX >= bounds.right() - half;
        if (!onLeft && !onRight) return false;
        RuleTableScreen.open(draft, onLeft ? tables.left() : tables.right(), page.id(), tab);
        AscendSounds.open();
        return true;
    }

    private boolean clickPreview(AscendLayout.Rect bounds, double mouseX, double mouseY) {
        if (previewMinus(bounds).contains(mouseX, mouseY)) {
            // Clamps into PREVIEW_MIN to previewCeiling. From 5, minus gives 1, and from 50 with a
            // ceiling of 45, plus gives 45.
            previewLevel = Math.max(PREVIEW_MIN, previewLevel - PREVIEW_STEP);
            AscendSounds.deallocate();
            return true;
        }
        if (previewPlus(bounds).contains(mouseX, mouseY)) {
            previewLevel = Math.min(previewCeiling(), previewLevel + PREVIEW_STEP);
            AscendSounds.allocate();
            return true;
        }
        return false;
    }

    private void beginEdit(String path, AscendLayout.Rect bounds, String text, double mouseX, double mouseY) {
        // The caller has already committed any previous edit, so only one value is ever being
        // edited.
        editing = path;
        input.setText(text);
        input.setBounds(bounds);
        input.setFocused(true);
        // The click is passed on to the input so the caret lands where the user clicked.
        input.mouseClicked(mouseX, mouseY, font);
        AscendSounds.click();
    }

    private void commitEdit() {
        if (editing == null) return;
        ConfigEditor.Entry entry = draft.entry(editing);
        // Empty input after trimming keeps the stored value. An INT that fails to parse is dropped
        // the same way.
        String text = input.text().trim();
        if (entry != null && !text.isEmpty()) {
            switch (entry.kind()) {
                case INT -> {
                    try { draft.set(editing, String.valueOf(Integer.parseInt(text))); } catch (NumberFormatException ignored) { }
                }
                case DOUBLE -> {
                    try {
                        double parsed = Double.parseDouble(text);
                        // Java parses "NaN" and "Infinity". This check keeps them out of the
                        // draft.
                        if (Double.isFinite(parsed)) draft.set(editing, ConfigDraft.format(parsed));
                    } catch (NumberFormatException ignored) { }
                }
                default -> draft.set(editing, text);
            }
        }
        // The edit state is always cleared, whether or not a value was written.
        editing = null;
        input.setFocused(false);
        input.clear();
    }

    @Override
    public void onClose() {
        // Escape and other close requests go through the same unsaved-changes check as Back.
        leave();
    }

    private void leave() {
        commitEdit();
        if (draft.dirty()) {
            // With unsaved changes, leaving only opens the dialog. toParent runs if the user
            // confirms.
            dialog = new ConfirmDialog("screen.ascend.cfg.confirm_discard", this::toParent);
            return;
        }
        toParent();
    }

    private void toParent() {
        // Returns to the leveling menu or the main menu, depending on the page's parent. Both
        // receive the draft's incoming value.
        if (page.parent() == ConfigPage.Parent.LEVELING) ConfigMenuScreen.leveling(draft.incoming());
        else ConfigMenuScreen.open(draft.incoming());
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the vertical position is needed, because the viewport scrolls on one axis.
        if (dialog == null && viewport.mouseDragged(descaleY(mouseY))) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always releases, even with a dialog open, so a scrollbar drag cannot stay stuck.
        viewport.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (dialog == null && viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        if (dialog == null && editing != null && input.charTyped(typed)) return true;
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While a dialog is open every key is consumed, Escape included, so it cannot close the
        // screen underneath.
        if (dialog != null) return true;
        if (editing != null) {
            if (Screen.isPaste(key)) {
                // Paste is checked before the input's own keys, so the clipboard goes in as one
                // block of text.
                input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
                return true;
            }
            // A submit key commits the edit and stops the key there, so it is not handled again as
            // a page key.
            if (input.submitted(key)) {
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private double descaleX(double screenX) {
        // Undoes the translate-then-scale from render: with origin 40 and scale 0.5, window x 140
        // maps to canvas x 200.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the editor is open.
        return false;
    }
}
