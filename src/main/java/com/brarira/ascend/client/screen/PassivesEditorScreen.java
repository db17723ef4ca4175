/*
 * Edits the passives of one track in a hand-drawn screen. Each frame, render lays out a panning
 * row of keystone boxes with a trailing add slot and, when a passive is selected, an inspector of
 * labelled cells, recording the hit rect of everything it draws; the mouse and key handlers then
 * test those recorded rects. Every change copies the track's passive list, edits the copy and
 * hands it to the parent editor through apply, which also rebuilds the inspector rows. The parent
 * owns the working track and its undo history: most clicks open an undo step that mouse release
 * closes, and each key press is wrapped in its own step. While the add picker or the name prompt
 * is open, it takes clicks and keys before anything else.
 */
package com.brarira.ascend.client.screen;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ControlsHint;
import com.brarira.ascend.client.widget.PromptDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackBuilder;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackPassive;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Edits a track's passives: level-keyed keystones with attribute requirements and fixed grants.
 *
 * <p>The passives are laid out as a panning row ordered by level, followed by an add slot; the
 * selected passive is edited in an inspector beside the row.
 */
public final class PassivesEditorScreen extends Screen {

    /**
     * Gap between the window edges and the title bar, content panel and bottom strip; also the
     * inset for the title text.
     */
    private static final int MARGIN = 8;
    /**
     * Height of the bottom strip; the back and undo buttons are centred in it vertically.
     */
    private static final int BOTTOM_H = 30;
    /**
     * Inset of the strip view and the inspector inside the content panel, and the gap between the
     * two.
     */
    private static final int VIEW_PAD = 6;
    /**
     * Widest the inspector may be; render also caps it at half the content width.
     */
    private static final int INSPECTOR_W = 176;
    /** Timeline node size and the number of slots visible across the panning strip. */
    private static final int NODE = 26;
    /**
     * slotWidth divides the strip width by this, so about this many slots show at once unless the
     * 34px floor makes slots wider.
     */
    private static final int VISIBLE = 5;
    /** Pixels panned per wheel notch. */
    private static final int PAN_STEP = 18;
    /** Height of the pan indicator beneath the strip. */
    private static final int SCROLLBAR_H = 3;

    // ── The add-passive picker dialog ─────────────────────────────────────────────────────────────
    private static final int PICKER_W = 190;
    /**
     * Vertical step between picker rows; each row's hit rect is only 14 tall, which leaves a 2px
     * gap between rows.
     */
    private static final int PICKER_ROW_H = 16;
    /**
     * Padding around the picker's title and rows, on every side.
     */
    private static final int PICKER_PAD = 8;

    /** The level given to a new passive, and to a picked one without a level. */
    private static final int DEFAULT_LEVEL = 5;

    /**
     * Holds the working track copies and the undo history; this screen reads the track through it
     * and writes every change back through it.
     */
    private final MasteryEditorScreen parent;
    private final String trackId;

    /** Every cell in the inspector, in order. */
    private enum Field {
        ID,
        NAME,
        DESCRIPTION,
        LEVEL,
        ICON,
        /**
         * Requirement and grant cells carry the index of their row in the passive's list; all
         * other cells use -1.
         */
        REQUIREMENT_ATTRIBUTE,
        REQUIREMENT_POINTS,
        REQUIREMENT_DELETE,
        REQUIREMENT_ADD,
        GRANT_ATTRIBUTE,
        GRANT_AMOUNT,
        /**
         * Although this is a grant value, it is drawn and clicked as a toggle button rather than
         * edited as text.
         */
        GRANT_PERCENT,
        GRANT_DELETE,
        GRANT_ADD,
        PASSIVE_DELETE;
    }

    /** A displayed cell: which passive field it edits and, for requirement/grant cells, which row. */
    private record InspectorRow(Field field, String label, int index) {}

    // ── Layout, computed while rendering and used to hit-test the mouse ───────────────────────────
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();
    /**
     * Hit rect of the add slot, or null when no track was drawn this frame.
     */
    private AscendLayout.Rect ghostBounds;
    /**
     * Id of the passive shown in the inspector, or null when nothing is selected.
     */
    private String selected;
    /**
     * Cells for the selected passive in display order; rebuildInspector fills it, and it is empty
     * when nothing is selected.
     */
    private final List<InspectorRow> inspector = new ArrayList<>();
    /**
     * One rect per entry of inspector, in the same order, filled while rendering; an index into
     * this list is also an index into inspector.
     */
    private final List<AscendLayout.Rect> inspectorBounds = new ArrayList<>();
    private final ScrollView rows = new ScrollView();
    private final TextInput input = new TextInput();
    /**
     * Index of the cell being typed into, shared by inspector and inspectorBounds, or -1 when no
     * cell is being edited.
     */
    private int editingRow = -1;

    // ── The add-passive picker dialog ─────────────────────────────────────────────────────────────
    private List<TrackPassive> picker;
    /**
     * Non-null while the name prompt for a new passive is open; it is opened only from the
     * picker's create row.
     */
    private PromptDialog prompt;
    /**
     * Picker hit rects in row order: one per offered passive, then the create row last.
     */
    private final List<AscendLayout.Rect> pickerBounds = new ArrayList<>();

    // ── The panning strip ─────────────────────────────────────────────────────────────────────────
    private int pan;
    /**
     * Set by a click on the pan bar and cleared on every mouse release; while set, drags move the
     * pan.
     */
    private boolean panning;
    /**
     * Starts as an empty rect so hit tests made before the first render find nothing.
     */
    private AscendLayout.Rect scrollbarBounds = new AscendLayout.Rect(0, 0, 0, 0);

    // ── Chrome ────────────────────────────────────────────────────────────────────────────────────
    private AscendLayout.Rect view = new AscendLayout.Rect(0, 0, 0, 0);
    /**
     * Like view and strip, this starts empty so clicks before the first render miss; panel has
     * zero width whenever no inspector is shown.
     */
    private AscendLayout.Rect panel = new AscendLayout.Rect(0, 0, 0, 0);
    private AscendLayout.Rect strip = new AscendLayout.Rect(0, 0, 0, 0);
    /**
     * Null until the footer is first drawn, which is why mouseClicked checks both button rects for
     * null.
     */
    private AscendLayout.Rect backRect;
    private AscendLayout.Rect undoRect;
    /**
     * Footer hint row; its tooltip is drawn last in render so it sits on top of everything else.
     */
    private final ControlsHint controls =
            new ControlsHint(
                    "screen.ascend.editor.passives.controls.select",
                    "screen.ascend.editor.passives.controls.add",
                    "screen.ascend.editor.passives.controls.behavior");

    /**
     * Private so the screen is only reached through open, which also shows it.
     */
    private PassivesEditorScreen(MasteryEditorScreen parent, String trackId) {
        super(Component.translatable("screen.ascend.editor.passives.title"));
        this.parent = parent;
        this.trackId = trackId;
    }

    /** Opens the passive editor for one track of the mastery being edited. */
    public static void open(MasteryEditorScreen parent, String trackId) {
        // Replaces whatever screen is current; onClose later hands control back to the parent.
        Minecraft.getInstance().setScreen(new PassivesEditorScreen(parent, trackId));
    }

