/*
 * Lets a player edit title definitions on a private working copy and send the whole set to the
 * server on save. The screen has two modes chosen by editing: at -1 it draws one card per title,
 * otherwise it flattens the open title into Row entries that drawing and click handling walk with
 * the same offset arithmetic. All drawing and input happen on a fixed canvas that init scales down
 * and centres, so every mouse position is descaled before hit tests. Edits swap whole Title
 * objects into the working list, an UndoStack snapshots and restores that list, and commitEdit
 * must run before anything that changes the rows or leaves a title.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.Dropdown;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveTitlesPacket;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleRarity;
import com.brarira.ascend.title.TitleRequirement;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * The title editor: a list of all titles, and for an open title its name, description, icon,
 * rarity, requirements and grants.
 */
public final class TitleEditorScreen extends Screen {

    /**
     * Height of one row in canvas pixels; measure, renderRows, handleRowClick and valueBounds all
     * step by it, so they must agree.
     */
    private static final int ROW_H = 13;
    /**
     * Extra height of the section heading drawn once, just above the NAME row.
     */
    private static final int HEADING_H = 14;
    /**
     * Width of the right-aligned value box in each row; labels are clipped to the space left of
     * it.
     */
    private static final int VALUE_W = 130;
    /**
     * Left inset of row labels, and the inset on both sides of action buttons.
     */
    private static final int INDENT = 8;

    /**
     * Card height plus gap gives a stride of 29 per title in the list, used both for placing cards
     * and in measure.
     */
    private static final int CARD_H = 26;
    private static final int CARD_GAP = 3;
    /**
     * Width of the rarity-coloured strip at each card's left edge.
     */
    private static final int PIP_W = 2;
    /**
     * Width of each card's delete button, placed 4 pixels in from the card's right edge.
     */
    private static final int REMOVE_W = 48;

    /** One line of the open title; index is the requirement or grant it edits, or -1. */
    private record Row(Field field, String label, int title, int index) {}

    // -- working copy ------------------------------------------------------------------------

    private final List<Title> working = new ArrayList<>();

    /** Whether the working copy has been loaded from the definitions yet. */
    private boolean loaded;

    /** The flattened content of the open title; empty while the list is showing. */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Scrolling area shared by both modes; render resets its bounds and content height every
     * frame.
     */
    private final ScrollView viewport = new ScrollView();
    /**
     * One text field reused for whichever row editingRow names; its text reaches the title only
     * through commitEdit.
     */
    private final TextInput input = new TextInput();
    /**
     * Pop-up chooser for rarity and requirement kind; its callback receives the picked option's
     * index.
     */
    private final Dropdown dropdown = new Dropdown();

    /** The row an open text field is editing, or -1. */
    private int editingRow = -1;

    /**
     * Confirmation pop-up; while it is non-null it takes every click and key, and mouseClicked
     * drops it once it reports done.
     */
    private ConfirmDialog dialog;

    /** The title open in the editor, or -1 for the list. */
    private int editing = -1;

    /**
     * The first function snapshots working as a copy; the second refills working from a snapshot,
     * returns to the list when the open index is past the end of the restored list, and rebuilds
     * the rows to match.
     */
    private final UndoStack<List<Title>> undo = new UndoStack<>(
            () -> List.copyOf(working),
            snapshot -> {
                working.clear();
                working.addAll(snapshot);
                if (editing >= working.size()) {
                    editing = -1;
                }

                rebuild();
            });

    /**
     * Card rectangles from the last drawn frame; handleCardClick tests clicks against these, so
     * hits match what is on screen.
     */
    private final List<AscendLayout.Rect> cardBounds = new ArrayList<>();

    /** Each card's delete button, and the title waiting for confirmation, if any. */
    private final List<AscendLayout.Rect> removeBounds = new ArrayList<>();
    /**
     * Kept apart from the dialog so removeTitle, called back without arguments, knows which index
     * to drop.
     */
    private int pendingRemoval = -1;

    /**
     * Footer button bounds, recomputed by renderFooter each frame; they are null before the first
     * frame, and addRect is null while a title is open, so mouseClicked checks each for null.
     */
    private AscendLayout.Rect addRect, backRect, undoRect, saveRect, cancelRect, defaultsRect;

    // -- scaled canvas --------------------------------------------------------------------------

    private float uiScale = 1.0f;
    /**
     * Offset of the scaled canvas on the real screen, which centres it; descaleX and descaleY
     * subtract it.
     */
    private int originX, originY;

