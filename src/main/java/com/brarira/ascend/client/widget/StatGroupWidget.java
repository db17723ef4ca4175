/*
 * Draws a heading followed by one row per attribute, pairing the attribute's translated name with
 * the local player's displayed value, formatted by that attribute's override. The measure result
 * must match the vertical steps render takes so the caller's layout fits the drawing.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.client.GearStats;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;

/** A titled group of stat rows (attribute name left, formatted value right). */
public final class StatGroupWidget {

  private static final int LINE_GAP = 1;
  private static final int HEADING_GAP = 3;

  private final String title;
  private final List<Attribute> attributes;

  public StatGroupWidget(String title, List<Attribute> attributes) {
    this.title = title;
    this.attributes = attributes;
  }

  /** Pixel height of the whole group: heading plus rows, for layout. */
  public int measure(Font font) {
    // Same increments as render; e.g. three attributes with a line height of 9 take glyph height +
    // 3 + 3 × 10 pixels.
    return PanelRenderer.glyphHeight() + HEADING_GAP + attributes.size() * (font.lineHeight + LINE_GAP);
  }

  public void render(GuiGraphics g, Font font, int x, int y, int w) {
    Player player = Minecraft.getInstance().player;
    // Without a player nothing is drawn, though measure still reserves the space.
    if (player == null) {
      return;
    }
    PanelRenderer.sectionHeading(g, font, x, y, w, title);
    y += PanelRenderer.glyphHeight() + HEADING_GAP;
    for (Attribute attribute : attributes) {
      double value = GearStats.display(player, attribute);
      String formatted = AttributeOverrides.get(attribute).format().format(value);
      int valueW = font.width(formatted);
      String label = Component.translatable(attribute.getDescriptionId()).getString();
      // The label is clipped to leave room for the value plus a 5-pixel inset on each side.
      PanelRenderer.textLeftClipped(g, font, label, x + 5, y, w - valueW - 10, Theme.TEXT_SECONDARY);
      PanelRenderer.textRight(g, font, formatted, x + w, y, Theme.TEXT_VALUE);
      y += font.lineHeight + LINE_GAP;
    }
  }
}
