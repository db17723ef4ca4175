/*
 * Client screen for viewing one mastery track's passive nodes and switching them on or off,
 * reading progress from ClientProgress on every frame. init works out a scale and origin that fit
 * the fixed design canvas inside the window. render draws in canvas units under that transform,
 * and the input handlers map mouse positions back with descaleX and descaleY. Each frame rebuilds
 * nodeBounds, stripBounds, scrollbarBounds and backRect, and the click, drag and scroll handlers
 * hit-test against them, so input always acts on the last drawn frame. A toggle flips the local
 * state at once and then sends a packet to the server.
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
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2STogglePassivePacket;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackPassive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Edits passive node enabled states for one mastery track.
 *
 * <p>Passives are drawn as a horizontal rail of square nodes with title and
 * state labels beneath them. A click opens a detail popup, a double-click
 * toggles, the strip pans horizontally when it overflows, hover shows
 * details, and locked nodes get a padlock overlay.
 */
public final class MasteryPassivesScreen extends Screen {

    // Geometry/Style. Layout is designed at 352 x 212 and scaled to the
    // current GUI size.
    private static final int NODE          = 26;
    /**
     * The strip width is divided by this count to size each slot, and slotWidth never returns less
     * than 34.
     */
    private static final int VISIBLE       = 5;
    /**
     * Depth offset for the dimming and padlock layer, so it lands in front of the node's box and
     * icon drawn just before.
     */
    private static final int NODE_OVERLAY_Z = 160;
    private static final int POPUP_W       = 150;
    private static final int POPUP_PAD     = 6;
    /**
     * Larger than NODE_OVERLAY_Z, so the popup panel covers node overlays as well as plain nodes.
     */
    private static final int POPUP_Z       = 200;
    private static final int SCROLLBAR_H   = 3;
    private static final int PAN_STEP      = 18;
    /**
     * Two clicks on the same node within this many milliseconds count as a toggle instead of
     * opening the popup.
     */
    private static final long DOUBLE_CLICK_MS = 400L;

    // Model/State
    private final Track                mastery;
    /**
     * Insertion-ordered map from passive id to its on-screen box in canvas units. node refills it
     * on each strip render, and mouseClicked walks it in that order.
     */
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();
    /**
     * Id of the passive whose detail popup is showing, or null when none is open.
     */
    private String    opened;
    private AscendLayout.Rect stripBounds = new AscendLayout.Rect(0, 0, 0, 0);
    private AscendLayout.Rect scrollbarBounds = new AscendLayout.Rect(0, 0, 0, 0);
    private AscendLayout.Rect backRect;
    /**
     * lastClicked and lastClickAt hold the previous node click, which mouseClicked compares
     * against to detect a double-click.
     */
    private String    lastClicked;
    private long      lastClickAt;
    /**
     * Always kept within 0 to maxPan by clampPan after every change.
     */
    private int       pan;                // horizontal strip scroll offset
    /**
     * Set when a click lands on the scrollbar and cleared on any mouse release; while set, drags
     * pan the strip.
     */
    private boolean   dragging;
    /**
     * Reset at the start of each frame, so only a node that is hovered during this frame produces
     * a tooltip.
     */
    private List<Component> hoverTooltip;
    /**
     * Never above 1, so the canvas is only shrunk to fit small windows and never enlarged.
     */
    private float uiScale = 1.0f;
    private int originX;
    private int originY;

    /**
     * Private; screens are created through open.
     */
    private MasteryPassivesScreen(Track mastery) {
        super(mastery.title());
        this.mastery = mastery;
    }

    public static void open(Track mastery) {
        Minecraft.getInstance().setScreen(new MasteryPassivesScreen(mastery));
    }

