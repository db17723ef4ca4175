/*
 * Edits the node list of one track held by the parent editor screen, in one of two shapes: a tree
 * of columns or a web of rings and angles. In tree shape, layout() gives each node a depth and a
 * fractional column slot, and adds "ghost" slots for new children. In web shape, WebLayout places
 * nodes from their ring and angle. Each render rebuilds the hit rectangles (node, ghost, bridge
 * and inspector bounds) that the mouse handlers then test, so clicks act on what was last drawn.
 * Every edit builds a new node list and passes it through apply() to the parent, which then
 * recomputes the layout and the inspector rows. Undo steps open on mouse press or key press and
 * close on mouse release or at the end of the key press.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.render.WebLayout;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ControlsHint;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackWeb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for one mastery's nodes, shown either as a tree of columns or as a
 * web of rings, with an inspector on the right for the selected node.
 */
public final class TreeEditorScreen extends Screen {
    private static final int MARGIN = 8;
    private static final int BOTTOM_H = 30;
    private static final int VIEW_PAD = 6;
    private static final int INSPECTOR_W = 176;
    /**
     * Side length in pixels of a node square in the tree shape.
     */
    private static final int NODE = 26;
    /**
     * Vertical distance in pixels between one depth and the next in the tree shape.
     */
    private static final int ROW_H = 58;
    /**
     * Columns stretch to fill the view but never get narrower than this, so the tree scrolls
     * instead of squashing.
     */
    private static final int MIN_COLUMN = 72;
    /**
     * Space reserved under a node for its name; connectors and bridge pips start below it.
     */
    private static final int LABEL_H = 9;
    /**
     * Level requirement given to a new node that has no parent.
     */
    private static final int ROOT_LEVEL = 5;
    /**
     * Added to the parent's level for a new child, capped at the configured maximum mastery level.
     */
    private static final int LEVEL_STEP = 6;
    /**
     * Z offsets that layer level text over icons, the add/insert popup over the canvas, and the
     * confirm dialog over everything.
     */
    private static final int NODE_OVERLAY_Z = 160;
    private static final int POPUP_Z = 220;
    private static final int DIALOG_Z = 300;
    /**
     * Pixels scrolled per wheel notch in the tree shape.
     */
    private static final int SCROLL_STEP = 16;
    /**
     * Pixels the pointer must move on an axis before a press on a web node turns into a drag.
     */
    private static final int DRAG_SLOP = 3;

    /**
     * Holds the working copy of the track and the undo history; every edit made here goes through
     * it.
     */
    private final MasteryEditorScreen parent;
    private final String trackId;

    /**
     * Which node property an inspector row shows or acts on.
     */
    private enum Field {
        NAME, DESCRIPTION, ICON, LEVEL, COMMAND, RING, ANGLE, REQUIRE, REQUIRE_DELETE, REQUIRE_ADD,
        GRANT_ATTRIBUTE, GRANT_AMOUNT, GRANT_PERCENT, GRANT_DELETE, GRANT_ADD,
        NODE_DELETE
    }

    /**
     * index is the position in the node's requires or grants list, or -1 for a row not tied to a
     * list entry.
     */
    private record InspectorRow(Field field, String label, int index) {
    }

    /**
     * slot is a column centre in column units, so 0.5 is the middle of the first column and 1.0
     * the border between the first two.
     */
    private record Placed(String id, int depth, double slot) {
    }

    /**
     * A "+" placeholder for adding a child to parent at the given depth and slot; a null parent
     * means adding a new root.
     */
    private record Ghost(String parent, int depth, double slot) {
    }

    /**
     * Results of layout(), read by renderTree(); they change only when layout() runs again.
     */
    private final List<Placed> placed = new ArrayList<>();
    private final List<Ghost> ghosts = new ArrayList<>();
    /**
     * Hit rectangles rebuilt on every render: nodes by id, ghosts by key(ghost), and bridge pips
     * by the id of the child below them.
     */
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();
    private final Map<String, AscendLayout.Rect> ghostBounds = new LinkedHashMap<>();
    private final Map<String, AscendLayout.Rect> bridgeBounds = new LinkedHashMap<>();
    /**
     * columns counts leaf columns plus the trailing root-ghost column; rows counts depths plus the
     * ghost row under the deepest leaves.
     */
    private int columns;
    private int rows;
    /**
     * Pixel scroll of the tree shape, kept within the overflow range by clampScroll().
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set when a press lands on empty canvas and cleared on release; while set, drags pan the
     * view.
     */
    private boolean panning;

    /**
     * Id of the selected node, or null. The inspector shows only while this still resolves to a
     * node of the track.
     */
    private String selected;
    /**
     * Target of the open add/insert popup: with pendingChild null the popup adds children under
     * pendingParent, otherwise it inserts between the two.
     */
    private String pendingParent;
    private String pendingChild;
    /**
     * Non-null exactly while the add/insert popup is open; closeAsk() clears all three together.
     */
    private AscendLayout.Rect askRect;
    private AscendLayout.Rect oneRect;
    private AscendLayout.Rect twoRect;

    /**
     * inspectorBounds is filled in row order while rendering, so index i in one list matches index
     * i in the other.
     */
    private final List<InspectorRow> inspector = new ArrayList<>();
    private final List<AscendLayout.Rect> inspectorBounds = new ArrayList<>();
    private final ScrollView panelScroll = new ScrollView();
    private final TextInput input = new TextInput();
    /**
     * Index of the inspector row being typed into, or -1; also an index into inspectorBounds.
     */
    private int editingRow = -1;

    /**
     * Recomputed at the start of every render from the window size and whether the inspector is
     * shown.
     */
    private AscendLayout.Rect view = new AscendLayout.Rect(0, 0, 0, 0);
    private AscendLayout.Rect panel = new AscendLayout.Rect(0, 0, 0, 0);
    /**
     * Footer button rects from the last render; addRect is null in tree shape.
     */
    private AscendLayout.Rect backRect;
    private AscendLayout.Rect undoRect;
    private AscendLayout.Rect addRect;
    private AscendLayout.Rect shapeRect;
    /**
     * Modal confirm dialog for switching shape; while set it takes every click.
     */
    private ConfirmDialog dialog;

    /**
     * Pan and zoom state of the web shape; it survives shape switches and is recentred by
     * switchShape().
     */
    private final WebLayout web = new WebLayout();
    /**
     * Id of the web node under a press; dragged turns true once the pointer leaves the DRAG_SLOP
     * square around the press point.
     */
    private String dragging;
    private boolean dragged;
    private double dragStartX;
    private double dragStartY;

    /**
     * Control hints; renderFooter() replaces these lines each frame to match the current shape.
     */
    private final ControlsHint controls = new ControlsHint(
            "screen.ascend.editor.tree.controls.slot",
            "screen.ascend.editor.tree.controls.pip",
            "screen.ascend.editor.tree.controls.select",
            "screen.ascend.editor.tree.controls.pan");

    private TreeEditorScreen(MasteryEditorScreen parent, String trackId) {
        super(Component.translatable("screen.ascend.editor.tree.title"));
        this.parent = parent;
        this.trackId = trackId;
    }

    public static void open(MasteryEditorScreen parent, String trackId) {
        Minecraft.getInstance().setScreen(new TreeEditorScreen(parent, trackId));
    }

    @Override
    protected void init() {
        // Puts the scissor helper back to scale 1 with no offset before laying out, as render()
        // also does each frame.
        UiScissor.setTransform(1f, 0, 0);
        layout();
    }

    /**
     * The parent's working copy; it may be null, and every caller checks for that.
     */
    private Track track() {
        return parent.working(trackId);
    }

    private boolean isWeb() {
        Track mastery = track();
        return mastery != null && mastery.web();
    }

    /** Commits new nodes, then recomputes the layout and rebuilds the panel. */
    private void apply(List<TrackNode> nodes) {
        Track mastery = track();
        // With no track only the layout and inspector refresh, and both come out empty.
        if (mastery != null) {
            // Keeps the track's icon and passives and replaces only its node list.
            parent.apply(mastery.with(mastery.icon(), nodes, mastery.passives()));
        }
        layout();
        rebuildInspector();
    }

    /** The title bar's rect at the current window size. */
    private AscendLayout.Rect titleRect() {
        // The width subtracts a margin on each side (2 × 8).
        return new AscendLayout.Rect(MARGIN, MARGIN, width - 16, 17);
    }

