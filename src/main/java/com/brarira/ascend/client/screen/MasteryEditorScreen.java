/*
 * Edits one scope of tracks, either combat masteries or skills, inside a fixed canvas that is
 * scaled down and centred to fit the window. The first init copies each listed track from
 * TrackDefinitions into an insertion-ordered working map, and every later edit replaces entries in
 * that map. Three modes share the scrolling viewport: a card list, a per-track menu, and a field
 * list built as Row records by rebuild. Render records hit rectangles that the click handlers read
 * on the next click. Text edits go through commitEdit, then write, then apply. Save merges the
 * working map into the live definitions, serialises them to NBT and sends them to the server.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendLayout.Rect;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.PromptDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.mastery.Masteries;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveMasteriesPacket;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackBuilder;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackText;
import com.brarira.ascend.track.TrackTrainer;
import com.brarira.ascend.track.TrackWeb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public final class MasteryEditorScreen extends Screen {

    /**
     * Layout sizes in canvas units. measure, renderRows and handleRowClick all walk rows with
     * ROW_H per row plus HEADING_H for each row that has a heading. For example, a skill track
     * with one bonus has 4 track rows, 5 bonus rows and the add row, giving 10 * 13 + 14 = 144.
     */
    private static final int ROW_H = 13;
    private static final int HEADING_H = 14;
    private static final int VALUE_W = 118;
    private static final int INDENT = 8;
    /**
     * CARD_H plus CARD_GAP gives a 29-unit step between list cards, and MENU_CARD_H plus CARD_GAP
     * gives a 35-unit step between menu cards.
     */
    private static final int CARD_H = 26;
    private static final int MENU_CARD_H = 32;
    private static final int CARD_GAP = 3;
    private static final int REMOVE_W = 48;

    /**
     * LIST draws one card per working track, MENU draws three cards for the selected track, and
     * FIELDS draws the editable rows built by rebuild.
     */
    private enum Mode {
        LIST,
        MENU,
        FIELDS
    }

    /**
     * Selects which property a row reads and writes. TRAINER_ADD, BONUS_ADD and BONUS_DELETE are
     * action rows with no value box. BONUS_PERCENT and TRACK_WEB are drawn as buttons and flipped
     * on click. write ignores all five of these fields because handleRowClick handles them
     * directly.
     */
    private enum Field {
        TRACK_NAME,
        TRACK_DESCRIPTION,
        TRACK_ICON,
        TRACK_WEB,
        TRAINER,
        TRAINER_ADD,
        BONUS_LABEL,
        BONUS_ATTRIBUTE,
        BONUS_PER_LEVEL,
        BONUS_PERCENT,
        BONUS_DELETE,
        BONUS_ADD
    }

    /**
     * index is the bonus or trainer position, or -1 for track-level rows and add rows. heading,
     * when non-null, is a translation key drawn above the row that adds HEADING_H to the layout.
     * The short constructor is for track-level rows, which carry no heading.
     */
    private record Row(Field field, String label, int index, String heading) {
        Row(Field field, String label) {
            this(field, label, -1, null);
        }
    }

    /**
     * handleCardClick pairs card i with the i-th key of this map, and renderCards draws card i
     * from the i-th value, so both depend on the stable order of the LinkedHashMap.
     */
    private final Map<String, Track> working = new LinkedHashMap<>();

    /**
     * A snapshot is a new map holding the same Track values. Restoring one refills working in
     * place and rebuilds the rows. mode and track are left as they are, so if the open track is
     * absent from the snapshot, current() returns null and no rows or menu are drawn.
     */
    private final UndoStack<Map<String, Track>> undo =
            new UndoStack<>(() -> new LinkedHashMap<>(working),
                    snapshot -> {
                        working.clear();
                        working.putAll(snapshot);
                        rebuild();
                    });

    /**
     * Rebuilt from the current track, and filled only in FIELDS mode. editingRow is a position in
     * this list, so any rebuild can move what that position refers to.
     */
    private final List<Row> rows = new ArrayList<>();

    private final ScrollView viewport = new ScrollView();
    private final TextInput input = new TextInput();
    private final List<String> trackIds;
    private final String titleKey;

    /**
     * True only when the screen is opened through open(). It adds the trainer rows, the trainer
     * badge and the trainer footer hint, chooses the add-button label, and is passed to
     * TrackDefinitions.blank for new tracks.
     */
    private final boolean combatScope;
    private String track;
    private Mode mode = Mode.LIST;
    /**
     * Position in rows of the row whose value is currently held in input, or -1 when no row is
     * being edited.
     */
    private int editingRow = -1;

    /**
     * The confirmation dialog is modal. While it is set, it receives every click and it blocks key
     * and text input.
     */
    private ConfirmDialog dialog;

    /**
     * The name prompt for a new track. It is checked after dialog, so dialog wins if both are set.
     */
    private PromptDialog prompt;

    /**
     * Id of the track waiting for the remove confirmation. removeTrack clears it, so a second
     * confirm does nothing.
     */
    private String pendingRemoval;

    /**
     * Minecraft calls init again on resize and whenever reopen sets this screen again. This flag
     * keeps later inits from overwriting unsaved working edits with the stored definitions.
     */
    private boolean loaded;

    /**
     * Filled on each LIST render, with one entry per card in working order, and read by
     * handleCardClick. A click is therefore hit-tested against the last drawn frame.
     */
    private final List<Rect> cardBounds = new ArrayList<>();
    private final List<Rect> removeBounds = new ArrayList<>();
    /**
     * Menu card rects from the last MENU render. They stay null until that mode has been drawn
     * once.
     */
    private Rect treeRect;
    private Rect passivesRect;
    private Rect detailsRect;
    private Rect addRect;

    /**
     * Footer button rects, recorded in renderFooter and null before the first frame. The click
     * handler checks them for null for that reason.
     */
    private Rect backRect;
    private Rect undoRect;
    private Rect saveRect;
    private Rect cancelRect;
    private Rect defaultsRect;

    /**
     * The scale is capped at 1, so the canvas only ever shrinks. originX and originY centre the
     * scaled canvas in the window, and descaleX and descaleY invert the same transform.
     */
    private float uiScale = 1f;
    private int originX;
    private int originY;

    /**
     * The id list is copied, so later changes to the caller's list do not change which tracks this
     * screen loads or merges on save.
     */
    private MasteryEditorScreen(List<String> trackIds, String titleKey, boolean combatScope) {
        super(Component.translatable(titleKey));
        this.trackIds = List.copyOf(trackIds);
        this.titleKey = titleKey;
        this.combatScope = combatScope;
    }

    /**
     * Collects the ids of the combat tracks and opens the editor in combat scope, with trainer
     * editing enabled.
     */
    public static void open() {
        List<String> ids = new ArrayList<>();
        TrackDefinitions.combat().forEach(mastery -> ids.add(mastery.id()));
        Minecraft.getInstance().setScreen(
                new MasteryEditorScreen(ids, "screen.ascend.editor.masteries.title", true));
    }

    /**
     * Same as open, but for the skill tracks, with trainer rows and hints turned off.
     */
    public static void openSkills() {
        List<String> ids = new ArrayList<>();
        TrackDefinitions.skills().forEach(mastery -> ids.add(mastery.id()));
        Minecraft.getInstance().setScreen(
                new MasteryEditorScreen(ids, "screen.ascend.editor.skills.title", false));
    }

    @Override
    protected void init() {
        // Picks the smaller of the width and height ratios so the whole canvas fits. The origin is
        // half the leftover space on each axis. If the window is larger than the canvas on both
        // axes, the scale is 1 and the canvas sits centred.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);
        // Ids that TrackDefinitions cannot resolve are skipped. Such a track gets no card, and
        // merged drops it on save because it is in trackIds but missing from working.
        if (!loaded) {
            for (String id : trackIds) {
                Track mastery = TrackDefinitions.byId(id);
                if (mastery != null) working.put(id, mastery);
            }
            loaded = true;
        }
        // render replaces these bounds every frame with a rect taken from the content panel. This
        // call only makes sure the viewport has bounds before the first frame.
        viewport.setBounds(AscendLayout.viewport());
        rebuild();
    }

    /**
     * Package-level access to the working copy, used by other editor screens that receive this
     * screen as their parent.
     */
    Track working(String id) {
        return working.get(id);
    }

    /**
     * A null argument is ignored. Otherwise the track replaces the entry with the same id, or is
     * added to the end if the id is new.
     */
    void apply(Track edited) {
        if (edited != null) working.put(edited.id(), edited);
    }

    UndoStack<Map<String, Track>> undo() {
        return undo;
    }

    /**
     * Sets MENU mode before setScreen, because the init that follows rebuilds rows and the loaded
     * flag keeps the working edits.
     */
    void reopen(String trackId) {
        track = trackId;
        mode = Mode.MENU;
        Minecraft.getInstance().setScreen(this);
    }

    private Track current() {
        return track == null ? null : working.get(track);
    }

    /**
     * Only FIELDS mode produces rows. The bonus heading goes on the first bonus label row, or on
     * the add-bonus row when there are no bonuses. Trainers follow the same pattern and appear
     * only in combat scope. For example, two bonuses and no trainers give 4 + 10 + 1 + 1 = 16
     * rows, with two headings.
     */
    private void rebuild() {
        rows.clear();
        Track mastery = current();
        if (mastery == null || mode != Mode.FIELDS) return;
        rows.add(new Row(Field.TRACK_NAME, "screen.ascend.editor.field.name"));
        rows.add(new Row(Field.TRACK_DESCRIPTION, "screen.ascend.editor.field.description"));
        rows.add(new Row(Field.TRACK_ICON, "screen.ascend.editor.field.track_icon"));
        rows.add(new Row(Field.TRACK_WEB, "screen.ascend.editor.field.web"));

        String bonusHeading = "screen.ascend.editor.group.bonuses";
        for (int i = 0; i < mastery.bonuses().size(); i++) {
            rows.add(new Row(Field.BONUS_LABEL, "screen.ascend.editor.field.bonus_label", i,
                    i == 0 ? bonusHeading : null));
            rows.add(new Row(Field.BONUS_ATTRIBUTE, "screen.ascend.editor.field.bonus_attribute", i, null));
            rows.add(new Row(Field.BONUS_PER_LEVEL, "screen.ascend.editor.field.bonus_per_level", i, null));
            rows.add(new Row(Field.BONUS_PERCENT, "screen.ascend.editor.field.bonus_percent", i, null));
            rows.add(new Row(Field.BONUS_DELETE, "screen.ascend.editor.remove_bonus", i, null));
        }
        rows.add(new Row(Field.BONUS_ADD, "screen.ascend.editor.add_bonus", -1,
                mastery.bonuses().isEmpty() ? bonusHeading : null));

        if (!combatScope) return;

        String heading = "screen.ascend.editor.group.trainers";
        for (int i = 0; i < mastery.trainers().size(); i++) {
            rows.add(new Row(Field.TRAINER, "screen.ascend.editor.field.trainer", i,
                    i == 0 ? heading : null));
        }
        rows.add(new Row(Field.TRAINER_ADD, "screen.ascend.editor.field.trainer_add", -1,
                mastery.trainers().isEmpty() ? heading : null));
    }

    /**
     * commitEdit must run before track changes, because write applies the pending text to
     * current(). Reversing the order would write the text into the newly selected track. The
     * scroll is reset so the new mode starts at the top.
     */
    private void show(String trackId, Mode next) {
        commitEdit();
        track = trackId;
        mode = next;
        viewport.reset();
        rebuild();
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn in window space before the pose is scaled. Everything after it
        // is in canvas units, which is why the mouse position is descaled first.
        renderBackground(g, mouseX, mouseY, partialTick);

        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1f);
            // UiScissor is given the same scale and origin as the pose, so clip regions requested
            // in canvas units can be mapped to the window.
            UiScissor.setTransform(uiScale, originX, originY);

            Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
            Track open = current();
            // With no track open, the title shows the screen title and the right side shows the
            // track count. With a track open, they show its title with its id in brackets and its
            // node and passive counts.
            PanelRenderer.textLeft(g, font,
                    open == null ? Component.translatable(titleKey).getString()
                            : open.title().getString() + "  [" + open.id() + "]",
                    title.x() + 13, textY, Theme.TEXT_HEADER);
            PanelRenderer.textRight(g, font,
                    open == null
                            ? Component.translatable("screen.ascend.editor.tracks.count",
                            working.size()).getString()
                            : Component.translatable("screen.ascend.editor.tracks.parts",
                            open.nodes().size(), open.passives().size()).getString(),
                    title.right() - 13, textY, Theme.TEXT_MUTED);

            // The content panel is fixed in canvas units. The viewport is inset 5 on the left, 4
            // at the top, and 10 and 8 in total width and height, so it sits inside the panel
            // border.
            Rect content = new Rect(5, 26, 342, 151);
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());

            viewport.setBounds(new Rect(
                    content.x() + 4 + 1, content.y() + 4,
                    content.w() - 10, content.h() - 8));
            // The content height is measured every frame, because adding or removing tracks,
            // bonuses or trainers changes it between frames.
            viewport.setContentHeight(measure());
            viewport.begin(g);
            try {
                switch (mode) {
                    case LIST -> renderCards(g, mx, my);
                    case MENU -> renderMenu(g, mx, my);
                    case FIELDS -> renderRows(g, mx, my);
                }
            } finally {
                viewport.end(g);
            }
            viewport.renderScrollbar(g);

            renderFooter(g, mx, my);

            // Modals are drawn last, so they appear over the content and the footer. Only one of
            // them is drawn, and dialog takes priority.
            if (dialog != null) dialog.render(g, font, mx, my);
            else if (prompt != null) prompt.render(g, font, mx, my);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Must match what each render method lays out. For example, LIST with 5 tracks gives 5 * 29 =
     * 145, and MENU is always 3 * 35 = 105.
     */
    private int measure() {
        return switch (mode) {
            case LIST -> working.size() * (CARD_H + CARD_GAP);
            case MENU -> 3 * (MENU_CARD_H + CARD_GAP);
            case FIELDS -> {
                int height = 0;
                for (Row row : rows) {
                    if (row.heading() != null) height += HEADING_H;
                    height += ROW_H;
                }
                yield height;
            }
        };
    }

    /**
     * Both bounds lists are cleared and refilled in working order, so index i in cardBounds, in
     * removeBounds and in working.keySet() all refer to the same track.
     */
    private void renderCards(GuiGraphics g, int mouseX, int mouseY) {
        cardBounds.clear();
        removeBounds.clear();
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        List<Track> tracks = new ArrayList<>(working.values());
        for (int i = 0; i < tracks.size(); i++) {
            Track mastery = tracks.get(i);
            Rect card = new Rect(view.x(), viewport.y(i * (CARD_H + CARD_GAP)), width, CARD_H);
            cardBounds.add(card);

            // Every card gets a remove button. The zero-width fallback rect is the case that
            // handleCardClick skips by checking w() > 0.
            boolean removable = true;
            Rect remove = removable
                    ? new Rect(card.right() - REMOVE_W - 4, card.y() + 7, REMOVE_W, 11)
                    : new Rect(card.right(), card.y(), 0, 0);
            removeBounds.add(remove);

            boolean inside = viewport.contains(mouseX, mouseY);
            boolean overRemove = inside && removable && remove.contains(mouseX, mouseY);
            // The remove button lies inside the card, so the card loses its hover highlight while
            // the pointer is on the button. The button then shows its own hover state instead.
            boolean hovered = inside && card.contains(mouseX, mouseY) && !overRemove;
            card(g, card, hovered);

            Icons.item(g, mastery.iconItem(), card.x() + 6, card.y() + 5);
            int textX = card.x() + 6 + 16 + 6;
            // Text room runs from the text start to the remove button, less 6 units of margin. On
            // a 300-wide card at x 0, the button starts at 248 and the text at 28, leaving 214
            // units.
            int room = (removable ? remove.x() : card.right()) - textX - 6;
            PanelRenderer.textLeftClipped(g, font, mastery.title().getString(),
                    textX, card.y() + 5, room, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
            PanelRenderer.textLeftClipped(g, font,
                    mastery.id() + "  -  "
                            + Component.translatable("screen.ascend.editor.tracks.parts",
                            mastery.nodes().size(), mastery.passives().size()).getString(),
                    textX, card.y() + 5 + font.lineHeight + 2, room, Theme.TEXT_SECONDARY);

            if (removable) {
                PanelRenderer.dangerButton(g, font, remove.x(), remove.y(), remove.w(), remove.h(),
                        Component.translatable("screen.ascend.editor.titles.remove").getString(),
                        overRemove);
            }
        }
    }

    /**
     * The three card rects sit at content offsets 0, 35 and 70 and are kept for handleMenuClick.
     * Nothing is drawn or recorded if the selected track is gone, for example after an undo.
     */
    private void renderMenu(GuiGraphics g, int mouseX, int mouseY) {
        Track mastery = current();
        if (mastery == null) return;
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int step = MENU_CARD_H + CARD_GAP;
        treeRect = new Rect(view.x(), viewport.y(0), width, MENU_CARD_H);
        passivesRect = new Rect(view.x(), viewport.y(step), width, MENU_CARD_H);
        detailsRect = new Rect(view.x(), viewport.y(2 * step), width, MENU_CARD_H);

        menuCard(g, treeRect, Items.EXPERIENCE_BOTTLE, "screen.ascend.mastery.menu.tree",
                "screen.ascend.editor.menu.tree_desc",
                Component.translatable("screen.ascend.editor.tracks.nodes",
                        mastery.nodes().size()).getString(), mouseX, mouseY);
        menuCard(g, passivesRect, Items.ENCHANTED_BOOK, "screen.ascend.mastery.menu.passives",
                "screen.ascend.editor.menu.passives_desc",
                Component.translatable("screen.ascend.editor.tracks.passives",
                        mastery.passives().size()).getString(), mouseX, mouseY);
        // The details badge always counts bonuses, and adds the trainer count only in combat
        // scope, matching which rows the details page offers.
        String badge = Component.translatable("screen.ascend.editor.tracks.bonuses",
                mastery.bonuses().size()).getString();
        if (combatScope) {
            badge += "  " + Component.translatable("screen.ascend.editor.tracks.trainers",
                    mastery.trainers().size()).getString();
        }
        menuCard(g, detailsRect, Items.NAME_TAG, "screen.ascend.editor.menu.details",
                "screen.ascend.editor.menu.details_desc", badge, mouseX, mouseY);
    }

    private void menuCard(GuiGraphics g, Rect card, Item icon, String titleKey,
                          String descriptionKey, String badge, int mouseX, int mouseY) {
        // Hover requires the pointer inside the viewport as well, so a card scrolled partly out of
        // view does not light up through the clipped area.
        boolean hovered = card.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        card(g, card, hovered);

        Icons.item(g, icon, card.x() + 7, card.y() + (card.h() - 16) / 2);
        int textX = card.x() + 7 + 16 + 7;
        // The description is clipped to end where the right-aligned badge starts, with 10 units of
        // badge padding, so the two never overlap.
        int badgeW = font.width(badge) + 10;
        PanelRenderer.textLeft(g, font, Component.translatable(titleKey).getString(),
                textX, card.y() + 8, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable(descriptionKey).getString(), textX,
                card.y() + 8 + font.lineHeight + 2, card.right() - textX - badgeW,
                Theme.TEXT_SECONDARY);
        PanelRenderer.textRight(g, font, badge, card.right() - 8,
                card.y() + (card.h() - PanelRenderer.glyphHeight()) / 2, Theme.ACCENT_HIGHLIGHT);
    }

    /**
     * Shared card frame. Hover switches the raised fill and the dimmer outline, and the corner
     * markers are drawn in both states.
     */
    private void card(GuiGraphics g, Rect card, boolean hovered) {
        g.fill(card.x(), card.y(), card.right(), card.bottom(),
                hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
        PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(),
                hovered ? Theme.MARKER_DIM : Theme.BORDER);
        PanelRenderer.corners(g, card.x(), card.y(), card.w(), card.h(), Theme.MARKER, 4);
    }

    /**
     * Uses the same offset walk as measure and handleRowClick. Headings add HEADING_H before their
     * row is placed, and rows entirely outside the view are skipped while their offset is still
     * counted.
     */
    private void renderRows(GuiGraphics g, int mouseX, int mouseY) {
        Track mastery = current();
        if (mastery == null) return;
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.heading() != null) {
                PanelRenderer.sectionHeading(g, font, view.x(), viewport.y(offset), width,
                        Component.translatable(row.heading()).getString());
                offset += HEADING_H;
            }
            int y = viewport.y(offset);
            // Keeps rows that overlap the view by any amount. A row whose bottom edge is exactly
            // at the top of the view still passes, and the viewport clipping trims it.
            if (y + ROW_H >= view.y() && y <= view.bottom()) {
                renderRow(g, row, i, view.x(), y, width, mouseX, mouseY);
            }
            offset += ROW_H;
        }
    }

    private void renderRow(GuiGraphics g, Row row, int index, int x, int y, int width,
                           int mouseX, int mouseY) {
        // Hit-tests against the row band and the viewport together, so rows scrolled under the
        // panel edges do not react.
        boolean hovered = mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);
        if (hovered) g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);

        int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;
        Rect value = valueBounds(x, y, width);

        // Action rows show only their label. Green or red on hover tells adding apart from
        // deleting.
        if (row.field() == Field.TRAINER_ADD || row.field() == Field.BONUS_ADD) {
            PanelRenderer.textLeft(g, font,
                    Component.translatable(row.label()).getString(), x + INDENT, textY,
                    hovered ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY);
            return;
        }

        if (row.field() == Field.BONUS_DELETE) {
            PanelRenderer.textLeft(g, font, Component.translatable(row.label()).getString(),
                    x + INDENT, textY, hovered ? Theme.ACCENT_BAD : Theme.TEXT_MUTED);
            return;
        }

        // Toggle rows show their current value, which read gives as true or false, on a button,
        // and handleRowClick flips it on click.
        if (row.field() == Field.BONUS_PERCENT || row.field() == Field.TRACK_WEB) {
            PanelRenderer.textLeftClipped(g, font,
                    Component.translatable(row.label()).getString(), x + INDENT, textY,
                    value.x() - x - INDENT - 4, hovered ? Theme.TEXT_HEADER : Theme.TEXT_SECONDARY);
            PanelRenderer.button(g, font, value.x(), value.y(), value.w(), value.h(),
                    read(row), hovered, true);
            return;
        }

        PanelRenderer.textLeftClipped(g, font, Component.translatable(row.label()).getString(),
                x + INDENT, textY, value.x() - x - INDENT - 4,
                hovered ? Theme.TEXT_HEADER : Theme.TEXT_SECONDARY);

        // The row being edited draws the live input in place of the stored value. Its bounds are
        // refreshed every frame, so the input follows scrolling.
        if (editingRow == index) {
            input.setBounds(value);
            input.render(g, font, "", true);
            return;
        }

        g.fill(value.x(), value.y(), value.right(), value.bottom(), Theme.PANEL_INNER);
        PanelRenderer.outline(g, value.x(), value.y(), value.w(), value.h(),
                value.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);
        String text = read(row);
        // An attribute id is drawn in the error colour when it is non-blank and not found in the
        // attribute registry. Blank text stays in the normal colour.
        boolean broken = row.field() == Field.BONUS_ATTRIBUTE
                && !text.isBlank()
                && BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(text)) == null;

        // The icon preview is drawn just left of the value box, 16 units wide with a 2-unit gap,
        // and is taken from the text currently stored.
        if (row.field() == Field.TRACK_ICON) {
            Icons.item(g, TrackText.item(ResourceLocation.tryParse(text)),
                    value.x() - 16 - 2, y - 1);
        } else if (row.field() == Field.TRAINER) {
            TrackTrainer trainer = trainerOf(row);
            Item icon = trainer == null ? null : trainer.icon();
            if (icon != null) Icons.item(g, icon, value.x() - 16 - 2, y - 1);
        }

        PanelRenderer.textLeftClipped(g, font, text, value.x() + 3,
                value.y() + (value.h() - PanelRenderer.glyphHeight()) / 2, value.w() - 6,
                broken ? Theme.ACCENT_BAD : Theme.TEXT_VALUE);
    }

    /**
     * The value box is right-aligned in the row, VALUE_W wide, and inset one unit top and bottom,
     * which gives a height of 11.
     */
    private Rect valueBounds(int x, int y, int width) {
        return new Rect(x + width - VALUE_W, y + 1, VALUE_W, ROW_H - 2);
    }

    /**
     * Returns null for index -1 and for any index past the end, for example a row built before the
     * list shrank.
     */
    private TrackTrainer trainerOf(Row row) {
        Track mastery = current();
        List<TrackTrainer> trainers = mastery == null ? List.of() : mastery.trainers();
        return row.index() >= 0 && row.index() < trainers.size()
                ? trainers.get(row.index()) : null;
    }

    /**
     * Same bounds rule as trainerOf, applied to the bonus list of the current track.
     */
    private Track.Bonus bonusOf(Row row) {
        Track mastery = current();
        List<Track.Bonus> bonuses = mastery == null ? List.of() : mastery.bonuses();
        return row.index() >= 0 && row.index() < bonuses.size()
                ? bonuses.get(row.index()) : null;
    }

    /**
     * The track-level cases read current() without a null check. They are only reached from rows,
     * and rebuild only creates rows when current() is non-null.
     */
    private String read(Row row) {
        Track mastery = current();
        return switch (row.field()) {
            case TRACK_NAME -> mastery.title().getString();
            case TRACK_DESCRIPTION -> mastery.summary().getString();
            case TRACK_ICON -> string(mastery.icon());
            case TRACK_WEB -> String.valueOf(mastery.web());
            case TRAINER -> {
                TrackTrainer trainer = trainerOf(row);
                yield trainer == null ? "" : trainer.text();
            }
            case TRAINER_ADD, BONUS_DELETE, BONUS_ADD -> "";
            case BONUS_LABEL -> {
                Track.Bonus bonus = bonusOf(row);
                yield bonus == null ? "" : bonus.label().getString();
            }
            case BONUS_ATTRIBUTE -> {
                Track.Bonus bonus = bonusOf(row);
                yield bonus == null ? "" : string(bonus.attributeId());
            }
            case BONUS_PER_LEVEL -> {
                Track.Bonus bonus = bonusOf(row);
                yield bonus == null ? "" : String.valueOf(bonus.perLevel());
            }
            case BONUS_PERCENT -> {
                Track.Bonus bonus = bonusOf(row);
                yield bonus == null ? "" : String.valueOf(bonus.percent());
            }
        };
    }

    /**
     * Each case builds a changed copy through the track's with methods and stores it with apply.
     * commitEdit rebuilds afterward, so row counts that change here, such as a removed trainer,
     * are picked up.
     */
    private void write(Row row, String text) {
        Track mastery = current();
        switch (row.field()) {
            case TRACK_NAME -> apply(mastery.withName(text));
            case TRACK_DESCRIPTION -> apply(mastery.withDescription(text));
            case TRACK_ICON -> apply(mastery.with(
                    ResourceLocation.tryParse(text), mastery.nodes(),
                    mastery.passives()));
            case TRAINER -> {
                List<TrackTrainer> trainers = new ArrayList<>(mastery.trainers());
                // Copies the trainer list, then drops the entry when the parsed text is empty and
                // replaces it otherwise. Committing an empty trainer row therefore removes that
                // trainer.
                if (row.index() < 0 || row.index() >= trainers.size()) return;
                TrackTrainer parsed = TrackTrainer.parse(text);
                if (parsed.isEmpty()) trainers.remove(row.index());
                else trainers.set(row.index(), parsed);
                apply(mastery.withTrainers(trainers));
            }
            case TRAINER_ADD, BONUS_DELETE, BONUS_ADD -> {
            }
            // The edited text becomes the bonus's label key directly. The other bonus fields are
            // copied from the existing bonus.
            case BONUS_LABEL -> replaceBonus(row, bonus -> new Track.Bonus(text,
                    bonus.perLevel(), bonus.percent(), bonus.attributeId(), bonus.cap()));
            case BONUS_ATTRIBUTE -> replaceBonus(row, bonus -> new Track.Bonus(bonus.labelKey(),
                    bonus.perLevel(), bonus.percent(),
                    ResourceLocation.tryParse(text.trim()), bonus.cap()));
            // Invalid input such as 1,5 throws and is ignored, so the box shows the old number
            // again after the rebuild.
            case BONUS_PER_LEVEL -> {
                try {
                    double parsed = Double.parseDouble(text.trim());
                    replaceBonus(row, bonus -> new Track.Bonus(bonus.labelKey(), parsed,
                            bonus.percent(), bonus.attributeId(), bonus.cap()));
                } catch (NumberFormatException malformed) {
                    // a malformed number leaves the bonus unchanged
                }
            }
            case BONUS_PERCENT, TRACK_WEB -> {
            }
        }
    }

    /**
     * Turning the web on arranges the nodes only when TrackWeb.unplaced reports the track needs
     * it. Turning it off always flattens them. The passives and the icon are kept in both cases.
     */
    private void toggleWeb() {
        Track mastery = current();
        if (mastery == null) return;
        Track edited = mastery.withWeb(!mastery.web());
        if (edited.web() && TrackWeb.unplaced(edited)) {
            edited = edited.with(edited.icon(), TrackWeb.arrange(edited), edited.passives());
        } else if (!edited.web()) {
            edited = edited.with(edited.icon(), TrackWeb.flatten(edited), edited.passives());
        }
        apply(edited);
        rebuild();
    }

    /**
     * Works on a copy of the bonus list and replaces only the entry at the row's index.
     * Out-of-range rows leave the track untouched.
     */
    private void replaceBonus(Row row,
                              UnaryOperator<Track.Bonus> edit) {
        Track mastery = current();
        List<Track.Bonus> bonuses = new ArrayList<>(mastery.bonuses());
        if (row.index() < 0 || row.index() >= bonuses.size()) return;
        bonuses.set(row.index(), edit.apply(bonuses.get(row.index())));
        apply(mastery.withBonuses(bonuses));
    }

    /**
     * No rebuild is needed because the row list keeps the same shape, and the button reads the
     * flag fresh on the next frame.
     */
    private void togglePercent(Row row) {
        replaceBonus(row, bonus -> new Track.Bonus(bonus.labelKey(),
                bonus.perLevel(), !bonus.percent(), bonus.attributeId(), bonus.cap()));
    }

    /**
     * Calls rebuild because each bonus owns five rows. Removing one shifts every later row,
     * including the trainer section.
     */
    private void removeBonus(Row row) {
        Track mastery = current();
        List<Track.Bonus> bonuses = new ArrayList<>(mastery.bonuses());
        if (row.index() < 0 || row.index() >= bonuses.size()) return;
        bonuses.remove(row.index());
        apply(mastery.withBonuses(bonuses));
        rebuild();
    }

    /**
     * Adds a bonus with a translated default label, 1.0 per level, flat rather than percent, and
     * no attribute. The new bonus's attribute row is then opened for editing. With two existing
     * bonuses, the new one has index 2 and the search stops at its BONUS_ATTRIBUTE row.
     */
    private void addBonus() {
        Track mastery = current();
        List<Track.Bonus> bonuses = new ArrayList<>(mastery.bonuses());
        bonuses.add(new Track.Bonus(
                Component.translatable("screen.ascend.editor.new_bonus").getString(),
                1.0, false, null));
        apply(mastery.withBonuses(bonuses));
        rebuild();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).field() == Field.BONUS_ATTRIBUTE
                    && rows.get(i).index() == bonuses.size() - 1) {
                editingRow = i;
                input.setText("");
                input.setFocused(true);
                return;
            }
        }
    }

    /**
     * Adds an empty trainer entry and opens its row for editing. Committing that row with text
     * that still parses as empty removes the entry again through write.
     */
    private void addTrainer() {
        Track mastery = current();
        List<TrackTrainer> trainers = new ArrayList<>(mastery.trainers());
        trainers.add(TrackTrainer.ofItem(""));
        apply(mastery.withTrainers(trainers));
        rebuild();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).field() == Field.TRAINER
                    && rows.get(i).index() == trainers.size() - 1) {
                editingRow = i;
                input.setText("");
                input.setFocused(true);
                return;
            }
        }
    }

    /**
     * Opens the name prompt with a translated default name. The overload below is its callback and
     * runs once a name is submitted.
     */
    private void addTrack() {
        prompt = new PromptDialog("screen.ascend.editor.tracks.name_prompt",
                "screen.ascend.editor.tracks.name_hint",
                Component.translatable("screen.ascend.editor.new_track").getString(),
                this::addTrack);
    }

    /**
     * The new track gets a fresh id, a paper icon and this screen's scope, and is added at the end
     * of working. Because its id is not in trackIds, merged appends it on save.
     */
    private void addTrack(String name) {
        String id = TrackDefinitions.freshId();
        working.put(id, TrackDefinitions.blank(id, name,
                TrackBuilder.itemId(Items.PAPER), combatScope));
        AscendSounds.allocate();
        show(id, Mode.FIELDS);
    }

    /**
     * Built-in combat ids get a separate confirmation text. Either way, removal happens only
     * through the dialog callback.
     */
    private void askRemove(String id) {
        pendingRemoval = id;
        dialog = new ConfirmDialog(Masteries.isCombatId(id)
                ? "screen.ascend.editor.tracks.confirm_remove_builtin"
                : "screen.ascend.editor.tracks.confirm_remove", this::removeTrack);
    }

    /**
     * Returns to the list because the removed track may be the one that was open. The track is
     * removed only from working, and the stored definitions change only on save.
     */
    private void removeTrack() {
        if (pendingRemoval == null) return;
        working.remove(pendingRemoval);
        pendingRemoval = null;
        AscendSounds.deallocate();
        show(null, Mode.LIST);
    }

    /**
     * The buttons are laid out from both ends. Save sits 5 units from the right edge and Cancel 3
     * units left of it. Defaults, Back, Undo and, in LIST mode only, Add run left to right with
     * 4-unit gaps. The undo button is drawn disabled while the stack has nothing to undo.
     */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;

        saveRect = new Rect(bottom.right() - 44 - 5, y, 44, h);
        cancelRect = new Rect(saveRect.x() - 47, y, 44, h);
        defaultsRect = new Rect(bottom.x() + 5, y, 56, h);
        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(),
                defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(),
                cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(),
                saveRect.contains(mouseX, mouseY), true);

        backRect = new Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(),
                backRect.contains(mouseX, mouseY), true);

        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        undoRect = new Rect(backRect.right() + 4, y, font.width(undoLabel) + 14, h);
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(),
                undoLabel, undoRect.contains(mouseX, mouseY), undo.canUndo());

        if (mode == Mode.LIST) {
            String label = Component.translatable(combatScope
                    ? "screen.ascend.editor.tracks.add_mastery"
                    : "screen.ascend.editor.tracks.add_skill").getString();
            addRect = new Rect(undoRect.right() + 4, y,
                    font.width(label) + 14, h);
            PanelRenderer.button(g, font, addRect.x(), addRect.y(), addRect.w(), addRect.h(),
                    label, addRect.contains(mouseX, mouseY), true);
        } else {
            // Cleared outside LIST mode, so the click handler cannot match a button that is no
            // longer drawn.
            addRect = null;
        }
        // The hint is clipped to the space between Undo and Cancel, leaving 6 units on each side.
        if (mode == Mode.FIELDS && combatScope) {
            PanelRenderer.textLeftClipped(g, font,
                    Component.translatable("screen.ascend.editor.masteries.trainer_hint").getString(),
                    undoRect.right() + 6, bottom.y() + (bottom.h()
                            - PanelRenderer.glyphHeight()) / 2,
                    cancelRect.x() - undoRect.right() - 12, Theme.TEXT_MUTED);
        }
    }

    /**
     * The order of checks sets priority. The modal dialog takes every click, then the prompt, then
     * the scrollbar, then the footer buttons, and the content only after those. A click that hits
     * nothing commits any open edit before being passed to the base class.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        if (dialog != null) {
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) dialog = null;
            return true;
        }
        if (prompt != null) {
            prompt.mouseClicked(mx, my, font);
            if (prompt.isDone()) prompt = null;
            return true;
        }
        if (viewport.mouseClicked(mx, my)) return true;

        if (addRect != null && addRect.contains(mx, my)) {
            commitEdit();
            AscendSounds.click();
            addTrack();
            return true;
        }
        if (saveRect != null && saveRect.contains(mx, my)) {
            commitEdit();
            save();
            return true;
        }
        if (cancelRect != null && cancelRect.contains(mx, my)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        if (undoRect != null && undoRect.contains(mx, my)) {
            commitEdit();
            // A successful undo restores the snapshot through the stack's callback, which refills
            // working and rebuilds the rows. An empty stack plays the denied sound instead.
            if (undo.undo()) AscendSounds.deallocate();
            else AscendSounds.denied();
            return true;
        }

        // Only the Back, Defaults and content clicks below fall after begin. mouseReleased calls
        // end, which closes the group these clicks open.
        undo.begin();

        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            switch (mode) {
                case LIST -> EditorMenuScreen.open();
                case MENU -> show(null, Mode.LIST);
                // Back steps up one level: FIELDS goes to MENU, MENU goes to LIST, and LIST leaves
                // for the editor menu screen.
                case FIELDS -> show(track, Mode.MENU);
            }
            return true;
        }
        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            commitEdit();
            AscendSounds.click();
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", this::restoreDefaults);
            return true;
        }
        if (viewport.contains(mx, my) && handleContentClick(mx, my)) return true;
        commitEdit();
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleContentClick(double mouseX, double mouseY) {
        return switch (mode) {
            case LIST -> handleCardClick(mouseX, mouseY);
            case MENU -> handleMenuClick(mouseX, mouseY);
            case FIELDS -> handleRowClick(mouseX, mouseY);
        };
    }

    /**
     * The remove button is tested before the card, because its rect lies inside the card rect.
     * Both lists are walked only up to the shorter of the recorded bounds and the current ids.
     */
    private boolean handleCardClick(double mouseX, double mouseY) {
        List<String> ids = new ArrayList<>(working.keySet());
        for (int i = 0; i < cardBounds.size() && i < ids.size(); i++) {
            if (i < removeBounds.size() && removeBounds.get(i).w() > 0
                    && removeBounds.get(i).contains(mouseX, mouseY)) {
                AscendSounds.click();
                askRemove(ids.get(i));
                return true;
            }
            if (cardBounds.get(i).contains(mouseX, mouseY)) {
                AscendSounds.click();
                show(ids.get(i), Mode.MENU);
                return true;
            }
        }
        return false;
    }

    /**
     * The open edit is committed before handing this screen and the track id to the tree or
     * passives editor, so those screens see the latest working data.
     */
    private boolean handleMenuClick(double mouseX, double mouseY) {
        if (treeRect != null && treeRect.contains(mouseX, mouseY)) {
            AscendSounds.open();
            commitEdit();
            TreeEditorScreen.open(this, track);
            return true;
        }
        if (passivesRect != null && passivesRect.contains(mouseX, mouseY)) {
            AscendSounds.open();
            commitEdit();
            PassivesEditorScreen.open(this, track);
            return true;
        }
        if (detailsRect != null && detailsRect.contains(mouseX, mouseY)) {
            AscendSounds.click();
            show(track, Mode.FIELDS);
            return true;
        }
        return false;
    }

    /**
     * Uses the same offset walk as renderRows. A click inside the value box of the row being
     * edited goes to the input, so the caret can move without committing.
     */
    private boolean handleRowClick(double mouseX, double mouseY) {
        Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.heading() != null) offset += HEADING_H;
            int y = viewport.y(offset);
            if (mouseY >= y && mouseY < y + ROW_H
                    && mouseX >= view.x() && mouseX < view.x() + width) {
                if (editingRow == i && valueBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                    input.mouseClicked(mouseX, mouseY, font);
                    return true;
                }
                commitEdit();
                // commitEdit can rebuild and shift rows. If trainer 0 of 2 is cleared, the rows
                // that were TRAINER 0, TRAINER 1 and ADD become TRAINER 0 and ADD. A click on the
                // old TRAINER 1 position then finds a different record and is consumed without
                // acting.
                if (i >= rows.size() || !row.equals(rows.get(i))) return true;
                if (row.field() == Field.TRAINER_ADD) {
                    AscendSounds.allocate();
                    addTrainer();
                    return true;
                }
                if (row.field() == Field.BONUS_ADD) {
                    AscendSounds.allocate();
                    addBonus();
                    return true;
                }
                if (row.field() == Field.BONUS_DELETE) {
                    AscendSounds.deallocate();
                    removeBonus(row);
                    return true;
                }
                if (row.field() == Field.BONUS_PERCENT) {
                    AscendSounds.click();
                    togglePercent(row);
                    return true;
                }
                if (row.field() == Field.TRACK_WEB) {
                    AscendSounds.click();
                    toggleWeb();
                    return true;
                }
                // Editable rows start editing only from their value box, and a click on the label
                // is consumed without effect. The input is seeded from the stored value and given
                // its bounds before the click, so the caret lands where the user clicked.
                if (!valueBounds(view.x(), y, width).contains(mouseX, mouseY)) return true;
                editingRow = i;
                input.setText(read(row));
                input.setFocused(true);
                input.setBounds(valueBounds(view.x(), y, width));
                input.mouseClicked(mouseX, mouseY, font);
                AscendSounds.click();
                return true;
            }
            offset += ROW_H;
        }
        return false;
    }

    /**
     * The bounds check covers rows that shrank since editing began, such as a mode change or an
     * undo. In that case the text is dropped and only the index is reset.
     */
    private void commitEdit() {
        if (editingRow >= 0 && editingRow < rows.size()) {
            write(rows.get(editingRow), input.text().trim());
            editingRow = -1;
            input.setFocused(false);
            input.clear();
            rebuild();
        } else {
            editingRow = -1;
        }
    }

    /**
     * Reloads only this scope's ids from the built-in definitions. Tracks added in this session
     * are dropped, and ids with no built-in definition are left out. Nothing is stored until save.
     */
    private void restoreDefaults() {
        Map<String, Track> defaults = TrackDefinitions.builtIn();
        working.clear();
        for (String id : trackIds) {
            Track mastery = defaults.get(id);
            if (mastery != null) working.put(id, mastery);
        }
        show(null, Mode.LIST);
    }

    /**
     * The merged list first replaces the local definitions. Those are then written to the tag that
     * goes to the server, and onClose returns to the editor menu.
     */
    private void save() {
        CompoundTag tag = new CompoundTag();
        TrackDefinitions.replaceAll(merged());
        TrackDefinitions.write(tag);
        AscendNetwork.toServer(new C2SSaveMasteriesPacket(tag));
        AscendSounds.confirm();
        onClose();
    }

    /**
     * Live tracks from other scopes keep their place. In-scope tracks are replaced by their
     * working version, or dropped if removed, and new tracks are appended. With live A, B, X,
     * trackIds A and B, and working A' and C, the result is A', X, C.
     */
    private List<Track> merged() {
        List<Track> all = new ArrayList<>();
        for (Track live : TrackDefinitions.all()) {
            if (!trackIds.contains(live.id())) {
                all.add(live);
                continue;
            }
            Track edited = working.get(live.id());
            if (edited != null) all.add(edited);
        }
        for (Track one : working.values()) {
            if (!trackIds.contains(one.id())) all.add(one);
        }
        return all;
    }

    /**
     * Drags go to the scrollbar only while no modal is open, and only the descaled y is needed.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dialog == null && prompt == null
                && viewport.mouseDragged(descaleY(mouseY))) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Called on every release, so it also closes undo groups opened by clicks that returned before
     * reaching the content.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        viewport.mouseReleased();
        undo.end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Scrolling is handled in canvas coordinates and ignored while a modal is open.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (dialog == null && prompt == null && viewport.mouseScrolled(
                descaleX(mouseX), descaleY(mouseY), scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The prompt takes every typed character while open. A confirmation dialog blocks typing into
     * the field editor.
     */
    @Override
    public boolean charTyped(char typed, int modifiers) {
        if (prompt != null) return prompt.charTyped(typed);
        if (dialog == null && editingRow >= 0 && input.charTyped(typed)) return true;
        return super.charTyped(typed, modifiers);
    }

    /**
     * Returning early while the dialog is open means Escape cannot close the screen beneath it.
     * Every other key runs inside one undo group.
     */
    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (dialog != null) return true;

        undo.begin();
        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            undo.end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        if (prompt != null) {
            if (Screen.isPaste(key)) {
                prompt.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
                return true;
            }
            // Escape cancels the prompt, and during a field edit it commits the edit rather than
            // closing the screen.
            if (key == GLFW.GLFW_KEY_ESCAPE) prompt.cancel();
            else prompt.keyPressed(key);
            if (prompt.isDone()) prompt = null;
            return true;
        }
        // Paste goes to the field editor only while a row is being edited, and otherwise falls
        // through to the base class.
        if (Screen.isPaste(key) && editingRow >= 0) {
            input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (editingRow >= 0) {
            // Both submit and Escape commit the edit, so Escape never discards typed text. It
            // reaches the base screen, which closes on Escape, only when no row is being edited.
            if (input.submitted(key) || key == GLFW.GLFW_KEY_ESCAPE) {
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Closing always returns to the editor menu. The working copy belongs to this instance, so
     * edits that were not saved are lost.
     */
    @Override
    public void onClose() {
        EditorMenuScreen.open();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns an empty value when the text is not a valid int, instead of throwing.
     */
    private static OptionalInt parseInt(String text) {
        try {
            return OptionalInt.of(Integer.parseInt(text));
        } catch (NumberFormatException malformed) {
            return OptionalInt.empty();
        }
    }

    /**
     * Shows a missing id as an empty string, which is what read displays for an unset icon or
     * attribute.
     */
    private static String string(ResourceLocation id) {
        return id == null ? "" : id.toString();
    }

    /**
     * Inverse of the render transform. With originX 40 and uiScale 0.5, window x 140 maps to
     * canvas x (140 - 40) / 0.5 = 200.
     */
    private double descaleX(double screenX) {
        return (screenX - originX) / uiScale;
    }

    /**
     * Same inverse as descaleX, applied to the vertical axis with originY.
     */
    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }
}