    /**
     * Private so the screen is made through open, which installs a new instance whose working copy
     * starts unloaded.
     */
    private TitleEditorScreen() {
        super(Component.translatable("screen.ascend.editor.titles.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new TitleEditorScreen());
    }

    @Override
    protected void init() {
        // The canvas is shrunk to fit the window but never enlarged: a window 20% narrower than
        // the canvas and taller than it gives a scale of 0.8.
        uiScale = Math.min(1.0f, Math.min(width / (float) AscendLayout.CANVAS_W,
                height / (float) AscendLayout.CANVAS_H));

        // Half the leftover space goes on each side, centring the scaled canvas, rounded to whole
        // pixels.
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);

        // The working copy is loaded from the current definitions on the first init only, so a
        // resize keeps the edits.
        if (!loaded) {
            working.clear();
            working.addAll(TitleDefinitions.all());
            loaded = true;
        }
        // Gives the viewport bounds before rebuild and the first frame; render then sets them to
        // the content panel's inner area.
        viewport.setBounds(AscendLayout.viewport());

        // Rebuilding here regenerates the rows of a title that stays open across a resize.
        rebuild();
    }

    // -- building the rows for the open title ------------------------------------------------

    private void rebuild() {
        // Rows are derived data: cleared and regenerated from working whenever the open title or
        // its requirement and grant lists change.
        rows.clear();

        // An index that no longer points into working, for example after a removal or an undo,
        // falls back to the list with no rows.
        if (editing < 0 || editing >= working.size()) {
            editing = -1;
            return;
        }

        int title = editing;
        // NAME must stay first: measure, renderRows and handleRowClick add the heading height just
        // before the NAME row.
        rows.add(new Row(Field.NAME, "screen.ascend.editor.field.name", title, -1));
        rows.add(new Row(Field.DESCRIPTION, "screen.ascend.editor.field.description", title, -1));
        rows.add(new Row(Field.ICON, "screen.ascend.editor.field.icon", title, -1));
        rows.add(new Row(Field.RARITY, "screen.ascend.editor.field.rarity", title, -1));

        List<TitleRequirement> requirements = working.get(title).requirements();
        for (int i = 0; i < requirements.size(); i++) {
            TitleRequirement.Kind kind = requirements.get(i).kind();

            rows.add(new Row(Field.REQ_KIND, "screen.ascend.editor.field.requirement", title, i));
            // The kind decides which rows exist: a targeted kind adds a target row and a counted
            // kind an amount row, which is why changing the kind rebuilds. A kind that is both
            // gives four rows: kind, target, amount and delete.
            if (kind.targeted()) {
                rows.add(new Row(Field.REQ_TARGET, "screen.ascend.editor.field.target", title, i));
            }

            if (kind.counted()) {
                rows.add(new Row(Field.REQ_AMOUNT, "screen.ascend.editor.field.amount", title, i));
            }

            rows.add(new Row(Field.REQ_DELETE, "screen.ascend.editor.remove_requirement", title, i));
        }

        // The add row carries index -1 because it edits no existing requirement; addRequirement
        // appends to the end.
        rows.add(new Row(Field.REQ_ADD, "screen.ascend.editor.add_requirement", title, -1));

        List<TrackNode.Grant> grants = working.get(title).grants();
        for (int i = 0; i < grants.size(); i++) {
            // Each grant always gets these four rows, so grant i's rows are consecutive.
            rows.add(new Row(Field.GRANT_ATTRIBUTE, "screen.ascend.editor.field.grant", title, i));
            rows.add(new Row(Field.GRANT_AMOUNT, "screen.ascend.editor.field.amount", title, i));
            rows.add(new Row(Field.GRANT_PERCENT, "screen.ascend.editor.field.percent", title, i));
            rows.add(new Row(Field.GRANT_DELETE, "screen.ascend.editor.remove_grant", title, i));
        }

        rows.add(new Row(Field.GRANT_ADD, "screen.ascend.editor.add_grant", title, -1));
    }

    /**
     * commitEdit runs before the index changes so pending text is written to the title its row
     * belongs to; the scroll resets so the new content starts at the top.
     */
    private void openTitle(int index) {
        commitEdit();
        editing = index;

        viewport.reset();
        rebuild();
    }

    // -- rendering --------------------------------------------------------------------------

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        // Mouse positions are converted to canvas coordinates once per frame, matching the
        // transform pushed below.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        // The pose is popped in a finally block, so a failure while drawing cannot leave the scale
        // applied to later rendering.
        pose.pushPose();

        try {
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1f);
            // The scissor helper gets the same scale and origin, so clip rectangles given in
            // canvas coordinates land on the right screen pixels.
            UiScissor.setTransform(uiScale, originX, originY);

            AscendLayout.Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());

            // Inside a title the heading shows its display name with its id in brackets: a title
            // named Miner with id custom_3 reads "Miner  [custom_3]".
            String heading = editing < 0
                    ? Component.translatable("screen.ascend.editor.titles.title").getString()
                    : working.get(editing).title().getString() + "  [" + working.get(editing).id() + "]";

            PanelRenderer.textLeft(g, font, heading, title.x() + 13, textY, Theme.TEXT_HEADER);

            // The status counts titles in the list, or for an open title sets its requirement
            // count beside the number of conditions its rarity expects.
            String status = editing < 0
                    ? Component.translatable("screen.ascend.editor.titles.count", working.size()).getString()
                    : Component.translatable("screen.ascend.editor.titles.conditions",
                            working.get(editing).requirements().size(),
                            working.get(editing).rarity().expectedConditions()).getString();

            PanelRenderer.textRight(g, font, status, title.right() - 13, textY, Theme.TEXT_MUTED);

