/*
 * Builds a scaled, centered menu of option cards for the Ascend config, showing either the root
 * page or the Leveling sub-page as chosen by Page. init works out the canvas scale and origin,
 * rebuilds the option list for the page and sizes the scroll viewport. render then lays out each
 * card and the footer buttons in canvas coordinates and stores their rectangles, and mouseClicked
 * hit-tests the next click against them. Every mouse event is first mapped back into canvas
 * coordinates through descaleX and descaleY. While a ConfirmDialog is open it takes all clicks,
 * and its callback sends default values for every config entry to the server.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ConfigDraft;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.config.ConfigPages;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.config.ConfigEditor;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveConfigPacket;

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
 * The Ascend configuration menu. Its option list holds one card per config area,
 * each opening a per-section page ("Leveling" opens a sub-menu with its own cards).
 *
 * <p>The card list scrolls inside its own viewport when there are more options than
 * fit on screen, and the footer offers a reset of every config value to its default.</p>
 */
public final class ConfigMenuScreen extends Screen {

/**
 * Card height and vertical gap in canvas units. They set both the viewport content height in
 * measure and the per-card step in renderOptions, so both uses must change together.
 */
private static final int CARD_H = 32;
private static final int CARD_GAP = 5;

/** Which page of the menu tree this screen instance is rendering. */
private enum Page {
    ROOT,
    LEVELING
}

/**
 * Rebuilt on each init. The order here is the on-screen order and also the index that click
 * handling uses into optionBounds.
 */
private final List<Option> options = new ArrayList<>();
/**
 * Card rectangles from the last render, index-aligned with options. The list is cleared and
 * refilled every frame, so clicks are tested against the layout that was last drawn.
 */
private final List<AscendLayout.Rect> optionBounds = new ArrayList<>();
private final ScrollView viewport = new ScrollView();

/**
 * Config data this screen was opened with. It is handed unchanged to each sub-page draft and to
 * the Leveling and Back navigation, so every page works from the same tag.
 */
private final CompoundTag incoming;

/**
 * Assigned during render, so it stays null until the first frame draws the footer; mouseClicked
 * checks for that before using it.
 */
private AscendLayout.Rect resetRect;
/** "Back" button shown only on sub-pages; {@code null} on the root page. */
private AscendLayout.Rect backRect;
/**
 * Open confirmation dialog, or null. While it is non-null it takes every click and scrolling is
 * not passed to the viewport.
 */
private ConfirmDialog dialog;

/**
 * Canvas-to-screen scale and the screen position of the canvas's top-left corner. All three are
 * set in init and shared by render and the descale methods.
 */
private float uiScale = 1f;
private int originX;
private int originY;
private final Page page;

/**
 * Private, so instances come only from open or leveling; the page picks the title translation key.
 */
private ConfigMenuScreen(CompoundTag incoming, Page page) {
    super(Component.translatable(page == Page.ROOT
            ? "screen.ascend.config.menu.title"
            : "screen.ascend.config.menu.leveling_title"));
    this.incoming = incoming;
    this.page = page;
}

/** Opens the root menu page with the given config data. */
public static void open(CompoundTag data) {
    Minecraft.getInstance().setScreen(new ConfigMenuScreen(data, Page.ROOT));
}

/** Opens the "Leveling" sub-page with the given config data. */
public static void leveling(CompoundTag data) {
    Minecraft.getInstance().setScreen(new ConfigMenuScreen(data, Page.LEVELING));
}

@Override
protected void init() {
    // Shrinks the fixed canvas to fit the window but never enlarges it past 1. Example: a window
    // half the canvas width and taller than the canvas gives uiScale 0.5, and then originX =
    // round((width - CANVAS_W * 0.5) / 2) = 0.
    uiScale = Math.min(1f, Math.min(width / (float) AscendLayout.CANVAS_W, height / (float) AscendLayout.CANVAS_H));
    originX = Math.round((width - AscendLayout.CANVAS_W * uiScale) / 2f);
    originY = Math.round((height - AscendLayout.CANVAS_H * uiScale) / 2f);

    // Cleared first because init runs again on each resize, and re-adding without clearing would
    // duplicate the cards.
    options.clear();
    if (page == Page.LEVELING) {
        // Two sub-pages under "Leveling", each editing its own sections of the
        // incoming config.
        options.add(new Option("screen.ascend.config.menu.players", "screen.ascend.config.menu.players_desc",
                Items.EXPERIENCE_BOTTLE, true,
                () -> ConfigPageScreen.open(new ConfigDraft(incoming, ConfigPages.playerSections()), ConfigPages.players())));
        options.add(new Option("screen.ascend.config.menu.mobs", "screen.ascend.config.menu.mobs_desc",
                Items.ZOMBIE_HEAD, true,
                () -> ConfigPageScreen.open(new ConfigDraft(incoming, ConfigPages.mobSections()), ConfigPages.mobs())));
    } else {
        options.add(new Option("screen.ascend.config.menu.leveling", "screen.ascend.config.menu.leveling_desc",
                Items.EXPERIENCE_BOTTLE, true, () -> leveling(incoming)));
        // Each root entry other than Leveling gives its ConfigDraft a filter that accepts exactly
        // one section name.
        options.add(new Option("screen.ascend.config.menu.mastery", "screen.ascend.config.menu.mastery_desc",
                Items.IRON_SWORD, true, () -> ConfigPageScreen.open(
                        new ConfigDraft(incoming, MASTERY_SECTION::equals), ConfigPages.mastery())));
        options.add(new Option("screen.ascend.config.menu.skills", "screen.ascend.config.menu.skills_desc",
                Items.IRON_PICKAXE, true, () -> ConfigPageScreen.open(
                        new ConfigDraft(incoming, SKILLS_SECTION::equals), ConfigPages.skills())));
        options.add(new Option("screen.ascend.config.menu.titles", "screen.ascend.config.menu.titles_desc",
                Items.NAME_TAG, true, () -> ConfigPageScreen.open(
                        new ConfigDraft(incoming, TITLES_SECTION::equals), ConfigPages.titles())));
    }
    measure();
}

private static final String MASTERY_SECTION = "mastery";
private static final String SKILLS_SECTION = "skills";
private static final String TITLES_SECTION = "titles";

private void measure() {
    viewport.setBounds(AscendLayout.viewport());
    // The total is the per-card steps minus the gap after the last card. The four root cards give
    // 4 * (32 + 5) - 5 = 143; the two Leveling cards give 69.
    viewport.setContentHeight(options.size() * (CARD_H + CARD_GAP) - CARD_GAP);
}

@Override
public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    renderBackground(g, mouseX, mouseY, partialTick);
    // The mouse is converted to canvas units before the pose changes, so hover tests compare it
    // directly with the canvas rectangles drawn below.
    int mx = (int) descaleX(mouseX);
    int my = (int) descaleY(mouseY);

