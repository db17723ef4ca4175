/*
 * Draws a status strip from ClientProgress and the local player: portrait, name and level on the
 * left, a divider, then an EXP bar with its readout. The bar and readout follow one of three
 * modes: ascension progress once the cap is reached under own EXP with ascension enabled, the
 * player's own EXP, or vanilla experience levels. The level-up button exists only when own EXP is
 * off, and render and mouseClicked both derive its rectangle from the current bounds, so setBounds
 * must come first.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SLevelUpPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A status strip: player portrait and name with the level on the left, then an EXP bar with its readout, and a "LEVEL UP" button on the right when the
 * vanilla EXP is in use.
 */
public final class StatusBarWidget {

  private static final int PORTRAIT_SIZE = 18;
  private static final int BUTTON_W = 44;

  /**
   * Zero-sized until setBounds is called.
   */
  private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);

  public void setBounds(AscendLayout.Rect bounds) {
    this.bounds = bounds;
  }

  public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
    PanelRenderer.plainPanel(g, bounds.x(), bounds.y(), bounds.w(), bounds.h());
    PlayerProgress progress = ClientProgress.get();
    int glyph = PanelRenderer.glyphHeight();

    int portraitX = bounds.x() + 4;
    int portraitY = bounds.y() + (bounds.h() - PORTRAIT_SIZE) / 2;
    drawPortrait(g, portraitX, portraitY);

    int nameX = portraitX + PORTRAIT_SIZE + 4;
    LocalPlayer player = Minecraft.getInstance().player;
    String name = player == null ? "" : player.getGameProfile().getName();
    // The name is clipped to 70 pixels; the divider at nameX + 76 leaves a 6-pixel gap after it.
    PanelRenderer.textLeftClipped(g, font, name, nameX, bounds.y() + 4, 70, Theme.TEXT_HEADER);
    PanelRenderer.textLeft(g, font, String.format(Locale.ROOT, "LV %d / %d", progress.level(), AscendConfig.maxLevel()), nameX,
        bounds.y() + bounds.h() - glyph - 4, Theme.TEXT_VALUE);
    int seamX = nameX + 76;
    g.fill(seamX, bounds.y() + 4, seamX + 1, bounds.bottom() - 4, Theme.MARKER_DIM);

    boolean vanilla = !AscendConfig.usesOwnExp();
    int barX = seamX + 6;
    // In vanilla mode the bar stops 5 pixels short of the button, otherwise 5 pixels from the
    // strip's right edge.
    int barRight = vanilla ? levelUpBounds().x() - 5 : bounds.right() - 5;
    String readout = readout(progress, vanilla);
    // The bar gives up width to the readout and the gap before it, but never drops below 20
    // pixels.
    int barW = Math.max(20, barRight - barX - font.width(readout) - 5);
    int barY = bounds.y() + (bounds.h() - 7) / 2;
    PanelRenderer.bar(g, barX, barY, barW, 7, fraction(progress, vanilla), Theme.BAR_EXP);
    PanelRenderer.textRight(g, font, readout, barRight, barY + (7 - glyph) / 2, Theme.TEXT_SECONDARY);

    if (vanilla) {
      AscendLayout.Rect button = levelUpBounds();
      // The button is drawn enabled only when canLevelUp holds.
      PanelRenderer.button(g, font, button.x(), button.y(), button.w(), button.h(), Component.translatable("screen.ascend.level_up").getString(),
          button.contains(mouseX, mouseY), canLevelUp(progress));
    }
  }

  public boolean mouseClicked(double mouseX, double mouseY) {
    // Returns false when the button is absent or missed, leaving the click to the owner.
    if (AscendConfig.usesOwnExp() || !levelUpBounds().contains(mouseX, mouseY)) {
      return false;
    }
    // The sounds play at once on the client, without waiting for a reply from the server.
    if (canLevelUp(ClientProgress.get())) {
      AscendNetwork.toServer(new C2SLevelUpPacket(1));
      AscendSounds.levelUp();
    } else {
      AscendSounds.denied();
    }
    return true;
  }

  private void drawPortrait(GuiGraphics g, int x, int y) {
    g.fill(x, y, x + PORTRAIT_SIZE, y + PORTRAIT_SIZE, Theme.PANEL_INNER);
    // Draw the face region of the player's skin texture, scaled up to the portrait size.
    LocalPlayer player = Minecraft.getInstance().player;
    if (player != null) {
      ResourceLocation skin = player.getSkin().texture();
      // Copies the 8×8 face region at (8, 8) of the 64×64 skin texture, scaled up to 18 pixels.
      g.blit(skin, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, FACE_U, FACE_V, FACE_SIZE, FACE_SIZE, SKIN_TEXTURE_SIZE, SKIN_TEXTURE_SIZE);
    }
    PanelRenderer.corners(g, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, Theme.MARKER, 4);
  }

  /**
   * A required amount of zero or less yields a full bar.
   */
  private static double fraction(PlayerProgress progress, boolean vanilla) {
    if (ascending(progress)) {
      double required = progress.ascension().expToNext();
      return required <= 0 ? 1.0 : progress.ascension().exp() / required;
    }
    double required = progress.expToNextLevel();
    if (required <= 0) {
      return 1.0;
    }
    // In vanilla mode the fraction is experience levels over the requirement, e.g. 3 levels
    // against 5 gives 0.6.
    return vanilla ? vanillaLevels() / required : progress.exp() / required;
  }

  // Once the level cap is reached (under own EXP with ascension enabled), the bar tracks
  // ascension progress instead.
  private static boolean ascending(PlayerProgress progress) {
    return progress.atMaxLevel() && AscendConfig.ascensionEnabled() && AscendConfig.usesOwnExp();
  }

  /**
   * Produces the ascension text or its completion message, the max-level message, "3 / 5 lv" in
   * vanilla mode, or grouped own EXP such as "1,250 / 2,000".
   */
  private static String readout(PlayerProgress progress, boolean vanilla) {
    if (ascending(progress)) {
      double required = progress.ascension().expToNext();
      return required <= 0 ? Component.translatable("screen.ascend.ascension.complete").getString() : Component
          .translatable("screen.ascend.ascension.bar", String.format(Locale.ROOT, "%,.0f", progress.ascension().exp()),
              String.format(Locale.ROOT, "%,.0f", required), progress.ascension().level())
          .getString();
    }
    if (progress.atMaxLevel()) {
      return Component.translatable("screen.ascend.max_level").getString();
    }
    double required = progress.expToNextLevel();
    return vanilla ? String.format(Locale.ROOT, "%d / %.0f lv", (int) vanillaLevels(), required)
        : String.format(Locale.ROOT, "%,.0f / %,.0f", progress.exp(), required);
  }

  /**
   * Compares the player's vanilla experience levels, not own EXP, against the requirement for the
   * next level.
   */
  private static boolean canLevelUp(PlayerProgress progress) {
    return !progress.atMaxLevel() && vanillaLevels() >= progress.expToNextLevel();
  }

  private static double vanillaLevels() {
    Minecraft mc = Minecraft.getInstance();
    // Reports zero levels when there is no player.
    return mc.player == null ? 0 : mc.player.experienceLevel;
  }

  private static final int FACE_U = 8;
  private static final int FACE_V = 8;
  private static final int FACE_SIZE = 8;
  private static final int SKIN_TEXTURE_SIZE = 64;

  private AscendLayout.Rect levelUpBounds() {
    // A 13-pixel-tall button inset 4 pixels from the right edge and vertically centered.
    int h = 13;
    return new AscendLayout.Rect(bounds.right() - BUTTON_W - 4, bounds.y() + (bounds.h() - h) / 2, BUTTON_W, h);
  }
}