            // Content panel in fixed canvas coordinates; the viewport sits inside it 5 pixels in
            // from the left and right and 4 from the top and bottom.
            AscendLayout.Rect content = new AscendLayout.Rect(5, 26, 342, 151);

            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
            viewport.setBounds(new AscendLayout.Rect(
                    content.x() + 4 + 1, content.y() + 4,
                    content.w() - 10, content.h() - 8));

            // Content height is set before begin so the scroll range matches the current mode and
            // row count.
            viewport.setContentHeight(measure());
            viewport.begin(g);

            // The inner finally pairs end with begin even if drawing throws.
            try {
                if (editing < 0) {
                    renderCards(g, mx, my);
                } else {
                    renderRows(g, mx, my);
                }
            } finally {
                viewport.end(g);
            }

            viewport.renderScrollbar(g);
            renderFooter(g, mx, my);

            // The dropdown and dialog are drawn after everything else so they cover the panels
            // beneath.
            dropdown.render(g, font, mx, my);
            if (dialog != null) {
                dialog.render(g, font, mx, my);
            }
        } finally {
            pose.popPose();
        }
    }

    /**
     * Content height in canvas pixels. In the list each title takes a 29-pixel stride, so five
     * titles give 145. In a title each row takes 13, plus 14 once for the heading: one targeted,
     * counted requirement and one grant make 14 rows, giving 14 + 14 × 13 = 196.
     */
    private int measure() {
        if (editing < 0) {
            return working.size() * (CARD_H + CARD_GAP);
        }

        int height = 0;
        for (Row row : rows) {
            if (row.field() == Field.NAME) {
                height += HEADING_H;
            }

            height += ROW_H;
        }

        return height;
    }

    // -- the list of titles --------------------------------------------------------------------

    private void renderCards(GuiGraphics g, int mouseX, int mouseY) {
        // Both lists are refilled in card order each frame, so index i in either matches working
        // index i.
        cardBounds.clear();
        removeBounds.clear();
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();

        for (int i = 0; i < working.size(); i++) {
            Title title = working.get(i);

            // viewport.y turns the content offset i × 29 into the drawn y for the current scroll.
            AscendLayout.Rect card = new AscendLayout.Rect(view.x(), viewport.y(i * (CARD_H + CARD_GAP)), width, CARD_H);
            cardBounds.add(card);

            // The 11-pixel button starts 7 pixels below the card top, close to centred in the
            // 26-pixel card.
            AscendLayout.Rect remove = new AscendLayout.Rect(
                    card.right() - REMOVE_W - 4, card.y() + 7, REMOVE_W, 11);
            removeBounds.add(remove);

            // Hover also needs the pointer inside the viewport, so a card scrolled partly out of
            // view does not react to a pointer beyond the clip.
            boolean inside = viewport.contains(mouseX, mouseY);
            // Decided once, so the card cannot light up beneath a delete button that owns the pointer.
            boolean overRemove = inside && remove.contains(mouseX, mouseY);
            boolean hovered = inside && card.contains(mouseX, mouseY) && !overRemove;

            g.fill(card.x(), card.y(), card.right(), card.bottom(),
                    hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
            PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(),
                    hovered ? Theme.MARKER_DIM : Theme.BORDER);

            // The rarity is readable at a glance, before any text is.
            g.fill(card.x() + 1, card.y() + 1, card.x() + 1 + PIP_W, card.bottom() - 1,
                    title.rarity().colorAt(0, 1));

            Icons.item(g, title.iconItem(), card.x() + 6, card.y() + 5);

            // Text starts after a 6-pixel margin, the 16-pixel icon and another 6-pixel gap, and
            // may run to 6 pixels short of the delete button.
            int textX = card.x() + 6 + 16 + 6;
            int room = remove.x() - textX - 6;

            PanelRenderer.textLeftClipped(g, font, title.title().getString(), textX,
                    card.y() + 5, room, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);

            // The second line joins the rarity label, the id and a count of requirements and
            // grants.
            String summary = title.rarity().label().getString()
                    + "  -  " + title.id()
                    + "  -  " + Component.translatable("screen.ascend.editor.titles.parts",
                            title.requirements().size(), title.grants().size()).getString();

            PanelRenderer.textLeftClipped(g, font, summary, textX,
                    card.y() + 5 + font.lineHeight + 2, room, Theme.TEXT_SECONDARY);

            // Clicking the card opens the title; this button asks for confirmation before removing it.
            PanelRenderer.dangerButton(g, font, remove.x(), remove.y(), remove.w(), remove.h(),
                    Component.translatable("screen.ascend.editor.titles.remove").getString(), overRemove);
        }
    }

    // -- an open title -------------------------------------------------------------------------

    private void renderRows(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        // offset is the content position of the current row, built the same way as in measure and
        // handleRowClick.
        int offset = 0;

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);

            // The heading above the first row uses the title's display name.
            if (row.field() == Field.NAME) {
                PanelRenderer.sectionHeading(g, font, view.x(), viewport.y(offset), width,
                        working.get(row.title()).title().getString());
                offset += HEADING_H;
            }

            int y = viewport.y(offset);
            // Rows wholly outside the view are not drawn, but offset still advances so later rows
            // keep their positions.
            if (y + ROW_H >= view.y() && y <= view.bottom()) {
                renderRow(g, row, i, view.x(), y, width, mouseX, mouseY);
            }

            offset += ROW_H;
        }
    }

    /**
     * Action rows become full-width buttons; other rows get a label on the left and a value box on
     * the right showing either the live text field or the stored value.
     */
    private void renderRow(GuiGraphics g, Row row, int index, int x, int y, int width, int mouseX, int mouseY) {
        // The viewport check keeps a clipped row from lighting up when the pointer is beyond the
        // visible area.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + ROW_H
                && viewport.contains(mouseX, mouseY);

        if (hovered) {
            g.fill(x, y, x + width, y + ROW_H, Theme.TAB_HOVER);
        }

        // Centres the glyphs vertically in the 13-pixel row.
        int textY = y + (ROW_H - PanelRenderer.glyphHeight()) / 2;

        if (isAction(row.field())) {
            // Delete rows use the danger style and add rows the normal enabled button, both inset
            // by INDENT on each side.
            boolean destructive = row.field() == Field.GRANT_DELETE || row.field() == Field.REQ_DELETE;
            String label = Component.translatable(row.label()).getString();
            if (destructive) {
                PanelRenderer.dangerButton(g, font, x + INDENT, y + 1, width - INDENT * 2, ROW_H - 2, label, hovered);
            } else {
                PanelRenderer.button(g, font, x + INDENT, y + 1, width - INDENT * 2, ROW_H - 2, label, hovered, true);
            }

            return;
        }

        AscendLayout.Rect value = valueBounds(x, y, width);
        // The label may use the space up to 4 pixels before the value box.
        PanelRenderer.textLeftClipped(g, font, Component.translatable(row.label()).getString(), x + INDENT, textY,
                value.x() - x - INDENT - 4, hovered ? Theme.TEXT_HEADER : Theme.TEXT_SECONDARY);

        // The row being typed into shows the shared input in place of its stored value.
        if (editingRow == index) {
            input.setBounds(value);
            input.render(g, font, "", true);
            return;
        }

        g.fill(value.x(), value.y(), value.right(), value.bottom(), Theme.PANEL_INNER);
        PanelRenderer.outline(g, value.x(), value.y(), value.w(), value.h(),
                value.contains(mouseX, mouseY) ? Theme.MARKER_DIM : Theme.BORDER);

        String text = read(row);

        // The icon and the rarity earn their keep twice: the text says what they are, the picture
        // says how one looks.
        if (row.field() == Field.ICON) {
            // The icon sits just left of the value box, drawn from the id parsed out of the same
            // text the box shows.
            Icons.item(g, TrackText.item(ResourceLocation.tryParse(text)), value.x() - 16 - 2, y - 1);
        }

        if (row.field() == Field.RARITY) {
            // An 8-pixel swatch of the rarity colour sits left of the box.
            g.fill(value.x() - 11, y + 2, value.x() - 3, y + ROW_H - 2, working.get(row.title()).rarity().color());
        }

        // The colour marks unknown attributes and targets, and whether a grant is a percentage.
        PanelRenderer.textLeftClipped(g, font, text, value.x() + 3,
                value.y() + (value.h() - PanelRenderer.glyphHeight()) / 2, value.w() - 6, colorFor(row, text));
    }

    /**
     * Rows that run an action when clicked rather than showing a value.
     */
    private static boolean isAction(Field field) {
        return field == Field.GRANT_ADD || field == Field.GRANT_DELETE
                || field == Field.REQ_ADD || field == Field.REQ_DELETE;
    }

    /**
     * A true percent flag is marked good and false muted; an attribute id that does not parse or
     * is not in the attribute registry is marked bad; a requirement target is checked against the
     * track definitions for TRACK_MAXED and against the attribute registry for any other kind.
     * Other rows use the normal value colour.
     */
    private int colorFor(Row row, String text) {
        if (row.field() == Field.GRANT_PERCENT) {
            return Boolean.parseBoolean(text) ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED;
        }

        if (row.field() == Field.GRANT_ATTRIBUTE) {
            ResourceLocation id = ResourceLocation.tryParse(text);
            Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            return attribute == null ? Theme.ACCENT_BAD : Theme.TEXT_VALUE;
        }

        if (row.field() == Field.REQ_TARGET) {
            boolean known = requirementOf(row).kind() == TitleRequirement.Kind.TRACK_MAXED
                    ? TrackDefinitions.byId(text) != null
                    : BuiltInRegistries.ATTRIBUTE.containsKey(ResourceLocation.tryParse(text));

            return known ? Theme.TEXT_VALUE : Theme.ACCENT_BAD;
        }

        return Theme.TEXT_VALUE;
    }

    /**
     * The value box is VALUE_W wide, flush with the row's right edge and 1 pixel inside the row at
     * top and bottom.
     */
    private AscendLayout.Rect valueBounds(int x, int y, int width) {
        return new AscendLayout.Rect(x + width - VALUE_W, y + 1, VALUE_W, ROW_H - 2);
    }

    // -- reading and writing the open title -------------------------------------------------

    private Title titleOf(Row row) {
        return working.get(row.title());
    }

    /**
     * Gives both the text a row shows and the text the input starts from. The rarity label gains "
     * *" when the rarity has effects, matching the dropdown's options; null ids read as empty;
     * action rows read as empty.
     */
    private String read(Row row) {
        Title title = titleOf(row);

        return switch (row.field()) {
            case NAME -> title.name();
            case DESCRIPTION -> title.description();
            case ICON -> string(title.icon());
            case RARITY ->
                    title.rarity().label().getString() + (title.rarity().hasEffects() ? " *" : "");
            case REQ_KIND -> kindLabel(requirementOf(row).kind());
            case REQ_TARGET -> requirementOf(row).target();
            case REQ_AMOUNT -> TitleRequirement.number(requirementOf(row).amount());
            case GRANT_ATTRIBUTE -> string(title.grants().get(row.index()).attributeId());
            case GRANT_AMOUNT -> String.valueOf(title.grants().get(row.index()).amount());
            case GRANT_PERCENT -> String.valueOf(title.grants().get(row.index()).percent());
            default -> "";
        };
    }

    /**
     * Amounts that do not parse as a double leave the old value in place; icon and attribute ids
     * keep whatever tryParse returns. Rarity, kind and percent change through their own controls
     * and action rows hold no value, so all of them fall to the empty default.
     */
    private void write(Row row, String text) {
        switch (row.field()) {
            case NAME -> replace(row, title -> title.withName(text));
            case DESCRIPTION -> replace(row, title -> title.withDescription(text));
            case ICON -> replace(row, title -> title.withIcon(ResourceLocation.tryParse(text)));

            case REQ_TARGET -> replaceRequirement(row, requirement -> requirement.withTarget(text));
            case REQ_AMOUNT -> parseDouble(text).ifPresent(amount ->
                    replaceRequirement(row, requirement -> requirement.withAmount(amount)));

            case GRANT_ATTRIBUTE ->
                    replaceGrant(row, grant -> new TrackNode.Grant(ResourceLocation.tryParse(text), grant.amount(), grant.percent()));
            case GRANT_AMOUNT -> parseDouble(text).ifPresent(amount ->
                    replaceGrant(row, grant -> new TrackNode.Grant(grant.attributeId(), amount, grant.percent())));

            default -> {
            }
        }
    }

    /**
     * A title is replaced rather than mutated: the edit swaps in a changed copy.
     */
    private void replace(Row row, UnaryOperator<Title> change) {
        working.set(row.title(), change.apply(working.get(row.title())));
    }

    /**
     * Copies the grant list, changes the grant at the row's index and swaps a new title in through
     * replace.
     */
    private void replaceGrant(Row row, UnaryOperator<TrackNode.Grant> change) {
        replace(row, title -> {
            List<TrackNode.Grant> grants = new ArrayList<>(title.grants());
            grants.set(row.index(), change.apply(grants.get(row.index())));
            return title.withGrants(grants);
        });
    }

    // -- requirements ---------------------------------------------------------------------------

    private TitleRequirement requirementOf(Row row) {
        // An index outside the list, such as -1 on the add row, yields NONE, so reading and
        // colouring never index past the end.
        List<TitleRequirement> requirements = working.get(row.title()).requirements();
        return row.index() >= 0 && row.index() < requirements.size() ? requirements.get(row.index()) : TitleRequirement.NONE;
    }

    /**
     * Copies the requirement list and changes one entry; an out-of-range index hands back the
     * original title, so the edit does nothing.
     */
    private void replaceRequirement(Row row, UnaryOperator<TitleRequirement> change) {
        replace(row, title -> {
            List<TitleRequirement> requirements = new ArrayList<>(title.requirements());
            if (row.index() < 0 || row.index() >= requirements.size()) {
                return title;
            }

            requirements.set(row.index(), change.apply(requirements.get(row.index())));
            return title.withRequirements(requirements);
        });
    }

    /**
     * Appends NONE as a blank requirement, then rebuilds because the new requirement needs its own
     * rows.
     */
    private void addRequirement(Row row) {
        replace(row, title -> {
            List<TitleRequirement> requirements = new ArrayList<>(title.requirements());
            requirements.add(TitleRequirement.NONE);
            return title.withRequirements(requirements);
        });

        rebuild();
    }

    /**
     * Drops the requirement at the row's index when it is in range and rebuilds, so later
     * requirements' rows move up.
     */
    private void removeRequirement(Row row) {
        replace(row, title -> {
            List<TitleRequirement> requirements = new ArrayList<>(title.requirements());
            if (row.index() >= 0 && row.index() < requirements.size()) {
                requirements.remove(row.index());
            }

            return title.withRequirements(requirements);
        });

        rebuild();
    }

    // -- titles ---------------------------------------------------------------------------------

    private void addTitle() {
        // The new title gets a fresh id, a translated placeholder name, an empty description, the
        // paper icon, common rarity and no requirements or grants, and opens at its new last
        // index.
        String id = freshId();

        working.add(new Title(id, Component.translatable("screen.ascend.editor.new_title").getString(), "",
                ResourceLocation.tryParse("minecraft:paper"), TitleRarity.COMMON, List.of(), List.of()));

        openTitle(working.size() - 1);
    }

    /**
     * Returns the lowest custom_N from 1 to 999 that no title uses: with custom_1 and custom_2
     * taken it returns custom_3.
     */
    private String freshId() {
        for (int i = 1; i < 1000; i++) {
            String id = "custom_" + i;
            boolean taken = false;

            for (Title title : working) {
                // Every title is checked; the flag stays set once any id matches.
                taken |= title.id().equals(id);
            }

            if (!taken) {
                return id;
            }
        }

        // Once all 999 are taken the id falls back to one built from the current time in
        // milliseconds.
        return "custom_" + System.currentTimeMillis();
    }

    private void askRemove(int index) {
        pendingRemoval = index;

        // The dialog's confirm action is removeTitle, which reads the index stored just before.
        dialog = new ConfirmDialog("screen.ascend.editor.titles.confirm_remove", this::removeTitle);
    }

    private void removeTitle() {
        // The index is checked again because the list may have changed between asking and
        // confirming.
        if (pendingRemoval < 0 || pendingRemoval >= working.size()) {
            return;
        }

        working.remove(pendingRemoval);
        pendingRemoval = -1;

        AscendSounds.deallocate();
        // The editor returns to the list after a removal, since stored title and row indices may
        // now point elsewhere.
        editing = -1;
        rebuild();
    }

    private void addGrant(Row row) {
        replace(row, title -> {
            List<TrackNode.Grant> grants = new ArrayList<>(title.grants());
            // A new grant defaults to a flat +1.0 to max health, percent off.
            grants.add(new TrackNode.Grant(ResourceLocation.tryParse("minecraft:generic.max_health"), 1.0, false));
            return title.withGrants(grants);
        });

        rebuild();
    }

    private void removeGrant(Row row) {
        replace(row, title -> {
            List<TrackNode.Grant> grants = new ArrayList<>(title.grants());
            if (row.index() >= 0 && row.index() < grants.size()) {
                grants.remove(row.index());
            }

            return title.withGrants(grants);
        });

        rebuild();
    }

    /**
     * Options follow TitleRarity.values() order, so the chosen index maps straight back to a
     * rarity and the current one is preselected by ordinal. No rebuild follows because rarity does
     * not change which rows exist.
     */
    private void openRarity(Row row, AscendLayout.Rect anchor) {
        List<Dropdown.Option> options = new ArrayList<>();
        for (TitleRarity rarity : TitleRarity.values()) {
            options.add(new Dropdown.Option(
                    rarity.label().getString() + (rarity.hasEffects() ? " *" : ""), rarity.color()));
        }

        dropdown.open(anchor, options, titleOf(row).rarity().ordinal(), font,
                chosen -> replace(row, title -> title.withRarity(TitleRarity.values()[chosen])));
    }

    private void openKind(Row row, AscendLayout.Rect anchor) {
        List<Dropdown.Option> options = new ArrayList<>();
        for (TitleRequirement.Kind kind : TitleRequirement.Kind.values()) {
            options.add(new Dropdown.Option(kindLabel(kind)));
        }

        // Changing kind can add or drop the target and amount rows, so the callback rebuilds after
        // applying it.
        dropdown.open(anchor, options, requirementOf(row).kind().ordinal(), font, chosen -> {
            replaceRequirement(row, requirement -> requirement.withKind(TitleRequirement.Kind.values()[chosen]));
            rebuild();
        });
    }

    private static String kindLabel(TitleRequirement.Kind kind) {
        // Turns an enum name into a label: TRACK_MAXED becomes "Track maxed".
        String words = kind.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private void togglePercent(Row row) {
        replaceGrant(row, grant -> new TrackNode.Grant(grant.attributeId(), grant.amount(), !grant.percent()));
    }

    // -- footer ---------------------------------------------------------------------------------

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());

        // Buttons are 13 high and centred vertically in the bottom panel.
        int h = 13;
        int y = bottom.y() + (bottom.h() - h) / 2;

        // Save and Cancel are placed from the right edge, each 44 wide with a 3-pixel gap;
        // Defaults, Back, Undo and Add run from the left with 4-pixel gaps, Undo and Add sized to
        // their labels plus 14.
        saveRect = new AscendLayout.Rect(bottom.right() - 49,
                y, 44, h);
        cancelRect = new AscendLayout.Rect(saveRect.x() - 47,
                y, 44, h);
        defaultsRect = new AscendLayout.Rect(bottom.x() + 5, y, 56, h);

        PanelRenderer.button(g, font, defaultsRect.x(), defaultsRect.y(), defaultsRect.w(), defaultsRect.h(),
                Component.translatable("screen.ascend.categories.defaults").getString(),
                defaultsRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, cancelRect.x(), cancelRect.y(), cancelRect.w(), cancelRect.h(),
                Component.translatable("screen.ascend.categories.cancel").getString(),
                cancelRect.contains(mouseX, mouseY), true);
        PanelRenderer.button(g, font, saveRect.x(), saveRect.y(), saveRect.w(), saveRect.h(),
                Component.translatable("screen.ascend.categories.save").getString(),
                saveRect.contains(mouseX, mouseY), true);

        backRect = new AscendLayout.Rect(defaultsRect.right() + 4, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(), backRect.contains(mouseX, mouseY), true);

        String undoLabel = Component.translatable("screen.ascend.editor.undo").getString();
        undoRect = new AscendLayout.Rect(backRect.right() + 4, y,
                font.width(undoLabel) + 14, h);
        // Undo is drawn enabled only while the stack has something to undo.
        PanelRenderer.button(g, font, undoRect.x(), undoRect.y(), undoRect.w(), undoRect.h(), undoLabel,
                undoRect.contains(mouseX, mouseY), undo.canUndo());

        if (editing < 0) {
            String label = Component.translatable("screen.ascend.editor.titles.add").getString();
            addRect = new AscendLayout.Rect(undoRect.right() + 4, y, font.width(label) + 14, h);
            PanelRenderer.button(g, font, addRect.x(), addRect.y(), addRect.w(), addRect.h(), label,
                    addRect.contains(mouseX, mouseY), true);
        } else {
            // Clearing addRect removes the add-title hit area while a title is open.
            addRect = null;
        }
    }

    // -- input ----------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are descaled once; every hit test below works in canvas coordinates, while super
        // still gets the raw position.
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);

        // An open dialog is modal: it takes the click whether or not the click lands on it.
        if (dialog != null) {
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) {
                dialog = null;
            }

            return true;
        }

        // The dropdown, then the viewport's own handling, see the click before any footer button.
        if (dropdown.mouseClicked(mx, my)) {
            return true;
        }

        if (viewport.mouseClicked(mx, my)) {
            return true;
        }

        if (saveRect != null && saveRect.contains(mx, my)) {
            // The text being typed is written first so it is part of what is saved.
            commitEdit();
            save();

            return true;
        }

        if (cancelRect != null && cancelRect.contains(mx, my)) {
            AscendSounds.click();
            // Cancel sends nothing to the server; onClose switches to the editor menu.
            onClose();

            return true;
        }

        if (addRect != null && addRect.contains(mx, my)) {
            addTitle();
            AscendSounds.allocate();

            return true;
        }

        if (undoRect != null && undoRect.contains(mx, my)) {
            // Pending text is written before undoing, so the undo starts from the state the player
            // sees.
            commitEdit();
            if (undo.undo()) {
                AscendSounds.deallocate();
            } else {
                AscendSounds.denied();
            }

            return true;
        }

        // A click anywhere else is where the next edit begins.
        undo.begin();

        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            // Inside a title this steps back to the list; only from the list does it leave.
            if (editing >= 0) {
                openTitle(-1);
            } else {
                EditorMenuScreen.open();
            }

            return true;
        }

        if (defaultsRect != null && defaultsRect.contains(mx, my)) {
            // Restoring defaults also asks first; the dialog's confirm action replaces the whole
            // working copy.
            commitEdit();
            AscendSounds.click();
            dialog = new ConfirmDialog("screen.ascend.confirm.defaults", this::restoreDefaults);
            return true;
        }

        // Only clicks inside the scrolling area reach the cards or rows, and each handler reports
        // whether it hit anything.
        if (viewport.contains(mx, my) && (editing < 0 ? handleCardClick(mx, my) : handleRowClick(mx, my))) {
            return true;
        }

        // A click that hit nothing closes any open text field, storing its text.
        commitEdit();
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleCardClick(double mouseX, double mouseY) {
        // Uses the rectangles from the last drawn frame; the loop stops at the shorter of the
        // bounds list and working, so cards of titles removed since then are ignored.
        for (int i = 0; i < cardBounds.size() && i < working.size(); i++) {
            // The delete button lies on its card; testing it first keeps a click on the button
            // from opening the title underneath it.
            if (i < removeBounds.size() && removeBounds.get(i).contains(mouseX, mouseY)) {
                AscendSounds.click();
                askRemove(i);
                return true;
            }

            if (cardBounds.get(i).contains(mouseX, mouseY)) {
                AscendSounds.click();
                openTitle(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Walks the rows with the same offsets as renderRows, so a click lands on the row drawn there.
     * Any click on a row is consumed, even one on a text row outside its value box.
     */
    private boolean handleRowClick(double mouseX, double mouseY) {
        AscendLayout.Rect view = viewport.bounds();
        int width = viewport.contentWidth();
        int offset = 0;

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);

            if (row.field() == Field.NAME) {
                offset += HEADING_H;
            }

            int y = viewport.y(offset);
            boolean onRow = mouseY >= y && mouseY < y + ROW_H
                    && mouseX >= view.x() && mouseX < view.x() + width;

            if (onRow) {
                // Open text is committed before acting, since add and delete rebuild the rows and
                // would shift what editingRow points at.
                commitEdit();

                switch (row.field()) {
                    case RARITY -> {
                        openRarity(row, valueBounds(view.x(), y, width));
                        AscendSounds.click();
                    }
                    case REQ_KIND -> {
                        openKind(row, valueBounds(view.x(), y, width));
                        AscendSounds.click();
                    }
                    case REQ_ADD -> {
                        addRequirement(row);
                        AscendSounds.allocate();
                    }
                    case REQ_DELETE -> {
                        removeRequirement(row);
                        AscendSounds.deallocate();
                    }
                    case GRANT_PERCENT -> {
                        togglePercent(row);
                        AscendSounds.click();
                    }
                    case GRANT_ADD -> {
                        addGrant(row);
                        AscendSounds.allocate();
                    }
                    case GRANT_DELETE -> {
                        removeGrant(row);
                        AscendSounds.deallocate();
                    }
                    default -> {
                        if (valueBounds(view.x(), y, width).contains(mouseX, mouseY)) {
                            // A text row opens for editing only when the click is inside its value
                            // box; the input starts with the current value and receives the click
                            // itself.
                            editingRow = i;
                            input.setText(read(row));
                            input.setFocused(true);
                            input.setBounds(valueBounds(view.x(), y, width));
                            input.mouseClicked(mouseX, mouseY, font);
                            AscendSounds.click();
                        }
                    }
                }

                return true;
            }

            offset += ROW_H;
        }

        return false;
    }

    /**
     * Writes the trimmed input into the row it edits, closes the field and rebuilds. An index that
     * no longer fits the rows just closes the field without writing.
     */
    private void commitEdit() {
        if (editingRow < 0 || editingRow >= rows.size()) {
            editingRow = -1;
            return;
        }

        write(rows.get(editingRow), input.text().trim());
        editingRow = -1;
        input.setFocused(false);
        input.clear();

        rebuild();
    }

    private void restoreDefaults() {
        // Replaces the entire working copy, custom titles included, with the built-in definitions
        // and returns to the list.
        working.clear();
        working.addAll(TitleDefinitions.builtIn().values());

        editing = -1;
        rebuild();
    }

    private void save() {
        // Serialises a copy of working into a tag, sends it to the server in one packet, plays the
        // confirm sound and leaves.
        CompoundTag tag = TitleDefinitions.write(new CompoundTag(), new ArrayList<>(working));

        AscendNetwork.toServer(new C2SSaveTitlesPacket(tag));
        AscendSounds.confirm();
        onClose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags are not passed to the viewport while a dialog is open; only the descaled y is
        // needed to drag the scroll.
        if (dialog == null && viewport.mouseDragged(descaleY(mouseY))) {
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release always ends the viewport drag and closes the undo step opened by the click.
        viewport.mouseReleased();
        undo.end();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // An open dropdown gets the wheel first, then the viewport unless a dialog is open.
        if (dropdown.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) {
            return true;
        }

        if (dialog == null && viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) {
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // Typed characters reach the input only while a row is being edited and no dialog is open.
        if (dialog == null && editingRow >= 0 && input.charTyped(typed)) {
            return true;
        }

        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // A dialog swallows every key, Escape included, so the screen cannot be left behind an
        // unanswered question.
        if (dialog != null) {
            return true;
        }

        // Each key press is one undo step, ended in finally even when handling returns early.
        undo.begin();

        try {
            return keyPressedInner(key, scanCode, modifiers);
        } finally {
            undo.end();
        }
    }

    private boolean keyPressedInner(int key, int scanCode, int modifiers) {
        // Escape closes an open dropdown before anything else sees it.
        if (dropdown.isOpen() && key == GLFW.GLFW_KEY_ESCAPE) {
            dropdown.close();
            return true;
        }

        if (Screen.isPaste(key) && editingRow >= 0) {
            input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }

        if (editingRow >= 0) {
            // A submit key reported by the input, or Escape, commits the typed text rather than
            // discarding it.
            if (input.submitted(key) || key == GLFW.GLFW_KEY_ESCAPE) {
                commitEdit();
                return true;
            }

            if (input.keyPressed(key)) {
                return true;
            }
        }

        // Anything else falls through to Screen, where Escape with no field or dropdown open
        // closes through onClose.
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the editor.
        return false;
    }

    @Override
    public void onClose() {
        // Closing, whether by Cancel, Save or Escape, goes back to the editor menu rather than to
        // the game.
        EditorMenuScreen.open();
    }

    // -- parsing ---------------------------------------------------------------------------------

    private static OptionalDouble parseDouble(String text) {
        // Parses a double, giving empty for malformed text: "1.5" gives 1.5, "abc" gives empty.
        try {
            return OptionalDouble.of(Double.parseDouble(text));
        } catch (NumberFormatException malformed) {
            return OptionalDouble.empty();
        }
    }

    private static String string(ResourceLocation id) {
        // Null ids read as empty text.
        return id == null ? "" : id.toString();
    }

    private double descaleX(double screenX) {
        // Inverse of the render transform: with originX 10 and scale 0.5, screen x 60 becomes
        // canvas x 100.
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }

    /**
     * handleRowClick maps RARITY and REQ_KIND to dropdowns, the add, delete and percent fields to
     * actions, and every other field to text editing.
     */
    private enum Field {
        NAME, DESCRIPTION, ICON, RARITY,

        REQ_KIND, REQ_TARGET, REQ_AMOUNT, REQ_ADD, REQ_DELETE,

        GRANT_ATTRIBUTE, GRANT_AMOUNT, GRANT_PERCENT, GRANT_ADD, GRANT_DELETE
    }
}