    PoseStack pose = g.pose();
    pose.pushPose();
    try {
        // Translating and then scaling maps canvas point (cx, cy) to (originX + cx * uiScale,
        // originY + cy * uiScale), which is the inverse of descaleX and descaleY.
        pose.translate(originX, originY, 0);
        pose.scale(uiScale, uiScale, 1f);
        UiScissor.setTransform(uiScale, originX, originY);

        AscendLayout.Rect title = AscendLayout.title();
        int textY = PanelRenderer.titleBar(g, title.x(), title.y(), title.w(), title.h());
        PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.config.menu.hint").getString(),
                title.right() - 13, textY, Theme.TEXT_MUTED);
        PanelRenderer.textLeft(g, font, getTitle().getString(), title.x() + 13, textY, Theme.TEXT_HEADER);

        AscendLayout.Rect content = AscendLayout.content();
        PanelRenderer.panel(g, content.x(), content.y(), content.w(), content.h());
        renderOptions(g, mx, my);
        renderFooter(g, mx, my);
        // Drawn last so the dialog appears above the cards and the footer.
        if (dialog != null) dialog.render(g, font, mx, my);
    } finally {
        // popPose sits in finally so the pose stack stays balanced even if drawing throws.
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
        // viewport.y turns the unscrolled offset into a drawn y position. The offset grows by
        // CARD_H + CARD_GAP per card, so the third card starts at offset 74.
        AscendLayout.Rect card = new AscendLayout.Rect(x, viewport.y(offset), w, CARD_H);
        optionBounds.add(card);
        // Requiring the pointer to be inside the viewport as well stops a card that is partly
        // scrolled out of view from highlighting outside it. Disabled cards never highlight.
        boolean hovered = option.enabled() && card.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        g.fill(card.x(), card.y(), card.right(), card.bottom(),
                hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
        PanelRenderer.outline(g, card.x(), card.y(), card.w(), card.h(),
                hovered ? Theme.MARKER_DIM : Theme.BORDER);
        PanelRenderer.corners(g, card.x(), card.y(), card.w(), card.h(),
                option.enabled() ? Theme.MARKER : Theme.MARKER_DIM, 4);
        Icons.item(g, option.icon(), card.x() + 7, card.y() + 8);

        // Text starts after a 7-unit pad, 16 units for the item icon and a 6-unit gap, which puts
        // it 29 units right of the card edge.
        int textX = card.x() + 7 + 16 + 6;
        int titleColor = !option.enabled() ? Theme.TEXT_MUTED
                : hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY;
        PanelRenderer.textLeft(g, font, Component.translatable(option.titleKey()).getString(),
                textX, card.y() + 7, titleColor);
        // A disabled option shows the pending label at the right end of its title row.
        if (!option.enabled()) {
            PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.config.menu.soon").getString(),
                    card.right() - 7, card.y() + 7, Theme.ACCENT_PENDING);
        }
        PanelRenderer.textLeftClipped(g, font,
                Component.translatable(option.descriptionKey()).getString(),
                textX, card.y() + 7 + font.lineHeight + 2, card.right() - textX - 7,
                Theme.TEXT_SECONDARY);
        offset += CARD_H + CARD_GAP;
    }
    viewport.end(g);
    // The scrollbar is drawn after end(g), and only when the viewport reports the content as
    // scrollable.
    if (viewport.scrollable()) viewport.renderScrollbar(g);
}

