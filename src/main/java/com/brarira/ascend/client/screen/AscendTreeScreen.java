/*
 * Draws the Ascension web as a pannable, zoomable set of node tiles placed by ring and angle
 * around the view centre, with a title bar for level and points, an experience bar, and a footer
 * holding the controls hint and a taken count. Each frame recomputes the view rectangle and
 * refills nodeBounds from the current pan and zoom, then draws edges before nodes. The mouse
 * handlers hit-test against that map, so clicks use the geometry of the last frame drawn. A single
 * click on a node selects it. A second click on the same node within DOUBLE_CLICK_MS checks the
 * node locally and, if it can be unlocked, sends an unlock request to the server.
 */
package com.brarira.ascend.client.screen;

import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTree;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.capability.AscendData;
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
import com.brarira.ascend.network.C2SUnlockAscendNodePacket;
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
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/** The Ascension web: nodes on rings, bought with Ascension Points. */
public final class AscendTreeScreen extends Screen {

    /**
     * Gap in pixels around the title bar, the content panel and the footer panel.
     */
    private static final int MARGIN = 8;
    private static final int BOTTOM_H = 30;
    /**
     * Strip at the top of the content panel kept for the experience line and bar; the web view
     * starts below it.
     */
    private static final int PROGRESS_H = 22;

    private static final int VIEW_PAD = 6;

    private static final int NODE = 26;
    /**
     * Distance between consecutive rings at zoom 1: ring 2 sits 172 px from the centre, or 86 px
     * at zoom 0.5.
     */
    private static final float RING = 86f;

    /**
     * Scrolling moves zoom by ZOOM_STEP per scroll unit inside these bounds; from 1, the sixth
     * step down would reach 0.4 and is clamped to 0.45.
     */
    private static final float MIN_ZOOM = 0.45f;
    private static final float MAX_ZOOM = 1.6f;
    private static final float ZOOM_STEP = 0.1f;

    /** Depth of the overlay drawn over a node's icon. */
    private static final int NODE_OVERLAY_Z = 160;

    /** The space reserved under a node for its name. */
    private static final int LABEL_H = 9;

    /**
     * Two clicks on the same node count as a double click only if the second comes within this
     * many milliseconds of the first.
     */
    private static final long DOUBLE_CLICK_MS = 400L;

    private final Screen parent;
    /**
     * Node id to the on-screen box from the last renderWeb; its insertion order follows tree
     * order, so where boxes overlap the first node in the tree wins the hit test.
     */
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();

    /**
     * Screen-pixel offset subtracted from every node position; a positive panX shifts the web
     * left.
     */
    private float panX;
    private float panY;
    private float zoom = 1f;

    /**
     * Set only when a left press lands in the view but not on a node; any button release clears
     * it.
     */
    private boolean panning;
    private String selected;

    /**
     * Id and time of the previous node click, used to detect the second click of a double click.
     */
    private String lastClicked;
    private long lastClickAt;

    /**
     * Rebuilt every frame by renderWeb; null means no node is under the cursor.
     */
    private List<Component> hoverTooltip;

    /**
     * Zero-sized until the first render, so mouse events before then hit nothing and start no pan.
     */
    private AscendLayout.Rect view = new AscendLayout.Rect(0, 0, 0, 0);

    private final ControlsHint controls = new ControlsHint(
            "screen.ascend.ascension.controls.take",
            "screen.ascend.ascension.controls.pan",
            "screen.ascend.ascension.controls.zoom",
            "screen.ascend.ascension.controls.recenter");

    private AscendTreeScreen(Screen parent) {
        super(Component.translatable("screen.ascend.ascension.title"));
        this.parent = parent;
    }

    /**
     * Keeps the calling screen so that onClose can return to it.
     */
    public static void open(Screen parent) {
        Minecraft.getInstance().setScreen(new AscendTreeScreen(parent));
    }

    @Override
    protected void init() {
        UiScissor.setTransform(1f, 0, 0);
    }

