/*
 * Builds a client screen that lists every title definition as cards in a scrolling left pane and
 * shows the selected title in a scrolling detail sheet on the right. Everything is laid out on a
 * fixed canvas that is scaled down to fit the window and centred. init works out the scale and
 * origin, rebuilds the title list, restores the selection and sizes both scroll views. render
 * applies that transform and draws the title bar, list, detail sheet and footer, recording the
 * chip and button rectangles that the mouse handlers later test against pointer positions
 * converted back with descaleX/descaleY. Selection changes go through syncPicked, and equip or
 * chip clicks send C2SEquipTitlePacket while updating the client TitleData at once.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SEquipTitlePacket;
import com.brarira.ascend.network.C2SViewTitlePacket;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleRequirement;
import com.brarira.ascend.title.TitleTint;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;

/**
 * The titles screen. Every title is listed on the left; the right pane
 * shows the selected one with its rarity, what it grants, its effect and
 * tint choices and a checklist of how to obtain it.
 *
 * <p>{@code EQUIP} wears the selected title with the chosen effect and
 * tint; {@code UNEQUIP} drops the worn one. Changing the effect or tint of
 * the title already worn is sent straight away.
 *
 * <p>The body is drawn scaled to fit the window, and both panes scroll
 * with their own scrollbar.
 */
public final class TitlesScreen extends Screen {
    /**
     * Each list row takes CARD_H + CARD_GAP = 23 canvas units. init, renderList and clickedCard
     * each compute a card's content offset as index * 23, so all three must use the same stride or
     * clicks and scroll centring will drift from the drawn cards.
     */
    private static final int CARD_H = 20;
    private static final int CARD_GAP = 3;
    private static final int PAD = 6;
    /**
     * Full width of the left panel in canvas units. The list viewport inside it loses PAD on each
     * side, and the right panel starts LIST_W + COLUMN_GAP from the content edge.
     */
    private static final int LIST_W = 186;
    private static final int COLUMN_GAP = 4;
    /**
     * Width of the rarity stripe drawn inside each card's left border. The card icon is placed
     * after it.
     */
    private static final int PIP_W = 2;

    /**
     * Chip height shared by wrapChips drawing, the row stride when chips wrap, rowsHeight and the
     * overChip hit test.
     */
    private static final int CHIP_H = 11;
    private static final int CHIP_GAP = 3;
    /**
     * Called only in onClose to pick the screen to return to. The no-argument open() supplies a
     * lambda returning null, so closing then hands setScreen a null screen.
     */
    private final Supplier<Screen> parent;

    /**
     * Left pane. Its bounds and content height are set in init, because the card count only
     * changes when the titles are rebuilt.
     */
    private final ScrollView list = new ScrollView();
    /**
     * Right pane. Its content height is set after each draw from the height layoutDetail returns.
     */
    private final ScrollView detail = new ScrollView();

    private List<Title> titles = List.of();
    /**
     * Index into titles. It is clamped in init and again in selectedTitle, so a list that shrinks
     * between inits cannot leave it out of range.
     */
    private int selected;
    /**
     * init runs again on every resize. This flag limits the jump to the worn title to the first
     * init, so later inits keep whatever the user selected.
     */
    private boolean firstInit = true;

    /** Effect chosen for the selected title; committed on equip or when the title is already worn. */
    private TitleEffect picked = TitleEffect.NONE;

    /**
     * Tint chosen for the selected title. Like picked, it is loaded by syncPicked and only
     * committed on equip or through sendIfWorn.
     */
    private TitleTint pickedTint = TitleTint.LIGHT;
    /**
     * These three rectangles stay null until the first renderFooter, which is why mouseClicked
     * null-checks each one before testing it.
     */
    private AscendLayout.Rect equipRect;
    private AscendLayout.Rect unequipRect;
    private AscendLayout.Rect backRect;
    /**
     * Indexed by enum ordinal. A null entry means no chip of that kind was drawn this frame, so
     * overChip ignores it.
     */
    private final AscendLayout.Rect[] chipBounds = new AscendLayout.Rect[TitleEffect.values().length];
    private final AscendLayout.Rect[] tintBounds = new AscendLayout.Rect[TitleTint.values().length];

    /**
     * Scale of the canvas. It never exceeds 1, so the canvas can shrink to fit a small window but
     * is never enlarged.
     */
    private float uiScale = 1f;
    private int originX, originY;

    private TitlesScreen(Supplier<Screen> parent) {
        super(Component.translatable("screen.ascend.titles.title"));
        this.parent = parent;
    }

    public static void open() {
        open(() -> null);
    }

    public static void open(Supplier<Screen> parent) {
        Minecraft.getInstance().setScreen(new TitlesScreen(parent));
    }