private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
    AscendLayout.Rect bottom = AscendLayout.bottom();
    PanelRenderer.panel(g, bottom.x(), bottom.y(), bottom.w(), bottom.h());
    final var h = 13;
    // Centres the 13-unit buttons vertically in the footer; for example, a 23-unit footer places
    // them 5 units below its top.
    int y = bottom.y() + (bottom.h() - h) / 2;
    if (page == Page.LEVELING) {
        backRect = new AscendLayout.Rect(bottom.x() + 5, y, 34, h);
        PanelRenderer.button(g, font, backRect.x(), backRect.y(), backRect.w(), backRect.h(),
                Component.translatable("screen.ascend.back").getString(), backRect.contains(mouseX, mouseY), true);
    } else {
        // Set back to null on the root page so that mouseClicked skips the Back hit-test.
        backRect = null;
    }
    String label = Component.translatable("screen.ascend.reset_all").getString();
    // The button is the label width plus 14 units of padding, right-aligned 5 units in from the
    // footer edge.
    int w = font.width(label) + 14;
    resetRect = new AscendLayout.Rect(bottom.right() - w - 5, y, w, h);
    PanelRenderer.dangerButton(g, font, resetRect.x(), resetRect.y(), resetRect.w(), resetRect.h(),
            label, resetRect.contains(mouseX, mouseY));
    // The hint starts after the Back button when one exists, and is clipped to end 8 units before
    // the reset button.
    int hintX = backRect == null ? bottom.x() + 7 : backRect.right() + 8;
    PanelRenderer.textLeftClipped(g, font,
            Component.translatable("screen.ascend.config.menu.hint_reset").getString(),
            hintX, bottom.y() + (bottom.h() - PanelRenderer.glyphHeight()) / 2,
            resetRect.x() - hintX - 8, Theme.TEXT_MUTED);
}

@Override
public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // Hit-tests use canvas coordinates, while super still receives the raw screen coordinates.
    double mx = descaleX(mouseX);
    double my = descaleY(mouseY);

    // An open dialog consumes every click, and is dropped once it reports itself done.
    if (dialog != null) {
        dialog.mouseClicked(mx, my);
        if (dialog.isDone()) dialog = null;
        return true;
    }

    if (viewport.mouseClicked(mx, my)) return true;

    if (backRect != null && backRect.contains(mx, my)) {
        AscendSounds.click();
        // Back reopens the root page with the same incoming tag.
        open(incoming);
        return true;
    }
    if (resetRect != null && resetRect.contains(mx, my)) {
        AscendSounds.click();
        // resetAll is handed to the dialog as its callback rather than being run here.
        dialog = new ConfirmDialog("screen.ascend.config.menu.confirm_reset", this::resetAll);
        return true;
    }
    // Bounded by both lists because a resize can rebuild options in init before the next render
    // refreshes optionBounds.
    for (int i = 0; i < optionBounds.size() && i < options.size(); i++) {
        if (optionBounds.get(i).contains(mx, my) && viewport.contains(mx, my)) {
            Option option = options.get(i);
            // A disabled card consumes the click with the denied sound instead of passing it on.
            if (!option.enabled()) {
                AscendSounds.denied();
                return true;
            }
            AscendSounds.click();
            option.action().run();
            return true;
        }
    }
    return super.mouseClicked(mouseX, mouseY, button);
}

@Override
public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // While a dialog is open, scrolling skips the viewport and falls through to the default
    // handler.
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
    // Called on every release, wherever the pointer is, before the default handling runs.
    viewport.mouseReleased();
    return super.mouseReleased(mouseX, mouseY, button);
}

/**
 * Resets every registered config entry to its default by sending one tag of
 * default values to the server, then closes the menu. A missing default is sent
 * as an empty string.
 */
private void resetAll() {
    // Builds one flat tag keyed by each entry's path and sends it in a single save packet.
    CompoundTag tag = new CompoundTag();
    for (ConfigEditor.Entry entry : ConfigEditor.entries()) {
        tag.putString(entry.path(), ConfigEditor.defaultText(entry));
    }
    AscendNetwork.toServer(new C2SSaveConfigPacket(tag));
    AscendSounds.confirm();
    onClose();
}

/**
 * Inverse of the render transform: with originX 100 and uiScale 0.5, screen x 300 maps to canvas x
 * 400.
 */
private double descaleX(double screenX) {
    return (screenX - originX) / uiScale;
}

private double descaleY(double screenY) {
    return (screenY - originY) / uiScale;
}

/**
 * Returning false keeps the game running while this menu is open.
 */
@Override
public boolean isPauseScreen() {
    return false;
}

/**
 * One configuration area. {@code titleKey}/{@code descriptionKey} are translation
 * keys; {@code enabled} controls whether clicking opens the area's page or is
 * rejected with a denied cue; {@code action} opens the page.
 */
private record Option(String titleKey, String descriptionKey, Item icon, boolean enabled, Runnable action) {
}
}
