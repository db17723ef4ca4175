/*
 * Draws a mastery track's hub screen: a title bar with the track's name and rank, clickable option
 * cards that open the track's skill tree or its passives screen, and a footer Back button that
 * returns to the track's main screen. init fits the fixed design canvas into the window by
 * computing a scale and origin, and render draws everything in canvas units after translating and
 * scaling the pose. Each frame, renderOptions and renderFooter rebuild the hit rectangles in
 * canvas units. mouseClicked maps the click back through the same origin and scale before testing
 * those rectangles, so clicks only register after at least one frame has rendered.
 */
package com.brarira.ascend.client.screen;

import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.Track;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * Mastery menu - this track's hub, linking to its skill tree and its passives.
 */
public final class MasteryMenuScreen extends Screen {

    /**
     * The track shown here, supplying the title, rank, points and passives, and handed to every
     * screen opened from this one.
     */
    private final Track mastery;

    /**
     * Card height, gap between cards, and inner padding of the content panel, all in canvas units
     * before scaling.
     */
    private static final int CARD_H = 34;
    private static final int CARD_GAP = 6;
    private static final int PAD = 10;

    /**
     * One menu card; the tree flag picks which badge is shown, and action runs when the card is
     * clicked.
     */
    private record Option(String titleKey, String descriptionKey, Item icon, boolean tree, Runnable action) { }

    private final List<Option> options = new ArrayList<>();

    /**
     * Index-aligned with options and refilled on every render, so clicks test the rectangles drawn
     * in the most recent frame.
     */
    private final List<AscendLayout.Rect> optionBounds = new ArrayList<>();
    private AscendLayout.Rect backRect;

    /**
     * Shared by render and the descale methods; clicks map correctly only while these match the
     * values used for drawing.
     */
    private float uiScale = 1f;
    private int originX;
    private int originY;

    private MasteryMenuScreen(Track mastery) {
        super(mastery.title());
        this.mastery = mastery;
    }

    /** Opens the menu for the given mastery. */
    public static void open(Track mastery) {
        Minecraft.getInstance().setScreen(create(mastery));
    }

    /** Builds the menu instance without showing it. */
    public static Screen create(Track mastery) {
        return new MasteryMenuScreen(mastery);
    }

    @Override
    protected void init() {
        // Scale the fixed 352x212 design down to fit the window (never above 1) and centre it.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        // Example with a 300x424 window: the scale is min(1, 300/352, 424/212), about 0.852, so
        // originX is 0 and originY is round((424 - 180.7) / 2) = 122.
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);

        // init runs again when the window is resized, so clearing the list keeps the cards from
        // being added twice.
        options.clear();
        options.add(new Option("screen.ascend.mastery.menu.tree", "screen.ascend.mastery.menu.tree_desc",
                Items.EXPERIENCE_BOTTLE, true, () -> MasteryTreeScreen.open(mastery)));
        options.add(new Option("screen.ascend.mastery.menu.passives", "screen.ascend.mastery.menu.passives_desc",
                Items.ENCHANTED_BOOK, false, () -> MasteryPassivesScreen.open(mastery)));
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // The mouse is mapped into canvas units so hover tests line up with the scaled drawing.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        var pose = g.pose();
        pose.pushPose();
        // The finally block pops the pose even if drawing throws, leaving the shared matrix stack
        // balanced.
        try {
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1f);
            // Clipping regions are given in canvas units, so the scissor helper needs the same
            // scale and origin to convert them to screen pixels.
            UiScissor.setTransform(uiScale, originX, originY); // scissor rects -> screen px

            TrackData data = ClientProgress.get().mastery();

            // ---- Title bar: this mastery's name + its rank ----
            AscendLayout.Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
            PanelRenderer.textLeft(g, font, mastery.title().getString(), title.x() + 13, textY, Theme.TEXT_HEADER);
            PanelRenderer.textRight(g, font,
                    Component.translatable("screen.ascend.mastery.rank", data.level(mastery), AscendConfig.masteryMaxLevel()).getString(),
                    title.right() - 13, textY, Theme.TEXT_VALUE);

            // ---- Content: the mastery's own surface ----
            AscendLayout.Rect content = AscendLayout.content();
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
            renderOptions(g, content, data, mx, my);

