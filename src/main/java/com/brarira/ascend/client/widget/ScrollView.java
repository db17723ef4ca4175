package com.brarira.ascend.client.widget;

import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A vertical scroll viewport over a content region: owns the bounds, mouse-wheel scrolling, scrollable() knowledge, a draggable scrollbar thumb (click the
 * track to jump and drag) and scissor-clipped drawing. Containers just compute content coordinates and ask {@link #y(int)} where each body row sits, so every
 * scrolling list in the UI handles its overflow and its scrollbar the same way.
 */
public final class ScrollView {

  private static final int SCROLL_STEP = 12;

  /** widen the scrollbar hit zone by this on either side so it is easy to grab. */
  private static final int GRAB_PADDING = 3;

  private AscendLayout.Rect bounds = new AscendLayout.Rect(0, 0, 0, 0);
  private int contentHeight;
  private int scroll;
  private boolean dragging;
  private int grabOffset; // where on the thumb the drag started, so it does not snap

  public void setBounds(AscendLayout.Rect bounds) {
    this.bounds = bounds;
    clamp();
  }

  public AscendLayout.Rect bounds() {
    return bounds;
  }

  /** Tallest content drawn inside - call as content (re)builds. */
  public void setContentHeight(int contentHeight) {
    this.contentHeight = contentHeight;
    clamp();
  }

  public int scroll() {
    return scroll;
  }

  /** Maps a content-local y to its screen position (clipping/culling is the caller's). */
  public int y(int offsetY) {
    // Example: with bounds.y 40, row offset 100 and scroll 30, the row is drawn at y 110.
    return bounds.y() + offsetY - scroll;
  }

  public boolean scrollable() {
    return contentHeight > bounds.h();
  }

  public void reset() {
    scroll = 0;
    dragging = false;
  }

  /** Scrolls so content-local rows {@code offsetY}..{@code offsetY + height} sit centered, clamped to the scroll range. */
  public void center(int offsetY, int height) {
    // Example: a row at 200, 20 tall, in a viewport 100 tall gives scroll 200+10-50 = 160 before
    // clamping.
    scroll = offsetY + height / 2 - bounds.h() / 2;
    clamp();
  }

  /** Limits drawing to the viewport until {@link #end}. */
  public void begin(GuiGraphics g) {
    UiScissor.enable(g, bounds.x(), bounds.y(), bounds.right(), bounds.bottom());
  }

  public void end(GuiGraphics g) {
    UiScissor.disable(g);
  }

  public void renderScrollbar(GuiGraphics g) {
    PanelRenderer.scrollbar(g, bounds.right() - 3, bounds.y(), bounds.h(), bounds.h(), contentHeight, scroll);
  }

  /** Usable width for its content, reserving five pixels for the scrollbar when the content overflows. */
  public int contentWidth() {
    return bounds.w() - (scrollable() ? 5 : 0);
  }

  /**
   * Click near the track: a click on the thumb grabs it, a click elsewhere jumps the thumb there. Test
   * {@link #dragging()} to know the gesture is ours. Widens the hit zone by GRAB_PADDING pixels so the
   * scrollbar is easy to grab.
   */
  public boolean mouseClicked(double mouseX, double mouseY) {
    if (!scrollable() || !overScrollbar(mouseX, mouseY)) {
      return false;
    }
    int thumbH = thumbHeight();
    int thumbY = thumbTop(thumbH);
    if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
      // Keeps the pointer's spot on the thumb so the thumb does not jump when dragging starts.
      grabOffset = (int) (mouseY - thumbY);
    } else {
      // A track click centers the thumb on the pointer and then continues as a drag.
      grabOffset = thumbH / 2;
      moveThumbTo(mouseY - grabOffset, thumbH);
    }
    dragging = true;
    return true;
  }

  /** Moves the grabbed thumb with the pointer; returns false if no drag is in progress. */
  public boolean mouseDragged(double mouseY) {
    if (!dragging) {
      return false;
    }
    moveThumbTo(mouseY - grabOffset, thumbHeight());
    return true;
  }

  public void mouseReleased() {
    dragging = false;
  }

  public boolean dragging() {
    return dragging;
  }

  private int thumbHeight() {
    // The thumb is sized by the share of content that is visible, with a minimum of 8 pixels.
    // Example: 100 of 400 gives 25. Math.max(1, ...) guards against dividing by zero when the
    // content is empty.
    return Math.max(8, bounds.h() * bounds.h() / Math.max(1, contentHeight));
  }

  private int thumbTop(int thumbH) {
    int max = Math.max(0, contentHeight - bounds.h());
    int travel = bounds.h() - thumbH;
    // Maps scroll onto the thumb travel. Example: travel 75, scroll 150 of max 300 puts the thumb
    // 37 pixels down.
    return bounds.y() + (max <= 0 ? 0 : travel * scroll / max);
  }

  private void moveThumbTo(double top, int thumbH) {
    int travel = bounds.h() - thumbH;
    int max = Math.max(0, contentHeight - bounds.h());
    if (travel <= 0 || max <= 0) {
      scroll = 0;
      return;
    }
    // This is the inverse of thumbTop. The double division keeps fractional positions until the
    // final rounding.
    scroll = (int) Math.round((top - bounds.y()) / travel * max);
    clamp();
  }

  private boolean overScrollbar(double mouseX, double mouseY) {
    int barX = bounds.right() - 3;
    return mouseX >= barX - GRAB_PADDING && mouseX <= bounds.right() + GRAB_PADDING && mouseY >= bounds.y() && mouseY < bounds.bottom();
  }

  public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
    if (!bounds.contains(mouseX, mouseY) || !scrollable()) {
      return false;
    }
    // A positive wheel delta scrolls up. One notch moves 12 pixels.
    scroll -= (int) (delta * SCROLL_STEP);
    clamp();
    return true;
  }

  public boolean contains(double mouseX, double mouseY) {
    return bounds.contains(mouseX, mouseY);
  }

  private void clamp() {
    int max = Math.max(0, contentHeight - bounds.h());
    // Keeps scroll in 0..max. Content no taller than the viewport always ends up at scroll 0.
    scroll = Math.max(0, Math.min(max, scroll));
  }
}
