/*
 * Draws a tabbed progression panel into a fixed logical canvas and maps mouse input back into that
 * canvas, so drawing and hit-testing share one coordinate space. Each frame, render applies a
 * translate and scale, then draws the title bar, the tab strip, the current page inside a
 * scrolling viewport and the status bar, and finally one queued tooltip. The hit rectangles for
 * the titles button, step toggle and pending footer are rebuilt during render and read by
 * mouseClicked, so clicks test the layout of the last drawn frame. Each page's measuring method
 * must agree with its drawing method, or the scroll range will not fit the content. Attribute
 * picks are staged through ClientProgress until the confirm button calls ClientProgress.confirm,
 * and closing the screen clears them.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientCategories;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.TitleMark;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.AttributeRowWidget;
import com.brarira.ascend.client.widget.AttributeTooltip;
import com.brarira.ascend.client.widget.MasteryCardWidget;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.StatGroupWidget;
import com.brarira.ascend.client.widget.StatusBarWidget;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mastery.HeldWeapon;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.NotNull;

/**
 * The main progression screen.
 *
 * <p>It is an overlay, not a pause menu: {@link #isPauseScreen()} is false, so
 * the world keeps ticking and the screen reads live client state every frame.
 *
 * <p>Five pages behind a tab row:
 * <ul>
 *   <li><b>Overview</b> reads {@link ClientProgress}: level and the experience
 *       to the next one, ascension once reached, the most recent experience
 *       gains, the point balance, and the record (deaths, time since the last
 *       one, lifetime experience).</li>
 *   <li><b>Attributes</b> is the part that changes things. One row per primary
 *       attribute, a +/- pair to stage the next step, hover text for what the
 *       value does, and a confirm/clear footer.</li>
 *   <li><b>Stats</b> is read-only: attributes grouped by category.</li>
 *   <li><b>Masteries</b>: the weapon in hand and a card per combat mastery.</li>
 *   <li><b>Skills</b>: a card per skill track.</li>
 * </ul>
 *
 * <p>Positions come from {@link AscendLayout}. Every position is worked out in
 * a fixed 352x212 logical canvas, which is then scaled down so it fits the real
 * window.
 */
public final class AscendScreen extends Screen {
    /**
     * Rebuilt in init, one row per primary attribute; renderAttributes assigns each row's bounds
     * every frame, and handleAttributePage hit-tests against those bounds.
     */
    private final List<AttributeRowWidget> attributeRows = new ArrayList<>();
    /**
     * One group per category that resolved at least one attribute, in the order
     * ClientCategories.get() iterates.
     */
    private final List<StatGroupWidget> statGroups = new ArrayList<>();
    /**
     * Cards for combat tracks; clicks and hover use the bounds each card reports after it is
     * drawn.
     */
    private final List<MasteryCardWidget> masteryCards = new ArrayList<>();
    /**
     * Cards for skill tracks, built the same way as the mastery cards and shown on their own page
     * without the held-weapon block.
     */
    private final List<MasteryCardWidget> skillCards = new ArrayList<>();
    /**
     * Its bounds are fixed in init, and it takes a click only after the tabs, title controls and
     * viewport have passed it on.
     */
    private final StatusBarWidget statusBar = new StatusBarWidget();
    /**
     * Shared by all pages: bounds are set in init, the content height is set again every frame,
     * and the scroll is reset whenever the tab changes.
     */
    private final ScrollView viewport = new ScrollView();
    /**
     * The factory methods set this before init runs, so the first frame already shows the chosen
     * page.
     */
    private Page page = Page.OVERVIEW;
    /**
     * Written during render and set to null whenever its control is not drawn. mouseClicked checks
     * for null first, so a rectangle left over from another page or state cannot catch clicks.
     */
    private AscendLayout.Rect stepRect;
    private AscendLayout.Rect titlesRect;
    private AscendLayout.Rect clearRect;
    private AscendLayout.Rect confirmRect;
    /**
     * Cleared at the start of each render. The last writer in a frame wins, so content drawn later
     * replaces a tooltip queued by the title bar.
     */
    private List<Component> hoverTooltip;
    /** Screen pixels per canvas pixel; never above 1, smaller when the window
     * is too small for the canvas. */
    private float uiScale = 1.0F;
    /**
     * The top-left corner of the scaled canvas, in screen pixels. It is subtracted in descaleX and
     * descaleY and applied as the pose translation.
     */
    private int originX;
    private int originY;

    /**
     * The same translation key is drawn again as the title-bar text.
     */
    public AscendScreen() {
        super(Component.translatable("screen.ascend.title"));
    }

    /** Opens straight onto the masteries page. */
    public static AscendScreen masteries() {
        // Only the starting tab differs from a plain new instance; everything else is built in
        // init.
        AscendScreen screen = new AscendScreen();
        screen.page = Page.MASTERIES;
        return screen;
    }

    /**
     * Opens onto the page that holds the given track: masteries for combat
     * tracks, skills for the rest.
     */
    public static AscendScreen forTrack(Track mastery) {
        AscendScreen screen = new AscendScreen();
        // Any track that isCombat rejects opens on the skills page.
        screen.page =
                TrackDefinitions.isCombat(mastery)
                        ? Page.MASTERIES
                        : Page.SKILLS;
        return screen;
    }