    /**
     * Sets the unscaled scissor transform when the screen initialises; render sets it again every
     * frame.
     */
    @Override
    protected void init() {
        // Everything in this editor is drawn in unscaled GUI space.
        UiScissor.setTransform(1f, 0, 0);
    }

    private Track track() {
        // May return null, which every caller treats as having no track to show or change.
        return parent.working(trackId);
    }

    /** Applies a new passive list to the working copy and rebuilds the inspector. */
    private void apply(List<TrackPassive> passives) {
        // Does nothing to the track when it is missing, but the inspector is still rebuilt below.
        Track mastery = track();
        if (mastery != null) {
            // Keeps the track's icon and nodes as they are and swaps in only the new passive list.
            parent.apply(mastery.with(mastery.icon(), mastery.nodes(), passives));
        }
        // Rebuilding here keeps the requirement and grant rows in step with the new counts, so row
        // indices never point past the lists.
        rebuildInspector();
    }

    /** Every built-in passive the track does not yet carry, the pool the picker offers. */
    private List<TrackPassive> available() {
        Track mastery = track();
        // The built-in definition with this id is the pool; passives defined only in the working
        // copy are never offered.
        Track base = TrackDefinitions.builtIn().get(trackId);
        List<TrackPassive> free = new ArrayList<>();
        if (mastery == null || base == null) {
            return free;
        }
        // Matching is by id alone, so a built-in passive whose id was renamed in the working copy
        // is offered again.
        for (TrackPassive passive : base.passives()) {
            if (mastery.passive(passive.id()) == null) {
                free.add(passive);
            }
        }
        return free;
    }

    /** The title bar's rect, clear of the window edges. */
    private AscendLayout.Rect titleRect() {
        // A fixed 17px tall bar spanning the width between the margins.
        return new AscendLayout.Rect(MARGIN, MARGIN, width - MARGIN * 2, 17);
    }

    /** The bottom strip's rect: the footer hint row and the buttons. */
    private AscendLayout.Rect bottomRect() {
        return new AscendLayout.Rect(
                MARGIN, height - MARGIN - BOTTOM_H, width - MARGIN * 2, BOTTOM_H);
    }

    private AscendLayout.Rect contentRect() {
        int top = titleRect().bottom() + 4;
        int bottom = bottomRect().y() - 4;
        // Fills the space between the title bar and the bottom strip with a 4px gap on each side;
        // the height never drops below 60 even on a short window.
        return new AscendLayout.Rect(MARGIN, top, width - MARGIN * 2, Math.max(60, bottom - top));
    }

    /** The width of one timeline slot when {@link #VISIBLE} of them fit the strip at once. */
    private int slotWidth() {
        // Example: a 300px strip gives 60px slots; a 100px strip would give 20, so the floor
        // raises it to 34.
        return Math.max(34, strip.w() / VISIBLE);
    }

    /** The total scrollable width: every keystone plus the trailing add slot. */
    private int contentWidth() {
        Track mastery = track();
        // The +1 counts the add slot; with 3 passives and 60px slots the content is 4 × 60 = 240px
        // wide.
        int count = (mastery == null ? 0 : mastery.passives().size()) + 1;
        return count * slotWidth();
    }

    /** Keeps the pan inside what the timeline actually covers. */
    private void clampPan() {
        // Example: 480px of content in a 300px strip allows pans of 0 to 180; content narrower
        // than the strip forces the pan to 0.
        pan = Math.max(0, Math.min(Math.max(0, contentWidth() - strip.w()), pan));
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Each frame rebuilds the view, panel and strip rects from the current window size before
        // anything is drawn or hit-tested.
        renderBackground(g, mouseX, mouseY, partialTick);
        // Set every frame as well as in init, so the scissor maths stays in unscaled GUI space.
        UiScissor.setTransform(1f, 0, 0);
        Track mastery = track();
        renderTitle(g, mastery);

        AscendLayout.Rect content = contentRect();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
        // The inspector is shown only while the selected id still names a passive, so a stale
        // selection simply hides it.
        boolean showPanel = selected != null && mastery != null
                && mastery.passive(selected) != null;
        // Example: 400px of content gives a 176px inspector; 300px gives min(176, 150) = 150.
        int panelW = showPanel ? Math.min(INSPECTOR_W, content.w() / 2) : 0;
        // The view loses the inspector's width, so the strip and its slots narrow when a passive
        // is selected.
        view = new AscendLayout.Rect(content.x() + VIEW_PAD, content.y() + VIEW_PAD,
                content.w() - VIEW_PAD * 2 - panelW, content.h() - VIEW_PAD * 2);
        // The panel starts one pad to the right of the view; subtracting the pad from its width
        // keeps it inside the content box.
        panel = new AscendLayout.Rect(view.right() + VIEW_PAD, content.y() + VIEW_PAD,
                Math.max(0, panelW - VIEW_PAD), content.h() - VIEW_PAD * 2);

        // The strip must be drawn before the inspector and footer, since it sets strip, nodeBounds
        // and ghostBounds, which clicks then test.
        renderStrip(g, mastery, mouseX, mouseY);
        if (showPanel) {
            renderInspector(g, mastery.passive(selected), mouseX, mouseY);
        }
        renderFooter(g, mouseX, mouseY);

        // The picker and the name prompt draw over everything else; only one is open at a time.
        if (picker != null) {
            // The picker hides the prompt: only one of the two is drawn, with the picker taking
            // precedence.
            renderPicker(g, mouseX, mouseY);
        } else if (prompt != null) {
            prompt.render(g, font, mouseX, mouseY, width, height);
        }
        // Drawn after the dialogs so the footer's tooltip still appears above them.
        controls.tooltip(g, font, mouseX, mouseY, width, height);
    }

    private void renderTitle(GuiGraphics g, Track mastery) {
        AscendLayout.Rect title = titleRect();
        // titleBar returns the y at which text sits inside the bar, used for both the name and the
        // count.
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textLeft(g, font,
                mastery == null ? trackId : mastery.title().getString(),
                title.x() + MARGIN + 5, textY, Theme.TEXT_HEADER);
        // Counts the passives, showing 0 while the track is missing.
        Component count = Component.translatable("screen.ascend.editor.tracks.passives",
                mastery == null ? 0 : mastery.passives().size());
        PanelRenderer.textRight(g, font, count.getString(), title.right() - MARGIN - 5, textY,
                Theme.TEXT_MUTED);
    }