    private AscendLayout.Rect bottomRect() {
        return new AscendLayout.Rect(MARGIN, height - MARGIN - BOTTOM_H, width - 16, BOTTOM_H);
    }

    /**
     * Fills the space between title bar and footer with 4-pixel gaps, but never drops below 60
     * pixels high.
     */
    private AscendLayout.Rect contentRect() {
        int top = titleRect().bottom() + 4;
        int bottom = bottomRect().y() - 4;
        return new AscendLayout.Rect(MARGIN, top, width - 16, Math.max(60, bottom - top));
    }

    /** Depth-first assignment of a fractional column per node. */
    private void layout() {
        // Cleared first so a track that has become null leaves nothing to draw or click.
        placed.clear();
        ghosts.clear();
        columns = 0;
        rows = 0;
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        // Each root tree is placed in turn, so trees sit side by side from left to right in
        // roots() order.
        for (TrackNode root : mastery.roots()) {
            place(mastery, root, 0);
        }
        // One extra column for adding a new root. With a root that has two leaf children, the
        // leaves take slots 0.5 and 1.5, the root sits at 1.0, and this ghost takes 2.5, making 3
        // columns and 3 rows.
        ghosts.add(new Ghost(null, 0, columns + 0.5));
        columns++;
        // An empty track still gets one row, holding the root ghost at slot 0.5.
        rows = Math.max(rows, 1);
    }

    /**
     * Post-order walk: children are placed first, so a parent's slot can be derived from theirs.
     * Returns the node's slot.
     */
    private double place(Track mastery, TrackNode node, int depth) {
        List<TrackNode> children = mastery.children(node.id());
        List<Double> slots = new ArrayList<>();
        for (TrackNode child : children) {
            slots.add(place(mastery, child, depth + 1));
        }
        // Only leaves take a new column, and only leaves get a ghost one depth below for adding a
        // child.
        if (children.isEmpty()) {
            double at = columns + 0.5;
            columns++;
            ghosts.add(new Ghost(node.id(), depth + 1, at));
            slots.add(at);
        }
        // Centres the parent between its first and last child, not on the mean of all of them;
        // children at 0.5, 1.5 and 4.5 give 2.5.
        double slot = (slots.get(0) + slots.get(slots.size() - 1)) / 2.0;
        // depth + 2 counts this node's row plus the ghost row that may sit under it.
        rows = Math.max(rows, depth + 2);
        placed.add(new Placed(node.id(), depth, slot));
        return slot;
    }

    /**
     * Splits the view width across the columns, with MIN_COLUMN as the floor: a 300-wide view with
     * 3 columns gives 100, and with 5 columns gives 72 instead of 60.
     */
    private int columnWidth() {
        return columns <= 0 ? MIN_COLUMN : Math.max(MIN_COLUMN, view.w() / columns);
    }

    private int treeWidth() {
        return columns * columnWidth();
    }

    private int treeHeight() {
        return rows * ROW_H;
    }

    /**
     * Centres the tree when it is narrower than the view; otherwise it starts at the view's left
     * edge, shifted by the scroll. A 400-wide view and a 300-wide tree give a 50-pixel inset.
     */
    private int offsetX() {
        int spare = view.w() - treeWidth();
        return view.x() + (spare > 0 ? spare / 2 : 0) - scrollX;
    }

    private int offsetY() {
        int spare = view.h() - treeHeight();
        return view.y() + (spare > 0 ? spare / 2 : 0) - scrollY;
    }

    /**
     * Limits each scroll to between 0 and the overflow, so a tree that fits cannot scroll at all.
     */
    private void clampScroll() {
        scrollX = Math.max(0, Math.min(Math.max(0, treeWidth() - view.w()), scrollX));
        scrollY = Math.max(0, Math.min(Math.max(0, treeHeight() - view.h()), scrollY));
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        UiScissor.setTransform(1f, 0, 0);
        Track mastery = track();
        renderTitle(g, mastery);

        AscendLayout.Rect content = contentRect();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
        // The inspector takes space only while the selection resolves to a live node.
        boolean showPanel = selected != null && mastery != null && mastery.node(selected) != null;
        // At most INSPECTOR_W, and never more than half the content width.
        int panelW = showPanel ? Math.min(INSPECTOR_W, content.w() / 2) : 0;
        view = new AscendLayout.Rect(content.x() + VIEW_PAD, content.y() + VIEW_PAD,
                content.w() - VIEW_PAD * 2 - panelW, content.h() - VIEW_PAD * 2);
        // The panel width subtracts VIEW_PAD because the gap between view and panel already uses
        // one pad.
        panel = new AscendLayout.Rect(view.right() + VIEW_PAD, content.y() + VIEW_PAD,
                Math.max(0, panelW - VIEW_PAD), content.h() - VIEW_PAD * 2);
        // Clamped after the view is rebuilt, because a resize or the panel appearing can shrink
        // the scroll range.
        clampScroll();
        // Draw order sets stacking: tree, inspector, footer, popup, tooltip, then dialog.
        // renderTree also refills the hit maps that clicks read.
        renderTree(g, mastery, mouseX, mouseY);
        if (showPanel) {
            renderInspector(g, mastery.node(selected), mouseX, mouseY);
        }

        renderFooter(g, mouseX, mouseY);
        renderAsk(g, mouseX, mouseY);
        controls.tooltip(g, font, mouseX, mouseY, width, height);
        if (dialog != null) {
            PoseStack dialogPose = g.pose();
            dialogPose.pushPose();
            try {
                // Raised to DIALOG_Z so the dialog covers the popup at POPUP_Z and the node
                // overlays.
                dialogPose.translate(0, 0, DIALOG_Z);
                dialog.render(g, font, mouseX, mouseY, width, height);
            } finally {
                dialogPose.popPose();
            }
        }
    }

