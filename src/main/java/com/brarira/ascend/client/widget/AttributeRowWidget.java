package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * One attribute row inside the skill-tree panel: label on the left, and the
 * investment counter with its +/- buttons on the right.
 */
public final class AttributeRowWidget {

    private final Attribute attribute;
    /**
     * Zero-sized until setBounds is called, so nothing tests as hovered or hit before layout.
     */
    private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);

    /** Which button, if any, sits under a screen-space point. */
    public enum Hit { NONE, DECREASE, INCREASE }

    public AttributeRowWidget(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute attribute() {
        return attribute;
    }

    public void setBounds(AscendLayout.Rect bounds) {
        this.bounds = bounds;
    }

    public AscendLayout.Rect bounds() {
        return bounds;
    }

    /** Whether the point is on the row but not on a button. */
    public boolean hoveringLabel(double mouseX, double mouseY) {
        // Lets the caller show the attribute tooltip on the label only, not over the +/- buttons.
        return bounds.contains(mouseX, mouseY) && hit(mouseX, mouseY) == Hit.NONE;
    }

    // ---------------------------------------------------------- rendering

    /** Width reserved between the two buttons for the counter. */
    private static final int VALUE_COLUMN_W = 84;

    /** Draws the row: label on the left, the counter and buttons on the right. */
    public void render(GuiGraphics g, net.minecraft.client.gui.Font font, int mouseX, int mouseY) {
        boolean hovered = bounds.contains(mouseX, mouseY);

        if (hovered) {
            g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), Theme.TAB_HOVER);
            g.fill(bounds.x(), bounds.y(), bounds.x() + 1, bounds.bottom(), Theme.MARKER);
        }

        int textY = bounds.y() + (bounds.h() - PanelRenderer.glyphHeight()) / 2;

        // Right-aligned counter `invested/cap`, with the signed pending change
        // just left of it while editing. The label is clipped to whatever is
        // left of the decrease button, so a long name never collides with it.
        AscendLayout.Rect inc = increaseBounds();
        AscendLayout.Rect dec = decreaseBounds();
        String name = net.minecraft.network.chat.Component.translatable(attribute.getDescriptionId()).getString();
        // The label ends 6 px short of the decrease button; the value is relative to the row's
        // left edge.
        int labelRight = dec.x() - bounds.x() - 6;
        PanelRenderer.textLeftClipped(g, font, name, bounds.x() + 3, textY, labelRight,
                hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);

        PanelRenderer.button(g, font, inc.x(), inc.y(), inc.w(), inc.h(), "+", inc.contains(mouseX, mouseY), canIncrease());
        PanelRenderer.button(g, font, dec.x(), dec.y(), dec.w(), dec.h(), "-", dec.contains(mouseX, mouseY), canDecrease());

        // Invested points from the player data (not the preview), plus the cap.
        net.minecraft.resources.ResourceLocation id = attributeId();
        // An attribute missing from the registry counts as 0 invested, not an error.
        int invested = id == null ? 0 : ClientProgress.get().spent(id);
        int cap = com.brarira.ascend.capability.PlayerProgress.maxInvestment(attribute);
        // Uncommitted change from the client buffer; 0 means nothing is pending and the signed
        // part is skipped.
        int buffer = com.brarira.ascend.client.ClientProgress.pendingDelta(attribute);

        // Text is right-aligned from 4 px left of the increase button, moving left as pieces are
        // drawn.
        int rightEdge = inc.x() - 4;
        // Net buffered change, coloured by direction, just left of the counter.
        if (buffer != 0) {
            // %+d always shows the sign, e.g. 2 becomes "+2" and -1 becomes "-1".
            String s = String.format(java.util.Locale.ROOT, "%+d", buffer);
            PanelRenderer.textRight(g, font, s, rightEdge, textY, buffer > 0 ? Theme.ACCENT_PENDING : Theme.ACCENT_BAD);
            // Moves the counter left by the delta's width plus a 4 px gap so the two never
            // overlap.
            rightEdge -= font.width(s) + 4;
        }
        String cur = String.format(java.util.Locale.ROOT, "%d/%d", invested, cap);
        PanelRenderer.textRight(g, font, cur, rightEdge, textY, Theme.TEXT_VALUE);
    }

    // ---------------------------------------------------------- hit testing

    /** Returns which button (if any) sits under the point. */
    public Hit hit(double mouseX, double mouseY) {
        // Increase is tested first; the rectangles are disjoint, so order only matters if the
        // layout changes.
        if (increaseBounds().contains(mouseX, mouseY)) return Hit.INCREASE;
        if (decreaseBounds().contains(mouseX, mouseY)) return Hit.DECREASE;
        return Hit.NONE;
    }

    public boolean canIncrease() {
        // Can buy another step when a point is free and the PREVIEW is below the cap.
        return ClientProgress.availablePoints() > 0 && ClientProgress.previewInvestment(attribute) < com.brarira.ascend.capability.PlayerProgress.maxInvestment(attribute);
    }

    public boolean canDecrease() {
        return ClientProgress.canDeallocate(attribute);
    }

    private AscendLayout.Rect increaseBounds() {
        int size = AscendLayout.STEPPER_SIZE;
        // 11 px square, 2 px in from the row's right edge, centred vertically.
        return new AscendLayout.Rect(bounds.right() - size - 2, centerY(size), size, size);
    }

    private AscendLayout.Rect decreaseBounds() {
        int size = AscendLayout.STEPPER_SIZE;
        // Sits just left of the value column.
        return new AscendLayout.Rect(increaseBounds().x() - VALUE_COLUMN_W - size, centerY(size), size, size);
    }

    private int centerY(int size) {
        // Integer centring rounds down, so an odd leftover puts the extra pixel below.
        return bounds.y() + (bounds.h() - size) / 2;
    }

    private net.minecraft.resources.ResourceLocation attributeId() {
        return net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getKey(attribute);
    }
}