    private AscendLayout.Rect titleRect() {
        return new AscendLayout.Rect(MARGIN, MARGIN, width - 2 * MARGIN, 17);
    }

    private AscendLayout.Rect bottomRect() {
        return new AscendLayout.Rect(MARGIN, height - MARGIN - BOTTOM_H, width - 2 * MARGIN, BOTTOM_H);
    }

    /**
     * The area between the title and the footer, with 4 px gaps. Its height never drops below 40:
     * at window height 100 the space would be 58 - 29 = 29, so 40 is used and the panel overlaps
     * the footer.
     */
    private AscendLayout.Rect contentRect() {
        int top = titleRect().bottom() + 4;
        int bottom = bottomRect().y() - 4;
        return new AscendLayout.Rect(MARGIN, top, width - 2 * MARGIN, Math.max(40, bottom - top));
    }

    /**
     * View centre plus the polar offset scaled by zoom, minus the pan, rounded once. For ring 1 at
     * angle 0 with zoom 1 and no pan, the node sits 86 px right of the view centre.
     */
    private int nodeX(AscendNode node) {
        double radians = Math.toRadians(node.angle());
        return view.x() + view.w() / 2
                + Math.round((float) (Math.cos(radians) * node.ring() * RING * zoom) - panX);
    }

    /**
     * Screen y grows downward, so angle 90 places a node below the centre, not above it.
     */
    private int nodeY(AscendNode node) {
        double radians = Math.toRadians(node.angle());
        return view.y() + view.h() / 2
                + Math.round((float) (Math.sin(radians) * node.ring() * RING * zoom) - panY);
    }

    /**
     * At MIN_ZOOM, 26 × 0.45 rounds to 12, so the 14 px floor applies and tiles keep a clickable
     * size.
     */
    private int nodeSize() {
        return Math.max(14, Math.round(NODE * zoom));
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The view must be rebuilt before renderWeb, which uses it for layout, clipping and hover.
        // The tooltip is drawn after the footer so that it lies on top.
        renderBackground(g, mouseX, mouseY, partialTick);
        UiScissor.setTransform(1f, 0, 0);

        AscendData data = ClientProgress.get().ascension();

        renderTitle(g, data);
        AscendLayout.Rect content = contentRect();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
        view = new AscendLayout.Rect(content.x() + VIEW_PAD, content.y() + PROGRESS_H,
                content.w() - 2 * VIEW_PAD, content.h() - PROGRESS_H - VIEW_PAD);

        renderProgress(g, content, data);

        // Cleared before the web is drawn so that a tooltip from an earlier frame never lingers
        // once the cursor leaves a node.
        hoverTooltip = null;
        renderWeb(g, data, mouseX, mouseY);

        renderFooter(g, data, mouseX, mouseY);
        if (hoverTooltip != null) {
            renderTooltip(g, mouseX, mouseY);
        }
        controls.tooltip(g, font, mouseX, mouseY, width, height);
    }

    private void renderTitle(GuiGraphics g, AscendData data) {
        AscendLayout.Rect title = titleRect();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font, getTitle().getString(), title.x() + 13, textY, Theme.TEXT_HEADER);

