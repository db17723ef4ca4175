package com.brarira.ascend.client.widget;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.PanelRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A single-line text field: mouse-selectable caret with click-to-place, typing with
 * insertion at the caret, arrow / delete / home / end editing keys, and horizontal
 * scrolling so long text stays visible (cursor-follows-text, like a real text field). Draws
 * a caret only while focused.
 */
public final class TextInput {

  private static final int CARET_PERIOD = 30;

  private static final int TEXT_INSET = 3;

  private static final int MAX_LENGTH = 128;

  private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);
  private final StringBuilder text = new StringBuilder();
  private int caret;   // insertion point, 0..text.length()
  private int scroll;  // first visible char index
  private boolean focused;
  private int ticks;
  private String allowed; // null = any printable character

  /** A free-text field accepting any printable character. */
  public TextInput() {
    this(null);
  }

  /** A field restricted to the given characters. Typed characters are folded to lowercase first. */
  public TextInput(String allowed) {
    this.allowed = allowed;
  }

  public void setAllowed(String allowed) {
    this.allowed = allowed;
  }

  public void setBounds(AscendLayout.Rect bounds) {
    this.bounds = bounds;
  }

  public String text() {
    return text.toString();
  }

  public void setText(String value) {
    text.setLength(0);
    text.append(value == null ? "" : value);
    caret = text.length();
    scroll = 0;
  }

  public void clear() {
    text.setLength(0);
    caret = 0;
    scroll = 0;
  }

  public boolean focused() {
    return focused;
  }

  public void setFocused(boolean focused) {
    this.focused = focused;
    if (focused) {
      ticks = 0;
    }
  }

  /** Draws frame, text (or placeholder when empty and unfocused), and the blinking caret. */
  public void render(GuiGraphics g, Font font, String placeholder, boolean valid) {
    ticks++;
    g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), Theme.PANEL_INNER);
    PanelRenderer.outline(g, bounds.x(), bounds.y(), bounds.w(), bounds.h(), focused ? Theme.MARKER : Theme.BORDER);

    int textY = bounds.y() + (bounds.h() - PanelRenderer.glyphHeight()) / 2;
    int maxW = bounds.w() - TEXT_INSET * 2;
    if (text.length() == 0 && !focused) {
      PanelRenderer.textLeft(g, font, placeholder, bounds.x() + TEXT_INSET, textY, Theme.TEXT_MUTED);
      return;
    }
    clampScroll(font, maxW);
    String visible = visibleText(font, maxW);
    PanelRenderer.textLeft(g, font, visible, bounds.x() + TEXT_INSET, textY, valid ? Theme.TEXT_PRIMARY : Theme.ACCENT_BAD);
    if (focused && (ticks / CARET_PERIOD) % 2 == 0) {
      // Caret x is the width of the visible text before the caret. Math.max stops substring from
      // throwing if the caret is left of scroll.
      int caretX = bounds.x() + TEXT_INSET + font.width(text.substring(scroll, Math.max(scroll, caret)));
      g.fill(caretX, textY - 1, caretX + 1, textY + PanelRenderer.glyphHeight(), Theme.MARKER);
    }
  }

  // Scroll so the caret stays visible, keeping the tail filling the field when possible.
  private void clampScroll(Font font, int maxW) {
    // The first pass scrolls left so the caret is not hidden before the visible window.
    if (caret < scroll) {
      scroll = caret;
    }
    // The second pass drops characters from the left until the text up to the caret fits.
    while (scroll < caret && font.width(text.substring(scroll, caret)) > maxW) {
      scroll++;
    }
    // If the tail leaves a gap at the right, scroll back so earlier text fills the field, for
    // example after deleting.
    if (scroll > 0 && font.width(text.substring(scroll)) < maxW - TEXT_INSET) {
      while (scroll > 0 && font.width(text.substring(scroll - 1)) <= maxW) {
        scroll--;
      }
    }
  }

  // The slice of text that fits from scroll (the fit loop drops any overhang the caret pass leaves).
  private String visibleText(Font font, int maxW) {
    // Math.min protects the substring call when scroll runs past a shortened text.
    String tail = text.substring(Math.min(scroll, text.length()));
    while (font.width(tail) > maxW && tail.length() > 0) {
      tail = tail.substring(0, tail.length() - 1);
    }
    return tail;
  }

  /** Click inside the field: focus it and drop the caret at the click position. */
  public boolean mouseClicked(double mouseX, double mouseY, Font font) {
    // A click outside unfocuses the field, so clicking elsewhere removes the caret.
    focused = bounds.contains(mouseX, mouseY);
    if (!focused) {
      return false;
    }
    int dx = (int) (mouseX - bounds.x() - TEXT_INSET);
    int index = scroll;
    // Puts the caret after every character whose right edge is at or left of the click. A click
    // past the end goes to text.length().
    while (index < text.length() && font.width(text.substring(scroll, index + 1)) <= dx) {
      index++;
    }
    caret = index;
    ticks = 0;
    return true;
  }

  public boolean charTyped(char typed) {
    // At 128 characters further typing is refused. setText does not enforce this limit.
    if (!focused || text.length() >= MAX_LENGTH) {
      return false;
    }
    // Restricted fields match in lowercase, so uppercase input passes only when its lowercase form
    // is allowed.
    char candidate = allowed == null ? typed : Character.toLowerCase(typed);
    if (allowed != null && allowed.indexOf(candidate) < 0) {
      return false;
    }
    // Restricted fields skip this check and rely only on the allowed list.
    if (allowed == null && candidate < 0x20) { // unrestricted fields take any printable glyph
      return false;
    }
    text.insert(caret, candidate);
    caret++;
    ticks = 0;
    return true;
  }

  public boolean keyPressed(int key) {
    if (!focused) {
      return false;
    }
    ticks = 0;
    switch (key) {
      case InputConstants.KEY_BACKSPACE:
        if (caret > 0) {
          text.deleteCharAt(caret - 1);
          caret--;
        }
        return true;
      case InputConstants.KEY_DELETE:
        if (caret < text.length()) {
          text.deleteCharAt(caret);
        }
        return true;
      case InputConstants.KEY_LEFT:
        caret = Math.max(0, caret - 1);
        return true;
      case InputConstants.KEY_RIGHT:
        caret = Math.min(text.length(), caret + 1);
        return true;
      case InputConstants.KEY_HOME:
        caret = 0;
        return true;
      case InputConstants.KEY_END:
        caret = text.length();
        return true;
      default:
        // Enter is reported as handled without editing the text, so Enter does not leak to the
        // owner.
        return key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER;
    }
  }

  /** True when Enter (main or keypad) is pressed while the field is focused. */
  public boolean submitted(int key) {
    return focused && (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER);
  }

  /** Inserts text at the caret, filtered like typed characters and capped at the maximum length. */
  public void paste(String clipboard) {
    if (clipboard == null) {
      return;
    }
    // Stops at the length cap part way through, keeping the characters pasted so far. Unlike
    // typing, paste does not reset the caret blink.
    for (char c : clipboard.toCharArray()) {
      if (text.length() >= MAX_LENGTH) {
        break;
      }
      char candidate = allowed == null ? c : Character.toLowerCase(c);
      if ((allowed == null || allowed.indexOf(candidate) >= 0) && (allowed != null || candidate >= 0x20)) {
        text.insert(caret, candidate);
        caret++;
      }
    }
  }
}