    @Override
    protected void init() {
        // Takes the tighter of the width and height ratios so the whole canvas fits. For example,
        // a window half as wide as CANVAS_W but taller than CANVAS_H gives 0.5, while a window
        // larger than the canvas in both directions stays at 1.
        uiScale = Math.min(1f, Math.min(
                this.width / (float) AscendLayout.CANVAS_W,
                this.height / (float) AscendLayout.CANVAS_H));
        // Centres the scaled canvas. The origin is half the space left over on each axis, and
        // descaleX/descaleY subtract it again for mouse input.
        originX = Math.round((this.width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((this.height - AscendLayout.CANVAS_H * uiScale) / 2f);

        // Rebuild on every resize, but never forget the selection - scale
        // changes shouldn't snap you back to the top of the list.
        titles = TitleDefinitions.all();
        if (firstInit) {
            firstInit = false;
            // indexOf returns -1 for an empty or unknown equipped id, in which case the selection
            // keeps its default of 0.
            int worn = indexOf(ClientProgress.get().titles().equippedId());
            if (worn >= 0) selected = worn;
        }
        // On an empty list the inner min yields -1 and the outer max lifts it to 0. selectedTitle
        // still returns null in that case because it checks isEmpty first.
        selected = Math.max(0, Math.min(titles.size() - 1, selected));

        AscendLayout.Rect content = contentRect();
        // The list viewport is the left panel inset by PAD on every side. Its x is where cards
        // start in renderList and clickedCard.
        list.setBounds(new AscendLayout.Rect(content.x() + PAD, content.y() + PAD,
                LIST_W - 2 * PAD, content.h() - 2 * PAD));
        // Content height is the row stride times the count, trailing gap included. For example, 10
        // titles give 230.
        list.setContentHeight(titles.size() * (CARD_H + CARD_GAP));
        // Scrolls so the selected card, at its content offset and CARD_H tall, is brought into
        // view after each init.
        list.center(selected * (CARD_H + CARD_GAP), CARD_H);

        // Height is the viewport; the content height is measured when the
        // pane is drawn.
        detail.setBounds(new AscendLayout.Rect(
                content.x() + LIST_W + COLUMN_GAP + PAD,
                content.y() + PAD,
                content.w() - LIST_W - COLUMN_GAP - 2 * PAD,
                content.h() - 2 * PAD));

        // Called after the selection is final so the picks match the chosen title. Because init
        // runs on resize, this also resets the detail pane and may send the seen packet again if
        // the title is still flagged new.
        syncPicked();
    }

    /**
     * Fixed canvas rectangle both panes share: x from 5 to 347 and y from 26 to 177, which gives a
     * height of 151.
     */
    private static AscendLayout.Rect contentRect() {
        // Band bottom to footer top.
        int y0 = 26;
        int y1 = 177;
        return new AscendLayout.Rect(5, y0, 342, y1 - y0);
    }

    private int indexOf(String id) {
        // A null or empty id returns -1 at once, without comparing it against any title.
        if (id == null || id.isEmpty()) return -1;
        for (int i = 0; i < titles.size(); i++) if (titles.get(i).id().equals(id)) return i;
        return -1;
    }

    private Title selectedTitle() {
        // Clamps again instead of trusting selected, and returns null only when there are no
        // titles. Every caller handles that null.
        return titles.isEmpty() ? null : titles.get(Math.max(0, Math.min(titles.size() - 1, selected)));
    }

    /** Follow the selection: picks start from the effect and tint stored for the selected title. */
    private void syncPicked() {
        // Reads the stored effect and tint for the title. With no title, the picks fall back to
        // NONE and LIGHT.
        Title title = selectedTitle();
        TitleData data = ClientProgress.get().titles();
        picked = title == null ? TitleEffect.NONE : data.effect(title.id());
        pickedTint = title == null ? TitleTint.LIGHT : data.tint(title.id());
        // detail.reset() runs on every selection change and every init, before the new sheet is
        // first drawn.
        detail.reset();
        // Viewing a new title marks it seen, locally and on the server.
        if (title != null && data.isNew(title.id())) {
            // The title is marked seen locally before the packet is sent, so the isNew check fails
            // on the next selection and the packet goes out only while the title is still flagged
            // new.
            data.markSeen(title.id());
            AscendNetwork.toServer(new C2SViewTitlePacket(title.id()));
        }
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn before the pose is translated and scaled, so the background covers the whole
        // window rather than just the canvas.
        renderBackground(g, mouseX, mouseY, partialTick);

        // Pointer converted into canvas units and truncated to int, because every layout rectangle
        // is in integer canvas coordinates.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        pose.pushPose();
        // The try/finally pops the pose even if a draw call throws, so the pose stack stays
        // balanced for later rendering.
        try {
            pose.translate(originX, originY, 0f);
            pose.scale(uiScale, uiScale, 1f);
            // UiScissor receives the same scale and origin as the pose, keeping its state in step
            // with this frame's transform.
            UiScissor.setTransform(uiScale, originX, originY);

            TitleData data = ClientProgress.get().titles();
            // Drawn first, outside both panes, using data read once for this frame.
            renderTitleBar(g, data);

            AscendLayout.Rect content = contentRect();
            // The panels cover the full content rectangle. The scroll view bounds from init sit
            // PAD inside them.
            AscendLayout.Rect leftPanel = new AscendLayout.Rect(content.x(), content.y(), LIST_W, content.h());
            AscendLayout.Rect rightPanel = new AscendLayout.Rect(
                    content.x() + LIST_W + COLUMN_GAP, content.y(),
                    content.w() - LIST_W - COLUMN_GAP, content.h());
            // Each panel background is drawn before its pane's contents so the cards and the sheet
            // appear on top. The footer is drawn last.
            PanelRenderer.panel(g, leftPanel.x(), leftPanel.y(), leftPanel.w(), leftPanel.h());
            renderList(g, data, mx, my);
            PanelRenderer.panel(g, rightPanel.x(), rightPanel.y(), rightPanel.w(), rightPanel.h());
            renderDetail(g, data, mx, my);
            renderFooter(g, data, mx, my);
        } finally {
            pose.popPose();
        }
    }

    private void renderTitleBar(GuiGraphics g, TitleData data) {
        AscendLayout.Rect bar = AscendLayout.title();
        // titleBar returns the text y that both the heading and the earned counter share.
        int by = PanelRenderer.titleBar(g, bar.x(), bar.y(), bar.w(), bar.h());
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.titles.title").getString(),
                bar.x() + 13, by, Theme.TEXT_HEADER);
        // Shows unlocked titles against the total defined, right-aligned 13 units in from the
        // bar's edge.
        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.titles.earned",
                        data.unlockedCount(), titles.size()).getString(),
                bar.right() - 13, by, Theme.TEXT_VALUE);
    }

    // -------------------------------------------------------------------
    // left: the cabinet

    private void renderList(GuiGraphics g, TitleData data, int mouseX, int mouseY) {
        // Everything between begin and end is drawn through the list scroll view.
        list.begin(g);
        int cardW = list.contentWidth();
        for (int i = 0; i < titles.size(); i++) {
            Title title = titles.get(i);
            // Screen y of card i is its content offset, i * 23, passed through the scroll view.
            int cy = list.y(i * (CARD_H + CARD_GAP));
            // Skips cards lying wholly above or below the viewport. A card whose bottom is above
            // the top edge, or whose top is below the bottom edge, is not drawn at all.
            if (cy + CARD_H < list.bounds().y() || cy > list.bounds().bottom()) continue;
            AscendLayout.Rect card = new AscendLayout.Rect(list.bounds().x(), cy, cardW, CARD_H);
            // Hover also needs the pointer inside the viewport, so the part of a card scrolled
            // past the edge does not highlight.
            boolean hovered = list.contains(mouseX, mouseY) && card.contains(mouseX, mouseY);
            boolean unlocked = data.has(title.id());
            boolean worn = title.id().equals(data.equippedId());

            // The selected fill takes priority over the hover fill, which in turn replaces the
            // plain inner fill.
            g.fill(card.x(), card.y(), card.right(), card.bottom(),
                    i == selected ? Theme.PANEL_BG_RAISED : (hovered ? Theme.TAB_HOVER : Theme.PANEL_INNER));
            PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(),
                    i == selected ? Theme.MARKER_DIM : Theme.BORDER);
            // The worn title gets marker-coloured corners in addition to any selection styling.
            if (worn) PanelRenderer.corners(g, card.x(), card.y(), card.w(), card.h(), Theme.MARKER, 4);
            // The rarity pip down the left edge.
            g.fill(card.x() + 1, card.y() + 1, card.x() + 1 + PIP_W, card.bottom() - 1,
                    title.rarity().colorAt(0, 1));

            // The icon starts past the one-unit border, the stripe and a gap. Text starts after
            // the 16-wide icon plus 5.
            int iconX = card.x() + 2 + 4;
            Icons.item(g, title.iconItem(), iconX, card.y() + 2);
            int textX = iconX + 16 + 5;
            // Centres one glyph row vertically in the 20-tall card.
            int ty = card.y() + (CARD_H - PanelRenderer.glyphHeight()) / 2;
            String state = worn ? Component.translatable("screen.ascend.titles.worn").getString() : "";
            // The mark on the right of a card is either the worn label or
            // the new-title star - never both - and the title's text gives
            // up that width.
            int markW = state.isEmpty() ? (data.isNew(title.id()) ? 12 : 0) : font.width(state) + 6;
            // Name width left after the mark and a 4-unit margin from the right edge. Both name
            // paths clip to it.
            int textMax = card.right() - textX - markW - 4;
            if (unlocked) {
                drawTitle(g, title, textX, ty, textMax);
            } else {
                PanelRenderer.textLeftClipped(g, font, title.title().getString(),
                        textX, ty, textMax, Theme.TEXT_MUTED);
            }
            if (!state.isEmpty()) {
                PanelRenderer.textRight(g, font, state,
                        card.right() - 4, ty, Theme.ACCENT_GOOD);
            } else if (data.isNew(title.id())) {
                // The star sits 11 units in from the card's right edge.
                Icons.STAR.draw(g, card.right() - 8 - 3, card.y() + 6, Theme.ACCENT_HIGHLIGHT);
            }
        }
        list.end(g);
        list.renderScrollbar(g);
    }

    // -------------------------------------------------------------------
    // right: the detail sheet

    private void renderDetail(GuiGraphics g, TitleData data, int mouseX, int mouseY) {
        // Cleared before drawing so chips from a previous title, or from a section now hidden,
        // cannot be clicked. Entries for chips not drawn this frame stay null.
        Arrays.fill(chipBounds, null);
        Arrays.fill(tintBounds, null);
        Title title = selectedTitle();
        // With no titles, a muted message replaces the sheet and no scroll view drawing happens.
        if (title == null) {
            PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.titles.empty").getString(),
                    detail.bounds().x(), detail.bounds().y(), Theme.TEXT_MUTED);
            return;
        }
        detail.begin(g);
        // The height comes from the layout actually drawn and is stored after end, so the scroll
        // range always matches the last frame's sheet.
        int contentH = layoutDetail(g, title, data, mouseX, mouseY);
        detail.end(g);
        detail.setContentHeight(contentH);
        detail.renderScrollbar(g);
    }

    /**
     * Everything the detail pane holds, top to bottom - drawn at content
     * coordinates and returning the total height, so the scroll range is
     * measured from the layout itself instead of an estimate of it.
     */
    private int layoutDetail(GuiGraphics g, Title title, TitleData data, int mouseX, int mouseY) {
        // x is already in pane coordinates. y starts at 0 as a content offset, and every draw
        // converts it with detail.y().
        int x = detail.bounds().x();
        int w = detail.contentWidth();
        int y = 0;
        boolean unlocked = data.has(title.id());
        boolean worn = title.id().equals(data.equippedId());

        // Icon block: item beside the name and its rarity readout.
        Icons.item(g, title.iconItem(), x, detail.y(y));
        int textX = x + 16 + 5;
        int textW = w - 16 - 5;
        // Earned titles use their rarity colouring. Locked ones use a plain secondary colour.
        if (unlocked) {
            drawTitle(g, title, textX, detail.y(y) + 1, textW);
        } else {
            PanelRenderer.textLeftClipped(g, font, title.title().getString(),
                    textX, detail.y(y) + 1, textW, Theme.TEXT_SECONDARY);
        }
        // The rarity and state readout wraps too, in case it is wider
        // than this column.
        int by = y + 1 + 9;
        // The rarity label is upper-cased and joined with the state label, then wrapped to the
        // text column.
        List<FormattedCharSequence> meta = font.split(Component.literal(
                title.rarity().label().getString().toUpperCase(Locale.ROOT)
                        + "  " + stateLabel(unlocked, worn)), textW);
        for (FormattedCharSequence line : meta) {
            // Locked titles show the readout muted rather than in their rarity colour.
            g.drawString(font, line, textX, detail.y(by), unlocked ? title.rarity().color() : Theme.TEXT_MUTED, false);
            by += font.lineHeight;
        }
        // Moves below whichever ends lower, the 16-tall icon or the readout. With one readout line
        // and a line height of 9, by is 19, so y becomes 19 + 4 = 23.
        y = Math.max(y + 16, by) + 4;
        PanelRenderer.divider(g, x, detail.y(y), w);
        y += 4;
        // Summary, wrapped to the column.
        for (FormattedCharSequence line : font.split(title.summary(), w)) {
            g.drawString(font, line, x, detail.y(y), Theme.TEXT_SECONDARY, false);
            y += font.lineHeight;
        }
        y += 3;
        PanelRenderer.sectionHeading(g, font, x, detail.y(y), w,
                Component.translatable("screen.ascend.titles.grants").getString());
        // Each section heading advances by one glyph row plus 3.
        y += PanelRenderer.glyphHeight() + 3;
        // Titles that grant nothing show a wrapped message instead of the grant lines.
        if (!title.grantsAnything()) {
            for (FormattedCharSequence line : font.split(
                    Component.translatable("screen.ascend.titles.no_grants"), w)) {
                g.drawString(font, line, x, detail.y(y), Theme.TEXT_MUTED, false);
                y += font.lineHeight;
            }
        } else {
            // The grant lines are muted when the titleStats config is off, and green when it is
            // on.
            int color = AscendConfig.titleStats() ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED;
            for (TrackNode.Grant grant : title.grants()) {
                for (FormattedCharSequence line : font.split(Component.literal(describeGrant(grant)), w)) {
                    g.drawString(font, line, x, detail.y(y), color, false);
                    y += font.lineHeight;
                }
            }
        }
        y += 4;

        // The effect section appears only when the config enables effects and the title offers
        // any. Otherwise chipBounds stays all null and effect clicks find nothing.
        if (AscendConfig.titleEffects() && title.hasEffects()) {
            PanelRenderer.sectionHeading(g, font, x, detail.y(y), w,
                    Component.translatable("screen.ascend.titles.effect").getString());
            y += PanelRenderer.glyphHeight() + 3;
            int chipsH = effectChips(g, x, y, w, title, unlocked, mouseX, mouseY);
            y += chipsH + 4;

            // The tint row is shown only once an effect other than NONE is picked. Otherwise
            // tintBounds stays null and tint clicks are ignored.
            if (picked != TitleEffect.NONE) {
                PanelRenderer.sectionHeading(g, font, x, detail.y(y), w,
                        Component.translatable("screen.ascend.titles.tint").getString());
                y += PanelRenderer.glyphHeight() + 3;
                int tintH = tintChips(g, x, y, w, title, unlocked, mouseX, mouseY);
                y += tintH + 4;
            }
        }

        // The obtain box comes last. Adding its returned height to y gives the total content
        // height.
        y += obtainBox(g, x, y, w, title, unlocked);
        return y;
    }

    // -------------------------------------------------------------------
    // effect + tint chips (flowing rows, not grids - labels are variable width)

    private int effectChips(GuiGraphics g, int x, int y, int w, Title title,
                            boolean unlocked, int mouseX, int mouseY) {
        // With no offered effects, nothing is placed, 0 is returned and chipBounds stays null.
        List<TitleEffect> offered = title.effects();
        if (offered.isEmpty()) return 0;
        List<String> labels = new ArrayList<>();
        for (TitleEffect e : offered) labels.add(e.label().getString());
        List<AscendLayout.Rect> placed = wrapChips(g, x, y, w, labels,
                i -> offered.get(i) == picked, 0, unlocked, mouseX, mouseY);
        // Maps each placed rectangle from list position to the effect's ordinal. Effects the title
        // does not offer keep null bounds.
        for (int i = 0; i < offered.size(); i++) chipBounds[offered.get(i).ordinal()] = placed.get(i);
        return rowsHeight(placed, y);
    }

    private int tintChips(GuiGraphics g, int x, int offsetY, int w, Title title,
                          boolean unlocked, int mouseX, int mouseY) {
        // Every tint is always listed, so tintBounds can be filled directly by index.
        TitleTint[] tints = TitleTint.values();
        List<String> labels = new ArrayList<>();
        for (TitleTint t : tints) labels.add(t.label().getString());
        // Room for the swatch before the label.
        List<AscendLayout.Rect> placed = wrapChips(g, x, offsetY, w, labels,
                i -> tints[i] == pickedTint, 8, unlocked, mouseX, mouseY);

        for (int i = 0; i < tints.length; i++) {
            tintBounds[i] = placed.get(i);
            AscendLayout.Rect chip = placed.get(i);
            // chip.y() is a content offset and must be converted before drawing the swatch.
            int swatchY = detail.y(chip.y());
            // The swatch spans x + 3 to x + 7, and from 3 units below the chip top to 3 above its
            // bottom. Its colour depends on the picked effect and the title's rarity.
            g.fill(chip.x() + 3, swatchY + 3, chip.x() + 8 - 1, swatchY + CHIP_H - 3,
                    tints[i].swatch(picked, title.rarity()));
        }
        return rowsHeight(placed, offsetY);
    }

    /**
     * Lay chips out left to right, wrapping to another row when the pane
     * runs out of width. The rows are content coordinates; the scroll
     * view translates them when it draws.
     */
    private List<AscendLayout.Rect> wrapChips(GuiGraphics g, int x, int offsetY, int w,
                                              List<String> labels, IntPredicate chosen,
                                              int labelInset, boolean unlocked, int mouseX, int mouseY) {
        List<AscendLayout.Rect> placed = new ArrayList<>();
        int cx = x, cy = offsetY;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            // Width is the label plus 16 plus the inset, at least 34 and at most the pane width.
            // For example, a 20-wide label with an 8 inset gives 44, and a 5-wide label with no
            // inset gives 21, raised to 34.
            int cw = Math.min(w, Math.max(34, font.width(label) + 16 + labelInset));
            // Wraps only when the chip is not the first on its row, so a chip as wide as the pane
            // still gets placed rather than looping to a new row forever.
            if (cx > x && cx + cw > x + w) {
                cx = x;
                cy += CHIP_H + CHIP_GAP;
            }
            AscendLayout.Rect chip = new AscendLayout.Rect(cx, cy, cw, CHIP_H);
            placed.add(chip);
            // The stored rectangle keeps the content y. Only the drawn position sy is converted.
            int sy = detail.y(cy);
            boolean on = chosen.test(i);
            // Locked titles never show hover. Hover is tested against the converted sy because the
            // x coordinate is not scrolled.
            boolean hovered = unlocked && detail.contains(mouseX, mouseY)
                    && mouseX >= chip.x() && mouseX < chip.right()
                    && mouseY >= sy && mouseY < sy + CHIP_H;
            g.fill(chip.x(), sy, chip.right(), sy + CHIP_H,
                    on ? Theme.TAB_ACTIVE : (hovered ? Theme.TAB_HOVER : Theme.PANEL_INNER));
            PanelRenderer.outline(g, chip.x(), sy, chip.w(), CHIP_H, on ? Theme.MARKER : Theme.BORDER);
            // The label is centred in the part of the chip to the right of the inset, leaving the
            // swatch area clear.
            PanelRenderer.textCentered(g, font, label, chip.x() + labelInset + (chip.w() - labelInset) / 2,
                    sy + (CHIP_H - PanelRenderer.glyphHeight()) / 2,
                    on ? Theme.TEXT_HEADER : (unlocked ? Theme.TEXT_SECONDARY : Theme.TEXT_MUTED));
            cx += cw + CHIP_GAP;
        }
        return placed;
    }

    /**
     * Measured from the top of the section to the bottom of the lowest chip, and never less than
     * one chip. For example, two rows give 11 + 3 + 11 = 25.
     */
    private int rowsHeight(List<AscendLayout.Rect> placed, int offsetY) {
        int bottom = offsetY + CHIP_H;
        for (AscendLayout.Rect c : placed) bottom = Math.max(bottom, c.y() + CHIP_H);
        return bottom - offsetY;
    }

    // -------------------------------------------------------------------
    // obtain box - a live checklist

    /**
     * Draws the checklist of requirements and returns its height. Counted
     * requirements also show their progress as a number and a bar.
     */
    private int obtainBox(GuiGraphics g, int x, int y, int w, Title title, boolean unlocked) {
        int pad = 4;
        int textW = w - pad * 2;

        // Lines are wrapped before anything is measured so the box sizes
        // itself to its text and never runs past the right edge.
        List<List<FormattedCharSequence>> conds = new ArrayList<>();
        if (title.requirements().isEmpty()) {
            conds.add(font.split(Component.translatable("screen.ascend.title.req.none"), textW));
        } else {
            for (TitleRequirement req : title.requirements()) {
                // Requirement text wraps 7 narrower, leaving room for the +/- marker indent, and
                // never narrower than 20.
                conds.add(font.split(req.describe(), Math.max(20, textW - 7)));
            }
        }

        int lineH = font.lineHeight;
        // Height is worked out up front, mirroring the drawing below, so the background can be
        // filled first. It starts with the top pad plus 12 for the heading.
        int height = pad + 12;
        for (int i = 0; i < conds.size(); i++) {
            // An empty wrap still counts as one line. A counted requirement adds its count line
            // plus the 1 + 5 for its bar. For example, a counted requirement of two lines with a
            // line height of 9 makes 4 + 12 + 18 + 2 + 9 + 6 = 51.
            height += Math.max(1, conds.get(i).size()) * lineH + 2;
            if (!title.requirements().isEmpty() && title.requirements().get(i).kind().counted()) {
                height += lineH + 4 + 2;
            }
        }

        int boxY = detail.y(y);
        g.fill(x, boxY, x + w, boxY + height, Theme.PANEL_INNER);
        PanelRenderer.outline(g, x, boxY, w, height, Theme.BORDER);
        PanelRenderer.corners(g, x, boxY, w, height, Theme.MARKER_DIM, 3);

        int cx = x + pad;
        int cy = boxY + pad;
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.titles.obtain").getString(), cx, cy, Theme.TEXT_HEADER);
        // The met-of-total counter appears only when there is more than one requirement.
        if (title.requirements().size() > 1) {
            // How many of the conditions are met so far.
            int met = title.metCount(ClientProgress.get());
            PanelRenderer.textRight(g, font,
                    Component.translatable("screen.ascend.titles.conditions", met, title.requirements().size()).getString(),
                    cx + textW, cy,
                    unlocked ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED);
        }
        cy += lineH;

        // conds holds exactly one entry in this case, the wrapped "none" message added above.
        if (title.requirements().isEmpty()) {
            for (FormattedCharSequence line : conds.get(0)) {
                g.drawString(font, line, cx, cy, unlocked ? Theme.TEXT_SECONDARY : Theme.TEXT_PRIMARY, false);
                cy += lineH;
            }
            return height;
        }

        for (int i = 0; i < title.requirements().size(); i++) {
            TitleRequirement req = title.requirements().get(i);
            boolean met = req.met(ClientProgress.get());
            // The marker shows each requirement's own state, independent of whether the title is
            // unlocked.
            PanelRenderer.textLeft(g, font, met ? "+" : "-", cx, cy, met ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED);

            // Progress count, right-aligned on its own line.
            String counts = countFor(req);
            // countFor is non-empty exactly for counted kinds, which matches the extra line
            // reserved in the height loop.
            if (!counts.isEmpty()) {
                PanelRenderer.textRight(g, font, counts,
                        cx + textW, cy, met ? Theme.ACCENT_GOOD : Theme.TEXT_VALUE);
                cy += lineH;
            }
            for (FormattedCharSequence line : conds.get(i)) {
                g.drawString(font, line, cx + 7, cy, met ? Theme.TEXT_SECONDARY : Theme.TEXT_PRIMARY, false);
                cy += lineH;
            }
            if (req.kind().counted()) {
                // Progress bar under the description.
                cy += 1;
                PanelRenderer.bar(g, cx + 7, cy, textW - 7, 4, progressOf(req),
                        met ? Theme.ACCENT_GOOD : Theme.BAR_EXP);
                cy += 5;
            }
            cy += 2;
        }
        return height;
    }

    private double progressOf(TitleRequirement req) {
        // The target is at least 1, so an amount of 0 does not divide by zero. The result is
        // clamped to 0–1, so for example 30 of 40 gives 0.75.
        double target = Math.max(1, req.amount());
        return Math.max(0, Math.min(1, req.current(ClientProgress.get()) / target));
    }

    private String countFor(TitleRequirement req) {
        if (!req.kind().counted()) return "";
        // Clamped: people should see a finished goal, not "42,331 / 5,000".
        double target = Math.max(1, req.amount());
        // Current progress is capped at the target, while the target itself keeps the same floor
        // of 1 used by progressOf.
        double cur = Math.min(req.current(ClientProgress.get()), target);
        return TitleRequirement.number(cur) + " / " + TitleRequirement.number(target);
    }

    // -------------------------------------------------------------------
    // helpers

    /**
     * Draw {@code title} at ({@code x}, {@code y}), clipped with ".." if it
     * overruns {@code maxW}. Static rarities take one draw call; animated
     * ones are drawn glyph by glyph along their colour ramp.
     */
    private void drawTitle(GuiGraphics g, Title title, int x, int y, int maxW) {
        String raw = title.title().getString();
        // Non-animated rarities draw the whole string in one clipped call with a single colour.
        if (!title.rarity().animated()) {
            PanelRenderer.textLeftClipped(g, font, raw, x, y, maxW, title.rarity().color());
            return;
        }
        String shown = raw;
        // When the name is too wide, it keeps the longest prefix that still leaves room for "..",
        // then appends "..".
        if (font.width(shown) > maxW) {
            shown = font.plainSubstrByWidth(shown, maxW - font.width("..")) + "..";
        }
        int cx = x;
        int n = shown.length();
        // Each char is drawn separately with colorAt(i, n), where n is the shown length, so the
        // ramp spans the visible text including the dots. Advancing by each char's width keeps the
        // spacing of a normal draw.
        for (int i = 0; i < n; i++) {
            String ch = String.valueOf(shown.charAt(i));
            g.drawString(font, ch, cx, y, title.rarity().colorAt(i, n), false);
            cx += font.width(ch);
        }
    }

    private void renderFooter(GuiGraphics g, TitleData data, int mouseX, int mouseY) {
        AscendLayout.Rect f = AscendLayout.bottom();
        PanelRenderer.panel(g, f.x(), f.y(), f.w(), f.h());
        int btnH = 13;
        // Buttons are 13 tall and centred vertically in the footer.
        int by = f.y() + (f.h() - btnH) / 2;

        String back = Component.translatable("screen.ascend.mastery.back").getString();
        String unequip = Component.translatable("screen.ascend.titles.unequip").getString();
        String equip = Component.translatable("screen.ascend.titles.equip").getString();

        // Laid out right to left. Each button is its label plus 14 wide, with a 5-unit gap before
        // the next. For example, a 30-wide back label gives a 44-wide button starting 49 in from
        // the right edge.
        backRect = new AscendLayout.Rect(f.right() - font.width(back) - 19, by, font.width(back) + 14, btnH);
        unequipRect = new AscendLayout.Rect(backRect.x() - font.width(unequip) - 19, by, font.width(unequip) + 14, btnH);
        equipRect = new AscendLayout.Rect(unequipRect.x() - font.width(equip) - 19, by, font.width(equip) + 14, btnH);

        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(), back,
                backRect.contains(mouseX, mouseY), true);
        // Drawn enabled only when canUnequip or canEquip allows. mouseClicked checks the same
        // methods again before acting.
        PanelRenderer.button(g, font, unequipRect.x(), unequipRect.y(), unequipRect.w(), unequipRect.h(), unequip,
                unequipRect.contains(mouseX, mouseY), canUnequip(data));
        PanelRenderer.button(g, font, equipRect.x(), equipRect.y(), equipRect.w(), equipRect.h(), equip,
                equipRect.contains(mouseX, mouseY), canEquip(data));

        // Wearing label sits in the gap to the left of the buttons.
        Title worn = data.equipped();
        int ly = f.y() + (f.h() - PanelRenderer.glyphHeight()) / 2;
        // The wearing label may run up to 14 short of the equip button.
        int maxW = equipRect.x() - f.x() - 14;
        if (worn == null) {
            PanelRenderer.textLeftClipped(g, font,
                    Component.translatable("screen.ascend.titles.wearing_none").getString(),
                    f.x() + 7, ly, maxW, Theme.TEXT_MUTED);
        } else {
            String prefix = Component.translatable("screen.ascend.titles.wearing").getString() + " ";
            PanelRenderer.textLeft(g, font, prefix, f.x() + 7, ly, Theme.TEXT_MUTED);
            // The worn title starts right after the prefix, with the prefix width taken out of the
            // space it may clip into.
            drawTitle(g, worn, f.x() + 7 + font.width(prefix), ly, maxW - font.width(prefix));
        }
    }

    private boolean canEquip(TitleData data) {
        Title title = selectedTitle();
        // A locked or missing title can never be equipped.
        if (title == null || !data.has(title.id())) return false;
        // The worn title stays equippable only while the picks differ from what is stored, so
        // EQUIP can also re-send a changed look.
        return !title.id().equals(data.equippedId())
                || data.effect(title.id()) != picked
                || data.tint(title.id()) != pickedTint;
    }

    private boolean canUnequip(TitleData data) {
        // An empty equipped id means nothing is worn. This matches the empty id that UNEQUIP
        // sends.
        return !data.equippedId().isEmpty();
    }

    /** Worn / earned / locked label, upper-cased. */
    private String stateLabel(boolean unlocked, boolean worn) {
        String key = worn ? "screen.ascend.titles.state_worn"
                : unlocked ? "screen.ascend.titles.state_earned" : "screen.ascend.titles.state_locked";
        return Component.translatable(key).getString().toUpperCase(Locale.ROOT);
    }

    private String describeGrant(TrackNode.Grant grant) {
        Attribute attr = grant.attribute();
        // If the attribute is not resolved, the raw attribute id is shown instead of a translated
        // name.
        String name = attr == null ? String.valueOf(grant.attributeId())
                : Component.translatable(attr.getDescriptionId()).getString();
        // Percent grants are scaled by 100. For example, an amount of 0.05 reads "+5.0%" and a
        // flat 2 reads "+2.0". Locale.ROOT keeps the decimal point fixed.
        String value = grant.percent()
                ? String.format(Locale.ROOT, "%+.1f%%", grant.amount() * 100)
                : String.format(Locale.ROOT, "%+.1f", grant.amount());
        return value + " " + name;
    }

    // -------------------------------------------------------------------
    // interaction

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same conversion as render, but kept as doubles for the hit tests.
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        TitleData data = ClientProgress.get().titles();

        // The panes own their scrollbar interaction first, so the range is
        // grabbable instead of the cards underneath it.
        if (list.mouseClicked(mx, my) || detail.mouseClicked(mx, my)) return true;

        // Back, equip and unequip are each tested only after a render has set their rectangles.
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        // canEquip is checked again so a disabled button does nothing. It also guarantees that
        // selectedTitle below is not null.
        if (equipRect != null && equipRect.contains(mx, my) && canEquip(data)) {
            Title title = selectedTitle();
            AscendSounds.confirm();
            // One packet wears the title with the chosen effect and tint.
            AscendNetwork.toServer(new C2SEquipTitlePacket(title.id(), picked, pickedTint));
            // Local state is set to what the packet asked for, so the screen reflects the change
            // before the server replies.
            data.setEffect(title.id(), picked);
            data.setTint(title.id(), pickedTint);
            data.equip(title.id());     // update locally without waiting on the server
            return true;
        }
        if (unequipRect != null && unequipRect.contains(mx, my) && canUnequip(data)) {
            AscendSounds.click();
            // Unequipping sends an empty id with NONE and LIGHT, and clears the local state the
            // same way.
            AscendNetwork.toServer(new C2SEquipTitlePacket("", TitleEffect.NONE, TitleTint.LIGHT));
            data.unequip();
            return true;
        }

        // Effect and tint clicks choose. On the title already worn the
        // choice is sent at once; on any other title it waits for EQUIP.
        // Tint chips only show once an effect is picked.
        if (AscendConfig.titleEffects() && clickedChoice(mx, my, data)) {
            return true;
        }

        // Cards are tested last, after the scrollbars, buttons and chips have had a chance to take
        // the click.
        if (clickedCard(mx, my)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** A chip click. Sets the choice; it is only sent right away for the worn title. */
    private boolean clickedChoice(double mx, double my, TitleData data) {
        Title title = selectedTitle();
        // Chips are drawn on locked titles, but clicks on them are ignored here.
        if (title == null || !data.has(title.id())) return false;
        // The click must be inside the detail viewport, so chips scrolled out of view cannot be
        // hit through the edge.
        if (!detail.contains(mx, my)) return false;

        // Effects are checked before tints. Entries with null bounds are skipped by overChip.
        for (TitleEffect effect : TitleEffect.values()) {
            if (overChip(chipBounds[effect.ordinal()], mx, my)) {
                AscendSounds.click();
                picked = effect;
                sendIfWorn(title, data);
                return true;
            }
        }
        for (TitleTint tint : TitleTint.values()) {
            if (overChip(tintBounds[tint.ordinal()], mx, my)) {
                AscendSounds.click();
                pickedTint = tint;
                sendIfWorn(title, data);
                return true;
            }
        }
        return false;
    }

    private boolean overChip(AscendLayout.Rect chip, double mx, double my) {
        if (chip == null) return false;
        // The stored rectangle holds a content y, so it goes through the current scroll before
        // comparing with the pointer.
        int sy = detail.y(chip.y());
        return mx >= chip.x() && mx < chip.right() && my >= sy && my < sy + CHIP_H;
    }

    /**
     * Editing the look of the title you already wear updates it live; browsing
     * a different title and poking at its chips is silent until you equip it.
     */
    private void sendIfWorn(Title title, TitleData data) {
        // Only the worn title is sent and stored. Any other title keeps its picks in memory until
        // EQUIP or a new selection.
        if (!title.id().equals(data.equippedId())) return;
        AscendNetwork.toServer(new C2SEquipTitlePacket(title.id(), picked, pickedTint));
        data.setEffect(title.id(), picked);
        data.setTint(title.id(), pickedTint);
    }

    private boolean clickedCard(double mx, double my) {
        // Clicks outside the viewport are rejected first, so the loop below only matches visible
        // card areas.
        if (!list.contains(mx, my)) return false;
        for (int i = 0; i < titles.size(); i++) {
            // Each card's rectangle is rebuilt with the same stride and x that renderList uses.
            int cy = list.y(i * (CARD_H + CARD_GAP));
            AscendLayout.Rect card = new AscendLayout.Rect(list.bounds().x(), cy, list.contentWidth(), CARD_H);
            if (card.contains(mx, my)) {
                AscendSounds.click();
                selected = i;
                // Changing the selection reloads the picks from stored data, discarding unsaved
                // chip choices for the previous title.
                syncPicked();   // picks follow the new selection
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the canvas y is passed, since both panes scroll vertically. The list gets the first
        // chance at the drag.
        double sy = descaleY(mouseY);
        if (list.mouseDragged(sy) || detail.mouseDragged(sy)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Both panes are released whatever the pointer position, so a drag that ends outside a
        // pane still stops.
        list.mouseReleased();
        detail.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        // The list is offered the scroll first. The detail pane only receives it if the list
        // declines.
        if (list.mouseScrolled(mx, my, scrollY) || detail.mouseScrolled(mx, my, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // The supplier is called at close time, not when the screen was opened.
        Minecraft.getInstance().setScreen(parent.get());
    }

    private double descaleX(double screenX) {
        // Inverse of the translate-then-scale transform. For example, with origin 40 and scale
        // 0.5, screen x 140 maps to canvas x 200.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