    @Override
    protected void init() {
        // The canvas is never scaled above its native size; it shrinks to fit
        // small windows and is centred either way.
        uiScale = Math.min(1f, Math.min(
                (float) this.width / AscendLayout.CANVAS_W,
                (float) this.height / AscendLayout.CANVAS_H));
        // Example: for a 300x200 window, uiScale is min(1, 300/352 ≈ 0.852, 200/212 ≈ 0.943) ≈
        // 0.852. The canvas then covers about 300x180.7, so originX rounds to 0 and originY is
        // round((200 - 180.7) / 2) = 10.
        originX = Math.round((this.width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((this.height - AscendLayout.CANVAS_H * uiScale) / 2f);

        // init runs again when the window is resized, so each list is cleared before it is
        // refilled; without this the rows and cards would be duplicated.
        attributeRows.clear();
        for (DeferredHolder<Attribute, Attribute> holder :
                AscendAttributes.primaries()) {
            // Rows follow the order of AscendAttributes.primaries(), and that order is the order
            // on the page.
            attributeRows.add(new AttributeRowWidget(holder.get()));
        }

        // Ids that do not resolve to a registered attribute are skipped, and a
        // category left empty gets no group.
        statGroups.clear();
        ClientCategories.get()
                .forEach(
                        (category, ids) -> {
                            List<Attribute> resolved = new ArrayList<>();
                            for (ResourceLocation id : ids) {
                                Attribute attribute =
                                        BuiltInRegistries.ATTRIBUTE.get(id);
                                if (attribute != null) {
                                    resolved.add(attribute);
                                }
                            }
                            if (!resolved.isEmpty()) {
                                statGroups.add(
                                        new StatGroupWidget(
                                                ClientCategories.heading(category), resolved));
                            }
                        });

        // The two card lists follow the order of TrackDefinitions.combat() and
        // TrackDefinitions.skills().
        masteryCards.clear();
        for (Track mastery : TrackDefinitions.combat()) {
            masteryCards.add(new MasteryCardWidget(mastery));
        }
        skillCards.clear();
        for (Track skill : TrackDefinitions.skills()) {
            skillCards.add(new MasteryCardWidget(skill));
        }

        // The layout depends on the tab count, because the tab strip and the content area are
        // positioned from it.
        viewport.setBounds(AscendLayout.viewport(Page.values().length));
        statusBar.setBounds(AscendLayout.bottom());
    }

    @Override
    public void render(@NotNull final GuiGraphics g,
                       final int mouseX,
                       final int mouseY,
                       final float partialTick) {
        // The background is drawn in screen space, before the canvas transform is pushed, so it
        // covers the whole window.
        this.renderBackground(g, mouseX, mouseY, partialTick);
        hoverTooltip = null;

        // Everything below is laid out in the 352x212 canvas, then scaled to the
        // real window. The mouse arrives in screen pixels and is mapped the same
        // way so hit boxes and hover track the art.
        final int mx = (int) descaleX(mouseX);
        final int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            // Translate comes before scale, so a canvas point p lands at origin + uiScale * p;
            // swapping the two calls would scale the origin as well.
            pose.translate(originX, originY, 0f);
            pose.scale(uiScale, uiScale, 1f);
            // Hands the same scale and origin to UiScissor, so clipping set up later in this frame
            // can use the canvas transform.
            UiScissor.setTransform(uiScale, originX, originY);

            // The order matters both for drawing and for tooltips: the title controls queue theirs
            // first, then page content and the status bar can replace them.
            renderTitle(g, mx, my);
            renderTabs(g, mx, my);
            renderContent(g, mx, my);
            statusBar.render(g, font, mx, my);

            // Tooltips are queued, then drawn last, inside this transform, so
            // they sit above every widget and scale once with the canvas.
            if (hoverTooltip != null) {
                renderCanvasTooltip(g, mx, my);
            }
        } finally {
            // The pop sits in finally, so a failing widget cannot leave the pose stack one level
            // too deep for the rest of the frame.
            pose.popPose();
        }
    }

    /**
     * A tooltip in canvas space, clamped to the canvas rather than to the window
     * so it cannot run off the edge of the scaled art.
     */
    private void renderCanvasTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(font, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(font, hoverTooltip);
        // Example: with the mouse at x 340 and a 60-wide box, x becomes min(348, 352 - 60 - 3) =
        // 289, which pulls the box back inside the canvas.
        int x = Math.min(mouseX + 8, AscendLayout.CANVAS_W - boxW - 3);
        int y = Math.min(mouseY + 8, AscendLayout.CANVAS_H - boxH - 3);

        // The max(3, ...) keeps the box's corner on the canvas even when the tooltip is larger
        // than the space left.
        PanelRenderer.tooltip(
                g, font, hoverTooltip, Math.max(3, x), Math.max(3, y));
    }

    private void renderTitle(final GuiGraphics g, final int mouseX, final int mouseY) {
        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());

        PanelRenderer.textLeft(
                g,
                font,
                Component.translatable("screen.ascend.title").getString(),
                title.x() + 13,
                textY,
                Theme.TEXT_HEADER);

        // The titles button is laid out first because the points text is right-aligned against the
        // edge this call returns.
        int rightEdge = renderTitleButton(g, title, mouseX, mouseY);

        int available = ClientProgress.availablePoints();
        String points = Component.translatable("screen.ascend.points", available).getString();
        // The balance is highlighted only while there are points to spend.
        PanelRenderer.textRight(
                g,
                font,
                points,
                rightEdge,
                textY,
                available > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED);

        // The step toggle is placed last because its position depends on the width of the points
        // string just drawn.
        renderStepToggle(g, title, textY, points, rightEdge, mouseX, mouseY);
    }