    @Override
    protected void init() {
        // Takes the tighter of the two axis ratios, capped at 1. For a 352 by 212 canvas in a 300
        // by 180 window, the ratios are 0.852 and 0.849, so the scale is 0.849.
        uiScale = Math.min(1.0f, Math.min((float) width / AscendLayout.CANVAS_W,
                (float) height / AscendLayout.CANVAS_H));
        // Centres the scaled canvas. In the example above, (300 - 298.9) / 2 rounds to 1 for
        // originX, and (180 - 180.0) / 2 gives 0 for originY.
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2.0f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2.0f);
    }

    // Render.

    @Override
    public void render(@NotNull GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        // Converts the mouse into canvas units, so hover checks compare against rectangles stored
        // in canvas space.
        int mouseX = (int) descaleX(mx);
        int mouseY = (int) descaleY(my);
        hoverTooltip = null;
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0.0f);
            pose.scale(uiScale, uiScale, 1.0f);
            // Hands the same scale and origin to UiScissor, which the strip clipping below then
            // uses with rectangles given in canvas units.
            UiScissor.setTransform(uiScale, originX, originY);
        TrackData data = ClientProgress.get().mastery();

        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.mastery.passives_title",
                        mastery.title()).getString(),
                title.x() + 13, textY, Theme.TEXT_HEADER);
        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.mastery.rank",
                        data.level(mastery), AscendConfig.masteryMaxLevel()).getString(),
                title.right() - 13, textY, Theme.TEXT_VALUE);

        AscendLayout.Rect content = AscendLayout.content();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

        // renderSummary returns the y just below its box, and the strip heading starts there.
        int cursor = renderSummary(g, content, data);
        renderStrip(g, content, cursor, data, mouseX, mouseY);
        renderFooter(g, mouseX, mouseY);

        // The popup and the hover tooltip are exclusive: an open popup suppresses the tooltip.
        if (opened != null) renderPopup(g, content, data);
        else if (hoverTooltip != null) renderTooltip(g, mouseX, mouseY);
        } finally {
            // Popping in finally keeps the pose stack balanced even if drawing throws partway
            // through.
            pose.popPose();
        }
    }

    // Panels.

    private int renderSummary(GuiGraphics g, AscendLayout.Rect content, TrackData data) {
        int x = content.x() + 6;
        int w = content.w() - 12;
        int y = content.y() + 6;
        // Fixed height that fits three text lines: the title and rank, the summary, and the bonus
        // line.
        int h = 40;
        g.fill(x, y, x + w, y + h, Theme.PANEL_INNER);
        PanelRenderer.outline(g, x, y, w, h, Theme.BORDER_LIGHT);
        PanelRenderer.corners(g, x, y, w, h, Theme.MARKER, 4);

        // Centres the 16-pixel icon vertically: (40 - 16) / 2 = 12.
        Icons.item(g, mastery.iconItem(), x + 6, y + (h - 16) / 2);
        int textX = x + 6 + 16 + 6;
        PanelRenderer.textLeft(g, font, mastery.title().getString(), textX, y + 5, Theme.MARKER);
        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.mastery.rank",
                        data.level(mastery), AscendConfig.masteryMaxLevel()).getString(),
                x + w - 6, y + 5, Theme.TEXT_VALUE);
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable("screen.ascend.mastery.passives_summary").getString(),
                textX, y + 5 + font.lineHeight + 2,
                w - (textX - x) - 10, Theme.TEXT_SECONDARY);
        // Shown in the good accent colour once the track level is above 0, and muted at level 0.
        PanelRenderer.textLeftClipped(g, font, bonusLine(data.level(mastery)),
                textX, y + 5 + 2 * (font.lineHeight + 2),
                w - (textX - x) - 10,
                data.level(mastery) > 0 ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED);
        return y + h + 5;
    }

    /**
     * Joins each bonus label with its value at the given level, separated by three spaces. Returns
     * an empty string when the track has no bonuses.
     */
    private String bonusLine(int level) {
        StringBuilder line = new StringBuilder();
        for (Track.Bonus bonus : mastery.bonuses()) {
            if (line.length() > 0) line.append("   ");
            line.append(bonus.label().getString()).append(' ').append(bonus.format(level));
        }
        return line.toString();
    }

    /** Scrollable row of mastery passive nodes with labels beneath. */
    private void renderStrip(GuiGraphics g, AscendLayout.Rect content, int top,
                             TrackData data, int mouseX, int mouseY) {
        int x = content.x() + 6;
        int w = content.w() - 12;
        PanelRenderer.textLeft(g, font,
                Component.translatable("screen.ascend.mastery.passives_heading").getString(),
                x, top, Theme.TEXT_HEADER);
        PanelRenderer.textRight(g, font,
                Component.translatable("screen.ascend.mastery.passives_hover").getString(),
                x + w, top, Theme.TEXT_MUTED);

        // The strip runs from one text line below the heading down to 6 pixels above the content
        // bottom, leaving room for the 4-pixel gap and the scrollbar.
        stripBounds = new AscendLayout.Rect(x, top + font.lineHeight + 2, w,
                content.bottom() - 6 - SCROLLBAR_H - 4
                        - (top + font.lineHeight + 2));

        int slot = slotWidth();
        int contentW = mastery.passives().size() * slot;
        // Re-clamping on every frame keeps pan valid if the strip width changes, for example after
        // a window resize.
        clampPan(contentW);
        // Cleared before drawing, so only nodes registered during this pass can be clicked.
        nodeBounds.clear();

        UiScissor.enable(g, stripBounds.x(), stripBounds.y(),
                stripBounds.right(), stripBounds.bottom());
        try {
            // Leaves one text line above the boxes for each node's required-level label.
            int boxY = stripBounds.y() + font.lineHeight + 2;
            List<TrackPassive> passives = mastery.passives();
            for (int i = 0; i < passives.size(); i++) {
                // Slot centre shifted left by the pan. With slot 60, i = 2 and pan 30, the centre
                // is x + 120 + 30 - 30 = x + 120.
                int center = stripBounds.x() + i * slot + slot / 2 - pan;
                // Draws a rail to the next node only when one exists. Its colour shows whether
                // that next passive is earned.
                if (i + 1 < passives.size()) {
                    // Spans the gap between two boxes, with a 2-pixel margin at each end.
                    rail(g, center + NODE / 2 + 2, center + slot - NODE / 2 - 2,
                            boxY + NODE / 2, data.hasPassive(mastery, passives.get(i + 1)));
                }
                node(g, passives.get(i), center, boxY, slot, data, mouseX, mouseY);
            }
        } finally {
            UiScissor.disable(g);
        }

        renderScrollbar(g, contentW);
    }

    private int slotWidth() {
        return Math.max(34, stripBounds.w() / VISIBLE);
    }

    // Rail segment between two adjacent nodes.
    private void rail(GuiGraphics g, int fromX, int toX, int y, boolean reached) {
        // Skips drawing when narrow slots leave no gap between the boxes.
        if (toX > fromX) g.fill(fromX, y, toX, y + 1,
                reached ? Theme.MARKER : Theme.BORDER_LIGHT);
    }

    /** Draws one passive node plus its status label. */
    private void node(GuiGraphics g, TrackPassive passive, int centerX, int y, int slot,
                      TrackData data, int mouseX, int mouseY) {
        AscendLayout.Rect box = new AscendLayout.Rect(centerX - NODE / 2, y, NODE, NODE);
        // Records the box so mouseClicked and renderPopup can find this node later.
        nodeBounds.put(passive.id(), box);

        boolean earned = data.hasPassive(mastery, passive);
        // An unearned passive is never shown as on, whatever its enabled flag says.
        boolean on = earned && data.isPassiveEnabled(mastery, passive);
        // Also requires the cursor to be inside the strip, so panned-out nodes that are clipped
        // away cannot be hovered.
        boolean hovered = box.contains(mouseX, mouseY) && stripBounds.contains(mouseX, mouseY);

        PanelRenderer.textCentered(g, font,
                Component.translatable("screen.ascend.mastery.needs_level_short",
                        passive.level()).getString(),
                centerX, y - font.lineHeight - 2,
                earned ? Theme.TEXT_MUTED : Theme.ACCENT_BAD);

        // Border colour: bad accent when locked, good accent when on, muted when off. Hover
        // overrides it with the highlight colour.
        int border = !earned ? Theme.ACCENT_BAD
                : on ? Theme.ACCENT_GOOD
                : Theme.TEXT_MUTED;
        int edge = hovered ? Theme.ACCENT_HIGHLIGHT : border;
        g.fill(box.x(), box.y(), box.right(), box.bottom(),
                earned ? Theme.BUTTON_BG : Theme.BUTTON_DISABLED);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);
        Icons.item(g, passive.iconItem(), box.x() + 5, box.y() + 5);

        PoseStack overlay = g.pose();
        overlay.pushPose();
        try {
            overlay.translate(0.0f, 0.0f, (float) NODE_OVERLAY_Z);
            if (!earned) {
                // Locked nodes get a darker shade with a larger alpha than the off-state shade
                // below, plus the padlock.
                g.fill(box.x() + 1, box.y() + 1, box.right() - 1, box.bottom() - 1, 0xB4000000);
                // Places the padlock, which is 8 by 8 pixels, 10 pixels in from the box's
                // bottom-right corner.
                padlock(g, box.right() - 10, box.bottom() - 10, Theme.ACCENT_BAD);
            } else if (!on) {
                g.fill(box.x() + 1, box.y() + 1, box.right() - 1, box.bottom() - 1, 0x80000000);
            }
        } finally {
            overlay.popPose();
        }

        int labelY = box.bottom() + 3;
        PanelRenderer.textCentered(g, font,
                clip(passive.title().getString(), slot - 4),
                centerX, labelY,
                earned ? Theme.TEXT_PRIMARY : Theme.TEXT_MUTED);
        PanelRenderer.textCentered(g, font, state(earned, on), centerX,
                labelY + font.lineHeight + 1,
                !earned ? Theme.TEXT_MUTED : on ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY);

        // Only the hovered node sets the tooltip, so at most one tooltip appears per frame.
        if (hovered) hoverTooltip = tooltipFor(passive, earned, on);
    }

    private String state(boolean earned, boolean on) {
        String key = !earned ? "screen.ascend.mastery.state_locked"
                : on ? "screen.ascend.mastery.state_on"
                : "screen.ascend.mastery.state_off";
        return Component.translatable(key).getString();
    }

    /**
     * Draws a padlock inside an 8 by 8 area. The top bar and two short sides form the shackle, and
     * a solid 8 by 5 block forms the body.
     */
    private void padlock(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 2, y, x + 6, y + 1, color);
        g.fill(x + 1, y + 1, x + 2, y + 3, color);
        g.fill(x + 6, y + 1, x + 7, y + 3, color);
        g.fill(x, y + 3, x + 8, y + 8, color);
    }

    private String clip(String text, int maxW) {
        // Keeps the text whole if it fits. Otherwise it trims the text to the width left after
        // reserving room for "..", then appends "..".
        return font.width(text) <= maxW ? text
                : font.plainSubstrByWidth(text, maxW - font.width("..")) + "..";
    }

    // Scroll / Pan.

    private int maxPan(int contentW) { return Math.max(0, contentW - stripBounds.w()); }

    /**
     * Clamps pan into the range 0 to maxPan, where maxPan is 0 when the content fits the strip.
     */
    private void clampPan(int contentW) {
        pan = Math.max(0, Math.min(maxPan(contentW), pan));
    }

    private void renderScrollbar(GuiGraphics g, int contentW) {
        scrollbarBounds = new AscendLayout.Rect(stripBounds.x(), stripBounds.bottom() + 4,
                stripBounds.w(), SCROLLBAR_H);
        int max = maxPan(contentW);
        // Nothing is drawn when the content fits, but scrollbarBounds is still set, so a click
        // there simply resets pan to 0 through panTo.
        if (max <= 0) return;
        g.fill(scrollbarBounds.x(), scrollbarBounds.y(), scrollbarBounds.right(),
                scrollbarBounds.bottom(), Theme.SCROLL_TRACK);
        // Thumb size is proportional to the visible fraction. A 300-wide strip over 600 of content
        // gives a 150-wide thumb, with a minimum of 12.
        int thumbW = thumbWidth(contentW);
        int travel = scrollbarBounds.w() - thumbW;
        // Maps pan onto the thumb's travel. With travel 150, pan 150 and max 300, the thumb sits
        // 75 pixels in.
        int thumbX = scrollbarBounds.x() + travel * pan / max;
        g.fill(thumbX, scrollbarBounds.y(), thumbX + thumbW, scrollbarBounds.bottom(),
                Theme.SCROLL_THUMB);
        g.fill(thumbX, scrollbarBounds.y(), thumbX + thumbW, scrollbarBounds.y() + 1,
                Theme.MARKER_DIM);
    }

    private int thumbWidth(int contentW) {
        // Math.max(1, ...) avoids dividing by zero when the track has no passives.
        return Math.max(12, scrollbarBounds.w() * stripBounds.w() / Math.max(1, contentW));
    }

    /**
     * Inverse of the thumb placement: the cursor becomes the thumb's centre, and that position is
     * scaled into a pan value.
     */
    private void panTo(double cursorX, int contentW) {
        int thumbW = thumbWidth(contentW);
        int travel = scrollbarBounds.w() - thumbW;
        int max = maxPan(contentW);
        // When there is nothing to scroll, or the thumb fills the track, the strip resets to the
        // start.
        if (travel <= 0 || max <= 0) { pan = 0; return; }
        double left = cursorX - scrollbarBounds.x() - thumbW / 2.0;
        // With travel 150 and max 300, a thumb left edge at 75 gives pan 150. Positions past
        // either end are clamped on the next line.
        pan = (int) Math.round(left / travel * max);
        clampPan(contentW);
    }

    // Tooltip / Popup.

    private List<Component> tooltipFor(TrackPassive passive, boolean earned, boolean on) {
        List<Component> lines = new ArrayList<>();
        // Three lines: the title, the summary, and a status coloured like the node's state label.
        lines.add(passive.title().copy().withStyle(Theme.text(Theme.MARKER)));
        lines.add(passive.summary().copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)));
        lines.add(Component.literal(status(passive, earned, on))
                .withStyle(Theme.text(!earned ? Theme.TEXT_MUTED
                        : on ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY)));
        return lines;
    }

    /**
     * One line per stat requirement, coloured green when the invested points meet the requirement
     * and red otherwise.
     */
    private List<Component> requirementLines(TrackPassive passive) {
        List<Component> lines = new ArrayList<>();
        TrackData data = ClientProgress.get().mastery();
        for (TrackPassive.Requirement requirement : passive.requirements()) {
            boolean met = data.invested(requirement.attributeId()) >= requirement.points();
            lines.add(requirement.describe().copy()
                    .withStyle(Theme.text(met ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD)));
        }
        return lines;
    }

    /**
     * For an unearned passive, reports the level shortfall when the track level is below the
     * passive's level; otherwise it reports missing stats. For an earned passive it reports on or
     * off.
     */
    private String status(TrackPassive passive, boolean earned, boolean on) {
        if (!earned) {
            if (ClientProgress.get().mastery().level(mastery) < passive.level()) {
                return Component.translatable("screen.ascend.mastery.needs_level",
                        passive.level()).getString();
            }
            return Component.translatable("screen.ascend.mastery.needs_stats").getString();
        }
        return Component.translatable(on ? "screen.ascend.mastery.state_on"
                : "screen.ascend.mastery.state_off").getString();
    }

    private void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int boxW = PanelRenderer.tooltipWidth(font, hoverTooltip);
        int boxH = PanelRenderer.tooltipHeight(font, hoverTooltip);
        // Places the box 8 pixels below and to the right of the cursor, pulled back to stay 3
        // pixels inside the canvas. The Math.max calls then keep it off the left and top edges.
        int x = Math.min(mouseX + 8, AscendLayout.CANVAS_W - boxW - 3);
        int y = Math.min(mouseY + 8, AscendLayout.CANVAS_H - boxH - 3);
        PanelRenderer.tooltip(g, font, hoverTooltip,
                Math.max(3, x), Math.max(3, y));
    }

    /** Detail popup for the opened passive, centred on its node near the bottom of the content panel. */
    private void renderPopup(GuiGraphics g, AscendLayout.Rect content, TrackData data) {
        // Both lookups must succeed. The anchor is missing if the opened node was not registered
        // on the last strip render.
        TrackPassive passive = mastery.passive(opened);
        AscendLayout.Rect anchor = nodeBounds.get(opened);
        if (passive == null || anchor == null) return;
        boolean earned = data.hasPassive(mastery, passive);
        boolean on = earned && data.isPassiveEnabled(mastery, passive);

        // Wraps the effect text and each requirement to the popup's inner width, so the line count
        // sets the height below.
        List<FormattedCharSequence> description = new ArrayList<>(font.split(passive.effect(), POPUP_W - 12));
        for (Component requirement : requirementLines(passive)) {
            description.addAll(font.split(requirement, POPUP_W - 12));
        }
        // Height is the sum of the padding, the title row, all wrapped lines at lineHeight + 1
        // each, a 4-pixel gap, the status line, and the bottom padding.
        int h = POPUP_PAD + PanelRenderer.glyphHeight() + 5
                + description.size() * (font.lineHeight + 1) + 4
                + font.lineHeight + 2 + POPUP_PAD;
        // Centres the popup under its node, then clamps it to stay 3 pixels inside both sides of
        // the content panel.
        int x = Math.max(content.x() + 3,
                Math.min(anchor.x() + anchor.w() / 2 - POPUP_W / 2,
                        content.right() - POPUP_W - 3));
        // Bottom-anchored: the popup always rests 3 pixels above the content panel's bottom,
        // whatever its height.
        int y = content.bottom() - h - 3;

        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(0.0f, 0.0f, (float) POPUP_Z);
            PanelRenderer.panel(g, x, y, POPUP_W, h);
            int cursor = y + POPUP_PAD;
            // The icon is raised 4 pixels so it lines up with the title text beside it.
            Icons.item(g, passive.iconItem(), x + POPUP_PAD, cursor - 4);
            PanelRenderer.textLeftClipped(g, font, passive.title().getString(),
                    x + POPUP_PAD + 16 + 5, cursor, POPUP_W - 33, Theme.TEXT_HEADER);
            cursor += PanelRenderer.glyphHeight() + 5;
            for (FormattedCharSequence line : description) {
                g.drawString(font, line, x + POPUP_PAD, cursor, Theme.TEXT_SECONDARY, false);
                cursor += font.lineHeight + 1;
            }
            PanelRenderer.textLeftClipped(g, font, status(passive, earned, on),
                    x + POPUP_PAD, cursor + 4, POPUP_W - 2 * POPUP_PAD,
                    !earned ? Theme.TEXT_MUTED
                            : on ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY);
        } finally {
            pose.popPose();
        }
    }

    // Footer.

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect r = AscendLayout.bottom();
        PanelRenderer.panel(g, r.x(), r.y(), r.w(), r.h());
        int h = 13;
        int y = r.y() + (r.h() - h) / 2;
        backRect = new AscendLayout.Rect(r.right() - 47, y, 42, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.mastery.back").getString(),
                backRect.contains(mouseX, mouseY), true);
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable("screen.ascend.mastery.passives_hint").getString(),
                r.x() + 7, r.y() + (r.h() - PanelRenderer.glyphHeight()) / 2,
                backRect.x() - r.x() - 14, Theme.TEXT_MUTED);
    }

    // Input.

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double mouseX = descaleX(mx);
        double mouseY = descaleY(my);
        // backRect is null until the first render, so clicks before that skip the back button.
        if (backRect != null && backRect.contains(mouseX, mouseY)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        // The scrollbar hit area extends 3 pixels above and below the bar to make the thin bar
        // easier to grab.
        if (mouseX >= scrollbarBounds.x() && mouseX <= scrollbarBounds.right()
                && mouseY >= scrollbarBounds.y() - 3 && mouseY <= scrollbarBounds.bottom() + 3) {
            dragging = true;
            panTo(mouseX, contentWidth());
            return true;
        }
        // The first click on a node opens its popup. A second click on the same node within
        // DOUBLE_CLICK_MS toggles it and leaves the popup as it was.
        for (Map.Entry<String, AscendLayout.Rect> entry : nodeBounds.entrySet()) {
            if (!entry.getValue().contains(mouseX, mouseY) || !stripBounds.contains(mouseX, mouseY)) continue;
            String id = entry.getKey();
            long now = System.currentTimeMillis();
            boolean second = id.equals(lastClicked) && now - lastClickAt <= DOUBLE_CLICK_MS;
            lastClicked = id;
            lastClickAt = now;
            if (second) toggle(id);
            else { opened = id; AscendSounds.click(); }
            return true;
        }
        // A click outside every control closes the popup and forgets the last click, so the next
        // node click starts a fresh double-click window.
        opened = null;
        lastClicked = null;
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Uses the current stripBounds, so it matches the width renderStrip used on the last frame.
     */
    private int contentWidth() { return mastery.passives().size() * slotWidth(); }

    /**
     * Refuses with the denied sound when the id is unknown or the passive is not earned. Otherwise
     * it flips the local state first, so the next frame shows the change, and then informs the
     * server.
     */
    private void toggle(String passiveId) {
        TrackPassive passive = mastery.passive(passiveId);
        TrackData data = ClientProgress.get().mastery();
        if (passive == null || !data.hasPassive(mastery, passive)) { AscendSounds.denied(); return; }
        data.togglePassive(mastery, passive);
        AscendNetwork.toServer(new C2STogglePassivePacket(mastery.id(), passive.id()));
        AscendSounds.allocate();
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // While dragging, the thumb follows the cursor's x only; vertical movement is ignored.
        if (dragging) { panTo(descaleX(mx), contentWidth()); return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (stripBounds.contains(descaleX(mx), descaleY(my))) {
            // Each scroll unit moves the strip by PAN_STEP. A positive sy of 1 lowers pan by 18,
            // showing nodes further left.
            pan -= (int) (sy * PAN_STEP);
            clampPan(contentWidth());
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape first closes an open popup. Only a second press falls through and closes the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE && opened != null) {
            opened = null;
            AscendSounds.click();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Closing returns to the mastery menu for the same track instead of leaving the menus.
        Minecraft.getInstance().setScreen(MasteryMenuScreen.create(mastery));
    }

    /**
     * Inverse of the translate-then-scale applied in render: subtract the origin, then divide by
     * the scale.
     */
    private double descaleX(double screenX) { return (screenX - originX) / uiScale; }
    private double descaleY(double screenY) { return (screenY - originY) / uiScale; }
}