        int points = data.availablePoints();
        String right = Component.translatable("screen.ascend.ascension.title_status",
                data.level(), points).getString();
        // Points still to spend are shown in the highlight colour; zero shows muted.
        PanelRenderer.textRight(g, font, right, title.right() - 13, textY,
                points > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED);
    }

    private void renderProgress(GuiGraphics g, AscendLayout.Rect content, AscendData data) {
        int x = content.x() + 8;
        int w = content.w() - 16;
        int y = content.y() + 6;

        double required = data.expToNext();
        // A non-positive requirement is treated as complete. Otherwise the values are printed as
        // whole numbers with comma grouping, with Locale.ROOT keeping the separators the same for
        // every player.
        String exp = required <= 0
                ? Component.translatable("screen.ascend.ascension.complete").getString()
                : String.format(Locale.ROOT, "%,.0f / %,.0f", data.exp(), required);
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.ascension.exp_line", exp).getString(),
                x, y, Theme.TEXT_SECONDARY);

        // Clamped so that surplus experience fills the bar without overflowing it: 1500 of 1000
        // gives 1.0.
        float fraction = required <= 0 ? 1f : (float) Math.min(1.0, data.exp() / required);
        PanelRenderer.bar(g, x, y + PanelRenderer.glyphHeight() + 2, w, 4, fraction, Theme.BAR_EXP);
    }

    private void renderWeb(GuiGraphics g, AscendData data, int mouseX, int mouseY) {
        // Refilled every frame. With an empty tree the map stays empty, so a left press in the
        // view starts a pan.
        nodeBounds.clear();

        AscendTree tree = AscendTreeDefinitions.get();
        if (tree.isEmpty()) {
            PanelRenderer.textCentered(g, font,
                    Component.translatable("screen.ascend.ascension.empty").getString(),
                    view.x() + view.w() / 2, view.y() + view.h() / 2 - PanelRenderer.glyphHeight() / 2,
                    Theme.TEXT_MUTED);
            return;
        }

        // Boxes are stored for every node, including nodes outside the view, because edges need
        // both end points even when one lies off screen.
        int size = nodeSize();
        for (AscendNode node : tree.nodes()) {
            nodeBounds.put(node.id(), new AscendLayout.Rect(nodeX(node) - size / 2, nodeY(node) - size / 2,
                    size, size));
        }

        // Scissor clips edges and tiles to the view; edges are drawn first so that tiles cover the
        // line ends.
        UiScissor.enable(g, view.x(), view.y(), view.right(), view.bottom());

        for (AscendNode[] edge : tree.edges()) {
            AscendLayout.Rect from = nodeBounds.get(edge[0].id());
            AscendLayout.Rect to = nodeBounds.get(edge[1].id());
            if (from == null || to == null) continue;
            strand(g, from.x() + from.w() / 2, from.y() + from.h() / 2,
                    to.x() + to.w() / 2, to.y() + to.h() / 2,
                    data.isUnlocked(edge[0]) && data.isUnlocked(edge[1]));
        }

        for (AscendNode node : tree.nodes()) {
            node(g, node, nodeBounds.get(node.id()), data, mouseX, mouseY);
        }

        UiScissor.disable(g);
    }

    /**
     * Steps one pixel along the longer axis and scales the other axis with truncating integer
     * division: (0,0) to (4,2) fills (0,0), (1,0), (2,1), (3,1), (4,2). An edge is lit only when
     * both of its nodes are unlocked.
     */
    private void strand(GuiGraphics g, int fromX, int fromY, int toX, int toY, boolean lit) {
        int color = lit ? Theme.MARKER : Theme.BORDER_LIGHT;
        int dx = toX - fromX;
        int dy = toY - fromY;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        // A zero-length edge draws nothing.
        if (steps <= 0) return;
        for (int i = 0; i <= steps; i++) {
            int x = fromX + dx * i / steps;
            int y = fromY + dy * i / steps;
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    private void node(GuiGraphics g, AscendNode node, AscendLayout.Rect box, AscendData data,
            int mouseX, int mouseY) {
        if (box == null) return;
        int centerX = box.x() + box.w() / 2;
        boolean unlocked = data.isUnlocked(node);
        boolean available = data.canUnlock(node);
        boolean reachable = data.prerequisitesMet(node);
        // Also requires the cursor to be in the view, because a tile can extend past the clipped
        // area.
        boolean hovered = box.contains(mouseX, mouseY)
                && view.contains(mouseX, mouseY);
        boolean chosen = node.id().equals(selected);

        // Unlocked takes precedence over available, which takes precedence over every other state.
        int fill = unlocked ? Theme.TAB_ACTIVE : available ? Theme.BUTTON_BG : Theme.BUTTON_DISABLED;
        int border = unlocked ? Theme.ACCENT_GOOD : available ? Theme.ACCENT_READY : Theme.ACCENT_BAD;
        int edge = chosen || hovered ? Theme.ACCENT_HIGHLIGHT : border;

        g.fill(box.x(), box.y(), box.right(), box.bottom(), fill);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);

        // Both passes draw in 26-unit tile space scaled to the box; the overlay sits at depth 160
        // so that it covers the item icon.
        WebLayout.contents(g, box, 0f, () -> Icons.item(g, node.iconItem(), 5, 5));

        WebLayout.contents(g, box, NODE_OVERLAY_Z, () -> {
            if (unlocked) {
                // Three small squares form a check mark in tile coordinates.
                g.fill(18, 20, 20, 22, Theme.ACCENT_GOOD);
                g.fill(20, 18, 22, 20, Theme.ACCENT_GOOD);
                g.fill(22, 15, 24, 18, Theme.ACCENT_GOOD);
            } else {
                // The darker the shade, the further the node is from being taken: light if it can
                // be unlocked now, medium if only its prerequisites are met, heavy otherwise.
                int shade = available ? 0x40000000 : reachable ? 0x90000000 : 0xC8000000;
                g.fill(1, 1, NODE - 1, NODE - 1, shade);

                int color = available ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD;
                PanelRenderer.textCentered(g, font, String.valueOf(node.cost()),
                        NODE / 2, (NODE - PanelRenderer.glyphHeight()) / 2, color);
            }
        });

        // Set before the zoom check below, so hovering still shows a tooltip when the labels are
        // hidden.
        if (hovered) {
            hoverTooltip = tooltipFor(node, data);
        }

        // Names are hidden below zoom 0.7. Each name is clipped to one ring gap minus 8 (78 px at
        // zoom 1) and centred on its clipped width.
        if (zoom < 0.7f) return;
        String name = node.title().getString();
        int color = unlocked ? Theme.ACCENT_GOOD : available ? Theme.TEXT_PRIMARY : Theme.TEXT_MUTED;
        int label = Math.min(font.width(name), Math.round(RING * zoom) - 8);
        PanelRenderer.textLeftClipped(g, font, name, centerX - label / 2, box.bottom() + 2,
                Math.round(RING * zoom) - 8, color);
    }

    private List<Component> tooltipFor(AscendNode node, AscendData data) {
        List<Component> lines = new ArrayList<>();
        lines.add(node.title().copy().withStyle(Theme.text(Theme.MARKER)));
        lines.add(node.summary().copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)));
        for (String line : effectLines(node)) {
            lines.add(Component.literal(line).withStyle(Theme.text(Theme.TEXT_VALUE)));
        }
        // The status key receives the node cost as its format argument.
        lines.add(Component.translatable(status(node, data), node.cost()).copy()
                .withStyle(Theme.text(statusColor(node, data))));
        return lines;
    }

    /** Signed "amount Attribute" rows for a node tooltip, one per attribute grant. */
    private List<String> effectLines(AscendNode node) {
        List<String> lines = new ArrayList<>();
        for (TrackNode.Grant grant : node.grants()) {
            Attribute attribute = grant.attribute();
            if (attribute == null) continue;
            // Percent grants are multiplied by 100 and signed, so 0.05 becomes "+5.0%"; flat
            // grants print two decimals, so 2 becomes "+2.00".
            String amount = grant.percent()
                    ? String.format(Locale.ROOT, "%+.1f%%", grant.amount() * 100)
                    : String.format(Locale.ROOT, "%+.2f", grant.amount());
            lines.add(amount + " " + Component.translatable(attribute.getDescriptionId()).getString());
        }
        return lines;
    }

    /**
     * Checked in this order, so a taken node reads as taken even if its prerequisites are no
     * longer met.
     */
    private String status(AscendNode node, AscendData data) {
        if (data.isUnlocked(node)) return "screen.ascend.ascension.state.taken";
        if (!data.prerequisitesMet(node)) return "screen.ascend.ascension.state.unreachable";
        if (data.availablePoints() < node.cost()) return "screen.ascend.ascension.state.needs_points";
        return "screen.ascend.ascension.state.available";
    }

    private int statusColor(AscendNode node, AscendData data) {
        if (data.isUnlocked(node)) return Theme.ACCENT_GOOD;
        return data.canUnlock(node) ? Theme.ACCENT_READY : Theme.ACCENT_BAD;
    }

    private void renderFooter(GuiGraphics g, AscendData data, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = bottomRect();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());

        // Vertically centres one line of text in the footer.
        int y = bottom.y() + (bottom.h() - PanelRenderer.glyphHeight()) / 2;
        controls.render(g, font, bottom.x() + 10, bottom.y(), bottom.h(), mouseX, mouseY);

        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.ascension.taken",
                        data.unlocked().size(), AscendTreeDefinitions.get().nodes().size()).getString(),
                bottom.right() - 10, y, Theme.TEXT_SECONDARY);
    }

    private void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(font, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(font, hoverTooltip);
        // Places the tooltip 8 px below and right of the cursor, pulls it back to stay 3 px inside
        // the window, then floors it at 3 so that an oversized box stays anchored at the top left.
        int x = Math.min(mouseX + 8, width - boxW - 3);
        int y = Math.min(mouseY + 8, height - boxH - 3);
        PanelRenderer.tooltip(g, font, hoverTooltip, Math.max(3, x), Math.max(3, y));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left press inside the view is hit-tested. A press on a node returns true without
        // reaching super; a press on empty view starts a pan and then falls through, clearing the
        // selection like any other click.
        if (button == 0 && view.contains(mouseX, mouseY)) {
            for (Map.Entry<String, AscendLayout.Rect> entry : nodeBounds.entrySet()) {
                if (!entry.getValue().contains(mouseX, mouseY)) continue;
                String id = entry.getKey();

                long now = System.currentTimeMillis();
                // Clicks at 1000 ms and 1350 ms on the same node make a double click, while 1450
                // ms would not. Because lastClicked keeps the id, a third quick click also
                // triggers another attempt.
                boolean second = id.equals(lastClicked) && now - lastClickAt <= DOUBLE_CLICK_MS;
                lastClicked = id;
                lastClickAt = now;
                selected = id;

                if (second) {
                    attempt(id);
                } else {
                    AscendSounds.click();
                }
                return true;
            }
            panning = true;
        }
        selected = null;
        lastClicked = null;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (panning) {
            // Subtracting the drag cancels the minus in nodeX and nodeY, so the web follows the
            // cursor.
            panX -= (float) dragX;
            panY -= (float) dragY;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        panning = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scaling the pan by the zoom ratio keeps the point at the view centre in place: panX 100
        // at zoom 1 becomes 110 at zoom 1.1.
        if (!view.contains(mouseX, mouseY)) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        float before = zoom;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + (float) scrollY * ZOOM_STEP));
        if (before != 0f) {
            float ratio = zoom / before;
            panX *= ratio;
            panY *= ratio;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Space resets both pan and zoom to their starting values.
        if (key == GLFW.GLFW_KEY_SPACE) {
            panX = 0;
            panY = 0;
            zoom = 1f;
            AscendSounds.click();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Looks the node up again by id and does nothing if it is missing or ascension is disabled in
     * the config. If the local canUnlock check fails, only the denied sound plays. Otherwise the
     * confirm sound plays as soon as the packet is sent, without waiting for any reply.
     */
    private void attempt(String nodeId) {
        AscendNode node = AscendTreeDefinitions.get().node(nodeId);
        if (node == null || !AscendConfig.ascensionEnabled()) return;
        if (!ClientProgress.get().ascension().canUnlock(node)) {
            AscendSounds.denied();
            return;
        }
        AscendNetwork.toServer(new C2SUnlockAscendNodePacket(nodeId));
        AscendSounds.confirm();
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