    /**
     * Draws the button that opens the titles screen at the right of the title
     * bar and returns the x where the points balance should end, so it can sit
     * beside the button.
     */
    private int renderTitleButton(
            final GuiGraphics g,
            final AscendLayout.Rect title,
            final int mouseX,
            final int mouseY) {
        // Edge is the button's right side, 6 pixels in from the title bar's right end.
        int edge = title.right() - 6;

        // With the system switched off there is nothing to open, so the button is
        // not drawn at all rather than drawn inert.
        if (!AscendConfig.titlesEnabled()) {
            titlesRect = null;
            // Without the button, the points text ends 13 pixels from the right, mirroring the
            // title text's 13-pixel inset on the left.
            return title.right() - 13;
        }

        String label = Component.translatable("screen.ascend.titles.title").getString();
        // Example: a 30-pixel label gives w = 56. That is 20 pixels for the left pad, icon and
        // gap, then the label, then 6 pixels on the right.
        int w = 14 + font.width(label) + 12;
        // With y at title.y - 2 and h at title.h + 4, the button overhangs the bar by 2 pixels at
        // the top and at the bottom.
        int h = title.h() + 4;
        titlesRect =
                new AscendLayout.Rect(
                        edge - w, title.y() - 2, w, h);

        boolean hovered = titlesRect.contains(mouseX, mouseY);
        int accent = TitleMark.accent(hovered);
        g.fill(
                titlesRect.x(),
                titlesRect.y(),
                titlesRect.right(),
                titlesRect.bottom(),
                hovered ? Theme.PANEL_BG_RAISED : Theme.BUTTON_BG);
        PanelRenderer.outline(
                g,
                titlesRect.x(),
                titlesRect.y(),
                titlesRect.w(),
                titlesRect.h(),
                Theme.BORDER);
        PanelRenderer.corners(
                g, titlesRect.x(), titlesRect.y(), titlesRect.w(), titlesRect.h(), accent, 5);

        // Centres the 8-pixel icon vertically in the button.
        int glyphY = titlesRect.y() + (titlesRect.h() - 8) / 2;
        Icons.TITLE.draw(g, titlesRect.x() + 6, glyphY, accent);
        PanelRenderer.textLeft(
                g,
                font,
                label,
                titlesRect.x() + 6 + 8 + 6,
                titlesRect.y() + (titlesRect.h() - PanelRenderer.glyphHeight()) / 2,
                hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);

        if (hovered) {
            // With unseen titles the tooltip shows their count; otherwise it shows the plain open
            // hint.
            int unseen = TitleMark.unseen();
            hoverTooltip =
                    List.of(
                            (unseen > 0
                                            ? Component.translatable(
                                            "screen.ascend.titles.unseen", unseen)
                                            : Component.translatable("screen.ascend.titles.open"))
                            .withStyle(Theme.text(Theme.MARKER)));
        }
        // The points text ends 6 pixels left of the button.
        return titlesRect.x() - 6;
    }

    private void renderStepToggle(
            final GuiGraphics g,
            final AscendLayout.Rect title,
            final int textY,
            final String points,
            final int rightEdge,
            final int mouseX,
            final int mouseY) {
        // Only the attributes page spends points, so the toggle is about it;
        // anywhere else a second control would invite clicks nothing answers to.
        if (page != Page.ATTRIBUTES) {
            stepRect = null;
            return;
        }

        // The label comes from the current step in ClientProgress, so the button's width follows
        // whichever step is active.
        String label = ClientProgress.step().label();
        int w = font.width(label) + 7;
        int h = PanelRenderer.glyphHeight() + 2;
        // The toggle's right side sits 8 pixels left of where the right-aligned points text
        // begins.
        int right = rightEdge - font.width(points) - 8;
        // One pixel above the text baseline row and one glyph height plus 2 tall, so the box
        // frames the text line.
        stepRect =
                new AscendLayout.Rect(right - w, textY - 1, w, h);

        boolean hovered = stepRect.contains(mouseX, mouseY);
        PanelRenderer.button(
                g, font, stepRect.x(), stepRect.y(), stepRect.w(), stepRect.h(), label, hovered, true);

        if (hovered) {
            hoverTooltip =
                    List.of(
                            Component.translatable("screen.ascend.step")
                                    .withStyle(Theme.text(Theme.MARKER)),
                            Component.translatable("screen.ascend.step_hint")
                                    .withStyle(Theme.text(Theme.TEXT_MUTED)));
        }
    }

    private void renderTabs(final GuiGraphics g, final int mouseX, final int mouseY) {
        for (Page value : Page.values()) {
            AscendLayout.Rect tab =
                    AscendLayout.tab(value.ordinal(), Page.values().length);
            PanelRenderer.tab(
                    g,
                    font,
                    tab.x(),
                    tab.y(),
                    tab.w(),
                    tab.h(),
                    value.label(),
                    value == page,
                    tab.contains(mouseX, mouseY),
                    value.icon());
        }
    }

