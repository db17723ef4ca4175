/*
 * Shows a centered modal panel that collects one line of text and reports it through a callback.
 * The owner forwards clicks, typed characters, keys and pastes to it, and polls isDone to know
 * when to drop it. Each render recomputes the field position and both button rectangles, so clicks
 * are tested against the layout of the last frame drawn. Confirming runs the callback only for
 * non-blank text, after trimming it. Cancelling closes the dialog without running the callback.
 */
package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A small centered modal asking for a single line of text, with Enter / OK confirming and Cancel discarding. Drawn over a
 * translucent backdrop. Not a vanilla {@code Screen} - the owner delegates clicks, typed characters and keys to it.
 */
public final class PromptDialog {

  /**
   * Layout metrics in gui pixels; the panel height is not stored but summed in render from these
   * plus the font glyph height.
   */
  private static final int WIDTH = 232;
  private static final int PAD = 10;
  private static final int BUTTON_W = 60;
  private static final int BUTTON_H = 15;
  private static final int FIELD_H = 15;
  private static final int GAP = 8;

  private final String messageKey;
  private final String placeholderKey;
  private final Consumer<String> onConfirm;
  private final TextInput input = new TextInput();

  private AscendLayout.Rect okRect;
  private AscendLayout.Rect cancelRect;
  /**
   * Set by confirm or cancel and never cleared, so a finished dialog stays finished.
   */
  private boolean done;

  public PromptDialog(String messageKey, String placeholderKey, String initial, Consumer<String> onConfirm) {
    this.messageKey = messageKey;
    this.placeholderKey = placeholderKey;
    this.onConfirm = onConfirm;
    // A null initial value becomes empty; setText also puts the caret at the end of any prefilled
    // text.
    input.setText(initial == null ? "" : initial);
    // Focused from the start, so typing and Enter reach the field without a click first.
    input.setFocused(true);
  }

  public boolean isDone() {
    return done;
  }

  /**
   * Whitespace-only text is invalid, so "   " cannot be confirmed.
   */
  private boolean valid() {
    return !input.text().trim().isEmpty();
  }

  /** Renders centered in the default 352x212 gui area. */
  public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
    render(g, font, mouseX, mouseY, AscendLayout.CANVAS_W, AscendLayout.CANVAS_H);
  }

  public void render(GuiGraphics g, Font font, int mouseX, int mouseY, int areaW, int areaH) {
    // For example, a glyph height of 9 gives 10 + 9 + 8 + 15 + 8 + 15 + 10 = 75 pixels.
    int height = PAD + PanelRenderer.glyphHeight() + GAP + FIELD_H + GAP + BUTTON_H + PAD;
    g.fill(0, 0, areaW, areaH, 0xB0000000);

    // Centering, e.g. a 352-wide area gives x = (352 - 232) / 2 = 60.
    int x = (areaW - WIDTH) / 2;
    int y = (areaH - height) / 2;
    PanelRenderer.panel(g, x, y, WIDTH, height);

    PanelRenderer.textCentered(g, font, Component.translatable(messageKey).getString(), x + WIDTH / 2, y + PAD, Theme.TEXT_HEADER);

    AscendLayout.Rect field = new AscendLayout.Rect(x + PAD, y + PAD + PanelRenderer.glyphHeight() + GAP, WIDTH - PAD * 2, FIELD_H);
    // Bounds are pushed each frame so the field's own click handling hits the position just drawn.
    input.setBounds(field);
    // The validity flag lets the field tint blank text with the bad accent.
    input.render(g, font, Component.translatable(placeholderKey).getString(), valid());

    int buttonY = y + height - BUTTON_H - PAD;
    int centerX = x + WIDTH / 2;
    // OK sits left of center and Cancel right of it, 8 pixels apart.
    okRect = new AscendLayout.Rect(centerX - BUTTON_W - 4, buttonY, BUTTON_W, BUTTON_H);
    cancelRect = new AscendLayout.Rect(centerX + 4, buttonY, BUTTON_W, BUTTON_H);
    // While invalid, OK is drawn grey and never shows hover.
    colored(g, font, okRect, Component.translatable("screen.ascend.confirm.yes").getString(),
        valid() ? Theme.ACCENT_GOOD : Theme.TEXT_SECONDARY, valid() && okRect.contains(mouseX, mouseY));
    colored(g, font, cancelRect, Component.translatable("screen.ascend.confirm.no").getString(), Theme.ACCENT_BAD,
        cancelRect.contains(mouseX, mouseY));
  }

  /** A small raised button whose text, outline and left edge bar are tinted by {@code accent}. */
  private static void colored(GuiGraphics g, Font font, AscendLayout.Rect rect, String label, int accent, boolean hovered) {
    g.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), hovered ? Theme.BUTTON_HOVER : Theme.BUTTON_BG);
    PanelRenderer.outline(g, rect.x(), rect.y(), rect.w(), rect.h(), accent);
    g.fill(rect.x(), rect.y(), rect.x() + 2, rect.bottom(), accent);
    PanelRenderer.textCentered(g, font, label, rect.x() + rect.w() / 2, rect.y() + (rect.h() - PanelRenderer.glyphHeight()) / 2, accent);
  }

  /**
   * Always returns true, so no click reaches anything behind the modal. Before the first render
   * both rectangles are null and every click goes to the field; a click outside the field
   * unfocuses it, after which Enter no longer submits.
   */
  public boolean mouseClicked(double mouseX, double mouseY, Font font) {
    if (okRect != null && okRect.contains(mouseX, mouseY)) {
      confirm();
    } else if (cancelRect != null && cancelRect.contains(mouseX, mouseY)) {
      cancel();
    } else {
      input.mouseClicked(mouseX, mouseY, font);
    }
    return true;
  }

  public boolean charTyped(char typed) {
    return input.charTyped(typed);
  }

  /**
   * Enter is checked before ordinary editing keys and always reports handled, even when confirm
   * rejects blank text.
   */
  public boolean keyPressed(int key) {
    if (input.submitted(key)) {
      confirm();
      return true;
    }
    return input.keyPressed(key);
  }

  /** Inserts clipboard text into the field at the caret. */
  public void paste(String clipboard) {
    input.paste(clipboard);
  }

  /**
   * On blank text only a sound plays and the dialog stays open.
   */
  private void confirm() {
    if (!valid()) {
      AscendSounds.clear();
      return;
    }
    AscendSounds.confirm();
    // The callback runs before done is set.
    onConfirm.accept(input.text().trim());
    done = true;
  }

  /**
   * Sets done without calling onConfirm.
   */
  public void cancel() {
    AscendSounds.clear();
    done = true;
  }
}