            renderFooter(g, mx, my);
        } finally {
            pose.popPose();
        }
    }

    private void renderOptions(GuiGraphics g, AscendLayout.Rect content, TrackData data, int mouseX, int mouseY) {
        this.optionBounds.clear();
        int x = content.x() + PAD;
        int w = content.w() - PAD * 2;
        // The cards stack downward from 14 units below the top of the content panel, each 40 units
        // below the last (34 high plus a 6 gap).
        int y = content.y() + PAD + 4;
        for (Option opt : options) {
            var r = new AscendLayout.Rect(x, y, w, CARD_H);
            this.optionBounds.add(r);
            boolean hover = r.contains(mouseX, mouseY);
            g.fill(r.x(), r.y(), r.right(), r.bottom(), hover ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
            PanelRenderer.outline(g, r.x(), r.y(), r.w(), r.h(), hover ? Theme.MARKER_DIM : Theme.BORDER);
            PanelRenderer.corners(g, r.x(), r.y(), r.w(), r.h(), Theme.MARKER, 4);

            // This centres the 16-pixel item icon vertically: (34 - 16) / 2 = 9.
            int iconY = r.y() + (CARD_H - 16) / 2;
            Icons.item(g, opt.icon(), r.x() + 7, iconY);
            int tx = r.x() + 7 + 16 + 7;
            PanelRenderer.textLeft(g, font, Component.translatable(opt.titleKey()).getString(), tx, r.y() + 8, hover ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
            // The description is clipped 40 units short of the card edge so it does not overlap
            // the right-aligned badge.
            PanelRenderer.textLeftClipped(g, font, Component.translatable(opt.descriptionKey()).getString(), tx, r.y() + 8 + font.lineHeight + 2,
                    r.right() - tx - 40, Theme.TEXT_SECONDARY);

            String badge = badge(opt, data);
            PanelRenderer.textRight(g, font, badge, r.right() - 8, r.y() + (CARD_H - PanelRenderer.glyphHeight()) / 2, Theme.ACCENT_HIGHLIGHT);

            y += CARD_H + CARD_GAP;
        }
    }

    /**
     * The tree card shows the available points, and the passives card shows the earned count out
     * of the total. Either badge is an empty string when its count is zero.
     */
    private String badge(Option opt, TrackData data) {
        if (opt.tree()) {
            int pts = data.availablePoints(mastery);
            return pts > 0 ? Component.translatable("screen.ascend.mastery.points", pts).getString() : "";
        }
        int unlocked = (int) mastery.passives().stream().filter(p -> data.hasPassive(mastery, p)).count();
        return unlocked > 0 ? Component.translatable("screen.ascend.mastery.menu.earned", unlocked, mastery.passives().size()).getString() : "";
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        var r = AscendLayout.bottom();
        PanelRenderer.panel(g, r.x(), r.y(), r.w(), r.h());
        int btnH = 13;
        int midY = r.y() + (r.h() - btnH) / 2;
        // The Back button is 42 wide and sits 5 units in from the footer's right edge, vertically
        // centred.
        backRect = new AscendLayout.Rect(r.right() - 47, midY, 42, btnH);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.mastery.back").getString(), backRect.contains(mouseX, mouseY), true);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this menu is open.
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);
        // The Back button is tested before the cards, so it wins if the rectangles ever overlap.
        if (backRect != null && backRect.contains(mx, my)) {
            AscendSounds.click();
            onClose();
            return true;
        }
        // Bounding by both sizes protects against a click arriving between an init and the next
        // render.
        for (int i = 0; i < optionBounds.size() && i < options.size(); i++) {
            if (optionBounds.get(i).contains(mx, my)) {
                AscendSounds.click();
                options.get(i).action().run();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Return to this track's main screen.
        Minecraft.getInstance().setScreen(AscendScreen.forTrack(mastery));
    }

    /**
     * This undoes the translate-then-scale from render. For example, with originX 24 and scale
     * 0.5, screen x 124 maps to canvas x 200.
     */
    private double descaleX(double screenX) {
        return (screenX - originX) / uiScale;
    }

    private double descaleY(double screenY) {
        return (screenY - originY) / uiScale;
    }
}
