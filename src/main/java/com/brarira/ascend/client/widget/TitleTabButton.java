package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.TitleMark;
import com.brarira.ascend.client.screen.TitlesScreen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

import org.jetbrains.annotations.NotNull;

/**
 * The button that opens {@code TitlesScreen}, placed just right of the container GUI and below
 * the vanilla status effect tiles.
 * <p>
 * When the screen leaves too little room to the right of the GUI, the button is hidden.
 */
public final class TitleTabButton extends AbstractWidget {
    public static final int SIZE = 20;

    // The vanilla effect panel: a 32-pixel tile per effect, laid one after another from the top
    // with a fixed spacing that only tightens once there are more than five of them.
    private static final int EFFECT_H = 32;
    private static final int EFFECT_SPACING = 33;
    private static final int COLUMN_GAP = 2;
    private static final int CLEARANCE = 4;

    private final AbstractContainerScreen<?> screen;

    public TitleTabButton(AbstractContainerScreen<?> screen) {
        super(0, 0, SIZE, SIZE, Component.translatable("screen.ascend.titles.title"));
        this.screen = screen;
    }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Runs every frame, so the button follows the GUI when the window is resized and moves
        // when effects come or go.
        reposition();
        if (!active) return;

        boolean hovered = isHovered();
        // The same accent is used for the corner brackets and the icon, so both change together on
        // hover.
        int accent = TitleMark.accent(hovered);
        // Panel-styled face with an outer and an inset outline, plus corner brackets in the
        // title mark's accent color.
        g.fill(getX(), getY(), getX() + width, getY() + height,
                hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_BG);
        PanelRenderer.outline(g, getX(), getY(), width, height, Theme.BORDER);
        // The inset outline is 1 pixel in and 2 pixels smaller, so it sits just inside the outer
        // one.
        PanelRenderer.outline(g, getX() + 1, getY() + 1, width - 2, height - 2,
                hovered ? Theme.MARKER_DIM : Theme.BORDER_LIGHT);
        PanelRenderer.corners(g, getX(), getY(), width, height, accent, 5);

        // The 8x8 title icon, centered.
        int glyphX = getX() + (width - Icons.GLYPH) / 2;
        int glyphY = getY() + (height - Icons.GLYPH) / 2;
        Icons.TITLE.draw(g, glyphX, glyphY, accent);

        // Last, so nothing else paints over it.
        Minecraft mc = Minecraft.getInstance();
        if (hovered) {
            List<Component> lines = tooltip();
            int boxW = PanelRenderer.tooltipWidth(mc.font, lines);
            int boxH = PanelRenderer.tooltipHeight(mc.font, lines);
            // Kept inside the screen, not just the GUI rectangle.
            int x = Math.max(3, Math.min(mouseX + 8, screen.width - boxW - 3));
            int y = Math.max(3, Math.min(mouseY + 8, screen.height - boxH - 3));
            PanelRenderer.tooltip(g, mc.font, lines, x, y);
        }
    }

    private List<Component> tooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("screen.ascend.titles.title")
                .copy().withStyle(Theme.text(Theme.MARKER)));
        int unseen = TitleMark.unseen();
        // The second line reads "unseen" with the count only when there is at least one; at zero
        // it shows the plain "open" text in a muted color.
        lines.add((unseen > 0
                ? Component.translatable("screen.ascend.titles.unseen", unseen)
                : Component.translatable("screen.ascend.titles.open"))
                .copy().withStyle(Theme.text(unseen > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED)));
        return lines;
    }

    private void reposition() {
        int x = screen.getGuiLeft() + screen.getXSize() + COLUMN_GAP;
        // Hidden unless the space right of the GUI fits the button plus 4 pixels of margin; while
        // hidden, x and y are left where they were. Hiding clears active rather than visible, so
        // this keeps running every frame and can show the button again.
        active = screen.width - x >= SIZE + 4;
        if (!active) return;

        setX(x);
        // Below the status effect tiles, so the two don't overlap.
        setY(screen.getGuiTop() + effectsHeight());
    }

    /** Height of the vanilla status effect column, plus clearance; 0 when there are no effects. */
    private int effectsHeight() {
        Minecraft mc = Minecraft.getInstance();
        // With no player there are no effects to reserve room for.
        if (mc.player == null) return 0;
        Collection<MobEffectInstance> effects = mc.player.getActiveEffects();
        int count = effects.size();
        if (count == 0) return 0;
        // Past five effects the column is squeezed to a fixed span: eight effects give 132 / 7 =
        // 18 per step, so 7 * 18 + 32 + 4 = 162 pixels.
        int spacing = count > 5 ? 132 / (count - 1) : EFFECT_SPACING;
        return (count - 1) * spacing + EFFECT_H + CLEARANCE;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        AscendSounds.click();
        // Going back from the titles screen returns to this inventory screen.
        Screen parent = screen;
        TitlesScreen.open(() -> parent);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
