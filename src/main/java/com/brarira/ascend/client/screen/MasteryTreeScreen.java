/*
 * Shows one mastery track as a clickable node map and lets the player inspect and unlock its
 * nodes. A plain track is laid out as a top-down tree by the recursive place method and scrolled
 * by hand. A web track is positioned, panned and zoomed by WebLayout instead. Each render
 * recomputes the viewport, lays out again only when the level cap changed or nothing is placed,
 * clamps scrolling, then draws the title, progress bar, map and bottom strip, and finally the
 * popup or tooltip on top. Node rectangles are rebuilt into nodeBounds every frame, and the mouse
 * handlers hit-test those rectangles. A double click sends an unlock request after a local check,
 * and a single click opens the node's popup.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.render.WebLayout;
import com.brarira.ascend.client.widget.ControlsHint;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SUnlockNodePacket;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * One mastery's skill tree. Closing it returns to {@link MasteryMenuScreen}.
 */
public final class MasteryTreeScreen extends Screen {

    /**
     * Inset from the screen edge shared by the title bar, the content panel and the bottom strip.
     */
    private static final int MARGIN = 8;
    /**
     * Height of the bottom strip that holds the selected node's text or the controls hint, plus
     * the back button.
     */
    private static final int BOTTOM_H = 30;
    /**
     * Space at the top of the content panel kept for the exp line and bar; the viewport starts
     * below it.
     */
    private static final int PROGRESS_H = 22;
    /**
     * Padding between the content panel and the viewport on the left, right and bottom.
     */
    private static final int VIEW_PAD = 6;

    /**
     * Side length in pixels of a tree node's square box; the web overlay also uses it as the
     * extent of the box-local coordinates.
     */
    private static final int NODE = 26;
    /**
     * Vertical distance between depth levels, leaving room under each box for its name label and
     * the connector.
     */
    private static final int ROW_H = 58;
    /**
     * Smallest column width allowed; a tree needing more room than the viewport scrolls sideways
     * instead of shrinking further.
     */
    private static final int MIN_COLUMN = 72;

    /**
     * Depth the check mark or dimmer is pushed to so it draws over the item icon.
     */
    private static final int NODE_OVERLAY_Z = 160;
    /**
     * Fixed popup width; the summary is wrapped to this minus padding on both sides.
     */
    private static final int POPUP_W = 170;
    private static final int POPUP_PAD = 6;
    /** Above the panel and everything sitting in it, so its text beats a label. */
    private static final int POPUP_Z = 200;
    /**
     * Height of one text row, used for popup rows, the bottom strip's second line and the gap
     * under a parent's label.
     */
    private static final int LABEL_H = 9;

    /** How close together two clicks on a node have to be to count as a double. */
    private static final long DOUBLE_CLICK_MS = 400;
    /**
     * Pixels moved per wheel notch when scrolling a tree.
     */
    private static final int SCROLL_STEP = 16;

    /**
     * The track this screen shows; it stays the same for the screen's whole life.
     */
    private final Track mastery;
    /**
     * Node id to on-screen box as drawn last frame; insertion order follows placed, so when boxes
     * overlap mouseClicked takes the first one inserted.
     */
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();
    /** Every laid-out node, in the order the recursion finished them. */
    private final List<Placed> placed = new ArrayList<>();

    /**
     * Leaf counter during layout: place hands each leaf the next slot, so once layout finishes
     * this equals the number of leaves.
     */
    private int columns;
    /**
     * Number of depth levels, one more than the deepest placed node's depth.
     */
    private int rows;
    /** The level cap the tree was laid out for; the layout redoes when it moves. */
    private int laidOutFor = -1;

    /**
     * Scroll offset into a tree too big for the viewport. The wheel scrolls
     * vertically; shift turns it sideways.
     */
    private int scrollX;
    private int scrollY;
    /** Whether the current drag in the viewport is panning the view. */
    private boolean panning;

    /** The node showing its summary and bonuses, or null. */
    private String opened;
    /** The last node clicked - what the bottom strip describes. */
    private String selected;
    /** For double click: the last node clicked and when. */
    private String lastClicked;
    /**
     * Time in milliseconds of the click on lastClicked.
     */
    private long lastClickAt;
    /** Tooltip for the node hovered this frame, or null. */
    private List<Component> hoverTooltip;

    /**
     * Rebuilt by renderDetail every frame; it is null before the first render, which is why
     * mouseClicked checks it.
     */
    private AscendLayout.Rect backRect;
    /**
     * Starts empty, so no click or scroll counts as inside it until render has set the real
     * viewport.
     */
    private AscendLayout.Rect view = new AscendLayout.Rect(0, 0, 0, 0);

