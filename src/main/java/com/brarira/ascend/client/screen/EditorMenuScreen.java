/*
 * Shows a scaled, centered card menu whose six entries each open one Ascend editor screen through
 * a stored method reference. init fits the fixed canvas to the window and sizes the scroll
 * viewport. render draws the cards and footer in canvas coordinates and records their rectangles,
 * which mouseClicked hit-tests after mapping the pointer back with descaleX and descaleY. The
 * footer's reset button opens a ConfirmDialog that captures all clicks until it is done. Its
 * callback sends default functions, masteries and titles to the server in three packets. No card
 * here can be disabled, and the footer has no Back button.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveFunctionsPacket;
import com.brarira.ascend.network.C2SSaveMasteriesPacket;
import com.brarira.ascend.network.C2SSaveTitlesPacket;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * The Ascend editor's root menu: one entry into each editable system's editor,
 * plus a reset of functions, masteries and titles to their defaults. Uses the same
 * panel layout and scrolling card list as {@link ConfigMenuScreen}.
 */
public final class EditorMenuScreen extends Screen {

    /**
     * Shared by the content-height sum in init and the per-card step in renderOptions, so they
     * must stay in step.
     */
    private static final int CARD_H = 32;
    private static final int CARD_GAP = 5;

    /**
     * action is a no-argument reference to the target editor's static opening method.
     */
    private record Option(String titleKey, String descriptionKey, Item icon, Runnable action) {}

    /**
     * Rebuilt on each init. List order is both the display order and the index that mouseClicked
     * uses into optionBounds.
     */
    private final List<Option> options = new ArrayList<>();
    /**
     * Card rectangles from the last render, index-aligned with options and refilled every frame.
     */
    private final List<AscendLayout.Rect> optionBounds = new ArrayList<>();
    private final ScrollView viewport = new ScrollView();

    /**
     * Assigned during render, so it is null until the first frame, which is why mouseClicked
     * checks it.
     */
    private AscendLayout.Rect resetRect;
    /**
     * Open confirmation dialog, or null. While it is set, it takes every click and blocks viewport
     * scrolling.
     */
    private ConfirmDialog dialog;

    /**
     * Scale and canvas origin set in init and shared by render and the descale methods.
     */
    private float uiScale = 1f;
    private int originX;
    private int originY;

    private EditorMenuScreen() {
        super(Component.translatable("screen.ascend.editor.menu.title"));
    }

    /** Opens the editor menu. */
    public static void open() {
        Minecraft.getInstance().setScreen(new EditorMenuScreen());
    }

    @Override
    protected void init() {
        // Shrinks the canvas to fit the window but never above scale 1, then centres it. The
        // origin becomes 0 on any axis where the scaled canvas exactly fills the window.
        uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
        originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
        originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);

        // Cleared because init runs again on each resize.
        options.clear();
        options.add(new Option("screen.ascend.editor.menu.attributes", "screen.ascend.editor.menu.attributes_desc",
                Items.NETHER_STAR, CategoryEditorScreen::open));
        options.add(new Option("screen.ascend.editor.menu.groups", "screen.ascend.editor.menu.groups_desc",
                Items.BOOK, StatCategoryEditorScreen::open));
        options.add(new Option("screen.ascend.editor.menu.masteries", "screen.ascend.editor.menu.masteries_desc",
                Items.IRON_SWORD, MasteryEditorScreen::open));
        options.add(new Option("screen.ascend.editor.menu.skills", "screen.ascend.editor.menu.skills_desc",
                Items.IRON_PICKAXE, MasteryEditorScreen::openSkills));
        options.add(new Option("screen.ascend.editor.menu.titles", "screen.ascend.editor.menu.titles_desc",
                Items.NAME_TAG, TitleEditorScreen::open));
        options.add(new Option("screen.ascend.editor.menu.ascension", "screen.ascend.editor.menu.ascension_desc",
                Items.END_CRYSTAL, AscendTreeEditorScreen::open));

        viewport.setBounds(AscendLayout.viewport());
        // Six cards give 6 * (32 + 5) - 5 = 217 canvas units of content.
        viewport.setContentHeight(options.size() * (CARD_H + CARD_GAP) - CARD_GAP);
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // The pointer is converted to canvas units before the pose changes, so hover tests match
        // the canvas rectangles drawn below.
        int mx = (int) descaleX(mouseX);
        int my = (int) descaleY(mouseY);

        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            // Translate and then scale, the exact inverse of descaleX and descaleY.
            pose.translate(originX, originY, 0);
            pose.scale(uiScale, uiScale, 1f);
            UiScissor.setTransform(uiScale, originX, originY);