    private void renderContent(final GuiGraphics g, final int mouseX, final int mouseY) {
        // The content rectangle is derived from the tab count, like the viewport bounds set in
        // init.
        AscendLayout.Rect content = AscendLayout.content(Page.values().length);
        // The panel is the viewport's frame; the tab strip stays still above it.
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

        // The content height is measured before anything is drawn, so scrolling
        // and the scrollbar match this frame's page.
        viewport.setContentHeight(measurePage());
        // begin and end bracket the page drawing; the finally makes end run even when a page
        // throws, so whatever begin set up is undone.
        viewport.begin(g);
        try {
            switch (page) {
                case OVERVIEW -> renderOverview(g);
                case ATTRIBUTES -> renderAttributes(g, mouseX, mouseY);
                case STATS -> renderStats(g);
                case MASTERIES -> renderMasteries(g, mouseX, mouseY);
                case SKILLS -> renderSkills(g, mouseX, mouseY);
            }
        } finally {
            viewport.end(g);
        }
        // The scrollbar is drawn after end, outside the bracketed drawing of the page.
        viewport.renderScrollbar(g);
    }

    /**
     * Each case mirrors the matching case in renderContent. Skills measures only its cards because
     * it has no held-weapon block.
     */
    private int measurePage() {
        return switch (page) {
            case OVERVIEW -> overviewHeight();
            case ATTRIBUTES -> attributesHeight();
            case STATS -> statsHeight();
            case MASTERIES -> masteriesHeight();
            case SKILLS -> cardsHeight(skillCards);
        };
    }

    private int attributesHeight() {
        // A group heading, the rows, then the footer rendered below them.
        int height = PanelRenderer.glyphHeight() + 4 + attributeRows.size()
                * 15 + 6;
        // The pending footer is a 4-pixel divider gap plus a 15-pixel row, which gives 19;
        // otherwise it is a single hint line.
        height += ClientProgress.hasPending() ? 19 : font.lineHeight;
        return height;
    }

    private int statsHeight() {
        int height = 0;
        for (StatGroupWidget group : statGroups) {
            height += group.measure(font) + 4;
        }
        // Every group adds a 4-pixel gap below it, and the last gap is taken off. max(0, ...)
        // turns an empty list into 0 instead of -4.
        return Math.max(0, height - 4);
    }

    /** Must match {@link #renderOverview} line for line. */
    private int overviewHeight() {
        // One line is lineHeight + 1, the same step that line() and renderRecentXp advance by.
        final int line = font.lineHeight + 1;
        // At least one line, because an empty history still draws the placeholder line.
        int recent = Math.max(1, ClientProgress.get().recentXp().size());
        // The ascension block adds three lines to the progress section.
        AscendData ascension = ClientProgress.get().ascension();
        // Five lines are level and next level plus the three ascension lines; the condition
        // matches the one in renderOverview.
        int progressLines = AscendConfig.ascensionEnabled() && ascension.hasAscended() ? 5 : 2;
        int height = 0;
        height += PanelRenderer.glyphHeight() + 3 + line * progressLines + 4; // progress
        height += PanelRenderer.glyphHeight() + 3 + line * recent + 4; // xp
        height += PanelRenderer.glyphHeight() + 3 + line * 3 + 4; // points
        // The record section has no trailing 4-pixel gap because it is the last one drawn.
        height += PanelRenderer.glyphHeight() + 3 + line * 3; // record
        return height;
    }

    private int masteriesHeight() {
        // The 4-pixel gap matches the + 4 that renderMasteries adds after the held-weapon block.
        return heldWeaponHeight() + 4 + cardsHeight(masteryCards);
    }

    /** Kept in step with {@link #renderHeldWeapon}, which draws the same space. */
    private int heldWeaponHeight() {
        // Heading plus 3, then a 16-pixel item row and 2 pixels below it, the same sum
        // renderHeldWeapon returns.
        return PanelRenderer.glyphHeight() + 3 + 16 + 2;
    }

    private int cardsHeight(final List<MasteryCardWidget> cards) {
        int height = 0;
        for (MasteryCardWidget card : cards) {
            height += card.measure(font) + 4;
        }
        // Mirrors statsHeight: each card adds a 4-pixel gap, the last one is dropped, and an empty
        // list measures 0.
        return Math.max(0, height - 4);
    }

    private void renderMasteries(final GuiGraphics g, final int mouseX, final int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        // Mastery cards start 4 pixels below the held-weapon block.
        int offset = renderHeldWeapon(g, view.x(), width) + 4;

        renderCards(g, masteryCards, view.x(), offset, width, mouseX, mouseY);
    }

    private void renderSkills(final GuiGraphics g, final int mouseX, final int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        // Skill cards start at the top of the content.
        renderCards(g, skillCards, view.x(), 0, viewport.contentWidth(), mouseX, mouseY);
    }