    /**
     * Pan and zoom state for web tracks, shared by rendering, dragging, wheel zoom and the space
     * key.
     */
    private final WebLayout web = new WebLayout();

    /** The controls hint shown in the bottom strip while nothing is selected. */
    private final ControlsHint controls = new ControlsHint(
            "screen.ascend.mastery.controls.take",
            "screen.ascend.mastery.controls.pan");

    /**
     * One node, where the recursion put it. {@code slot} is fractional on
     * purpose: a parent sits over the middle of its children, not over the row.
     */
    private record Placed(TrackNode node, int depth, double slot) {
    }

    /**
     * Private so callers go through open.
     */
    private MasteryTreeScreen(Track mastery) {
        super(mastery.title());
        this.mastery = mastery;
    }

    /**
     * Replaces whatever screen is showing with a fresh tree for the given track.
     */
    public static void open(Track mastery) {
        Minecraft.getInstance().setScreen(new MasteryTreeScreen(mastery));
    }

    @Override
    protected void init() {
        // Draw at unit scale.
        UiScissor.setTransform(1.0f, 0, 0);
        laidOutFor = -1; // Force a fresh layout.
    }

    // --- layout ---------------------------------------------------------

    private AscendLayout.Rect titleRect() {
        // Title bar 17 pixels high across the full width inside the margins.
        return new AscendLayout.Rect(MARGIN, MARGIN, width - MARGIN * 2, 17);
    }

    private AscendLayout.Rect bottomRect() {
        return new AscendLayout.Rect(MARGIN, height - MARGIN - BOTTOM_H, width - MARGIN * 2, BOTTOM_H);
    }

    private AscendLayout.Rect contentRect() {
        // The content panel fills the space between the title and the bottom strip with 4 pixel
        // gaps; its height never drops below 40, so on a very short window it can run over the
        // strip.
        int top = titleRect().bottom() + 4;
        int bottom = bottomRect().y() - 4;
        return new AscendLayout.Rect(MARGIN, top, width - MARGIN * 2, Math.max(40, bottom - top));
    }

    private void layout() {
        // Nodes needing a level above the configured cap are left out, and so are their subtrees,
        // because place only recurses into children that pass the same test.
        int cap = AscendConfig.masteryMaxLevel();
        // Re-laying out is skipped while the cap is unchanged; an empty result always lays out
        // again.
        if (laidOutFor == cap && !placed.isEmpty()) {
            return;
        }
        laidOutFor = cap;
        // The counters must be reset before placing, because place uses columns as the running
        // leaf counter.
        placed.clear();
        columns = 0;
        rows = 0;

        // Roots are placed left to right, so each root's subtree takes a consecutive run of slots
        // after the previous one.
        for (TrackNode root : mastery.roots()) {
            if (root.levelRequirement() <= cap) {
                place(root, 0, cap);
            }
        }
    }

    /**
     * Lays out one subtree and returns the column its root should sit over -
     * the midpoint of its leftmost and rightmost children.
     */
    private double place(TrackNode node, int depth, int cap) {
        // Children over the cap are dropped here, so a parent whose children are all filtered out
        // becomes a leaf.
        List<TrackNode> children = new ArrayList<>();
        for (TrackNode child : mastery.children(node.id())) {
            if (child.levelRequirement() <= cap) {
                children.add(child);
            }
        }

        double slot;
        // A leaf takes the centre of the next free column: the first leaf sits at 0.5, the second
        // at 1.5, and so on.
        if (children.isEmpty()) {
            slot = columns + 0.5;
            columns++;
        } else {
            // Only the first and last child positions matter; children at 0.5, 1.5 and 4.5 put the
            // parent at 2.5.
            double first = 0;
            double last = 0;
            for (int i = 0; i < children.size(); i++) {
                double at = place(children.get(i), depth + 1, cap);
                if (i == 0) {
                    first = at;
                }
                last = at;
            }
            slot = (first + last) / 2.0;
        }
        rows = Math.max(rows, depth + 1);
        // Added after its children, so placed ends up in post-order with children before parents.
        placed.add(new Placed(node, depth, slot));
        return slot;
    }

    /**
     * Depends on view, so it only gives the right answer after render has set the viewport.
     */
    private int columnWidth() {
        if (columns <= 0) {
            return MIN_COLUMN;
        }
        // Shrink to fit horizontally, but not below the point labels stop being
        // legible; past that, the tree scrolls.
        return Math.max(MIN_COLUMN, view.w() / columns);
    }

    private int treeWidth() {
        return columns * columnWidth();
    }

    private int treeHeight() {
        return rows * ROW_H;
    }