    private void renderStrip(GuiGraphics g, Track mastery, int mouseX, int mouseY) {
        nodeBounds.clear();
        // Cleared first so a frame without a track leaves no stale hit rects behind.
        ghostBounds = null;
        if (mastery == null) {
            return;
        }
        // The box, its level label above it, and the title below; the whole group is centred
        // vertically in the view.
        int height = font.lineHeight + 2 + NODE + 3 + font.lineHeight;
        // The strip spans the full view width; with a 9px line height the group is 9 + 2 + 26 + 3
        // + 9 = 49px tall and is centred in the view.
        strip = new AscendLayout.Rect(view.x(), view.y() + Math.max(0, (view.h() - height) / 2),
                view.w(), height);
        // Clamped here because the strip width may have just changed, for example after a resize
        // or when the inspector opens.
        clampPan();
        int slot = slotWidth();
        // Boxes sit below the level label: one line plus a 2px gap.
        int boxY = strip.y() + font.lineHeight + 2;

        List<TrackPassive> passives = mastery.passives();
        // Clip to the strip, with a little room above and below.
        UiScissor.enable(g, strip.x(), strip.y() - 2, strip.right(), strip.bottom() + 2);
        // The finally block always turns the scissor off, even if drawing a node throws.
        try {
            for (int i = 0; i < passives.size(); i++) {
                // Example: with 60px slots and a pan of 0, passive 1 is centred at strip.x + 60 +
                // 30 = strip.x + 90.
                int center = strip.x() + i * slot + slot / 2 - pan;
                // The rail out of this keystone toward the next slot.
                if (i + 1 <= passives.size()) {
                    // Every keystone, the last one included, gets a rail toward the next slot, so
                    // the last one connects to the add slot; the rail leaves a 2px gap beside each
                    // box.
                    rail(g, center + NODE / 2 + 2, center + slot - NODE / 2 - 2, boxY + NODE / 2);
                }
                node(g, passives.get(i), center, boxY, slot, mouseX, mouseY);
            }
            // The trailing add slot.
            int ghostCenter = strip.x() + passives.size() * slot + slot / 2 - pan;
            // The add slot always follows the last keystone, one slot further along.
            ghost(g, ghostCenter, boxY, slot, mouseX, mouseY);
        } finally {
            UiScissor.disable(g);
        }
        // Drawn outside the scissor, since the bar sits below the strip.
        renderPanBar(g);
    }

    /** Draws the thin pan indicator beneath the strip and records its track for dragging. */
    private void renderPanBar(GuiGraphics g) {
        // The bar sits 4px under the strip but is held inside the view, so a short view pulls it
        // up.
        int barY = Math.min(strip.bottom() + 4, view.bottom() - SCROLLBAR_H);
        scrollbarBounds = new AscendLayout.Rect(strip.x(), barY, strip.w(), SCROLLBAR_H);
        // The bounds are recorded even when there is nothing to pan; overPanBar then rejects them
        // through its own maxPan check.
        int max = maxPan();
        if (max <= 0) {
            return;
        }
        g.fill(scrollbarBounds.x(), scrollbarBounds.y(), scrollbarBounds.right(),
                scrollbarBounds.bottom(), Theme.SCROLL_TRACK);
        int thumbW = thumbWidth();
        int travel = scrollbarBounds.w() - thumbW;
        // Example: a 113px travel, a pan of 90 and a max of 180 put the thumb at x + 113 × 90 /
        // 180 = x + 56.
        int thumbX = scrollbarBounds.x() + travel * pan / max;
        g.fill(thumbX, scrollbarBounds.y(), thumbX + thumbW, scrollbarBounds.bottom(),
                Theme.SCROLL_THUMB);
        g.fill(thumbX, scrollbarBounds.y(), thumbX + thumbW, scrollbarBounds.y() + 1,
                Theme.MARKER_DIM);
    }

    /** The largest value {@link #pan} can reach. */
    private int maxPan() {
        // Same bound that clampPan applies, for example 480 − 300 = 180.
        return Math.max(0, contentWidth() - strip.w());
    }

    /** The pan indicator's thumb width: the visible fraction of the timeline (floored at 12px). */
    private int thumbWidth() {
        // Example: a 300px bar over a 300px strip and 480px of content gives 300 × 300 / 480 =
        // 187px; the Math.max(1, …) guards against dividing by zero.
        return Math.max(12, scrollbarBounds.w() * strip.w() / Math.max(1, contentWidth()));
    }

    /** Maps a cursor x along the pan bar to a pan value, thumb centred under the cursor. */
    private void panTo(double cursorX) {
        // Reuses the bar width recorded at the last render, so it has to run after render has
        // drawn the bar.
        int thumbW = thumbWidth();
        int travel = scrollbarBounds.w() - thumbW;
        int max = maxPan();
        // With no travel or nothing to pan, any click on the bar resets the pan to the start.
        if (travel <= 0 || max <= 0) {
            pan = 0;
            return;
        }
        // Example: a 187px thumb and a 113px travel, with the cursor 150px along the bar, give
        // (150 − 93.5) / 113 = 0.5, so the pan becomes round(0.5 × 180) = 90.
        double ratio = (cursorX - scrollbarBounds.x() - thumbW / 2.0) / travel;
        pan = (int) Math.round(ratio * max);
        clampPan();
    }

    /** True when the cursor is on the pan indicator, with a few pixels of forgiveness. */
    private boolean overPanBar(double mouseX, double mouseY) {
        // Returns false whenever the content fits, so clicks there fall through to the strip and
        // other handlers.
        return maxPan() > 0
                && mouseX >= scrollbarBounds.x() && mouseX <= scrollbarBounds.right()
                && mouseY >= scrollbarBounds.y() - 3 && mouseY <= scrollbarBounds.bottom() + 3;
    }

    /** A flat one-pixel connector between two slots. */
    private void rail(GuiGraphics g, int fromX, int toX, int y) {
        // Skips rails that have no length, as happens when slots are so narrow that the gap
        // between the boxes vanishes.
        if (toX > fromX) {
            g.fill(fromX, y, toX, y + 1, Theme.BORDER_LIGHT);
        }
    }

