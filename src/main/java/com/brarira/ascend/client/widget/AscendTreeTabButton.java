package com.brarira.ascend.client.widget;

import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.screen.AscendTreeScreen;
import com.brarira.ascend.config.AscendConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;

import org.jetbrains.annotations.NotNull;

/**
 * A small tab pinned just outside the right edge of the inventory, opening
 * the ascension tree. It stacks below the player-effect tabs, one clearance
 * gap past the lowest one, and below the leading tab of the column when one
 * is showing.
 *
 * <p>Its accent pulses gold whenever the player can unlock at least one
 * node, so a banked point never sits unnoticed. Hidden when ascension is
 * disabled or the player has not ascended yet.</p>
 */
public final class AscendTreeTabButton extends AbstractWidget {

    /**
     * Edge length in px; the tab is always square and needs at least SIZE + 4 px of screen width
     * right of the container to show.
     */
    public static final int SIZE = 20;

    /** A vanilla inventory effect tab's height, in px. */
    private static final int EFFECT_H = 32;
    /** The vertical offset between two stacked vanilla effect tabs. */
    private static final int EFFECT_SPACING = 33;
    /** The gap between the container's right edge and the tab. */
    private static final int COLUMN_GAP = 2;
    /** The air we keep below the last effect tab before docking. */
    private static final int CLEARANCE = 4;
    /** The gap left between stacked tabs. */
    private static final int STACK_GAP = 2;

    /**
     * Owning container screen; position is read from it every frame, and the tree screen is opened
     * with it as parent.
     */
    private final AbstractContainerScreen<?> screen;
    /** Whether another tab occupies the column's leading slot, pushing this one down. */
    private final boolean titlesShowing;

    /**
     * Starts at 0,0; the real spot is set by reposition() on each render, so the constructor
     * position never shows.
     */
    public AscendTreeTabButton(AbstractContainerScreen<?> screen, boolean titlesShowing) {
        super(0, 0, SIZE, SIZE, Component.translatable("screen.ascend.ascension.title"));
        this.screen = screen;
        this.titlesShowing = titlesShowing;
    }

    /** Whether the tab has anything to ring: the switch is on, and there has
     *  been an ascension to remember. */
    public static boolean available() {
        return AscendConfig.ascensionEnabled() && ClientProgress.get().ascension().hasAscended();
    }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Must run before the check, since reposition() is what sets active each frame.
        reposition();
        if (!this.active) return;

        boolean hot = isHovered();
        int accent = accent(hot);

        // The rail-tab face: background, double outline and accent corners.
        g.fill(getX(), getY(), getX() + width, getY() + height, hot ? Theme.PANEL_BG_RAISED : Theme.PANEL_BG);
        PanelRenderer.outline(g, getX(), getY(), width, height, Theme.BORDER);
        PanelRenderer.outline(g, getX() + 1, getY() + 1, width - 2, height - 2,
                hot ? Theme.MARKER_DIM : Theme.BORDER_LIGHT);
        PanelRenderer.corners(g, getX(), getY(), width, height, accent, 5);

        int gx = getX() + (width - Icons.GLYPH) / 2;
        int gy = getY() + (height - Icons.GLYPH) / 2;
        Icons.STAR.draw(g, gx, gy, accent);

        if (hot) {
            Minecraft mc = Minecraft.getInstance();
            List<Component> lines = tooltip();
            int w = PanelRenderer.tooltipWidth(mc.font, lines);
            int h = PanelRenderer.tooltipHeight(mc.font, lines);
            // Clamped to keep a 3 px margin inside the screen; e.g. screen width 320, tooltip
            // width 100 and mouse at 250 gives x = min(258, 217) = 217.
            int x = Math.max(3, Math.min(mouseX + 8, screen.width - w - 3));
            int y = Math.max(3, Math.min(mouseY + 8, screen.height - h - 3));
            PanelRenderer.tooltip(g, mc.font, lines, x, y);
        }
    }

    /** Gold when hovered; pulses gold while a point can be spent; the muted
     *  tab tone otherwise. */
    private int accent(boolean hot) {
        if (hot) return Theme.ACCENT_HIGHLIGHT;
        if (spendable() <= 0) return Theme.MARKER;
        // The sine of tickCount * 0.15 mapped into 0..1, so the gold half of the cycle lasts about
        // 21 ticks (2π / 0.15 ≈ 42 ticks a period). With no player it stays at 0.5 and shows the
        // muted tone.
        float pulse = (Mth.sin(Minecraft.getInstance().player == null ? 0
                : Minecraft.getInstance().player.tickCount * 0.15f) + 1f) / 2f;
        return pulse > 0.5f ? Theme.ACCENT_HIGHLIGHT : Theme.MARKER;
    }

    /** How many points the player could spend in the tree right now. */
    private static int spendable() {
        AscendData data = ClientProgress.get().ascension();
        // Points alone are not enough: at least one node must be unlockable, else 0 so the tab
        // neither pulses nor reports points.
        if (data.availablePoints() <= 0) return 0;
        for (AscendNode node : AscendTreeDefinitions.get().nodes()) {
            // Returns the whole point balance, not a count of unlockable nodes.
            if (data.canUnlock(node)) return data.availablePoints();
        }
        return 0;
    }

    private List<Component> tooltip() {
        AscendData data = ClientProgress.get().ascension();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("screen.ascend.ascension.title")
                .copy().withStyle(Theme.text(Theme.MARKER)));
        lines.add(Component.translatable("screen.ascend.ascension.tab_level", data.level())
                .copy().withStyle(Theme.text(Theme.TEXT_SECONDARY)));
        int spendable = spendable();
        // With nothing to spend, the third line falls back to a plain "open" prompt instead of a
        // point count.
        lines.add((spendable > 0
                ? Component.translatable("screen.ascend.ascension.tab_points", spendable)
                : Component.translatable("screen.ascend.ascension.tab_open"))
                .copy().withStyle(Theme.text(spendable > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED)));
        return lines;
    }

    /**
     * Recomputes the tab's spot every frame: just right of the container,
     * below any effect tabs. Hidden when the screen leaves no room for it.
     */
    private void reposition() {
        // Placed COLUMN_GAP px past the container's right edge, in the column the vanilla effect
        // tabs use.
        int x = screen.getGuiLeft() + screen.getXSize() + COLUMN_GAP;
        // Needs SIZE + 4 px between the tab's left edge and the screen edge; otherwise it hides
        // and draws nothing. Hiding clears active rather than visible, so this keeps running every
        // frame and can show the tab again.
        this.active = available() && screen.width - x >= SIZE + 4;
        if (!this.active) return;

        setX(x);
        // Measured from the container's top so it follows the effect tabs, which start there.
        int y = screen.getGuiTop() + effectsHeight();
        // The column's leading slot is taken: stack below it.
        if (titlesShowing) y += SIZE + STACK_GAP;
        setY(y);
    }

    /** The vertical extent the vanilla effect tabs take up for this screen. */
    private int effectsHeight() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        Collection<MobEffectInstance> effects = mc.player.getActiveEffects();
        int count = effects.size();
        if (count == 0) return 0;
        // Past five effects the tabs are squeezed into a fixed span.
        int spacing = count > 5 ? 132 / (count - 1) : EFFECT_SPACING;
        // e.g. 3 effects: 2 * 33 + 32 + 4 = 102 px below the container top.
        return (count - 1) * spacing + EFFECT_H + CLEARANCE;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        AscendSounds.click();
        AscendTreeScreen.open(screen);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