    /** Lays a card list out from {@code offset}, keeping the hovered card's tip. */
    private void renderCards(
            final GuiGraphics g,
            final List<MasteryCardWidget> cards,
            final int x,
            int offset,
            final int width,
            final int mouseX,
            final int mouseY) {
        for (MasteryCardWidget card : cards) {
            // With the mouse outside the viewport, -1 is passed as the mouse, so cards scrolled
            // under the frame's edge show no hover state and queue no tooltip.
            boolean inside = viewport.contains(mouseX, mouseY);
            card.render(
                    g,
                    font,
                    x,
                    viewport.y(offset),
                    width,
                    inside ? mouseX : -1,
                    inside ? mouseY : -1);
            if (inside && card.bounds().contains(mouseX, mouseY)) {
                hoverTooltip = card.tooltip();
            }
            // Uses the same measure-plus-4 step as cardsHeight, which keeps the drawn list and the
            // scroll range equal.
            offset += card.measure(font) + 4;
        }
    }

    /**
     * The held weapon and the track it trains, above the mastery cards.
     * Returns the offset below the drawn block.
     */
    private int renderHeldWeapon(final GuiGraphics g, final int x, final int width) {
        int offset = 0;
        PanelRenderer.sectionHeading(
                g,
                font,
                x,
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.mastery.held").getString());
        // The heading takes glyphHeight + 3, the same amount heldWeaponHeight counts.
        offset += PanelRenderer.glyphHeight() + 3;

        ItemStack held =
                HeldWeapon.stack(minecraft == null ? null : minecraft.player);
        Track trains = HeldWeapon.masteryFor(held);

        // The stack's empty check picks the empty-hand label; a null track from masteryFor picks
        // the trains-none label.
        String name =
                held.isEmpty()
                        ? Component.translatable("screen.ascend.mastery.empty_hand").getString()
                        : held.getHoverName().getString();
        String trainsLabel =
                trains == null
                        ? Component.translatable("screen.ascend.mastery.trains_none").getString()
                        : Component.translatable("screen.ascend.mastery.trains", trains.title()
                        .getString())
                        .getString();

        int y = viewport.y(offset);
        // The weapon itself, left of its name.
        Icons.item(g, held, x + 3, y);
        // Centres the text line against the 16-pixel item icon.
        int textY = y + (16 - PanelRenderer.glyphHeight()) / 2;

        // The name is clipped so it yields to the training label rather than
        // running into it.
        int textX = x + 3 + 16 + 6;
        PanelRenderer.textLeftClipped(
                g, font, name, textX, textY, width - (textX - x) - font.width(trainsLabel) - 8,
                Theme.TEXT_PRIMARY);
        PanelRenderer.textRight(g, font, trainsLabel, x + width, textY, Theme.ACCENT_HIGHLIGHT);
        // Returns the offset below the 16-pixel icon row plus 2, the height heldWeaponHeight
        // expects.
        return offset + 16 + 2;
    }

    private void renderAttributes(
            final GuiGraphics g, final int mouseX, final int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;

        PanelRenderer.sectionHeading(
                g,
                font,
                view.x(),
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.group.attributes").getString());
        // Heading plus 4, as counted in attributesHeight.
        offset += PanelRenderer.glyphHeight() + 4;

        for (AttributeRowWidget row : attributeRows) {
            // Bounds are reassigned every frame because scrolling moves the rows;
            // handleAttributePage relies on these bounds from the last frame.
            row.setBounds(
                    new AscendLayout.Rect(
                            view.x(),
                            viewport.y(offset),
                            width,
                            15));
            row.render(g, font, mouseX, mouseY);
            // Row tooltips are queued only while the mouse is inside the viewport.
            if (viewport.contains(mouseX, mouseY)) {
                queueRowTooltip(row, mouseX, mouseY);
            }
            offset += 15;
        }

        // The 6-pixel gap before the footer matches attributesHeight.
        offset += 6;
        renderPendingFooter(g, view.x(), offset, width, mouseX, mouseY);
    }

    private void queueRowTooltip(final AttributeRowWidget row, final int mouseX, final int mouseY) {
        // An arrow queues a tooltip only when that step is possible, so a disabled arrow shows
        // nothing.
        switch (row.hit(mouseX, mouseY)) {
            // The stepper arrows preview the step they would take; the rest of
            // the row describes the attribute itself.
            case INCREASE -> {
                if (row.canIncrease()) {
                    hoverTooltip =
                            AttributeTooltip.buildStep(
                                    row.attribute(),
                                    true,
                                    ClientProgress.stepPreview(row.attribute(), true));
                }
            }
            case DECREASE -> {
                if (row.canDecrease()) {
                    hoverTooltip =
                            AttributeTooltip.buildStep(
                                    row.attribute(),
                                    false,
                                    ClientProgress.stepPreview(row.attribute(), false));
                }
            }
            case NONE -> {
                // NONE is checked against the row bounds as well, so only a pointer over this row
                // shows its description.
                if (row.bounds().contains(mouseX, mouseY)) {
                    hoverTooltip = AttributeTooltip.build(row.attribute());
                }
            }
            // Other hit results queue no tooltip.
            default -> {
            }
        }
    }

    private void renderPendingFooter(
            final GuiGraphics g,
            final int x,
            int offset,
            final int width,
            final int mouseX,
            final int mouseY) {
        if (!ClientProgress.hasPending()) {
            // Both buttons are nulled because they are not drawn, so handleAttributePage will not
            // react to their old positions.
            clearRect = null;
            confirmRect = null;
            PanelRenderer.textLeft(
                    g,
                    font,
                    Component.translatable("screen.ascend.hint").getString(),
                    x + 3,
                    viewport.y(offset),
                    Theme.TEXT_MUTED);
            return;
        }

        // The divider and the 4-pixel step below it are part of the 19 pixels that
        // attributesHeight counts for the pending footer.
        PanelRenderer.divider(g, x, viewport.y(offset), width);
        offset += 4;
        int y = viewport.y(offset);

        PanelRenderer.textLeft(
                g,
                font,
                Component.translatable(
                                "screen.ascend.pending", ClientProgress.pendingCount())
                        .getString(),
                x + 3,
                y + (15 - PanelRenderer.glyphHeight()) / 2,
                Theme.ACCENT_PENDING);

        int confirmW = 44;
        int clearW = 36;
        AscendLayout.Rect confirm =
                new AscendLayout.Rect(x + width - confirmW, y + 1, confirmW, 13);
        AscendLayout.Rect clear =
                new AscendLayout.Rect(confirm.x() - clearW - 3, y + 1, clearW, 13);
        // Stored for handleAttributePage, which tests clicks against them.
        confirmRect = confirm;
        clearRect = clear;

        PanelRenderer.button(
                g,
                font,
                clear.x(),
                clear.y(),
                clear.w(),
                clear.h(),
                Component.translatable("screen.ascend.clear").getString(),
                clear.contains(mouseX, mouseY),
                true);
        PanelRenderer.button(
                g,
                font,
                confirm.x(),
                confirm.y(),
                confirm.w(),
                confirm.h(),
                Component.translatable("screen.ascend.confirm").getString(),
                confirm.contains(mouseX, mouseY),
                true);

        // Tooltips are queued and drawn at the end of render(), above every
        // widget: a tooltip drawn inline here is painted over by whatever follows.
        if (confirm.contains(mouseX, mouseY)) {
            hoverTooltip = confirmTooltip();
        }
    }

    private List<Component> confirmTooltip() {
        // One header line, then one line per staged attribute, in the order pendingBreakdown
        // iterates.
        List<Component> lines = new ArrayList<>();
        lines.add(
                Component.translatable("tooltip.ascend.confirm").withStyle(Theme.text(Theme.MARKER)));
        ClientProgress.pendingBreakdown()
                .forEach(
                        (attribute, delta) ->
                                lines.add(
                                        Component.literal(" ")
                                                .append(
                                                        Component.literal(String.format(Locale.ROOT, "%+d", delta))
                                                                .withStyle(
                                                                        Theme.text(delta > 0 ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD)))
                                                .append(
                                                        Component.literal(" ")
                                                                .append(Component.translatable(attribute.getDescriptionId()))
                                                                .withStyle(Theme.text(Theme.TEXT_PRIMARY)))));
        return lines;
    }

    private void renderStats(final GuiGraphics g) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        // Groups advance by measure plus 4, as statsHeight counts.
        for (StatGroupWidget group : statGroups) {
            group.render(g, font, view.x(), viewport.y(offset), width);
            offset += group.measure(font) + 4;
        }
    }

    private void renderOverview(final GuiGraphics g) {
        AscendLayout.Rect view = viewport.bounds();
        PlayerProgress progress = ClientProgress.get();
        int width = viewport.contentWidth();
        int x = view.x();
        int offset = 0;

        // --- Progress -------------------------------------------------------
        PanelRenderer.sectionHeading(
                g,
                font,
                x,
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.group.progress").getString());
        // Every section heading takes glyphHeight + 3 and every section but the last ends with a
        // 4-pixel gap; overviewHeight must count these steps in the same way.
        offset += PanelRenderer.glyphHeight() + 3;
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.level",
                String.format(Locale.ROOT, "%d / %d", progress.level(), AscendConfig.maxLevel()));

        // Experience still needed for the next level, or the max-level note.
        double required = progress.expToNextLevel();
        // A non-positive requirement shows the max-level note; otherwise "%,.0f" rounds and groups
        // digits, so 12345.6 reads "12,346".
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.next",
                required <= 0
                        ? Component.translatable("screen.ascend.max_level").getString()
                        : String.format(Locale.ROOT, "%,.0f", required));
        // Ascension sits directly under the level it belongs to, and only appears
        // when the feature is enabled and the player has ascended.
        AscendData ascension = progress.ascension();
        // The same condition sets progressLines to 5 in overviewHeight, so the scroll range grows
        // with these three lines.
        if (AscendConfig.ascensionEnabled() && ascension.hasAscended()) {
            offset =
                    line(
                            g,
                            x,
                            offset,
                            width,
                            "screen.ascend.overview.ascension",
                            String.valueOf(ascension.level()));
            // A non-positive value shows the ascension-complete note instead of a number.
            double next = ascension.expToNext();
            offset =
                    line(
                            g,
                            x,
                            offset,
                            width,
                            "screen.ascend.overview.ascension_next",
                            next <= 0
                                    ? Component.translatable("screen.ascend.ascension.complete")
                                    .getString()
                                    : String.format(Locale.ROOT, "%,.0f", next));
            offset =
                    line(
                            g,
                            x,
                            offset,
                            width,
                            "screen.ascend.overview.ascension_points",
                            String.valueOf(ascension.availablePoints()));
        }
        offset += 4;

        // Returns the offset below the history, whose length changes from frame to frame.
        offset = renderRecentXp(g, x, offset, width, progress);
        offset += 4;

        // --- Points ---------------------------------------------------------
        PanelRenderer.sectionHeading(
                g,
                font,
                x,
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.group.points").getString());
        offset += PanelRenderer.glyphHeight() + 3;
        // Unspent and refundable come from ClientProgress, while invested is read from the
        // progress snapshot.
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.unspent",
                String.valueOf(ClientProgress.availablePoints()));
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.refundable",
                String.valueOf(ClientProgress.refundablePoints()));
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.invested",
                String.valueOf(progress.totalInvested()));
        offset += 4;

        // --- Record ---------------------------------------------------------
        PanelRenderer.sectionHeading(
                g,
                font,
                x,
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.group.record").getString());
        offset += PanelRenderer.glyphHeight() + 3;
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.deaths",
                String.valueOf(progress.deaths()));
        offset = line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.last_death",
                sinceLastDeath(progress));
        // The last line's returned offset is unused because nothing is drawn below it.
        line(
                g,
                x,
                offset,
                width,
                "screen.ascend.overview.total_exp",
                String.format(Locale.ROOT, "%,.0f", progress.lifetimeExp()));
    }

    /**
     * The experience received most recently, one line per entry, or a
     * placeholder line when there is none yet.
     */
    private int renderRecentXp(
            final GuiGraphics g,
            final int x,
            int offset,
            final int width,
            final PlayerProgress progress) {
        PanelRenderer.sectionHeading(
                g,
                font,
                x,
                viewport.y(offset),
                width,
                Component.translatable("screen.ascend.group.recent_exp").getString());
        // The heading step matches the glyphHeight + 3 that overviewHeight counts for the xp
        // section.
        offset += PanelRenderer.glyphHeight() + 3;

        List<PlayerProgress.XpEntry> recent = progress.recentXp();
        if (recent.isEmpty()) {
            PanelRenderer.textLeft(
                    g,
                    font,
                    Component.translatable("screen.ascend.overview.no_exp_yet").getString(),
                    x + 5,
                    viewport.y(offset),
                    Theme.TEXT_MUTED);
            // The placeholder takes one line, matching the max(1, ...) in overviewHeight.
            return offset + font.lineHeight + 1;
        }

        for (PlayerProgress.XpEntry entry : recent) {
            // For example, 1234.56 is shown as "+1,234.6".
            String amount = String.format(Locale.ROOT, "+%,.1f", entry.amount());
            int y = viewport.y(offset);
            // The source is clipped so it stops 12 pixels short of the right-aligned amount.
            PanelRenderer.textLeftClipped(
                    g,
                    font,
                    entry.source(),
                    x + 5,
                    y,
                    width - font.width(amount) - 12,
                    Theme.TEXT_SECONDARY);
            PanelRenderer.textRight(g, font, amount, x + width, y, Theme.ACCENT_GOOD);
            offset += font.lineHeight + 1;
        }
        return offset;
    }

    private String sinceLastDeath(final PlayerProgress progress) {
        long death = progress.lastDeathTick();
        // A negative tick means no death is stored; with no client or level there is no game time
        // to measure against.
        if (death < 0 || minecraft == null || minecraft.level == null) {
            return Component.translatable("screen.ascend.overview.never").getString();
        }
        // max(0, ...) shows zero time when the game time is below the stored tick.
        long ticks = Math.max(0, minecraft.level.getGameTime() - death);
        // At 20 ticks per second, 1,200 ticks make a minute. Examples: 1,000 ticks gives 50
        // seconds, 2,400 gives 2 minutes, and 90,000 gives 75 minutes, shown as 1 hour and 15
        // minutes.
        long minutes = ticks / (20 * 60);
        if (minutes < 1) {
            return Component.translatable("screen.ascend.time.seconds", ticks / 20).getString();
        }
        if (minutes < 60) {
            return Component.translatable("screen.ascend.time.minutes", minutes).getString();
        }
        return Component.translatable("screen.ascend.time.hours", minutes / 60, minutes % 60)
                .getString();
    }

    private int line(
            final GuiGraphics g,
            final int x,
            final int offset,
            final int width,
            final String labelKey,
            final String value) {
        // The label is drawn 5 pixels in and the value right-aligned to the content's right edge.
        // The returned offset is one line further down, the unit overviewHeight counts in.
        int y = viewport.y(offset);
        PanelRenderer.textLeft(
                g, font, Component.translatable(labelKey).getString(), x + 5, y, Theme.TEXT_SECONDARY);
        PanelRenderer.textRight(g, font, value, x + width, y, Theme.TEXT_VALUE);
        return offset + font.lineHeight + 1;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Tests run in a fixed order: tabs, titles button, step toggle, viewport, status bar, page
        // content, then the base Screen. Every rectangle used is the one from the last frame.
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        for (Page value : Page.values()) {
            if (AscendLayout.tab(
                    value.ordinal(), Page.values().length)
                    .contains(mx, my)) {
                // Clicking the tab that is already open is consumed without a sound or a scroll
                // reset.
                if (page != value) {
                    page = value;
                    // The scroll is reset because the new page measures a different height.
                    viewport.reset();
                    AscendSounds.tab();
                }
                return true;
            }
        }
        if (titlesRect != null && titlesRect.contains(mx, my)) {
            AscendSounds.click();
            // Passes a supplier of this screen to TitlesScreen.open.
            TitlesScreen.open(() -> this);
            return true;
        }
        // A right click cycles the step backwards.
        if (stepRect != null && stepRect.contains(mx, my)) {
            // Button 1 is the right mouse button in GLFW numbering; any other button cycles
            // forward.
            ClientProgress.cycleStep(button != 1);
            AscendSounds.tab();
            return true;
        }
        // The viewport goes first, so a press on its scrollbar is not also taken as a press on
        // page content.
        if (viewport.mouseClicked(mx, my)) {
            return true;
        }
        if (statusBar.mouseClicked(mx, my)) {
            return true;
        }
        // Page content only reacts to clicks inside the viewport, so rows and
        // cards scrolled out of sight cannot be hit.
        if (viewport.contains(mx, my)) {
            if (page == Page.ATTRIBUTES && handleAttributePage(mx, my)) {
                return true;
            }
            if (page == Page.MASTERIES && handleCardPage(masteryCards, mx, my)) {
                return true;
            }
            if (page == Page.SKILLS && handleCardPage(skillCards, mx, my)) {
                return true;
            }
        }
        // Anything left over goes to the base Screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Opens the mastery menu for whichever card was hit. */
    private boolean handleCardPage(
            final List<MasteryCardWidget> cards, final double mx, final double my) {
        // The first card whose bounds contain the click opens its menu; the rest are not checked.
        for (MasteryCardWidget card : cards) {
            if (!card.bounds().contains(mx, my)) {
                continue;
            }
            AscendSounds.click();
            MasteryMenuScreen.open(card.mastery());
            return true;
        }
        return false;
    }

    /** Returns true when the click landed on an interactive element. */
    private boolean handleAttributePage(final double mx, final double my) {
        // A press on either arrow consumes the click even when nothing was staged, and the sound
        // tells the two cases apart. Only the first row that reports an arrow hit is acted on.
        for (AttributeRowWidget row : attributeRows) {
            switch (row.hit(mx, my)) {
                // The sound follows the result, so a press that could not be
                // staged says "no" rather than pretending it worked.
                case INCREASE -> {
                    // A count above zero from allocateStep or deallocateStep means the step was
                    // staged.
                    sound(ClientProgress.allocateStep(row.attribute()) > 0, true);
                    return true;
                }
                case DECREASE -> {
                    sound(
                            ClientProgress.deallocateStep(row.attribute()) > 0,
                            false);
                    return true;
                }
                default -> {
                }
            }
        }
        // Both footer rectangles are null while nothing is pending, so these checks fail until the
        // footer has been drawn with its buttons.
        if (clearRect != null && clearRect.contains(mx, my)) {
            ClientProgress.clearPending();
            AscendSounds.clear();
            return true;
        }
        if (confirmRect != null && confirmRect.contains(mx, my)) {
            ClientProgress.confirm();
            AscendSounds.confirm();
            return true;
        }
        return false;
    }

    /**
     * denied plays when nothing changed; otherwise the direction picks allocate or deallocate.
     */
    private void sound(final boolean changed, final boolean up) {
        if (!changed) {
            AscendSounds.denied();
        } else if (up) {
            AscendSounds.allocate();
        } else {
            AscendSounds.deallocate();
        }
    }

    @Override
    public boolean mouseDragged(
            final double mouseX,
            final double mouseY,
            final int button,
            final double dragX,
            final double dragY) {
        // Only the canvas Y is passed, since the viewport's drag handling takes a single
        // coordinate.
        if (viewport.mouseDragged(descaleY(mouseY))) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        // Release is always forwarded, so a drag ends even when the button is let go outside the
        // viewport.
        viewport.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(
            final double mouseX,
            final double mouseY,
            final double scrollX,
            final double scrollY) {
        // Only the vertical scroll amount is passed on; horizontal scroll falls through to the
        // base Screen if the viewport declines.
        if (viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Maps an absolute X into the scaled canvas. Input arrives in screen
     * pixels, while everything is laid out in canvas pixels.
     */
    private double descaleX(final double screenX) {
        // Example: with originX 0 and uiScale ≈ 0.852, screen x 150 maps to about 176 in the
        // canvas.
        return (screenX - originX) / uiScale;
    }

    /**
     * The same mapping as descaleX, using the vertical origin.
     */
    private double descaleY(final double screenY) {
        return (screenY - originY) / uiScale;
    }

    /** Closing without confirming discards the staged picks. */
    @Override
    public void onClose() {
        // Staged picks are cleared before the base class closes the screen.
        ClientProgress.clearPending();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    /**
     * Declaration order sets the tab order; ordinal() positions each tab, and the number of values
     * sizes the tab strip, content rectangle and viewport.
     */
    private enum Page {
        OVERVIEW("screen.ascend.page.overview", Icons.LIST),
        ATTRIBUTES("screen.ascend.page.attributes", Icons.ARROW_UP),
        STATS("screen.ascend.page.stats", Icons.BARS),
        MASTERIES("screen.ascend.page.masteries", Icons.SWORD),
        SKILLS("screen.ascend.page.skills", Icons.TOOL);

        private final String key;
        private final Icons.Glyph icon;

        Page(final String key, final Icons.Glyph icon) {
            this.key = key;
            this.icon = icon;
        }

        String label() {
            // Resolved on each call, so labels follow the current language.
            return Component.translatable(key).getString();
        }

        Icons.Glyph icon() {
            return icon;
        }
    }
}