    private void node(GuiGraphics g, TrackPassive passive, int centerX, int y, int slot, int mouseX,
            int mouseY) {
        AscendLayout.Rect box = new AscendLayout.Rect(centerX - NODE / 2, y, NODE, NODE);
        // Bounds are recorded for every node, even one panned out of sight; clicks only reach them
        // after a strip.contains check.
        nodeBounds.put(passive.id(), box);
        boolean chosen = passive.id().equals(selected);
        // Also requiring the strip stops a node clipped out of sight from highlighting when the
        // cursor passes over where it would be.
        boolean hovered = box.contains(mouseX, mouseY) && strip.contains(mouseX, mouseY);
        // Selection wins over hover: the selected node keeps its marker colour even under the
        // cursor.
        int edge = chosen
                ? Theme.MARKER
                : hovered ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED;

        // The exact level sits above the box.
        PanelRenderer.textCentered(g, font,
                Component.translatable("screen.ascend.mastery.needs_level_short", passive.level())
                        .getString(),
                centerX, y - font.lineHeight - 2, Theme.TEXT_MUTED);

        // The raised fill marks the selected node in addition to its edge colour.
        g.fill(box.x(), box.y(), box.right(), box.bottom(),
                chosen ? Theme.PANEL_BG_RAISED : Theme.BUTTON_BG);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        PanelRenderer.corners(g, box.x(), box.y(), box.w(), box.h(), edge, 4);
        // Centres the icon in the box; the −8 offsets assume a 16px icon.
        Icons.item(g, passive.iconItem(), box.x() + NODE / 2 - 8, box.y() + NODE / 2 - 8);

        // Titles are cut to the slot width less 4px, so neighbouring labels never overlap.
        PanelRenderer.textCentered(g, font,
                clip(passive.title().getString(), slot - 4), centerX, box.bottom() + 3,
                chosen ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
    }

    /** The add slot after the last keystone; clicking it opens the picker. */
    private void ghost(GuiGraphics g, int centerX, int y, int slot, int mouseX, int mouseY) {
        AscendLayout.Rect box = new AscendLayout.Rect(centerX - NODE / 2, y, NODE, NODE);
        // Recorded each frame so the click handler can open the picker from it.
        ghostBounds = box;
        boolean hovered = box.contains(mouseX, mouseY) && strip.contains(mouseX, mouseY);
        int edge = hovered ? Theme.ACCENT_GOOD : Theme.BORDER_LIGHT;
        g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.BUTTON_DISABLED);
        PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(), edge);
        int cx = box.x() + NODE / 2;
        int cy = box.y() + NODE / 2;
        // This line and the next draw a plus sign 10px across, in the edge colour so it follows
        // the hover state.
        g.fill(cx - 5, cy, cx + 5, cy + 1, edge);
        g.fill(cx, cy - 5, cx + 1, cy + 5, edge);
        PanelRenderer.textCentered(g, font,
                clip(Component.translatable("screen.ascend.editor.passives.add").getString(),
                        slot - 4), centerX, box.bottom() + 3, Theme.TEXT_SECONDARY);
    }

    private String clip(String text, int maxW) {
        // Example: a title wider than maxW is cut to maxW minus the width of the dots, then the
        // two dots are added, so the result fits maxW.
        return font.width(text) <= maxW
                ? text
                : font.plainSubstrByWidth(text, maxW - font.width("..")) + "..";
    }

    private static boolean isButton(InspectorRow row) {
        return switch (row.field()) {
            // These cells act on click and have no text field; the rest show a label above an
            // editable field.
            case REQUIREMENT_DELETE, REQUIREMENT_ADD, GRANT_PERCENT, GRANT_DELETE, GRANT_ADD,
                 PASSIVE_DELETE -> true;
            default -> false;
        };
    }

    /** Scroll content height: text-bearing rows are two lines (label + field); buttons are one row. */
    private int inspectorHeight() {
        // Text cells take a label line plus a 15px field step; with 8px glyphs that is 24px.
        // Example: one requirement and no grants gives 7 text cells × 24 + 4 buttons × 15 = 228px.
        int height = 0;
        for (InspectorRow row : inspector) {
            height += isButton(row)
                    ? 15
                    : PanelRenderer.glyphHeight() + 1 + 15;
        }
        return height;
    }

    private void rebuildInspector() {
        // Cleared first, so a missing track or a stale selection leaves the inspector empty.
        inspector.clear();
        Track mastery = track();
        TrackPassive passive = mastery == null || selected == null ? null : mastery.passive(selected);
        if (passive == null) {
            return;
        }
        // Identity fields first, then requirements and grants.
        inspector.add(new InspectorRow(Field.ID, "screen.ascend.editor.field.passive_id", -1));
        inspector.add(new InspectorRow(Field.NAME, "screen.ascend.editor.field.name", -1));
        inspector.add(new InspectorRow(Field.DESCRIPTION, "screen.ascend.editor.field.description", -1));
        inspector.add(new InspectorRow(Field.LEVEL, "screen.ascend.editor.field.level", -1));
        inspector.add(new InspectorRow(Field.ICON, "screen.ascend.editor.field.icon", -1));
        // Each requirement adds three cells sharing its index: attribute, points and a remove
        // button.
        for (int i = 0; i < passive.requirements().size(); i++) {
            inspector.add(new InspectorRow(Field.REQUIREMENT_ATTRIBUTE, "screen.ascend.editor.field.requirement", i));
            inspector.add(new InspectorRow(Field.REQUIREMENT_POINTS, "screen.ascend.editor.field.points", i));
            inspector.add(new InspectorRow(Field.REQUIREMENT_DELETE, "screen.ascend.editor.remove_requirement", i));
        }
        // The add-requirement button comes after all requirement rows; grants follow in the same
        // pattern, each with four cells.
        inspector.add(new InspectorRow(Field.REQUIREMENT_ADD, "screen.ascend.editor.add_requirement", -1));
        for (int i = 0; i < passive.grants().size(); i++) {
            inspector.add(new InspectorRow(Field.GRANT_ATTRIBUTE, "screen.ascend.editor.field.grant", i));
            inspector.add(new InspectorRow(Field.GRANT_AMOUNT, "screen.ascend.editor.field.amount", i));
            inspector.add(new InspectorRow(Field.GRANT_PERCENT, "screen.ascend.editor.field.percent", i));
            inspector.add(new InspectorRow(Field.GRANT_DELETE, "screen.ascend.editor.remove_grant", i));
        }
        inspector.add(new InspectorRow(Field.GRANT_ADD, "screen.ascend.editor.add_grant", -1));
        // The delete-passive button is always the last cell.
        inspector.add(new InspectorRow(Field.PASSIVE_DELETE, "screen.ascend.editor.remove_passive", -1));
    }

    private void renderInspector(GuiGraphics g, TrackPassive passive, int mouseX, int mouseY) {
        // Builds the rows lazily when the list is empty but a passive is selected and shown.
        if (inspector.isEmpty()) {
            rebuildInspector();
        }
        // Cleared each frame; the loop below adds exactly one rect per cell, keeping indices
        // aligned with inspector.
        inspectorBounds.clear();
        PanelRenderer.plainPanel(g, panel.x(), panel.y(), panel.w(), panel.h());
        int x = panel.x() + 5;
        int w = panel.w() - 10;
        int y = panel.y() + 5;
        PanelRenderer.textLeftClipped(g, font,
                passive.title().getString() + "  [" + passive.id() + "]", x, y, w,
                Theme.TEXT_HEADER);
        // The title with its id and the summary take two fixed lines above the scrolling cells.
        y += PanelRenderer.glyphHeight() + 2;
        PanelRenderer.textLeftClipped(g, font, passive.summary().getString(), x, y, w, Theme.TEXT_MUTED);
        y += PanelRenderer.glyphHeight() + 4;

        // The scroll area fills the rest of the panel below the header, never with a negative
        // height.
        rows.setBounds(new AscendLayout.Rect(panel.x(), y, panel.w(),
                Math.max(0, panel.bottom() - y)));
        // The content height is recomputed each frame, so the scroll range follows added or
        // removed rows.
        rows.setContentHeight(inspectorHeight());
        // Rows are 10px narrower than the scroll content: 5px inset on each side.
        int rowW = rows.contentWidth() - 10;
        rows.begin(g);
        int offset = 0;
        for (InspectorRow row : inspector) {
            int rowY = rows.y(offset);
            if (isButton(row)) {
                // Buttons are 12px tall in a 15px step, which leaves a 3px gap beneath each.
                AscendLayout.Rect button = new AscendLayout.Rect(x, rowY, rowW, 12);
                inspectorBounds.add(button);
                boolean hovered = button.contains(mouseX, mouseY) && rows.contains(mouseX, mouseY);
                // The percent toggle shows its current value in its label.
                String label = row.field() == Field.GRANT_PERCENT
                        ? Component.translatable(row.label()).getString()
                                + ": " + read(passive, row)
                        : Component.translatable(row.label()).getString();
                // Add buttons and the percent toggle use the normal button style; the three remove
                // buttons use the danger style.
                if (row.field() == Field.REQUIREMENT_ADD || row.field() == Field.GRANT_ADD
                        || row.field() == Field.GRANT_PERCENT) {
                    PanelRenderer.button(g, font, button.x(), button.y(), button.w(), button.h(),
                            label, hovered, true);
                } else {
                    PanelRenderer.dangerButton(g, font, button.x(), button.y(), button.w(),
                            button.h(), label, hovered);
                }
                // Must match isButton's 15px step in inspectorHeight, or the scroll range and the
                // drawn rows drift apart.
                offset += 15;
                continue;
            }

            PanelRenderer.textLeftClipped(g, font,
                    Component.translatable(row.label()).getString(), x, rowY, rowW,
                    Theme.TEXT_SECONDARY);
            // The field box sits one line plus 1px below its label.
            AscendLayout.Rect box = new AscendLayout.Rect(x,
                    rows.y(offset + PanelRenderer.glyphHeight() + 1), rowW, 12);
            inspectorBounds.add(box);

            // Because each cell adds one rect, the last rect's index is this cell's index and can
            // be compared with editingRow.
            int index = inspectorBounds.size() - 1;
            // The cell being edited shows the live text input in place of its stored value.
            if (editingRow == index) {
                input.setBounds(box);
                input.render(g, font, "", true);
            } else {
                g.fill(box.x(), box.y(), box.right(), box.bottom(), Theme.PANEL_INNER);
                PanelRenderer.outline(g, box.x(), box.y(), box.w(), box.h(),
                        box.contains(mouseX, mouseY) && rows.contains(mouseX, mouseY)
                                ? Theme.MARKER_DIM : Theme.BORDER);
                // Shows the stored value, not the text being typed; typed text appears only while
                // the cell is being edited.
                String text = read(passive, row);
                PanelRenderer.textLeftClipped(g, font, text, box.x() + 3,
                        box.y() + (box.h() - PanelRenderer.glyphHeight()) / 2, box.w() - 6,
                        colorFor(row, text));
            }
            // Same step as inspectorHeight's text cells, keeping drawing and scroll height in
            // agreement.
            offset += PanelRenderer.glyphHeight() + 1 + 15;
        }
        rows.end(g);
        // Drawn after end, outside the clipped region.
        rows.renderScrollbar(g);
    }

    private TrackPassive.Requirement requirementOf(TrackPassive passive, InspectorRow row) {
        List<TrackPassive.Requirement> requirements = passive.requirements();
        // An index out of range yields null, so a stale row reads as an empty string instead of
        // failing.
        return row.index() >= 0 && row.index() < requirements.size() ? requirements.get(row.index())
                : null;
    }

    private TrackNode.Grant grantOf(TrackPassive passive, InspectorRow row) {
        List<TrackNode.Grant> grants = passive.grants();
        return row.index() >= 0 && row.index() < grants.size() ? grants.get(row.index()) : null;
    }

    /** The text shown for a row's current value. */
    private String read(TrackPassive passive, InspectorRow row) {
        // Only the text cells and the percent toggle produce values; the other buttons fall
        // through to an empty string.
        return switch (row.field()) {
            case ID -> passive.id();
            case NAME -> passive.name();
            case DESCRIPTION -> passive.description();
            case LEVEL -> String.valueOf(passive.level());
            // A missing icon or attribute id shows as empty text, through string.
            case ICON -> string(passive.icon());
            case REQUIREMENT_ATTRIBUTE -> {
                TrackPassive.Requirement requirement = requirementOf(passive, row);
                yield requirement == null ? "" : string(requirement.attributeId());
            }
            case REQUIREMENT_POINTS -> {
                TrackPassive.Requirement requirement = requirementOf(passive, row);
                yield requirement == null ? "" : String.valueOf(requirement.points());
            }
            case GRANT_ATTRIBUTE -> {
                TrackNode.Grant grant = grantOf(passive, row);
                yield grant == null ? "" : string(grant.attributeId());
            }
            case GRANT_AMOUNT -> {
                TrackNode.Grant grant = grantOf(passive, row);
                yield grant == null ? "" : String.valueOf(grant.amount());
            }
            case GRANT_PERCENT -> {
                TrackNode.Grant grant = grantOf(passive, row);
                yield grant == null ? "" : String.valueOf(grant.percent());
            }
            // Button rows other than the percent toggle have no value to show.
            default -> "";
        };
    }

    private int colorFor(InspectorRow row, String text) {
        // Only attribute cells are validated; every other cell uses the normal value colour.
        if (row.field() != Field.REQUIREMENT_ATTRIBUTE && row.field() != Field.GRANT_ATTRIBUTE) {
            return Theme.TEXT_VALUE;
        }
        // Marks text that is not a valid id, or whose registry lookup yields null, in the warning
        // colour; other values stay normal.
        ResourceLocation id = ResourceLocation.tryParse(text);
        Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
        return attribute == null ? Theme.ACCENT_BAD : Theme.TEXT_VALUE;
    }

    /** Applies one committed text field; unparsable numbers are ignored. */
    private void write(InspectorRow row, String text) {
        // Text cells only; button rows reach the default branch and change nothing.
        switch (row.field()) {
            case ID -> renameSelected(text);
            case NAME -> replacePassive(passive -> passive.withName(text));
            case DESCRIPTION -> replacePassive(passive -> passive.withDescription(text));
            // Non-integer text such as 5.0 or an empty field leaves the level unchanged; a valid
            // level re-sorts the row through replacePassive.
            case LEVEL -> parseInt(text)
                    .ifPresent(level -> replacePassive(passive -> passive.withLevel(level)));
            // tryParse returns null for text that is not a valid id, so the icon is stored as null
            // and reads back as empty.
            case ICON -> replacePassive(
                    passive -> passive.withIcon(ResourceLocation.tryParse(text)));
            // Replaces only the attribute and keeps the points of that requirement.
            case REQUIREMENT_ATTRIBUTE -> replaceRequirement(row, requirement -> new TrackPassive.Requirement(
                    ResourceLocation.tryParse(text), requirement.points()));
            // Negative points are raised to zero: entering -3 stores 0.
            case REQUIREMENT_POINTS -> parseInt(text)
                    .ifPresent(points -> replaceRequirement(row,
                            requirement -> new TrackPassive.Requirement(requirement.attributeId(),
                                    Math.max(0, points))));
            // An invalid id stores null, which colorFor then shows in the warning colour.
            case GRANT_ATTRIBUTE -> replaceGrant(row, grant -> new TrackNode.Grant(
                    ResourceLocation.tryParse(text), grant.amount(), grant.percent()));
            // Any text Double.parseDouble accepts, such as 2.5 or -1, is stored as is; malformed
            // text leaves the amount unchanged.
            case GRANT_AMOUNT -> parseDouble(text)
                    .ifPresent(amount -> replaceGrant(row, grant -> new TrackNode.Grant(
                            grant.attributeId(), amount, grant.percent())));
            default -> {
            }
        }
    }

    /** Retypes the selected passive's id; an id already in use is refused. */
    private void renameSelected(String text) {
        // The text is first reduced to id characters, so Fire Ward becomes fire_ward before any
        // checks.
        Track mastery = track();
        String id = sanitizeId(text);
        // An id that sanitises to nothing, or to the current id, changes nothing.
        if (mastery == null || selected == null || id.isEmpty() || id.equals(selected)) {
            return;
        }
        // Checked after sanitising, so a name that reduces to an existing id is refused too.
        if (mastery.passive(id) != null) {
            // A colliding id is refused, never merged.
            AscendSounds.clear();
            return;
        }
        String from = selected;
        // The selection moves before apply so the rebuilt inspector finds the passive under its
        // new id.
        selected = id;
        List<TrackPassive> passives = new ArrayList<>(mastery.passives());
        for (int i = 0; i < passives.size(); i++) {
            if (passives.get(i).id().equals(from)) {
                // Only the first match is renamed; the list is not re-sorted, since the level is
                // unchanged.
                passives.set(i, passives.get(i).withId(id));
                break;
            }
        }
        // Applying also rebuilds the inspector, now keyed by the new id.
        apply(passives);
    }

    /** Reduces raw text to the id shape: lowercase letters, digits, underscores. */
    private static String sanitizeId(String text) {
        StringBuilder id = new StringBuilder();
        // Example: " Fire Ward-2! " trims and lowercases to "fire ward-2!", then becomes
        // fire_ward_2; the space and hyphen turn into underscores and the '!' is dropped.
        for (char c : text.trim().toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') {
                id.append(c);
            } else if (c == ' ' || c == '-') {
                id.append('_');
            }
        }
        return id.toString();
    }

    // ── Mutations ─────────────────────────────────────────────────────────────────────────────────

    private void replacePassive(UnaryOperator<TrackPassive> change) {
        // Every field, requirement and grant change funnels through here, so each edit re-sorts by
        // level and rebuilds the inspector.
        Track mastery = track();
        if (mastery == null || selected == null) {
            return;
        }
        // The track's list is copied before the change; List.sort is stable, so passives at the
        // same level keep their relative order.
        List<TrackPassive> passives = new ArrayList<>(mastery.passives());
        for (int i = 0; i < passives.size(); i++) {
            // Only the first passive with the selected id is changed.
            if (passives.get(i).id().equals(selected)) {
                passives.set(i, change.apply(passives.get(i)));
                break;
            }
        }
        // Keep the list ordered by level, since a level change can move the keystone along the row.
        passives.sort(Comparator.comparingInt(TrackPassive::level));
        // The selection is by id, so it survives the keystone moving to a new place in the row.
        apply(passives);
    }

    private void replaceRequirement(
            InspectorRow row, UnaryOperator<TrackPassive.Requirement> change) {
        // Works on a copy of the requirement list, leaving the passive's own list untouched.
        replacePassive(passive -> {
            List<TrackPassive.Requirement> requirements = new ArrayList<>(passive.requirements());
            // An out-of-range index returns the passive unchanged, though replacePassive still
            // re-sorts and applies the list.
            if (row.index() >= 0 && row.index() < requirements.size()) {
                requirements.set(row.index(), change.apply(requirements.get(row.index())));
                return passive.withRequirements(requirements);
            }
            return passive;
        });
    }

    private void replaceGrant(InspectorRow row, UnaryOperator<TrackNode.Grant> change) {
        // Same pattern as replaceRequirement, applied to the grant list.
        replacePassive(passive -> {
            List<TrackNode.Grant> grants = new ArrayList<>(passive.grants());
            if (row.index() >= 0 && row.index() < grants.size()) {
                grants.set(row.index(), change.apply(grants.get(row.index())));
                return passive.withGrants(grants);
            }
            return passive;
        });
    }

    private void addGrant() {
        replacePassive(passive -> {
            List<TrackNode.Grant> grants = new ArrayList<>(passive.grants());
            // A new grant starts as a flat, non-percent +1.0 to the attack damage attribute.
            grants.add(new TrackNode.Grant(
                    ResourceLocation.tryParse("minecraft:generic.attack_damage"), 1.0, false));
            return passive.withGrants(grants);
        });
        // The row count changed, so the cell list is rebuilt; apply has already rebuilt it once.
        rebuildInspector();
    }

    private void removeGrant(InspectorRow row) {
        replacePassive(passive -> {
            List<TrackNode.Grant> grants = new ArrayList<>(passive.grants());
            if (row.index() >= 0 && row.index() < grants.size()) {
                // Removes by position, so the index must come from a row built for this passive's
                // current grants.
                grants.remove(row.index());
                return passive.withGrants(grants);
            }
            return passive;
        });
        rebuildInspector();
    }

    private void addRequirement() {
        replacePassive(passive -> {
            List<TrackPassive.Requirement> requirements = new ArrayList<>(passive.requirements());
            // A new requirement starts as one point of the strength attribute in this mod's
            // namespace.
            requirements.add(new TrackPassive.Requirement(ResourceLocation.tryParse("ascend:strength"), 1));
            return passive.withRequirements(requirements);
        });
        rebuildInspector();
    }

    private void removeRequirement(InspectorRow row) {
        replacePassive(passive -> {
            List<TrackPassive.Requirement> requirements = new ArrayList<>(passive.requirements());
            // Out-of-range indices leave the requirements as they were.
            if (row.index() >= 0 && row.index() < requirements.size()) {
                requirements.remove(row.index());
                return passive.withRequirements(requirements);
            }
            return passive;
        });
        rebuildInspector();
    }

    private void removePassive() {
        Track mastery = track();
        if (mastery == null || selected == null) {
            return;
        }
        // Keeps every passive except the selected one; the order is already by level and needs no
        // sort.
        List<TrackPassive> passives = new ArrayList<>();
        for (TrackPassive passive : mastery.passives()) {
            if (!passive.id().equals(selected)) {
                passives.add(passive);
            }
        }
        // Cleared before apply, so the rebuild inside apply finds nothing selected and the
        // inspector stays empty.
        selected = null;
        inspector.clear();
        apply(passives);
    }

    // ── The add-passive picker ────────────────────────────────────────────────────────────────────

    private void renderPicker(GuiGraphics g, int mouseX, int mouseY) {
        pickerBounds.clear();
        // Title plus one row per option and the create row. Example: three options and 8px glyphs
        // give 8 + 8 + 4 + 4 × 16 + 8 = 92px.
        int height = PICKER_PAD + PanelRenderer.glyphHeight() + 4
                + (picker.size() + 1) * PICKER_ROW_H + PICKER_PAD;
        // Covers the whole screen behind the dialog, dimming the editor.
        g.fill(0, 0, width, this.height, 0xB0000000);
        // The dialog is centred both ways in the window.
        int x = (width - PICKER_W) / 2;
        int y = (this.height - height) / 2;
        PanelRenderer.panel(g, x, y, PICKER_W, height);
        PanelRenderer.textCentered(g, font,
                Component.translatable("screen.ascend.editor.passives.pick").getString(),
                x + PICKER_W / 2, y + PICKER_PAD, Theme.TEXT_HEADER);

        int rowY = y + PICKER_PAD + PanelRenderer.glyphHeight() + 4;
        // Runs one step past the options, so the last pass draws the create row.
        for (int i = 0; i <= picker.size(); i++) {
            if (i == picker.size()) {
                // The last row creates a new passive by name.
                AscendLayout.Rect create = new AscendLayout.Rect(x + PICKER_PAD, rowY,
                        PICKER_W - PICKER_PAD * 2, 14);
                // The create row is added last, so its index equals picker.size(), which the click
                // handler relies on.
                pickerBounds.add(create);
                boolean over = create.contains(mouseX, mouseY);
                if (over) {
                    g.fill(create.x(), create.y(), create.right(), create.bottom(), Theme.TAB_HOVER);
                }
                PanelRenderer.textLeftClipped(g, font,
                        Component.translatable("screen.ascend.editor.passives.create").getString(),
                        create.x() + 16 + 4,
                        create.y() + (create.h() - PanelRenderer.glyphHeight()) / 2,
                        create.w() - 16 - 8,
                        over ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY);
                // The create row is always the final row.
                break;
            }
            TrackPassive passive = picker.get(i);
            AscendLayout.Rect row = new AscendLayout.Rect(x + PICKER_PAD, rowY,
                    PICKER_W - PICKER_PAD * 2, 14);
            pickerBounds.add(row);
            boolean hovered = row.contains(mouseX, mouseY);
            if (hovered) {
                g.fill(row.x(), row.y(), row.right(), row.bottom(), Theme.TAB_HOVER);
            }
            // The icon is drawn 1px above the row, with the title starting 20px in.
            Icons.item(g, passive.iconItem(), row.x(), row.y() - 1);
            PanelRenderer.textLeftClipped(g, font, passive.title().getString(),
                    row.x() + 16 + 4, row.y() + (row.h() - PanelRenderer.glyphHeight()) / 2,
                    row.w() - 16 - 8,
                    hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
            // Rows step by 16px while each rect is 14px tall.
            rowY += PICKER_ROW_H;
        }
    }

    /** Adds a new passive named in the prompt, or selects the existing one with that id. */
    private void createPassive(String name) {
        // Called by the prompt with the typed name; the name becomes the id after sanitising.
        Track mastery = track();
        String id = sanitizeId(name);
        if (mastery == null || id.isEmpty()) {
            AscendSounds.clear();
            return;
        }
        // An existing id selects that passive instead of creating a duplicate.
        if (mastery.passive(id) != null) {
            selected = id;
            rebuildInspector();
            return;
        }
        // A new passive gets the default level and an enchanted-book icon.
        addPassive(new TrackPassive(id, DEFAULT_LEVEL, TrackBuilder.itemId(Items.ENCHANTED_BOOK)));
    }

    private void addPassive(TrackPassive chosen) {
        Track mastery = track();
        if (mastery == null) {
            return;
        }
        List<TrackPassive> passives = new ArrayList<>(mastery.passives());
        // A passive with a level of zero or below takes the default level, 5.
        passives.add(chosen.level() > 0 ? chosen : chosen.withLevel(DEFAULT_LEVEL));
        passives.sort(Comparator.comparingInt(TrackPassive::level));
        // Selected before apply, so the inspector opens on the new passive.
        selected = chosen.id();
        apply(passives);
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = bottomRect();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13;
        // A 42px back button, 5px inside the strip's right edge.
        backRect = new AscendLayout.Rect(bottom.right() - 47, bottom.y() + (bottom.h() - h) / 2, 42, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);
        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        // The undo button sits 5px left of back and is 14px wider than its label.
        undoRect = new AscendLayout.Rect(backRect.x() - font.width(undoLabel) - 19, backRect.y(),
                font.width(undoLabel) + 14, h);
        // Drawn as enabled only while the parent's undo history can step back.
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(),
                undoLabel, undoRect.contains(mouseX, mouseY), parent.undo().canUndo());
        // The hint row starts 7px inside the strip's left edge.
        controls.render(g, font, bottom.x() + 7, bottom.y(), bottom.h(), mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this editor.
        return false;
    }

    // ── Input ─────────────────────────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // An open picker takes every click: a row click acts on it, and any other click closes it.
        if (picker != null) {
            for (int i = 0; i < pickerBounds.size(); i++) {
                if (pickerBounds.get(i).contains(mouseX, mouseY)) {
                    List<TrackPassive> options = picker;
                    picker = null;
                    // An index within the options adds that built-in passive; the last index is
                    // the create row.
                    if (i < options.size()) {
                        addPassive(options.get(i));
                        // The picker is already cleared, so the snapshot held in options is what
                        // gets added.
                        AscendSounds.allocate();
                    } else {
                        AscendSounds.open();
                        // The prompt replaces the picker; its result goes to createPassive.
                        prompt = new PromptDialog("screen.ascend.editor.passives.name_prompt",
                                "screen.ascend.editor.passives.name_hint", "", this::createPassive);
                    }
                    return true;
                }
            }
            // A click outside every row only closes the picker.
            AscendSounds.click();
            picker = null;
            return true;
        }
        if (prompt != null) {
            // The prompt takes every click, and is dropped once it reports that it is done.
            prompt.mouseClicked(mouseX, mouseY, font);
            if (prompt.isDone()) {
                prompt = null;
            }
            return true;
        }
        // Undo is handled before a new undo step begins.
        if (undoRect != null && undoRect.contains(mouseX, mouseY)) {
            // Pending text is committed first, so undoing starts from the latest edits.
            commitEdit();
            undoStep();
            return true;
        }
        // Every click past this point opens an undo step that mouseReleased ends, so a whole click
        // or drag undoes as one step.
        parent.undo().begin();
        if (backRect != null && backRect.contains(mouseX, mouseY)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        // Clicks inside the inspector first go to its scroll bar, then to the cells.
        if (panel.w() > 0 && panel.contains(mouseX, mouseY)) {
            if (rows.mouseClicked(mouseX, mouseY)) {
                return true;
            }
            return inspectorClick(mouseX, mouseY);
        }
        // Any click outside the inspector commits pending text before it acts.
        commitEdit();
        // The pan bar is checked before the strip.
        if (overPanBar(mouseX, mouseY)) {
            // Sets the drag flag so mouseDragged keeps panning until release.
            panning = true;
            panTo(mouseX);
            return true;
        }
        // Outside the strip, clicks fall through to Screen's handling.
        if (strip.contains(mouseX, mouseY)) {
            for (Map.Entry<String, AscendLayout.Rect> entry : nodeBounds.entrySet()) {
                if (entry.getValue().contains(mouseX, mouseY)) {
                    selected = entry.getKey();
                    // Rebuilding the cells for the new selection and resetting the scroll keep
                    // stale rows and scroll positions from carrying over.
                    rebuildInspector();
                    rows.reset();
                    AscendSounds.click();
                    return true;
                }
            }
            // The picker gets a fresh list of the built-in passives the track lacks.
            if (ghostBounds != null && ghostBounds.contains(mouseX, mouseY)) {
                // The picker opens even when no built-in passive is left, since it also offers
                // creating a new one.
                AscendSounds.open();
                picker = available();
                return true;
            }
            // A click on empty strip space clears the selection and hides the inspector.
            selected = null;
            inspector.clear();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean inspectorClick(double mouseX, double mouseY) {
        // Clicks in the panel header or padding commit and are consumed.
        if (!rows.contains(mouseX, mouseY)) {
            commitEdit();
            return true;
        }
        // Both lists are bounded, so a rect left from the last frame never indexes past the
        // current cells.
        for (int i = 0; i < inspectorBounds.size() && i < inspector.size(); i++) {
            if (!inspectorBounds.get(i).contains(mouseX, mouseY)) {
                continue;
            }
            InspectorRow row = inspector.get(i);
            // A click on the cell being edited moves the caret instead of restarting the edit.
            if (editingRow == i) {
                input.mouseClicked(mouseX, mouseY, font);
                return true;
            }
            // Committing may rebuild the cells; the check below confirms this index still holds
            // the same row before acting on it.
            commitEdit();
            // If the rebuild moved or removed the row, the click is consumed without acting.
            if (i < inspector.size() && row.equals(inspector.get(i))) {
                switch (row.field()) {
                    case REQUIREMENT_DELETE -> {
                        removeRequirement(row);
                        AscendSounds.deallocate();
                    }
                    case REQUIREMENT_ADD -> {
                        addRequirement();
                        AscendSounds.allocate();
                    }
                    case GRANT_PERCENT -> {
                        // Flips the grant between flat and percent, keeping its attribute and
                        // amount.
                        replaceGrant(row, grant -> new TrackNode.Grant(grant.attributeId(),
                                grant.amount(), !grant.percent()));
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
                    case PASSIVE_DELETE -> {
                        removePassive();
                        AscendSounds.deallocate();
                    }
                    // Text cells start editing with the stored value, and the input takes the
                    // cell's rect.
                    default -> {
                        Track mastery = track();
                        TrackPassive passive = mastery == null || selected == null
                                ? null : mastery.passive(selected);
                        if (passive == null) {
                            return true;
                        }
                        editingRow = i;
                        input.setText(read(passive, row));
                        input.setFocused(true);
                        input.setBounds(inspectorBounds.get(i));
                        // Passing the click on places the caret at the click point.
                        input.mouseClicked(mouseX, mouseY, font);
                        AscendSounds.click();
                    }
                }
                return true;
            }
            // Reached when the rebuilt row at this index is a different one.
            return true;
        }
        // A click in the scroll area that misses every cell commits pending text.
        commitEdit();
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A pan-bar drag takes priority over scrolling the inspector.
        if (panning) {
            panTo(mouseX);
            return true;
        }
        // Only the y movement is passed on, to drag the inspector's scroll bar.
        if (rows.mouseDragged(mouseY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every release ends panning, any inspector scroll drag and the undo step opened by the
        // click.
        panning = false;
        rows.mouseReleased();
        parent.undo().end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Steps the parent's undo history back; if the selected passive no longer exists, the
     * selection and inspector close.
     */
    private void undoStep() {
        // When there is nothing to undo, a denied sound plays and nothing else changes.
        if (!parent.undo().undo()) {
            AscendSounds.denied();
            return;
        }
        AscendSounds.deallocate();
        Track mastery = track();
        // The undone state may no longer contain the selected passive, for example after undoing
        // its creation.
        if (mastery == null || selected == null || mastery.passive(selected) == null) {
            selected = null;
            inspector.clear();
        }
        // Rebuilt in either case, since undo can change requirement and grant counts.
        rebuildInspector();
    }

    private void commitEdit() {
        // Runs only for an index within the current cells; otherwise the edit state is just reset.
        if (editingRow >= 0 && editingRow < inspector.size()) {
            // Trimmed text is written, so " 7 " sets a level of 7 and an empty field leaves
            // numbers unchanged.
            write(inspector.get(editingRow), input.text().trim());
            editingRow = -1;
            input.setFocused(false);
            input.clear();
        } else {
            editingRow = -1;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While a dialog is open, the wheel neither scrolls the inspector nor pans the strip.
        if (picker != null || prompt != null) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (rows.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (strip.contains(mouseX, mouseY)) {
            // Example: one notch up (scrollY = 1) moves the pan 18px toward the start; the clamp
            // then keeps it in range.
            pan -= (int) (scrollY * PAN_STEP);
            clampPan();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // An open prompt takes every typed character.
        if (prompt != null) {
            return prompt.charTyped(typed);
        }
        // Characters reach the input only while a cell is being edited and no picker is open.
        if (picker == null && editingRow >= 0 && input.charTyped(typed)) {
            return true;
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Each key press is wrapped in its own undo step.
        parent.undo().begin();
        // The finally block ends the step even when a handler throws.
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            parent.undo().end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        // An open picker takes every key; only Escape acts, closing it.
        if (picker != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                picker = null;
            }
            // Other keys are consumed so they never reach the editor behind the picker.
            return true;
        }
        if (prompt != null) {
            // Paste goes straight to the prompt.
            if (isPaste(key)) {
                // The clipboard is read from the game's keyboard handler.
                prompt.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Escape cancels the prompt; every other key is passed to it, and the prompt is
                // dropped once done.
                prompt.cancel();
            } else {
                prompt.keyPressed(key);
            }
            if (prompt.isDone()) {
                prompt = null;
            }
            return true;
        }
        // Paste goes to the cell only while one is being edited.
        if (isPaste(key) && editingRow >= 0) {
            input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (editingRow >= 0) {
            // Both the submit key and Escape commit the typed text; Escape does not discard it.
            if (input.submitted(key) || key == GLFW.GLFW_KEY_ESCAPE) {
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) {
                return true;
            }
        }
        // With nothing being edited, Escape first clears the selection instead of closing the
        // screen.
        if (key == GLFW.GLFW_KEY_ESCAPE && selected != null) {
            selected = null;
            inspector.clear();
            return true;
        }
        // With nothing selected, Escape falls through to Screen's handling, which closes the
        // screen through onClose.
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Committing first means text typed into a cell is not lost on leaving.
        commitEdit();
        // Returns to the mastery editor on this track.
        parent.reopen(trackId);
    }

    private static OptionalDouble parseDouble(String text) {
        try {
            // Accepts whatever Double.parseDouble accepts; an empty or malformed string yields an
            // empty result, so the stored value stays unchanged.
            return OptionalDouble.of(Double.parseDouble(text));
        } catch (NumberFormatException malformed) {
            return OptionalDouble.empty();
        }
    }

    /**
     * Only whole numbers parse; "5.0" or empty text gives an empty result.
     */
    private static OptionalInt parseInt(String text) {
        try {
            return OptionalInt.of(Integer.parseInt(text));
        } catch (NumberFormatException malformed) {
            return OptionalInt.empty();
        }
    }

    /**
     * Null ids show as an empty string in the inspector.
     */
    private static String string(ResourceLocation id) {
        return id == null ? "" : id.toString();
    }
}