            AscendLayout.Rect title = AscendLayout.title();
            int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
            PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.editor.menu.title").getString(),
                    title.x() + 13, textY, Theme.TEXT_HEADER);
            PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.editor.menu.hint").getString(),
                    title.right() - 13, textY, Theme.TEXT_MUTED);

            AscendLayout.Rect content = AscendLayout.content();
            PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
            renderOptions(g, mx, my);
            renderFooter(g, mx, my);
            if (dialog != null) dialog.render(g, font, mx, my);
        } finally {
            // Kept in finally so the pose stack stays balanced if drawing throws.
            pose.popPose();
        }
    }

    private void renderOptions(GuiGraphics g, int mouseX, int mouseY) {
        optionBounds.clear();
        int x = viewport.bounds().x();
        int w = viewport.contentWidth();
        int offset = 0;
        viewport.begin(g);
        for (Option option : options) {
            // Each card steps down by 37 units of offset, so the fourth card starts at offset 111
            // before scrolling is applied.
            AscendLayout.Rect card = new AscendLayout.Rect(x, viewport.y(offset), w, CARD_H);
            optionBounds.add(card);
            // Also requires the pointer inside the viewport, so a card partly scrolled out of view
            // does not highlight outside it.
            boolean hovered = card.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
            g.fill(card.x(), card.y(), card.right(), card.bottom(),
                    hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
            PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(),
                    hovered ? Theme.MARKER_DIM : Theme.BORDER);
            PanelRenderer.corners(g, card.x(), card.y(), card.w(), card.h(), Theme.MARKER, 4);
            Icons.item(g, option.icon(), card.x() + 7, card.y() + 8);

            // 7-unit pad, 16-unit icon and 6-unit gap: text starts 29 units right of the card
            // edge.
            int textX = card.x() + 7 + 16 + 6;
            PanelRenderer.textLeft(g, font, Component.translatable(option.titleKey()).getString(),
                    textX, card.y() + 7, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
            PanelRenderer.textLeftClipped(g, font,
                    Component.translatable(option.descriptionKey()).getString(),
                    textX, card.y() + 7 + font.lineHeight + 2, card.right() - textX - 7,
                    Theme.TEXT_SECONDARY);
            offset += CARD_H + CARD_GAP;
        }
        viewport.end(g);
        // The scrollbar is drawn only when the viewport reports the content as scrollable.
        if (viewport.scrollable()) viewport.renderScrollbar(g);
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        AscendLayout.Rect bottom = AscendLayout.bottom();
        PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
        final var h = 13;
        // Centres the 13-unit button vertically within the footer.
        int y = bottom.y() + (bottom.h() - h) / 2;

        String label = Component.translatable("screen.ascend.reset_all").getString();
        int w = font.width(label) + 14;
        // Label width plus 14 units of padding, right-aligned 5 units in from the footer edge.
        resetRect = new AscendLayout.Rect(bottom.right() - w - 5, y, w, h);
        PanelRenderer.dangerButton(g, font, resetRect.x(), resetRect.y(), resetRect.w(), resetRect.h(),
                label, resetRect.contains(mouseX, mouseY));
        // The width resetRect.x() - bottom.x() - 14 lets the hint start 7 units in and end 7 units
        // before the reset button.
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable("screen.ascend.editor.menu.hint_reset").getString(),
                bottom.x() + 7, bottom.y() + (bottom.h() - PanelRenderer.glyphHeight()) / 2,
                resetRect.x() - bottom.x() - 14, Theme.TEXT_MUTED);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double mx = descaleX(mouseX);
        double my = descaleY(mouseY);

        // An open dialog consumes every click and is cleared once it reports done.
        if (dialog != null) {
            dialog.mouseClicked(mx, my);
            if (dialog.isDone()) dialog = null;
            return true;
        }
        if (viewport.mouseClicked(mx, my)) return true;

        if (resetRect != null && resetRect.contains(mx, my)) {
            AscendSounds.click();
            // resetAll is passed to the dialog as its callback rather than run directly.
            dialog = new ConfirmDialog("screen.ascend.editor.menu.confirm_reset", this::resetAll);
            return true;
        }
        // Checks both sizes because a resize can rebuild options before render refreshes
        // optionBounds.
        for (int i = 0; i < optionBounds.size() && i < options.size(); i++) {
            if (optionBounds.get(i).contains(mx, my) && viewport.contains(mx, my)) {
                AscendSounds.click();
                options.get(i).action().run();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While a dialog is open, scrolling skips the viewport and goes to the default handler.
        if (dialog == null && viewport.mouseScrolled(descaleX(mouseX), descaleY(mouseY), scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the descaled vertical position is passed to the viewport.
        if (viewport.mouseDragged(descaleY(mouseY))) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Called on every release before the default handling runs.
        viewport.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Resets functions, masteries and titles to their defaults – one default tag
     * per module, each sent through its own save packet – then closes the menu.
     */
    private void resetAll() {
        // Each module's defaults are written into a fresh tag and sent in their own packet, in the
        // order functions, masteries, titles, before the sound plays and the screen closes.
        AscendNetwork.toServer(new C2SSaveFunctionsPacket(
                AttributeFunctions.write(new CompoundTag(), AttributeFunctions.defaults())));
        AscendNetwork.toServer(new C2SSaveMasteriesPacket(
                TrackDefinitions.writeDefaults(new CompoundTag())));
        AscendNetwork.toServer(new C2SSaveTitlesPacket(
                TitleDefinitions.writeDefaults(new CompoundTag())));
        AscendSounds.confirm();
        onClose();
    }

    /**
     * Maps screen to canvas: with originX 100 and uiScale 0.5, screen x 300 becomes canvas x 400.
     */
    private double descaleX(double screenX) { return (screenX - originX) / uiScale; }

    private double descaleY(double screenY) { return (screenY - originY) / uiScale; }

    /**
     * Returning false keeps the game running while the editor menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
