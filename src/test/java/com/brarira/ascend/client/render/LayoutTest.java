/*
 * Tests the screens' pure geometry with no game running. The tab strip splits tabs evenly into
 * rows of a computed width and centres a short last row, and the content panel moves down by each
 * extra row. WebLayout places nodes by ring and angle. It searches for a free spot near a wanted
 * one and maps screen points to the nearest ring. Zoom is clamped and pivots on the view centre.
 */
package com.brarira.ascend.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.client.AscendLayout;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The screens' geometry: the wrapping tab strip and the trees' ring-and-angle web. */
class LayoutTest {

    @Test
    void tabsShareTheStripEvenlyAndAShortLastRowIsCentred() {
        // Five tabs: one row, edge to edge with a 2 px gap.
        for (int i = 0; i < 5; i++) {
            // With five tabs, the first starts at the margin, each next one starts one gap after
            // the previous right edge, and the last ends at the canvas width minus the margin.
            AscendLayout.Rect tab = AscendLayout.tab(i, 5);
            assertEquals(AscendLayout.TAB_Y, tab.y());
            if (i == 0) assertEquals(AscendLayout.MARGIN, tab.x());
            if (i < 4) assertEquals(tab.right() + AscendLayout.TAB_GAP, AscendLayout.tab(i + 1, 5).x());
            else assertEquals(AscendLayout.CANVAS_W - AscendLayout.MARGIN, tab.right());
        }
        // Seven tabs: rows of four and three, the three centred under the four.
        assertEquals(4, AscendLayout.tabsPerRow(7));
        // Seven tabs make rows of 4 and 3.
        AscendLayout.Rect first = AscendLayout.tab(0, 7), fourth = AscendLayout.tab(3, 7);
        AscendLayout.Rect fifth = AscendLayout.tab(4, 7), last = AscendLayout.tab(6, 7);
        // The second row sits one tab height plus one gap below the first.
        assertEquals(AscendLayout.TAB_Y + AscendLayout.TAB_H + AscendLayout.TAB_GAP, fifth.y());
        // The fifth tab's offset from the first equals the last tab's right-edge offset from the
        // fourth's, so the short row has equal space on both sides.
        assertEquals(fifth.x() - first.x(), fourth.right() - last.right());
        // The panel below gives up the second row's height, keeping its bottom edge.
        assertEquals(AscendLayout.content(1).bottom(), AscendLayout.content(7).bottom());
        // With a second row the panel starts one row plus gap lower, and its bottom edge stays
        // where it was.
        assertEquals(AscendLayout.content(1).y() + AscendLayout.TAB_H + AscendLayout.TAB_GAP, AscendLayout.content(7).y());
    }

    @Test
    void freeFindsTheNearestSpotKeptApartFromTheTakenOnes() {
        // With nothing taken, the wanted spot comes back unchanged.
        assertEquals(new WebLayout.Spot(1, 90f), WebLayout.free(1, 90f, List.of()));
        List<WebLayout.Spot> taken = List.of(new WebLayout.Spot(0, 0f), new WebLayout.Spot(1, 90f));
        // The centre spot (0, 0°) is taken, so the search moves out to ring 1.
        assertEquals(1, WebLayout.free(0, 0f, taken).ring(), "the centre is taken: out to ring 1");

        WebLayout.Spot near = WebLayout.free(1, 90f, taken);
        assertEquals(1, near.ring());
        assertTrue(WebLayout.vacant(near.ring(), near.angle(), taken));
        // The spot returned must be free and stay on ring 1 within 50° of 90°, not jump to the far
        // side of the ring.
        assertTrue(Math.abs(near.angle() - 90f) < 50f, "two steps from the wanted angle, not across the ring: " + near);
        // Angles wrap into [0, 360): −30 → 330 and 720 → 0.
        assertEquals(330f, WebLayout.wrap(-30f));
        assertEquals(0f, WebLayout.wrap(720f));
    }

    @Test
    void theCursorSnapsToTheNearestRingAndZoomPivotsOnTheViewCentre() {
        WebLayout web = new WebLayout();
        web.setView(new AscendLayout.Rect(0, 0, 400, 400));
        // Centre (200, 200); one ring is 86 px at zoom 1.
        assertEquals(new WebLayout.Spot(1, 0f), web.at(200 + 100, 200, 45f));
        assertEquals(new WebLayout.Spot(2, 270f), web.at(200, 200 - 150, 45f));
        assertEquals(new WebLayout.Spot(0, 45f), web.at(200 + 20, 200 + 20, 45f));

        // After a pan of −50 px, zooming in is capped at MAX_ZOOM. The centre moves by 50 ×
        // MAX_ZOOM, so the pan scales with zoom about the view centre.
        web.pan(-50, 0);
        web.zoom(100);
        assertEquals(WebLayout.MAX_ZOOM, web.zoom());
        assertEquals(200 - Math.round(50 * WebLayout.MAX_ZOOM), web.centerX());
        web.zoom(-100);
        assertEquals(WebLayout.MIN_ZOOM, web.zoom());
        // At MIN_ZOOM the node size is held at a floor of 12 px.
        assertEquals(12, web.nodeSize(), "slots never shrink below 12 px");
    }
}