    /** Left edge of the tree: centered when it fits, minus the scroll. */
    private int offsetX() {
        // With a 600 wide viewport and a 360 wide tree the spare 240 centres the tree 120 in from
        // the left; clampScroll forces scrollX to 0 whenever the tree fits.
        int spare = view.w() - treeWidth();
        return view.x() + (spare > 0 ? spare / 2 : 0) - scrollX;
    }

    private int offsetY() {
        // The same centring and scroll, applied vertically using the row count.
        int spare = view.h() - treeHeight();
        return view.y() + (spare > 0 ? spare / 2 : 0) - scrollY;
    }

    /** Clamps the scroll once the window (or the tree) has changed under it. */
    private void clampScroll() {
        // Each offset is kept between 0 and how far the tree overhangs the viewport, which is 0
        // when it fits.
        scrollX = Math.max(0, Math.min(Math.max(0, treeWidth() - view.w()), scrollX));
        scrollY = Math.max(0, Math.min(Math.max(0, treeHeight() - view.h()), scrollY));
    }

    // --- render ----------------------------------------------------------

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // Reset to unit scale every frame.
        UiScissor.setTransform(1.0f, 0, 0);
        // Progress is read fresh every frame, so unlocks confirmed by the server show up without
        // reopening the screen.
        TrackData data = ClientProgress.get().mastery();

        renderTitle(g, data);

        AscendLayout.Rect content = contentRect();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

        // The viewport is the content panel minus the progress area on top and VIEW_PAD on the
        // other three sides.
        view = new AscendLayout.Rect(
                content.x() + VIEW_PAD,
                content.y() + PROGRESS_H,
                content.w() - VIEW_PAD * 2,
                content.h() - PROGRESS_H - VIEW_PAD);

        // layout, then clampScroll: clamping needs the new column and row counts and the view just
        // computed.
        layout();
        clampScroll();