    private void renderTitle(GuiGraphics g, Track mastery) {
        AscendLayout.Rect title = titleRect();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        // Falls back to the raw track id when the track is missing, with a node count of 0.
        PanelRenderer.textLeft(g, font, mastery == null ? trackId : mastery.title().getString(),
                title.x() + 13, textY, Theme.TEXT_HEADER);
        PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.editor.tracks.nodes",
                        mastery == null ? 0 : mastery.nodes().size()).getString(),
                title.right() - 13, textY, Theme.TEXT_MUTED);
    }

    private void renderTree(GuiGraphics g, Track mastery, int mouseX, int mouseY) {
        // Cleared up front so hit rects from the last frame, or from the other shape, cannot catch
        // clicks.
        nodeBounds.clear();
        ghostBounds.clear();
        bridgeBounds.clear();
        if (mastery == null) {
            return;
        }
        if (mastery.web()) {
            renderWeb(g, mastery, mouseX, mouseY);
            return;
        }
        int columnW = columnWidth();
        int left = offsetX();
        int top = offsetY();
        // Centres each node on its slot: slot 1.0 with 100-pixel columns and left at 10 gives a
        // centre of 110 and a box x of 97.
        for (Placed at : placed) {
            nodeBounds.put(at.id(), new AscendLayout.Rect(left + (int) Math.round(at.slot() * columnW) - NODE / 2,
                    top + at.depth() * ROW_H, NODE, NODE));
        }
        for (Ghost ghost : ghosts) {
            ghostBounds.put(key(ghost), new AscendLayout.Rect(
                    left + (int) Math.round(ghost.slot() * columnW) - NODE / 2,
                    top + ghost.depth() * ROW_H, NODE, NODE));
        }

        // Clips connectors, ghosts and nodes to the view so scrolled content stays out of the
        // inspector and frame.
        UiScissor.enable(g, view.x(), view.y(), view.right(), view.bottom());
        // Connectors and bridges are drawn before the nodes, so nodes cover the line ends.
        for (Placed at : placed) {
            TrackNode node = mastery.node(at.id());
            AscendLayout.Rect box = nodeBounds.get(at.id());
            // Roots have no incoming connector or bridge pip.
            if (node == null || node.isRoot()) {
                continue;
            }
            AscendLayout.Rect from = nodeBounds.get(node.parent());
            if (from == null) {
                continue;
            }
            // Starts below the parent's label, not its box, so the line does not cross the name.
            connector(g, from.x() + from.w() / 2, from.bottom() + LABEL_H + 2,
                    box.x() + box.w() / 2, box.y());
            bridge(g, node, from, box, mouseX, mouseY);
        }
        for (Ghost ghost : ghosts) {
            AscendLayout.Rect box = ghostBounds.get(key(ghost));
            // The root ghost has no parent and so gets no connector.
            AscendLayout.Rect from = ghost.parent() == null ? null : nodeBounds.get(ghost.parent());
            if (from != null) {
                connector(g, from.x() + from.w() / 2, from.bottom() + LABEL_H + 2,
                        box.x() + box.w() / 2, box.y());
            }
            ghost(g, box, mouseX, mouseY);
        }
        for (Placed at : placed) {
            node(g, mastery.node(at.id()), nodeBounds.get(at.id()), columnW, mouseX, mouseY);
        }
        UiScissor.disable(g);

        // Drawn after the scissor is lifted, along the view's right and bottom edges.
        PanelRenderer.scrollbar(g, view.right() - 3, view.y(), view.h(), view.h(), treeHeight(), scrollY);
        PanelRenderer.scrollbarH(g, view.x(), view.bottom() - 3, view.w(), view.w(), treeWidth(), scrollX);
    }

    /** Web shape: free placement on the rings, edges as strands. */
    private void renderWeb(GuiGraphics g, Track mastery, int mouseX, int mouseY) {
        // Refreshed every frame so ring and angle map onto the current view size.
        web.setView(view);
        // Starts at 2, and the loop draws one ring past the outermost node, so at least rings 1 to
        // 3 are visible and there is an empty ring to drag onto.
        int outermost = 2;
        for (TrackNode node : mastery.nodes()) {
            nodeBounds.put(node.id(), web.box(node.ring(), node.angle()));
            outermost = Math.max(outermost, node.ring());
        }
        UiScissor.enable(g, view.x(), view.y(), view.right(), view.bottom());
        for (int ring = 1; ring <= outermost + 1; ring++) {
            web.ring(g, ring, Theme.BORDER_LIGHT);
        }
        for (TrackNode node : mastery.nodes()) {
            AscendLayout.Rect to = nodeBounds.get(node.id());
            // One strand from each opener to this node; it lights up when either end is selected.
            for (String opener : node.openers()) {
                AscendLayout.Rect from = nodeBounds.get(opener);
                if (from == null || to == null) {
                    continue;
                }
                boolean lit = node.id().equals(selected) || opener.equals(selected);
                WebLayout.strand(g, from.x() + from.w() / 2, from.y() + from.h() / 2,
                        to.x() + to.w() / 2, to.y() + to.h() / 2,
                        lit ? Theme.ACCENT_HIGHLIGHT : Theme.MARKER_DIM);
            }
        }
        // Nodes are drawn after every strand so strands never cover a node.
        for (TrackNode node : mastery.nodes()) {
            webNode(g, node, nodeBounds.get(node.id()), mouseX, mouseY);
        }
        UiScissor.disable(g);
    }

    /** Draws one node of the web shape. */
    private void webNode(GuiGraphics g, TrackNode node, AscendLayout.Rect box, int mouseX, int mouseY) {
        if (node == null || box == null) {
            return;
        }
        boolean chosen = node.id().equals(selected);
        boolean hovered = box.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        // Precedence: selected, then hovered, then web root, then plain border.
        int edge = chosen ? Theme.ACCENT_HIGHLIGHT
                : hovered ? Theme.MARKER : node.isWebRoot() ? Theme.ACCENT_GOOD : Theme.BORDER_LIGHT;
        g.fill(box.x(), box.y(), box.right(), box.bottom(),
                chosen ? Theme.TAB_ACTIVE : Theme.BUTTON_BG);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);
        // The positions 5,5 and 2,1 are offsets inside the box, as box.x() + 5 is in the tree
        // shape. Icon and level text go on separate z layers.
        WebLayout.contents(g, box, 0f, () -> Icons.item(g, node.iconItem(), 5, 5));
        WebLayout.contents(g, box, NODE_OVERLAY_Z, () -> {
            PanelRenderer.textLeft(g, font, String.valueOf(node.levelRequirement()),
                    2, 1, Theme.ACCENT_GOOD);
            if (node.hasCommand()) {
                PanelRenderer.textRight(g, font, ">", 25, 1, Theme.ACCENT_HIGHLIGHT);
            }
        });
        // Names are skipped when zoomed far out.
        if (web.zoom() < 0.6f) {
            return;
        }
        String name = node.title().getString();
        // Nodes with an empty title show their id, so every node keeps a visible label.
        if (name.isEmpty()) {
            name = node.id();
        }
        // Label width is capped to the ring spacing at the current zoom minus 8, then centred
        // under the box.
        int room = Math.round(WebLayout.RING * web.zoom()) - 8;
        int label = Math.min(font.width(name), room);
        PanelRenderer.textLeftClipped(g, font, name, box.x() + box.w() / 2 - label / 2,
                box.bottom() + 2, room, chosen ? Theme.TEXT_HEADER : Theme.TEXT_MUTED);
    }

    /** Every spot already held by a node. */
    private List<WebLayout.Spot> taken() {
        Track mastery = track();
        List<WebLayout.Spot> spots = new ArrayList<>();
        if (mastery != null) {
            for (TrackNode node : mastery.nodes()) {
                spots.add(new WebLayout.Spot(node.ring(), node.angle()));
            }
        }
        return spots;
    }

    /** Drops a new connected node beside the selection, without asking. */
    private void addWebNode() {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        // Without a selection the new node starts at the centre ring; otherwise it starts one ring
        // outward at the selection's angle, using angle 0 when the selection is on ring 0.
        TrackNode from = selected == null ? null : mastery.node(selected);
        WebLayout.Spot spot = WebLayout.free(
                from == null ? 0 : from.ring() + 1,
                from == null || from.ring() == 0 ? 0f : from.angle(), taken());
        // A parent at level 20 gives 26, unless the configured maximum is lower; with a maximum of
        // 25 it gives 25.
        int level = from == null ? ROOT_LEVEL
                : Math.min(AscendConfig.masteryMaxLevel(), from.levelRequirement() + LEVEL_STEP);
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        // An empty parent id means the node has no tree parent.
        TrackNode created = fresh(mastery, nodes, from == null ? "" : from.id(), level)
                .withPosition(spot.ring(), spot.angle());
        nodes.add(created);
        // Selected before apply() so the inspector rebuilt inside apply() shows the new node.
        selected = created.id();
        panelScroll.reset();
        apply(nodes);
        // The view is set before reveal() so the pan to the new spot uses the current size.
        web.setView(view);
        web.reveal(spot.ring(), spot.angle());
    }

    private void switchShape() {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        // One undo step for the whole conversion.
        parent.undo().begin();
        // Flips the shape flag, then either gives the nodes web positions or flattens them back
        // into a tree.
        Track edited = mastery.withWeb(!mastery.web());
        edited = edited.web()
                ? edited.with(edited.icon(), spread(edited), edited.passives())
                : edited.with(edited.icon(), TrackWeb.flatten(edited), edited.passives());
        parent.apply(edited);
        // Both shapes start from their origin after the switch: the web recentred, the tree
        // scrolled to the top left.
        web.recenter();
        scrollX = 0;
        scrollY = 0;
        layout();
        rebuildInspector();
    }

    /** Gives every node without a ring a free spot next to its parent. */
    private List<TrackNode> spread(Track mastery) {
        // When TrackWeb reports unplaced nodes the whole track is arranged by TrackWeb instead of
        // being filled in here.
        if (TrackWeb.unplaced(mastery)) {
            return TrackWeb.arrange(mastery);
        }
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        List<WebLayout.Spot> spots = new ArrayList<>();
        for (TrackNode node : nodes) {
            spots.add(new WebLayout.Spot(node.ring(), node.angle()));
        }
        // Nodes already on a ring keep their spot, and the first node in the list stays at the
        // centre when it is a root; every other ring-0 node is moved outward.
        for (int i = 0; i < nodes.size(); i++) {
            TrackNode node = nodes.get(i);
            if (node.ring() > 0 || (node.isRoot() && i == 0)) {
                continue;
            }
            // Looked up in the list being updated, so a child handled after its parent starts from
            // the parent's new ring. A parent at ring 2, angle 90 sends the child's search to ring
            // 3 near 90.
            TrackNode from = node.isRoot() ? null : find(nodes, node.parent());
            WebLayout.Spot spot = WebLayout.free(from == null ? 1 : from.ring() + 1,
                    from == null ? 0f : from.angle(), spots);
            nodes.set(i, node.withPosition(spot.ring(), spot.angle()));
            // Recorded at once so later nodes in this pass avoid the spot.
            spots.set(i, spot);
        }
        return nodes;
    }

    /**
     * Linear search by id; returns null when absent, and spread() then treats the node as having
     * no parent.
     */
    private static TrackNode find(List<TrackNode> nodes, String id) {
        for (TrackNode node : nodes) {
            if (node.id().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** Right click toggles one strand: off deallocates, on allocates. */
    private void toggleStrand(String targetId) {
        Track mastery = track();
        TrackNode chosen = mastery == null || selected == null ? null : mastery.node(selected);
        TrackNode target = mastery == null ? null : mastery.node(targetId);
        // Needs a selection and a different target node; otherwise nothing changes.
        if (chosen == null || target == null || chosen.id().equals(target.id())) {
            return;
        }
        TrackNode edited;
        // The target is the tree parent: the node is rebuilt with an empty parent and everything
        // else kept, which cuts that link.
        if (target.id().equals(chosen.parent())) {
            edited = new TrackNode(chosen.id(), "", chosen.levelRequirement(),
                    chosen.name(), chosen.description(), chosen.icon(), chosen.grants(), chosen.command(),
                    chosen.requires(), chosen.ring(), chosen.angle());
            AscendSounds.deallocate();
        } else if (chosen.requires().contains(target.id())) {
            List<String> requires = new ArrayList<>(chosen.requires());
            requires.remove(target.id());
            edited = chosen.withRequires(requires);
            AscendSounds.deallocate();
        } else {
            List<String> requires = new ArrayList<>(chosen.requires());
            requires.add(target.id());
            edited = chosen.withRequires(requires);
            AscendSounds.allocate();
        }
        replaceWith(edited);
    }

    /**
     * Swaps the first node with a matching id. With no match the list goes to apply() unchanged.
     */
    private void replaceWith(TrackNode edited) {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).id().equals(edited.id())) {
                nodes.set(i, edited);
                break;
            }
        }
        apply(nodes);
    }

    /**
     * Root ghosts key as the empty string and leaf ghosts by their parent's id, which is unique
     * because each leaf has one ghost.
     */
    private static String key(Ghost ghost) {
        return ghost.parent() == null ? "" : ghost.parent();
    }

    /** Out, across, and back in: no diagonals. */
    private void connector(GuiGraphics g, int fromX, int fromY, int toX, int toY) {
        // Three 1-pixel segments: down to the midpoint, across, and down to the child. From
        // (100,40) to (150,80) the bend is at y 60.
        int midY = (fromY + toY) / 2;
        g.fill(fromX - 1, fromY, fromX, midY, Theme.BORDER_LIGHT);
        int left = Math.min(fromX, toX);
        int right = Math.max(fromX, toX);
        g.fill(left - 1, midY - 1, right, midY, Theme.BORDER_LIGHT);
        g.fill(toX - 1, midY, toX, toY, Theme.BORDER_LIGHT);
    }

    /** The clickable + on a link, for inserting nodes between parent and child. */
    private void bridge(GuiGraphics g, TrackNode child, AscendLayout.Rect from, AscendLayout.Rect to,
                        int mouseX, int mouseY) {
        // An 8×8 pip above the child, halfway between the parent's label and the child's top,
        // stored under the child's id so a click can find both ends of the link.
        int x = to.x() + to.w() / 2;
        int y = (from.bottom() + LABEL_H + 2 + to.y()) / 2;
        AscendLayout.Rect pip = new AscendLayout.Rect(x - 4, y - 4, 8, 8);
        bridgeBounds.put(child.id(), pip);
        boolean hovered = pip.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        g.fill(pip.x(), pip.y(), pip.right(), pip.bottom(), hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_BG);
        PanelRenderer.outline(g, pip.x(), pip.y(), pip.w(), pip.h(),
                hovered ? Theme.ACCENT_HIGHLIGHT : Theme.BORDER_LIGHT);
        plus(g, pip, 2, 2, hovered ? Theme.ACCENT_HIGHLIGHT : Theme.MARKER_DIM);
    }

    private void ghost(GuiGraphics g, AscendLayout.Rect box, int mouseX, int mouseY) {
        boolean hovered = box.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        if (hovered) {
            g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL_BG_RAISED);
        }
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(),
                hovered ? Theme.ACCENT_HIGHLIGHT : Theme.BORDER_LIGHT);
        plus(g, box, 4, 2, hovered ? Theme.ACCENT_HIGHLIGHT : Theme.MARKER_DIM);
    }

    /**
     * arm is the half-length of each bar and thickness their width; with thickness 2, half is 1
     * and the bar spans cy-1 to cy+1.
     */
    private void plus(GuiGraphics g, AscendLayout.Rect box, int arm, int thickness, int color) {
        int cx = box.x() + box.w() / 2;
        int cy = box.y() + box.h() / 2;
        int half = thickness / 2;
        g.fill(cx - arm, cy - half, cx + arm, cy - half + thickness, color);
        g.fill(cx - half, cy - arm, cx - half + thickness, cy + arm, color);
    }

    private void node(GuiGraphics g, TrackNode node, AscendLayout.Rect box, int columnW,
                      int mouseX, int mouseY) {
        if (node == null || box == null) {
            return;
        }
        boolean hovered = box.contains(mouseX, mouseY) && view.contains(mouseX, mouseY);
        boolean chosen = node.id().equals(selected);
        // Hover and selection use the same highlight colour; unselected, unhovered nodes use the
        // good accent.
        int color = chosen ? Theme.ACCENT_HIGHLIGHT : hovered ? Theme.ACCENT_HIGHLIGHT : Theme.ACCENT_GOOD;
        g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.BUTTON_BG);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), color);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), color, 4);
        Icons.item(g, node.iconItem(), box.x() + 5, box.y() + 5);

        // Level and command as a dark overlay on a raised z layer, over the icon.
        PoseStack overlay = g.pose();
        // Pushed and popped in try/finally so the z shift cannot leak into later drawing if the
        // overlay throws.
        overlay.pushPose();
        try {
            overlay.translate(0, 0, NODE_OVERLAY_Z);
            // A translucent black wash so the level number reads over the icon.
            g.fill(box.x() + 1, box.y() + 1, box.right() - 1, box.bottom() - 1, 0x40000000);
            PanelRenderer.textCentered(g, font, String.valueOf(node.levelRequirement()),
                    box.x() + box.w() / 2, box.y() + (NODE - PanelRenderer.glyphHeight()) / 2,
                    chosen ? Theme.ACCENT_HIGHLIGHT : Theme.ACCENT_GOOD);
            if (node.hasCommand()) {
                PanelRenderer.textRight(g, font, ">", box.right() - 1, box.y() + 1, Theme.ACCENT_HIGHLIGHT);
            }
        } finally {
            overlay.popPose();
        }

        String name = node.title().getString();
        // Labels are kept 8 pixels narrower than a column so neighbouring names do not touch.
        int room = columnW - 8;
        int label = Math.min(font.width(name), room);
        PanelRenderer.textLeftClipped(g, font, name, box.x() + box.w() / 2 - label / 2,
                box.bottom() + 2, room, chosen ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
    }

    private void renderAsk(GuiGraphics g, int mouseX, int mouseY) {
        if (askRect == null) {
            return;
        }
        // Drawn at POPUP_Z so the popup covers node overlays. The button labels say insert or add
        // depending on whether a child is pending.
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(0, 0, POPUP_Z);
            PanelRenderer.panel(g, askRect.x(), askRect.y(), askRect.w(), askRect.h());
            PanelRenderer.button(g, font, oneRect.x(), oneRect.y(), oneRect.w(), oneRect.h(),
                    Component.translatable(pendingChild == null ? "screen.ascend.editor.tree.add_one"
                            : "screen.ascend.editor.tree.insert_one").getString(),
                    oneRect.contains(mouseX, mouseY), true);
            PanelRenderer.button(g, font, twoRect.x(), twoRect.y(), twoRect.w(), twoRect.h(),
                    Component.translatable(pendingChild == null ? "screen.ascend.editor.tree.add_two"
                            : "screen.ascend.editor.tree.insert_two").getString(),
                    twoRect.contains(mouseX, mouseY), true);
        } finally {
            pose.popPose();
        }
    }

    private void ask(AscendLayout.Rect at, String parentId, String childId) {
        pendingParent = parentId;
        pendingChild = childId;
        // The popup is 92 wide and 37 high, centred under the clicked rect and kept 3 pixels
        // inside the window. Its two 13-pixel buttons sit at y+4 and y+20.
        int w = 92;
        int h = LABEL_H + 28;
        int x = Math.max(3, Math.min(at.x() + at.w() / 2 - w / 2, width - w - 3));
        int y = Math.max(3, Math.min(at.bottom() + 2, height - h - 3));
        askRect = new AscendLayout.Rect(x, y, w, h);
        oneRect = new AscendLayout.Rect(x + 4, y + 4, w - 8, 13);
        twoRect = new AscendLayout.Rect(x + 4, y + 4 + 16, w - 8, 13);
    }

    /**
     * Clears the pending target along with the rects so the next popup starts empty.
     */
    private void closeAsk() {
        askRect = null;
        oneRect = null;
        twoRect = null;
        pendingParent = null;
        pendingChild = null;
    }

    private void addChildren(String parentId, int count) {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        TrackNode parentNode = parentId == null ? null : mastery.node(parentId);
        // Root children start at ROOT_LEVEL; children of a parent at level 10 start at 16, capped
        // at the configured maximum.
        int level = parentNode == null ? ROOT_LEVEL
                : Math.min(AscendConfig.masteryMaxLevel(), parentNode.levelRequirement() + LEVEL_STEP);
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        String first = null;
        for (int i = 0; i < count; i++) {
            // The ids differ because freshId checks the growing list, which already holds nodes
            // added earlier in this loop.
            TrackNode created = fresh(mastery, nodes, parentId == null ? "" : parentId, level);
            nodes.add(created);
            if (first == null) {
                first = created.id();
            }
        }
        // apply() rebuilds the inspector for the old selection, so the rows are rebuilt again
        // after the first new node is selected.
        apply(nodes);
        selected = first;
        rebuildInspector();
    }

    /** Inserts a new node between a parent and its child; a second one is added beside it. */
    private void insertBetween(String parentId, String childId, int count) {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        TrackNode child = mastery.node(childId);
        if (child == null) {
            return;
        }
        TrackNode parentNode = parentId == null ? null : mastery.node(parentId);
        int floor = parentNode == null ? ROOT_LEVEL : parentNode.levelRequirement();
        // Midway between the parent's level and the child's, but never below the parent's: 10 and
        // 30 give 20, 10 and 4 give 10. A root child uses ROOT_LEVEL as the floor.
        int level = Math.max(floor, (floor + child.levelRequirement()) / 2);
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        TrackNode created = fresh(mastery, nodes, parentId == null ? "" : parentId, level);
        nodes.add(created);
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).id().equals(childId)) {
                TrackNode moved = nodes.get(i);
                // The old child is re-parented under the new node, which now takes its place in
                // the link.
                nodes.set(i, new TrackNode(moved.id(), created.id(), moved.levelRequirement(),
                        moved.name(), moved.description(), moved.icon(), moved.grants(), moved.command()));
                break;
            }
        }
        // The second node is a sibling of the inserted one under the original parent, and stays a
        // leaf.
        if (count > 1) {
            nodes.add(fresh(mastery, nodes, parentId == null ? "" : parentId, level));
        }
        apply(nodes);
        selected = created.id();
        rebuildInspector();
    }

    /**
     * A blank node: translated default name, empty description, the track's icon, no grants and no
     * command.
     */
    private TrackNode fresh(Track mastery, List<TrackNode> nodes, String parentId, int level) {
        return new TrackNode(freshId(mastery, nodes), parentId, level,
                Component.translatable("screen.ascend.editor.new_node").getString(), "",
                mastery.icon(), List.of(), "");
    }

    /**
     * Returns the first custom_N from 1 to 9999 not used by the track or by the pending list; with
     * custom_1 and custom_2 taken it returns custom_3. Past that it falls back to a clock-based
     * id.
     */
    private static String freshId(Track mastery, List<TrackNode> nodes) {
        for (int i = 1; i < 10000; i++) {
            String id = "custom_" + i;
            boolean taken = mastery.node(id) != null;
            for (TrackNode node : nodes) {
                taken = taken || node.id().equals(id);
            }
            if (!taken) {
                return id;
            }
        }
        return "custom_" + System.currentTimeMillis();
    }

    /** Children climb to the deleted node's parent so the tree stays whole. */
    private void deleteNode(String id) {
        Track mastery = track();
        TrackNode going = mastery == null ? null : mastery.node(id);
        if (going == null) {
            return;
        }
        // A deleted root leaves its children as roots, marked by an empty parent.
        String heir = going.isRoot() ? "" : going.parent();
        List<TrackNode> nodes = new ArrayList<>();
        for (TrackNode node : mastery.nodes()) {
            if (node.id().equals(id)) {
                continue;
            }
            // Only direct children move; grandchildren keep their own parents. Other nodes'
            // requires entries naming the deleted id are left in place and then show in the bad
            // colour.
            if (id.equals(node.parent())) {
                nodes.add(node.withParent(heir));
            } else {
                nodes.add(node);
            }
        }
        // Cleared before apply() so the inspector rebuild inside it comes out empty.
        selected = null;
        apply(nodes);
    }

    /**
     * Applies change to the selected node only. It does nothing without a track or selection, and
     * still calls apply() when the id is not found.
     */
    private void replaceNode(UnaryOperator<TrackNode> change) {
        Track mastery = track();
        if (mastery == null || selected == null) {
            return;
        }
        List<TrackNode> nodes = new ArrayList<>(mastery.nodes());
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).id().equals(selected)) {
                nodes.set(i, change.apply(nodes.get(i)));
                break;
            }
        }
        apply(nodes);
    }

    /**
     * Row order here fixes the drawing order, the inspectorBounds indices and the click mapping.
     */
    private void rebuildInspector() {
        inspector.clear();
        Track mastery = track();
        TrackNode node = mastery == null || selected == null ? null : mastery.node(selected);
        if (node == null) {
            return;
        }
        inspector.add(new InspectorRow(Field.NAME, "screen.ascend.editor.field.name", -1));
        inspector.add(new InspectorRow(Field.DESCRIPTION, "screen.ascend.editor.field.description", -1));
        inspector.add(new InspectorRow(Field.ICON, "screen.ascend.editor.field.icon", -1));
        inspector.add(new InspectorRow(Field.LEVEL, "screen.ascend.editor.field.level", -1));
        inspector.add(new InspectorRow(Field.COMMAND, "screen.ascend.editor.field.command", -1));
        // Ring, angle and requirement rows exist only in web shape.
        if (isWeb()) {
            inspector.add(new InspectorRow(Field.RING, "screen.ascend.editor.field.ring", -1));
            inspector.add(new InspectorRow(Field.ANGLE, "screen.ascend.editor.field.angle", -1));
            // Each requirement gets two rows, the value and its remove button, sharing the same
            // index into requires.
            for (int i = 0; i < node.requires().size(); i++) {
                inspector.add(new InspectorRow(Field.REQUIRE, "screen.ascend.editor.field.requires", i));
                inspector.add(new InspectorRow(Field.REQUIRE_DELETE, "screen.ascend.editor.remove_requirement", i));
            }
            inspector.add(new InspectorRow(Field.REQUIRE_ADD, "screen.ascend.editor.add_requirement", -1));
        }
        // Four rows per grant, all sharing the grant's index.
        for (int i = 0; i < node.grants().size(); i++) {
            inspector.add(new InspectorRow(Field.GRANT_ATTRIBUTE, "screen.ascend.editor.field.grant", i));
            inspector.add(new InspectorRow(Field.GRANT_AMOUNT, "screen.ascend.editor.field.amount", i));
            inspector.add(new InspectorRow(Field.GRANT_PERCENT, "screen.ascend.editor.field.percent", i));
            inspector.add(new InspectorRow(Field.GRANT_DELETE, "screen.ascend.editor.remove_grant", i));
        }
        inspector.add(new InspectorRow(Field.GRANT_ADD, "screen.ascend.editor.add_grant", -1));
        inspector.add(new InspectorRow(Field.NODE_DELETE, "screen.ascend.editor.remove_node", -1));
    }

    private void renderInspector(GuiGraphics g, TrackNode node, int mouseX, int mouseY) {
        // Rebuilt lazily when the rows were cleared but a node is still selected.
        if (inspector.isEmpty()) {
            rebuildInspector();
        }
        inspectorBounds.clear();
        PanelRenderer.plainPanel(g, panel.x(), panel.y(), panel.w(), panel.h());
        int x = panel.x() + 5;
        int w = panel.w() - 10;
        int y = panel.y() + 5;
        PanelRenderer.textLeftClipped(g, font, node.title().getString() + "  [" + node.id() + "]",
                x, y, w, Theme.TEXT_HEADER);
        y += PanelRenderer.glyphHeight() + 4;
        // The scroll area starts below the header line, so the title and id stay fixed while rows
        // scroll.
        panelScroll.setBounds(new AscendLayout.Rect(panel.x(), y, panel.w(), Math.max(0, panel.bottom() - y)));
        // Must agree with the offset steps below, or the scroll range drifts from what is drawn.
        panelScroll.setContentHeight(inspectorHeight());
        int rowW = panelScroll.contentWidth() - 10;
        panelScroll.begin(g);
        int offset = 0;
        for (InspectorRow row : inspector) {
            int rowY = panelScroll.y(offset);
            // Button rows are one 12-pixel rect; field rows are a label with a 12-pixel value box
            // below, and the box is their hit rect.
            if (isButton(row)) {
                AscendLayout.Rect button = new AscendLayout.Rect(x, rowY, rowW, 12);
                inspectorBounds.add(button);
                boolean hovered = button.contains(mouseX, mouseY) && panelScroll.contains(mouseX, mouseY);
                // The percent row is a toggle button whose label also shows the current true/false
                // value.
                String label = row.field() == Field.GRANT_PERCENT
                        ? Component.translatable(row.label()).getString() + ": " + read(node, row)
                        : Component.translatable(row.label()).getString();
                if (row.field() == Field.NODE_DELETE || row.field() == Field.GRANT_DELETE) {
                    PanelRenderer.dangerButton(g, font, button.x(), button.y(), button.w(), button.h(),
                            label, hovered);
                } else {
                    PanelRenderer.button(g, font, button.x(), button.y(), button.w(), button.h(),
                            label, hovered, true);
                }
                offset += 12 + 3;
            } else {
                PanelRenderer.textLeftClipped(g, font, Component.translatable(row.label()).getString(),
                        x, rowY, rowW, Theme.TEXT_SECONDARY);
                AscendLayout.Rect box = new AscendLayout.Rect(x,
                        panelScroll.y(offset + PanelRenderer.glyphHeight() + 1), rowW, 12);
                inspectorBounds.add(box);
                // Equals this row's position in inspector, since every row adds exactly one rect.
                int index = inspectorBounds.size() - 1;
                // The row being edited shows the live text input in place of its stored value.
                if (editingRow == index) {
                    input.setBounds(box);
                    input.render(g, font, "", true);
                } else {
                    g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL_INNER);
                    PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(),
                            box.contains(mouseX, mouseY) && panelScroll.contains(mouseX, mouseY)
                                    ? Theme.MARKER_DIM : Theme.BORDER);
                    String text = read(node, row);
                    PanelRenderer.textLeftClipped(g, font, text, box.x() + 3,
                            box.y() + (box.h() - PanelRenderer.glyphHeight()) / 2, box.w() - 6, colorFor(row, text));
                }
                offset += PanelRenderer.glyphHeight() + 1 + 12 + 3;
            }
        }
        panelScroll.end(g);
        panelScroll.renderScrollbar(g);
    }

    /**
     * Button rows act on click; every other field opens a text edit instead.
     */
    private static boolean isButton(InspectorRow row) {
        return switch (row.field()) {
            case REQUIRE_DELETE, REQUIRE_ADD, GRANT_PERCENT, GRANT_DELETE, GRANT_ADD, NODE_DELETE -> true;
            default -> false;
        };
    }

    /**
     * With a glyph height of 9, a field row takes 25 pixels and a button row 15.
     */
    private int inspectorHeight() {
        int height = 0;
        for (InspectorRow row : inspector) {
            height += isButton(row) ? 12 + 3 : PanelRenderer.glyphHeight() + 1 + 12 + 3;
        }
        return height;
    }

    private String read(TrackNode node, InspectorRow row) {
        return switch (row.field()) {
            case NAME -> node.title().getString();
            case DESCRIPTION -> node.summary().getString();
            case ICON -> string(node.icon());
            case LEVEL -> String.valueOf(node.levelRequirement());
            case COMMAND -> node.command();
            case RING -> String.valueOf(node.ring());
            // Locale.ROOT keeps a dot as the decimal mark, so parseDouble can read the text back
            // after an edit.
            case ANGLE -> String.format(Locale.ROOT, "%.1f", node.angle());
            case REQUIRE -> node.requires().get(row.index());
            case GRANT_ATTRIBUTE -> string(node.grants().get(row.index()).attributeId());
            case GRANT_AMOUNT -> String.format(Locale.ROOT, "%s", node.grants().get(row.index()).amount());
            case GRANT_PERCENT -> String.valueOf(node.grants().get(row.index()).percent());
            // Button rows other than the percent toggle have no text value.
            default -> "";
        };
    }

    private int colorFor(InspectorRow row, String text) {
        if (row.field() == Field.GRANT_ATTRIBUTE) {
            // Red when the text is not a valid id or the attribute registry has no entry for it.
            ResourceLocation id = ResourceLocation.tryParse(text);
            Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            return attribute == null ? Theme.ACCENT_BAD : Theme.TEXT_VALUE;
        }
        if (row.field() == Field.REQUIRE) {
            Track mastery = track();
            // Red when the requirement names no node of this track, for example an empty one just
            // added.
            return mastery == null || mastery.node(text) == null ? Theme.ACCENT_BAD : Theme.TEXT_VALUE;
        }
        if (row.field() == Field.COMMAND) {
            return text.isEmpty() ? Theme.TEXT_MUTED : Theme.ACCENT_HIGHLIGHT;
        }
        return Theme.TEXT_VALUE;
    }

    /**
     * Each case rebuilds the selected node with one value changed. Numbers that fail to parse
     * leave the node untouched.
     */
    private void write(InspectorRow row, String text) {
        switch (row.field()) {
            case NAME -> replaceNode(node -> new TrackNode(node.id(), node.parent(),
                    node.levelRequirement(), text, node.description(), node.icon(), node.grants(), node.command(),
                    node.requires(), node.ring(), node.angle()));
            case DESCRIPTION -> replaceNode(node -> new TrackNode(node.id(), node.parent(),
                    node.levelRequirement(), node.name(), text, node.icon(), node.grants(), node.command(),
                    node.requires(), node.ring(), node.angle()));
            // Text that tryParse rejects stores a null icon, which read() then shows as empty.
            case ICON -> replaceNode(node -> new TrackNode(node.id(), node.parent(),
                    node.levelRequirement(), node.name(), node.description(),
                    ResourceLocation.tryParse(text), node.grants(), node.command(),
                    node.requires(), node.ring(), node.angle()));
            case LEVEL -> parseInt(text).ifPresent(level -> replaceNode(node -> new TrackNode(
                    node.id(), node.parent(), level, node.name(), node.description(), node.icon(),
                    node.grants(), node.command(), node.requires(), node.ring(), node.angle())));
            case COMMAND -> replaceNode(node -> node.withCommand(text));
            case RING -> parseInt(text).ifPresent(ring -> replaceNode(node -> node.withPosition(ring, node.angle())));
            // Angles are wrapped by WebLayout.wrap before being stored.
            case ANGLE -> parseDouble(text).ifPresent(angle -> replaceNode(
                    node -> node.withPosition(node.ring(), WebLayout.wrap((float) angle))));
            case REQUIRE -> replaceNode(node -> {
                List<String> requires = new ArrayList<>(node.requires());
                if (row.index() >= 0 && row.index() < requires.size()) {
                    requires.set(row.index(), text.trim());
                }
                return node.withRequires(requires);
            });
            case GRANT_ATTRIBUTE -> replaceGrant(row, grant -> new TrackNode.Grant(
                    ResourceLocation.tryParse(text), grant.amount(), grant.percent()));
            case GRANT_AMOUNT -> parseDouble(text).ifPresent(amount -> replaceGrant(row, grant -> new TrackNode.Grant(
                    grant.attributeId(), amount, grant.percent())));
            // Button rows are handled in inspectorClick, not here.
            default -> {
            }
        }
    }

    private void replaceGrant(InspectorRow row, UnaryOperator<TrackNode.Grant> change) {
        replaceNode(node -> {
            List<TrackNode.Grant> grants = new ArrayList<>(node.grants());
            // A stale index leaves the node as it is.
            if (row.index() < 0 || row.index() >= grants.size()) {
                return node;
            }
            grants.set(row.index(), change.apply(grants.get(row.index())));
            return new TrackNode(node.id(), node.parent(), node.levelRequirement(), node.name(),
                    node.description(), node.icon(), grants, node.command(),
                    node.requires(), node.ring(), node.angle());
        });
    }

    private void addGrant() {
        replaceNode(node -> {
            List<TrackNode.Grant> grants = new ArrayList<>(node.grants());
            // A new grant defaults to a flat +1 attack damage.
            grants.add(new TrackNode.Grant(ResourceLocation.tryParse("minecraft:generic.attack_damage"), 1.0, false));
            return new TrackNode(node.id(), node.parent(), node.levelRequirement(), node.name(),
                    node.description(), node.icon(), grants, node.command(),
                    node.requires(), node.ring(), node.angle());
        });
        rebuildInspector();
    }

    private void removeGrant(InspectorRow row) {
        replaceNode(node -> {
            List<TrackNode.Grant> grants = new ArrayList<>(node.grants());
            if (row.index() >= 0 && row.index() < grants.size()) {
                grants.remove(row.index());
            }
            return new TrackNode(node.id(), node.parent(), node.levelRequirement(), node.name(),
                    node.description(), node.icon(), grants, node.command(),
                    node.requires(), node.ring(), node.angle());
        });
        rebuildInspector();
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = bottomRect();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = LABEL_H + 4;
        // Footer buttons run right to left: back, undo, shape, then add in web shape only. Each is
        // 14 wider than its label, with 5 pixels between buttons; a 30-pixel undo label gives
        // width 44 at back.x - 49.
        backRect = new AscendLayout.Rect(bottom.right() - 47, bottom.y() + (bottom.h() - h) / 2, 42, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);
        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        undoRect = new AscendLayout.Rect(backRect.x() - font.width(undoLabel) - 19, backRect.y(),
                font.width(undoLabel) + 14, h);
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(),
                undoLabel, undoRect.contains(mouseX, mouseY), parent.undo().canUndo());
        String shapeLabel = Component.translatable("screen.ascend.editor.tree.shape").getString();
        shapeRect = new AscendLayout.Rect(undoRect.x() - font.width(shapeLabel) - 19, backRect.y(),
                font.width(shapeLabel) + 14, h);
        PanelRenderer.button(g, font, shapeRect.x(), shapeRect.y(), shapeRect.w(), shapeRect.h(),
                shapeLabel, shapeRect.contains(mouseX, mouseY), true);
        if (isWeb()) {
            String addLabel = Component.translatable("screen.ascend.editor.ascension.add").getString();
            addRect = new AscendLayout.Rect(shapeRect.x() - font.width(addLabel) - 19, backRect.y(),
                    font.width(addLabel) + 14, h);
            PanelRenderer.button(g, font, addRect.x(), addRect.y(), addRect.w(), addRect.h(),
                    addLabel, addRect.contains(mouseX, mouseY), true);
        } else {
            // Nulled in tree shape so mouseClicked skips the add test.
            addRect = null;
        }
        if (isWeb()) {
            controls.setLines("screen.ascend.editor.tree.controls.web_move",
                    "screen.ascend.editor.tree.controls.web_connect",
                    "screen.ascend.editor.tree.controls.web_add",
                    "screen.ascend.editor.tree.controls.web_zoom");
        } else {
            controls.setLines("screen.ascend.editor.tree.controls.slot",
                    "screen.ascend.editor.tree.controls.pip",
                    "screen.ascend.editor.tree.controls.select",
                    "screen.ascend.editor.tree.controls.pan");
        }
        controls.render(g, font, bottom.x() + 7, bottom.y(), bottom.h(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the dialog is open it takes every click. The undo step opened here lets a
        // confirmed shape switch close on release.
        if (dialog != null) {
            parent.undo().begin();
            dialog.mouseClicked(mouseX, mouseY);
            if (dialog.isDone()) {
                dialog = null;
            }
            return true;
        }
        if (askRect != null) {
            // A click outside both popup buttons closes the popup and is consumed, so it selects
            // nothing underneath.
            if (oneRect.contains(mouseX, mouseY)) {
                commit(1);
                return true;
            }
            if (twoRect.contains(mouseX, mouseY)) {
                commit(2);
                return true;
            }
            closeAsk();
            AscendSounds.click();
            return true;
        }
        // Undo is handled before begin() opens a new undo step.
        if (undoRect != null && undoRect.contains(mouseX, mouseY)) {
            commitEdit();
            undoStep();
            return true;
        }
        // Opens the undo step for whatever this click changes; mouseReleased closes it.
        parent.undo().begin();
        if (backRect != null && backRect.contains(mouseX, mouseY)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        // Clicks in the inspector go to its scrollbar first, then to the rows.
        if (panel.w() > 0 && panel.contains(mouseX, mouseY)) {
            if (panelScroll.mouseClicked(mouseX, mouseY)) {
                return true;
            }
            return inspectorClick(mouseX, mouseY);
        }
        // Any click outside the inspector finishes the edit in progress before acting.
        commitEdit();
        if (shapeRect != null && shapeRect.contains(mouseX, mouseY)) {
            commitEdit();
            AscendSounds.click();
            // Confirming the dialog runs switchShape; the message key is chosen for the shape
            // being switched to.
            dialog = new ConfirmDialog(isWeb()
                    ? "screen.ascend.editor.tree.confirm_tree"
                    : "screen.ascend.editor.tree.confirm_web", this::switchShape);
            return true;
        }
        if (addRect != null && addRect.contains(mouseX, mouseY)) {
            commitEdit();
            addWebNode();
            AscendSounds.allocate();
            return true;
        }
        if (view.contains(mouseX, mouseY)) {
            if (isWeb()) {
                return webClick(mouseX, mouseY, button);
            }
            // Canvas checks run in order: nodes, bridge pips, ghosts, and finally empty space,
            // which starts a pan and clears the selection.
            for (var entry : nodeBounds.entrySet()) {
                if (entry.getValue().contains(mouseX, mouseY)) {
                    selected = entry.getKey();
                    rebuildInspector();
                    panelScroll.reset();
                    AscendSounds.click();
                    return true;
                }
            }
            for (var entry : bridgeBounds.entrySet()) {
                if (entry.getValue().contains(mouseX, mouseY)) {
                    Track mastery = track();
                    TrackNode child = mastery == null ? null : mastery.node(entry.getKey());
                    if (child != null) {
                        AscendSounds.click();
                        // Insertion goes between the child and its parent, or above the child with
                        // no parent when the child is a root.
                        ask(entry.getValue(), child.isRoot() ? null : child.parent(), child.id());
                    }
                    return true;
                }
            }
            for (Ghost ghost : ghosts) {
                AscendLayout.Rect box = ghostBounds.get(key(ghost));
                if (box != null && box.contains(mouseX, mouseY)) {
                    AscendSounds.click();
                    ask(box, ghost.parent(), null);
                    return true;
                }
            }
            panning = true;
            selected = null;
            inspector.clear();
        }
        // Clicks outside every region fall through to the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The web canvas: right click toggles a strand, left click/drag lifts a node. */
    private boolean webClick(double mouseX, double mouseY, int button) {
        for (var entry : nodeBounds.entrySet()) {
            if (!entry.getValue().contains(mouseX, mouseY)) {
                continue;
            }
            // A right click on a node other than the selection toggles a strand; any other press
            // selects the node and arms a possible drag.
            if (button == 1 && selected != null && !entry.getKey().equals(selected)) {
                toggleStrand(entry.getKey());
                return true;
            }
            selected = entry.getKey();
            dragging = entry.getKey();
            dragged = false;
            dragStartX = mouseX;
            dragStartY = mouseY;
            panelScroll.reset();
            rebuildInspector();
            AscendSounds.click();
            return true;
        }
        // Empty web canvas starts a pan and deselects; web clicks are always consumed.
        panning = true;
        selected = null;
        inspector.clear();
        return true;
    }

    private void commit(int count) {
        // A pending child means insertion; otherwise children are added under the pending parent,
        // or as roots when it is null.
        if (pendingChild != null) {
            insertBetween(pendingParent, pendingChild, count);
        } else {
            addChildren(pendingParent, count);
        }
        AscendSounds.allocate();
        closeAsk();
    }

    private boolean inspectorClick(double mouseX, double mouseY) {
        // Clicks in the panel but outside the scroll area, such as on the header, only finish the
        // current edit.
        if (!panelScroll.contains(mouseX, mouseY)) {
            commitEdit();
            return true;
        }
        // Bounded by both lists because the rows may have been rebuilt since the bounds were last
        // drawn.
        for (int i = 0; i < inspectorBounds.size() && i < inspector.size(); i++) {
            if (!inspectorBounds.get(i).contains(mouseX, mouseY)) {
                continue;
            }
            InspectorRow row = inspector.get(i);
            commitEdit();
            switch (row.field()) {
                case REQUIRE_DELETE -> {
                    int index = row.index();
                    replaceNode(node -> {
                        List<String> requires = new ArrayList<>(node.requires());
                        if (index >= 0 && index < requires.size()) {
                            requires.remove(index);
                        }
                        return node.withRequires(requires);
                    });
                    AscendSounds.deallocate();
                }
                case REQUIRE_ADD -> {
                    replaceNode(node -> {
                        List<String> requires = new ArrayList<>(node.requires());
                        requires.add("");
                        return node.withRequires(requires);
                    });
                    AscendSounds.allocate();
                }
                case GRANT_PERCENT -> {
                    replaceGrant(row, grant -> new TrackNode.Grant(
                            grant.attributeId(), grant.amount(), !grant.percent()));
                    AscendSounds.click();
                }
                case GRANT_DELETE -> {
                    removeGrant(row);
                    AscendSounds.deallocate();
                }
                case GRANT_ADD -> {
                    addGrant();
                    AscendSounds.allocate();
                }
                case NODE_DELETE -> {
                    deleteNode(selected);
                    AscendSounds.deallocate();
                }
                default -> {
                    // Opens the text editor on this row with its current value; input.mouseClicked
                    // then places the caret at the click.
                    Track mastery = track();
                    TrackNode node = mastery == null || selected == null ? null : mastery.node(selected);
                    if (node == null) {
                        return true;
                    }
                    editingRow = i;
                    input.setText(read(node, row));
                    input.setFocused(true);
                    input.setBounds(inspectorBounds.get(i));
                    input.mouseClicked(mouseX, mouseY, font);
                    AscendSounds.click();
                }
            }
            return true;
        }
        commitEdit();
        return true;
    }

    private void commitEdit() {
        // An index left stale by a rebuild is dropped without writing anything.
        if (editingRow < 0 || editingRow >= inspector.size()) {
            editingRow = -1;
            return;
        }
        InspectorRow row = inspector.get(editingRow);
        // Trimmed, so whitespace-only changes count as unchanged and numbers parse cleanly.
        String typed = input.text().trim();
        // Only write when the text actually changed.
        Track mastery = track();
        TrackNode editing = mastery == null || selected == null ? null : mastery.node(selected);
        // Unchanged text is not written, so simply opening and leaving a field does not call
        // apply().
        if (editing == null || !typed.equals(read(editing, row))) {
            write(row, typed);
        }
        editingRow = -1;
        input.setFocused(false);
        input.clear();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A scrollbar drag in the inspector takes priority over everything else.
        if (panelScroll.mouseDragged(mouseY)) {
            return true;
        }
        if (dragging != null) {
            if (!dragged && Math.abs(mouseX - dragStartX) < DRAG_SLOP && Math.abs(mouseY - dragStartY) < DRAG_SLOP) {
                return true; // a jittery click stays a click
            }
            // Once past the slop, each drag event moves the node to the spot under the pointer and
            // applies it; all these moves fall in the undo step opened by the press.
            dragged = true;
            Track mastery = track();
            TrackNode held = mastery == null ? null : mastery.node(dragging);
            if (held != null) {
                web.setView(view);
                WebLayout.Spot spot = web.at(mouseX, mouseY, held.angle());
                replaceWith(held.withPosition(spot.ring(), spot.angle()));
            }
            return true;
        }
        if (panning) {
            if (isWeb()) {
                web.pan(dragX, dragY);
                return true;
            }
            // Subtracting the delta moves the content with the pointer, so dragging right reduces
            // the scroll.
            scrollX -= (int) Math.round(dragX);
            scrollY -= (int) Math.round(dragY);
            clampScroll();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing ends every drag mode and closes the undo step opened in mouseClicked.
        panelScroll.mouseReleased();
        panning = false;
        dragging = null;
        dragged = false;
        parent.undo().end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void undoStep() {
        // Plays the denied sound when there is nothing to undo.
        if (!parent.undo().undo()) {
            AscendSounds.denied();
            return;
        }
        AscendSounds.deallocate();
        Track mastery = track();
        // The undone state may no longer contain the selected node, so the selection is dropped.
        if (mastery == null || selected == null || mastery.node(selected) == null) {
            selected = null;
            inspector.clear();
        }
        layout();
        rebuildInspector();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The inspector gets the first chance to consume the wheel.
        if (panelScroll.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (!view.contains(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // In web shape the wheel zooms around the view; in tree shape it scrolls.
        if (isWeb()) {
            web.setView(view);
            web.zoom(scrollY);
            return true;
        }
        if (hasShiftDown()) {
            // The parameter shadows the field, hence this. One notch up (scrollY 1) reduces the
            // scroll by 16 pixels; with Shift held it scrolls sideways.
            this.scrollX -= (int) (scrollY * SCROLL_STEP);
        } else {
            this.scrollY -= (int) (scrollY * SCROLL_STEP);
        }
        clampScroll();
        return true;
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // Typed characters reach the input only while a row is being edited.
        if (editingRow >= 0 && input.charTyped(typed)) {
            return true;
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Each key press is one undo step.
        parent.undo().begin();
        // try/finally makes sure the undo step closes even when the handler returns early or
        // throws.
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            parent.undo().end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        if (Screen.isPaste(key) && editingRow >= 0) {
            input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (editingRow >= 0) {
            // Escape during an edit keeps the text, like submit, rather than discarding it.
            if (input.submitted(key) || key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) {
                return true;
            }
        }
        // Space recentres the web, but not while typing, where it belongs to the text.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE && isWeb() && editingRow < 0) {
            web.recenter();
            return true;
        }
        // Escape closes one layer per press: dialog, then popup, then selection. With none left,
        // the base screen handles it and the screen closes.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
                return true;
            }
            if (askRect != null) {
                closeAsk();
                return true;
            }
            if (selected != null) {
                selected = null;
                inspector.clear();
                return true;
            }
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Keeps any typed value before handing control back to the parent editor.
        commitEdit();
        parent.reopen(trackId);
    }

    /**
     * Malformed or empty text gives an empty result, so the caller skips the write.
     */
    private static OptionalInt parseInt(String text) {
        try {
            return OptionalInt.of(Integer.parseInt(text));
        } catch (NumberFormatException malformed) {
            return OptionalInt.empty();
        }
    }

    private static OptionalDouble parseDouble(String text) {
        try {
            return OptionalDouble.of(Double.parseDouble(text));
        } catch (NumberFormatException malformed) {
            return OptionalDouble.empty();
        }
    }

    /**
     * Null ids are shown as empty text.
     */
    private static String string(ResourceLocation id) {
        return id == null ? "" : id.toString();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
