/*
 * Draws a card for one mastery track, showing its icon, title, rank against the configured
 * maximum, experience bar, experience text with unspent points, and a line of bonuses, and builds
 * a matching tooltip. Progress is read fresh from ClientProgress on each render and tooltip call.
 * render stores the rectangle it drew in bounds, so bounds() describes the last frame drawn and is
 * zero-sized before the first one.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MasteryCardWidget {

    private static final int PAD = 5;
    private static final int BAR_H = 5;
    private static final int LINE_GAP = 1;

    private final Track mastery;
    private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);

    public MasteryCardWidget(Track mastery) {
        this.mastery = mastery;
    }

    public Track mastery() {
        return mastery;
    }

    public AscendLayout.Rect bounds() {
        return bounds;
    }

    /**
     * Lines are the title, the summary, a blank, a heading, one line per bonus valued at the
     * current level (accent color only when the level is above 0), a blank, then a points line
     * whose key depends on whether any points are unspent.
     */
    public List<Component> tooltip() {
        TrackData data = ClientProgress.get().mastery();
        int level = data.level(mastery);
        List<Component> lines = new ArrayList<>();
        lines.add(mastery.title().copy().withStyle(Theme.text(Theme.MARKER)));
        lines.add(mastery.summary().copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)));
        lines.add(Component.empty());
        lines.add(Component.translatable("screen.ascend.mastery.grants_now").withStyle(Theme.text(Theme.TEXT_MUTED)));
        for (Track.Bonus bonus : mastery.bonuses()) {
            lines.add(Component.literal(" ")
                    .append(bonus.label().copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)))
                    .append(Component.literal("  " + bonus.format(level))
                            .withStyle(Theme.text(level > 0 ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED))));
        }
        int points = data.availablePoints(mastery);
        lines.add(Component.empty());
        lines.add(Component.translatable(points > 0 ? "screen.ascend.mastery.card_points" : "screen.ascend.mastery.card_open", points)
                .withStyle(Theme.text(points > 0 ? Theme.ACCENT_HIGHLIGHT : Theme.TEXT_MUTED)));
        return lines;
    }

    /**
     * Height is PAD + glyph height + 3 + bar + 3 + two 10 px text lines + PAD, so 41 +
     * glyphHeight; a 9 px glyph gives 50. The font is only null-checked, and the line height is
     * fixed at 9.
     */
    public int measure(Font font) {
        Objects.requireNonNull(font);
        int line = 9 + LINE_GAP;
        return PAD + PanelRenderer.glyphHeight() + 3 + BAR_H + 3 + line + line + PAD;
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        TrackData data = ClientProgress.get().mastery();
        int h = measure(font);
        bounds = new AscendLayout.Rect(x, y, w, h);

        boolean hovered = bounds.contains(mouseX, mouseY);
        g.fill(x, y, x + w, y + h, hovered ? Theme.PANEL_BG_RAISED : Theme.PANEL_INNER);
        PanelRenderer.outline(g, x, y, w, h, hovered ? Theme.MARKER_DIM : Theme.BORDER);
        PanelRenderer.corners(g, x, y, w, h, Theme.MARKER, 4);

        int level = data.level(mastery);
        // The item icon is centered vertically on the card.
        Icons.item(g, mastery.iconItem(), x + PAD, y + (h - Icons.ITEM) / 2);

        // The text column starts after the icon plus a 6 px gap and runs to the right padding.
        int innerX = x + PAD + Icons.ITEM + 6;
        int innerW = w - (innerX - x) - PAD;
        int cursor = y + PAD;

        PanelRenderer.textLeft(g, font, mastery.title().getString(), innerX, cursor, hovered ? Theme.TEXT_HEADER : Theme.TEXT_PRIMARY);
        PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.mastery.rank", level, maxLevel()).getString(), innerX + innerW, cursor,
                level > 0 ? Theme.TEXT_VALUE : Theme.TEXT_MUTED);
        cursor += PanelRenderer.glyphHeight() + 3;

        PanelRenderer.bar(g, innerX, cursor, innerW, BAR_H, data.fraction(mastery), Theme.BAR_EXP);
        cursor += BAR_H + 3;

        // A requirement of 0 or less shows the mastered text. Otherwise both numbers are rounded
        // and grouped, so 1234.6 of 5000 reads "1,235 / 5,000".
        double required = data.expToNext(mastery);
        String exp = required <= 0
                ? Component.translatable("screen.ascend.mastery.mastered").getString()
                : String.format(Locale.ROOT, "%,.0f / %,.0f", data.exp(mastery), required);
        PanelRenderer.textLeft(g, font, Component.translatable("screen.ascend.mastery.exp_line", exp).getString(),
                innerX, cursor, Theme.TEXT_SECONDARY);
        int points = data.availablePoints(mastery);
        if (points > 0) {
            PanelRenderer.textRight(g, font, Component.translatable("screen.ascend.mastery.points", points).getString(),
                    innerX + innerW, cursor, Theme.ACCENT_HIGHLIGHT);
        }
        cursor += font.lineHeight + LINE_GAP;

        // Clipped to the text column, since the joined bonus line can be longer than the card is
        // wide.
        PanelRenderer.textLeftClipped(g, font, bonusLine(level), innerX, cursor, innerW,
                level > 0 ? Theme.ACCENT_GOOD : Theme.TEXT_MUTED);
    }

    /**
     * Joins "label value" pairs with three spaces; a track with no bonuses yields an empty string.
     */
    private String bonusLine(int level) {
        StringBuilder line = new StringBuilder();
        for (Track.Bonus bonus : mastery.bonuses()) {
            if (line.length() > 0) {
                line.append("   ");
            }
            line.append(bonus.label().getString()).append(' ').append(bonus.format(level));
        }
        return line.toString();
    }

    private static int maxLevel() {
        return AscendConfig.masteryMaxLevel();
    }
}