        renderProgress(g, content, data);
        // Cleared before drawing the map, so only a node hovered this frame can set a tooltip.
        hoverTooltip = null;
        renderTree(g, data, mouseX, mouseY);
        // Draws the bottom strip and also rebuilds backRect, which mouseClicked relies on.
        renderDetail(g, data, mouseX, mouseY);
        // The popup draws last, so it sits above the rest of the tree.
        if (opened != null) {
            // An open popup hides the hover tooltip entirely.
            renderPopup(g, content, data);
        } else if (hoverTooltip != null) {
            renderTooltip(g, mouseX, mouseY);
        }
        controls.tooltip(g, font, mouseX, mouseY, width, height);
    }

    private void renderTitle(GuiGraphics g, TrackData data) {
        AscendLayout.Rect title = titleRect();
        // titleBar returns the y at which the title text should be drawn.
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font, mastery.title().getString(),
                title.x() + 13, textY, Theme.TEXT_HEADER);

        // Where you are and what you have to spend, so a point waiting is hard to miss.
        int points = data.availablePoints(mastery);
        // Shows the current level, the configured cap and the unspent points, and is highlighted
        // while any point is unspent.
        String right = Component.translatable("screen.ascend.mastery.title_status",
                data.level(mastery), AscendConfig.masteryMaxLevel(), points).getString();
        PanelRenderer.textRight(g, font, right, title.right() - 13, textY,
                points > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED);
    }

    private void renderProgress(GuiGraphics g, AscendLayout.Rect content, TrackData data) {
        int x = content.x() + VIEW_PAD + 2;
        int w = content.w() - (VIEW_PAD + 2) * 2;
        int y = content.y() + 6;

        // A requirement of zero or less is treated as fully mastered and shown as a label instead
        // of numbers.
        double required = data.expToNext(mastery);
        String exp = required <= 0
                ? Component.translatable("screen.ascend.mastery.mastered").getString()
                : String.format(Locale.ROOT, "%,.0f / %,.0f", data.exp(mastery), required);
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.mastery.exp_line", exp).getString(),
                x, y, Theme.TEXT_SECONDARY);

        // The bar sits two pixels under the exp text and is four pixels tall.
        PanelRenderer.bar(g, x, y + PanelRenderer.glyphHeight() + 2, w, 4, data.fraction(mastery), Theme.BAR_EXP);
    }

    private void renderTree(GuiGraphics g, TrackData data, int mouseX, int mouseY) {
        // Cleared each frame so ids that dropped out of the layout cannot still be hit-tested.
        nodeBounds.clear();
        if (placed.isEmpty()) {
            int y = view.y() + view.h() / 2 - PanelRenderer.glyphHeight() / 2;
            PanelRenderer.textCentered(g, font,
                    Component.translatable("screen.ascend.mastery.tree_empty").getString(),
                    view.x() + view.w() / 2, y, Theme.TEXT_MUTED);
            return;
        }

        // Web tracks take their own path: positions come from each node's ring and angle, and no
        // scrollbars are drawn.
        if (mastery.web()) {
            renderWeb(g, data, mouseX, mouseY);
            return;
        }

        int columnW = columnWidth();
        int left = offsetX();
        int top = offsetY();

        for (Placed at : placed) {
            // A node at slot 1.5 with 80 pixel columns is centred 120 pixels right of the tree's
            // left edge.
            int centerX = left + (int) Math.round(at.slot() * columnW);
            int y = top + at.depth() * ROW_H;
            // Boxes are stored even when scrolled outside the viewport, which is why hover and
            // click also test view.contains.
            nodeBounds.put(at.node().id(), new AscendLayout.Rect(centerX - NODE / 2, y, NODE, NODE));
        }

        // Clipping keeps scrolled-off nodes and connectors from drawing over the progress area and
        // the panel border.
        UiScissor.enable(g, view.x(), view.y(), view.right(), view.bottom());
        // Connectors first, so the boxes sit on top of their ends.
        for (Placed at : placed) {
            AscendLayout.Rect box = nodeBounds.get(at.node().id());
            // A node whose parent was not placed gets no connector.
            AscendLayout.Rect parent = at.node().isRoot() ? null : nodeBounds.get(at.node().parent());
            if (parent != null) {
                // The connector starts under the parent's name label, not its box, and is lit when
                // the child node is taken.
                connector(g, parent.x() + parent.w() / 2, parent.bottom() + LABEL_H + 2,
                        box.x() + box.w() / 2, box.y(), data.isUnlocked(mastery, at.node()));
            }
        }
        for (Placed at : placed) {
            node(g, at.node(), nodeBounds.get(at.node().id()), columnW, data, mouseX, mouseY);
        }
        UiScissor.disable(g);
        // Vertical and horizontal scrollbars sit along the viewport's right and bottom edges and
        // size their thumbs from tree versus viewport extent.
        PanelRenderer.scrollbar(g, view.right() - 3, view.y(), view.h(), view.h(), treeHeight(), scrollY);
        PanelRenderer.scrollbarH(g, view.x(), view.bottom() - 3, view.w(), view.w(), treeWidth(), scrollX);
    }

    /**
     * A right-angled connector from one box to another, in three segments: down
     * from the parent, across, down into the child. Vertical walls are 1px wide,
     * which is all they need to be at this size.
     */
    private void connector(GuiGraphics g, int fromX, int fromY, int toX, int toY, boolean taken) {
        int color = taken ? Theme.MARKER : Theme.BORDER_LIGHT;
        // From y 100 to y 140 the horizontal run sits at 120, with vertical runs from 100 to 120
        // and from 120 to 140.
        int mid = (fromY + toY) / 2;
        g.fill(fromX - 1, fromY, fromX, mid, color);
        // Spanning from the smaller to the larger x draws the crossbar correctly whether the child
        // lies left or right of the parent.
        g.fill(Math.min(fromX, toX) - 1, mid - 1, Math.max(fromX, toX), mid, color);
        g.fill(toX - 1, mid, toX, toY, color);
    }

    private void renderWeb(GuiGraphics g, TrackData data, int mouseX, int mouseY) {
        // The view goes in before any box is computed, since boxes are placed within it.
        web.setView(view);

        for (Placed at : placed) {
            // Unlike the tree, each box comes from the node's own ring and angle, not from its
            // slot or depth.
            nodeBounds.put(at.node().id(), web.box(at.node().ring(), at.node().angle()));
        }

        UiScissor.enable(g, view.x(), view.y(), view.right(), view.bottom());
        // Strands first, so the boxes go over their inner ends.
        for (Placed at : placed) {
            AscendLayout.Rect to = nodeBounds.get(at.node().id());
            // A web node can have several openers and gets one strand from each; unknown openers
            // or missing boxes are skipped.
            for (String opener : at.node().openers()) {
                AscendLayout.Rect from = nodeBounds.get(opener);
                TrackNode fromNode = mastery.node(opener);
                if (from == null || to == null || fromNode == null) {
                    continue;
                }
                // A strand lights up only when both ends are taken.
                boolean lit = data.isUnlocked(mastery, fromNode)
                        && data.isUnlocked(mastery, at.node());
                WebLayout.strand(g,
                        from.x() + from.w() / 2, from.y() + from.h() / 2,
                        to.x() + to.w() / 2, to.y() + to.h() / 2,
                        lit ? Theme.MARKER : Theme.BORDER_LIGHT);
            }
        }
        for (Placed at : placed) {
            webNode(g, at.node(), nodeBounds.get(at.node().id()), data, mouseX, mouseY);
        }
        UiScissor.disable(g);
    }

    /** A web node: its icon, a state overlay, and its name once zoomed in far enough. */
    private void webNode(GuiGraphics g, TrackNode node, AscendLayout.Rect box,
                         TrackData data, int mouseX, int mouseY) {
        // Guards against a node with no box this frame.
        if (box == null) {
            return;
        }
        int centerX = box.x() + box.w() / 2;
        boolean unlocked = data.isUnlocked(mastery, node);
        boolean available = data.canUnlock(mastery, node);
        // Hover needs the cursor inside the viewport too, since panned boxes may lie outside the
        // clipped area.
        boolean hovered = box.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        boolean chosen = node.id().equals(selected);

        // Fill and border come from three states: taken, takeable now, or neither.
        int fill = unlocked ? Theme.TAB_ACTIVE
                : available ? Theme.BUTTON_BG : Theme.BUTTON_DISABLED;
        int border = unlocked ? Theme.ACCENT_GOOD
                : available ? Theme.ACCENT_READY : Theme.ACCENT_BAD;
        int edge = chosen || hovered ? Theme.ACCENT_HIGHLIGHT : border;

        g.fill(box.x(), box.y(), box.right(), box.bottom(), fill);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);
        // Contents draw in the box's own coordinates; the overlay sits a plane above the icon.
        WebLayout.contents(g, box, 0,
                () -> Icons.item(g, node.iconItem(), 5, 5));
        WebLayout.contents(g, box, NODE_OVERLAY_Z, () -> {
            if (unlocked) {
                // A check mark built from three small rectangles near the lower right corner, in
                // box-local coordinates measured from NODE.
                g.fill(NODE - 8, NODE - 6, NODE - 6, NODE - 4, Theme.ACCENT_GOOD);
                g.fill(NODE - 6, NODE - 8, NODE - 4, NODE - 6, Theme.ACCENT_GOOD);
                g.fill(NODE - 4, NODE - 11, NODE - 2, NODE - 8, Theme.ACCENT_GOOD);
            } else {
                // Untaken nodes are dimmed with translucent black, lightly when takeable and
                // heavily otherwise, under the required level.
                g.fill(1, 1, NODE - 1, NODE - 1,
                        available ? 0x40000000 : 0xB4000000);
                PanelRenderer.textCentered(g, font, String.valueOf(node.levelRequirement()),
                        NODE / 2, (NODE - PanelRenderer.glyphHeight()) / 2,
                        available ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD);
            }
        });
        if (hovered) {
            // The tooltip is only collected here; render draws it after everything else.
            hoverTooltip = tooltipFor(node, data);
        }

        // Names only show once zoomed in far enough to read them.
        if (web.zoom() < 0.7f) {
            return;
        }
        String name = node.title().getString();
        int color = unlocked ? Theme.ACCENT_GOOD
                : available ? Theme.TEXT_PRIMARY : Theme.TEXT_MUTED;
        // Labels are capped to the ring spacing at the current zoom, minus 8, and centred on the
        // box using their clipped width.
        int room = Math.round(WebLayout.RING * web.zoom()) - 8;
        int label = Math.min(font.width(name), room);
        PanelRenderer.textLeftClipped(g, font, name,
                centerX - label / 2, box.bottom() + 2, room, color);
    }

    private void node(GuiGraphics g, TrackNode node, AscendLayout.Rect box, int columnW,
                      TrackData data, int mouseX, int mouseY) {
        int centerX = box.x() + box.w() / 2;
        // Same state, colour and hover rules as webNode, but the overlay uses screen coordinates
        // taken from box.
        boolean unlocked = data.isUnlocked(mastery, node);
        boolean available = data.canUnlock(mastery, node);
        boolean hovered = box.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        boolean chosen = node.id().equals(selected);

        int fill = unlocked ? Theme.TAB_ACTIVE
                : available ? Theme.BUTTON_BG : Theme.BUTTON_DISABLED;
        int border = unlocked ? Theme.ACCENT_GOOD
                : available ? Theme.ACCENT_READY : Theme.ACCENT_BAD;
        // Selection and hover share a highlight, kept distinct from every state color.
        int edge = chosen || hovered ? Theme.ACCENT_HIGHLIGHT : border;

        g.fill(box.x(), box.y(), box.right(), box.bottom(), fill);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);

        Icons.item(g, node.iconItem(), box.x() + 5, box.y() + 5);

        // Overlay a plane above the icon: a check mark when taken, otherwise a
        // dimmer and the level the node needs.
        PoseStack pose = g.pose();
        // Pushed inside try and popped in finally, so the pose stack stays balanced even if a draw
        // call throws.
        pose.pushPose();
        try {
            pose.translate(0, 0, NODE_OVERLAY_Z);
            if (unlocked) {
                // The same three-rectangle check mark as the web, placed from the box's right and
                // bottom edges.
                g.fill(box.right() - 8, box.bottom() - 6, box.right() - 6, box.bottom() - 4, Theme.ACCENT_GOOD);
                g.fill(box.right() - 6, box.bottom() - 8, box.right() - 4, box.bottom() - 6, Theme.ACCENT_GOOD);
                g.fill(box.right() - 4, box.bottom() - 11, box.right() - 2, box.bottom() - 8, Theme.ACCENT_GOOD);
            } else {
                g.fill(box.x() + 1, box.y() + 1, box.right() - 1, box.bottom() - 1,
                        available ? 0x40000000 : 0xB4000000);
                // The required level is centred vertically in the box.
                int y = box.y() + (NODE - PanelRenderer.glyphHeight()) / 2;
                PanelRenderer.textCentered(g, font, String.valueOf(node.levelRequirement()),
                        centerX, y, available ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD);
            }
        } finally {
            pose.popPose();
        }

        if (hovered) {
            // If boxes overlap, the last hovered node drawn wins the tooltip.
            hoverTooltip = tooltipFor(node, data);
        }

        // The name stays on the map, clipped to the column so it cannot run into
        // the neighbour's. The summary waits for a click: two lines under every
        // node would bury the connectors.
        String name = node.title().getString();
        int color = unlocked ? Theme.ACCENT_GOOD : available ? Theme.TEXT_PRIMARY : Theme.TEXT_MUTED;
        // The label may take the column width minus 8, so 72 pixel columns allow 64 pixels of
        // text.
        int room = columnW - 8;
        int label = Math.min(font.width(name), room);
        // Centred on the box using the clipped width, so a long name starts at the column's inner
        // edge rather than spilling left.
        PanelRenderer.textLeftClipped(g, font, name, centerX - label / 2, box.bottom() + 2, room, color);
    }

    private List<Component> tooltipFor(TrackNode node, TrackData data) {
        List<Component> lines = new ArrayList<>();
        // Three lines: title, summary, and the same status text and colour the bottom strip uses.
        lines.add(node.title().copy().withStyle(Theme.text(Theme.MARKER)));
        lines.add(node.summary().copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)));
        lines.add(Component.literal(describe(node, data))
                .withStyle(Theme.text(statusColor(node, data))));
        return lines;
    }

    private void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(font, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(font, hoverTooltip);
        // The tooltip prefers 8 pixels below and right of the cursor, is pulled back to stay 3
        // pixels inside the screen, and Math.max keeps it on screen when it is larger than the
        // space.
        int x = Math.min(mouseX + 8, width - boxW - 3);
        int y = Math.min(mouseY + 8, height - boxH - 3);
        PanelRenderer.tooltip(g, font, hoverTooltip, Math.max(3, x), Math.max(3, y));
    }

    private void renderPopup(GuiGraphics g, AscendLayout.Rect content, TrackData data) {
        // The popup is skipped if the opened id no longer resolves or has no box this frame, for
        // example after the cap changed.
        TrackNode node = mastery.node(opened);
        AscendLayout.Rect anchor = nodeBounds.get(opened);
        if (node == null || anchor == null) {
            return;
        }

        // The summary is wrapped to the popup's inner width; each wrapped line takes one row.
        List<FormattedCharSequence> description = font.split(node.summary(), POPUP_W - POPUP_PAD * 2);
        List<String> effects = effectLines(node);

        // Height adds padding top and bottom, the title plus 5, one row per description line, a 4
        // pixel gap, one row per effect, and the status line; it must match the cursor steps
        // below.
        int h = POPUP_PAD * 2 + PanelRenderer.glyphHeight() + 5
                + description.size() * (LABEL_H + 1)
                + 4 + effects.size() * (LABEL_H + 1)
                + LABEL_H + 2;

        // Centred over the node, then clamped 3 pixels inside the content panel; a node near the
        // left edge pins the popup to content.x + 3.
        int x = Math.max(content.x() + 3,
                Math.min(anchor.x() + anchor.w() / 2 - POPUP_W / 2, content.right() - POPUP_W - 3));
        // A node in the upper half gets the popup at the bottom of the panel,
        // otherwise at the top, so it does not cover the node.
        boolean high = anchor.y() < content.y() + content.h() / 2;
        int y = high ? content.bottom() - h - 4 : content.y() + 4;

        // The popup goes up a plane so it draws over the nodes and their labels.
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(0, 0, POPUP_Z);
            PanelRenderer.panel(g, x, y, POPUP_W, h);

            int cursor = y + POPUP_PAD;
            // The icon is drawn 4 pixels above the text line so it sits level with the title.
            Icons.item(g, node.iconItem(), x + POPUP_PAD, cursor - 4);
            // The title starts after the 16 pixel icon and a 5 pixel gap, and is clipped to the
            // space left.
            PanelRenderer.textLeftClipped(g, font, node.title().getString(),
                    x + POPUP_PAD + 16 + 5, cursor, POPUP_W - POPUP_PAD * 2 - 16 - 5,
                    Theme.TEXT_HEADER);
            cursor += PanelRenderer.glyphHeight() + 5;

            for (FormattedCharSequence line : description) {
                g.drawString(font, line, x + POPUP_PAD, cursor, Theme.TEXT_SECONDARY, false);
                cursor += LABEL_H + 1;
            }

            cursor += 4;
            for (String effect : effects) {
                PanelRenderer.textLeftClipped(g, font, effect, x + POPUP_PAD, cursor,
                        POPUP_W - POPUP_PAD * 2, Theme.ACCENT_GOOD);
                cursor += LABEL_H + 1;
            }

            // The node's state, worded as in the tooltip.
            PanelRenderer.textLeftClipped(g, font, describe(node, data),
                    x + POPUP_PAD, cursor + 2, POPUP_W - POPUP_PAD * 2, statusColor(node, data));
        } finally {
            pose.popPose();
        }
    }

    /** One line per attribute grant: the signed amount, then the attribute's name. */
    private List<String> effectLines(TrackNode node) {
        List<String> lines = new ArrayList<>();
        for (TrackNode.Grant grant : node.grants()) {
            Attribute attribute = grant.attribute();
            // Grants without a resolved attribute get no line.
            if (attribute == null) {
                continue;
            }
            // A percent grant of 0.05 shows as "+5%"; a flat grant of 2 shows as "+2.00".
            String amount = grant.percent()
                    ? String.format(Locale.ROOT, "%+.0f%%", grant.amount() * 100.0)
                    : String.format(Locale.ROOT, "%+.2f", grant.amount());
            lines.add(amount + " " + Component.translatable(attribute.getDescriptionId()).getString());
        }
        return lines;
    }

    private void renderDetail(GuiGraphics g, TrackData data, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = bottomRect();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());

        // Fixed-height button, centered in the strip.
        int h = 13;
        int buttonY = bottom.y() + (bottom.h() - h) / 2;
        // The back button is 42 pixels wide, 5 pixels in from the strip's right edge.
        backRect = new AscendLayout.Rect(bottom.right() - 5 - 42, buttonY, 42, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.mastery.back").getString(),
                backRect.contains(mouseX, mouseY), true);

        int textX = bottom.x() + 7;
        // Text stops 6 pixels short of the back button.
        int textW = backRect.x() - textX - 6;

        // A selected id that no longer resolves is treated as nothing selected.
        TrackNode node = selected == null ? null : mastery.node(selected);
        if (node == null) {
            // Nothing selected: show the controls instead, with zoom only for a web.
            if (mastery.web()) {
                controls.setLines("screen.ascend.mastery.controls.take",
                        "screen.ascend.mastery.controls.pan",
                        "screen.ascend.mastery.controls.zoom");
            } else {
                controls.setLines("screen.ascend.mastery.controls.take",
                        "screen.ascend.mastery.controls.pan");
            }
            controls.render(g, font, textX, bottom.y(), bottom.h(), mouseX, mouseY);
            return;
        }

        // Two lines: the node title, then its status one row below.
        PanelRenderer.textLeftClipped(g, font, node.title().getString(),
                textX, bottom.y() + 7, textW, Theme.TEXT_HEADER);
        PanelRenderer.textLeftClipped(g, font, describe(node, data),
                textX, bottom.y() + 7 + LABEL_H + 1, textW, statusColor(node, data));
    }

    /**
     * Checks run in a fixed order and the first match wins; a node that needs a level and also has
     * no point to spend reports the level.
     */
    private String describe(TrackNode node, TrackData data) {
        if (data.isUnlocked(mastery, node)) {
            return Component.translatable("screen.ascend.mastery.state_taken").getString();
        }
        // Branch locking is reported ahead of level and parent requirements.
        if (data.branchLocked(mastery, node)) {
            return Component.translatable("screen.ascend.mastery.branch_locked").getString();
        }
        if (data.level(mastery) < node.levelRequirement()) {
            return Component.translatable("screen.ascend.mastery.needs_level",
                    node.levelRequirement()).getString();
        }
        // Only the tree parent is checked here; a web node's other openers are not.
        if (!node.isRoot()) {
            TrackNode parent = mastery.node(node.parent());
            if (parent != null && !data.isUnlocked(mastery, parent)) {
                return Component.translatable("screen.ascend.mastery.needs_parent",
                        parent.title()).getString();
            }
        }
        // Reached only when the level and parent requirements are met, so a missing point is the
        // remaining blocker.
        if (data.availablePoints(mastery) <= 0) {
            return Component.translatable("screen.ascend.mastery.needs_point").getString();
        }
        return Component.translatable("screen.ascend.mastery.state_available").getString();
    }

    private int statusColor(TrackNode node, TrackData data) {
        if (data.isUnlocked(mastery, node)) {
            return Theme.ACCENT_GOOD;
        }
        // Takeable nodes get the value colour; anything else blocked gets the muted one.
        return data.canUnlock(mastery, node) ? Theme.TEXT_VALUE : Theme.TEXT_MUTED;
    }

    // --- input ----------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The back button is checked before anything else, so it works even with a popup open.
        if (backRect != null && backRect.contains(mouseX, mouseY)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        if (view.contains(mouseX, mouseY)) {
            // Hit-tests the boxes from the last frame, in layout order.
            for (Map.Entry<String, AscendLayout.Rect> entry : nodeBounds.entrySet()) {
                if (!entry.getValue().contains(mouseX, mouseY)) {
                    continue;
                }
                String id = entry.getKey();
                long now = System.currentTimeMillis();
                // Same node again within 400 ms counts as a double; clicks at 1000 and 1350 ms
                // qualify, at 1000 and 1450 ms they do not.
                boolean second = id.equals(lastClicked) && now - lastClickAt <= DOUBLE_CLICK_MS;
                // Updated even on a double, so a third quick click on the same node counts as
                // another double and tries again.
                lastClicked = id;
                lastClickAt = now;
                selected = id;

                if (second) {
                    // A double click leaves opened as it was, so a popup opened by the first click
                    // stays up.
                    attempt(id);
                } else {
                    opened = id;
                    AscendSounds.click();
                }
                return true;
            }
            // Not on a node: grab the viewport and pan it.
            panning = true;
        }
        // Any click not on a node, inside the viewport or outside it, clears the selection, the
        // double-click memory and the popup before the default handling runs.
        selected = null;
        lastClicked = null;
        opened = null;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a drag that began on empty viewport pans; other drags go to the default handling.
        if (panning) {
            if (mastery.web()) {
                web.pan(dragX, dragY);
                return true;
            }
            // Dragging right moves the content right, so the scroll offset goes down by the
            // rounded drag distance.
            scrollX -= (int) Math.round(dragX);
            scrollY -= (int) Math.round(dragY);
            clampScroll();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends panning, whatever button was dragged.
        panning = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input outside the viewport goes to the default handling.
        if (!view.contains(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (mastery.web()) {
            // The view is passed in again here because render only sets it while drawing a web.
            web.setView(view);
            web.zoom(scrollY);
            return true;
        }
        if (hasShiftDown()) {
            // One notch up, scrollY 1.0, moves 16 pixels; the cast truncates, so a fractional 0.5
            // notch moves 8.
            this.scrollX -= (int) (scrollY * SCROLL_STEP);
        } else {
            this.scrollY -= (int) (scrollY * SCROLL_STEP);
        }
        clampScroll();
        return true;
    }

    private void attempt(String nodeId) {
        // A node that no longer resolves is ignored without a sound.
        TrackNode node = mastery.node(nodeId);
        if (node == null) {
            return;
        }
        // Refuse early, with a sound, when the local copy says the node cannot be taken.
        if (!ClientProgress.get().mastery().canUnlock(mastery, node)) {
            AscendSounds.denied();
            return;
        }
        // The server makes the final decision; the confirm sound plays as soon as the request is
        // sent.
        AscendNetwork.toServer(new C2SUnlockNodePacket(mastery.id(), nodeId));
        AscendSounds.confirm();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape first closes an open popup and keeps the screen; with no popup it falls through
        // to the default handling, which closes the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE && opened != null) {
            opened = null;
            AscendSounds.click();
            return true;
        }
        // Space recenters the web.
        if (key == GLFW.GLFW_KEY_SPACE && mastery.web()) {
            // Space only does something for web tracks; on a tree it goes to the default handling.
            web.recenter();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Back to this mastery's menu.
        Minecraft.getInstance().setScreen(MasteryMenuScreen.create(mastery));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
