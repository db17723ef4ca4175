package com.brarira.ascend.client;

/**
 * The menu's one frame.
 *
 * <p>This class is nothing but geometry on a fixed design canvas: it carries no children, folds no
 * events, and draws nothing.
 */
public final class AscendLayout {
    private AscendLayout() {
    }

    /** Design canvas the layout is authored against. */
    public static final int CANVAS_W = 352;

    public static final int CANVAS_H = 212;

    /** Outer margin. */
    public static final int MARGIN = 5;

    public static final int TITLE_X = MARGIN;

    public static final int TITLE_Y = MARGIN;

    /** Title bar width: the canvas less both margins. */
    public static final int TITLE_W = CANVAS_W - MARGIN * 2;

    public static final int TITLE_H = 17;

    /** Bottom button row. */
    public static final int BOTTOM_H = 26;

    public static final int BOTTOM_X = MARGIN;

    public static final int BOTTOM_Y = CANVAS_H - MARGIN - BOTTOM_H;

    public static final int BOTTOM_W = CANVAS_W - MARGIN * 2;

    /** Top of the tab strip, four pixels below the title bar. */
    public static final int TAB_Y = TITLE_Y + TITLE_H + 4;

    public static final int TAB_H = 14;

    /** Gap between adjacent tabs and between tab rows. */
    public static final int TAB_GAP = 2;

    public static final int TAB_X = MARGIN;

    /** The panel the content pages live in. */
    public static final int CONTENT_X = MARGIN;

    public static final int CONTENT_Y = TAB_Y + TAB_H;

    public static final int CONTENT_W = CANVAS_W - MARGIN * 2;

    /** Ends four pixels above the button row. */
    public static final int CONTENT_H = (BOTTOM_Y - 4) - CONTENT_Y;

    /** Size of the stepper buttons. */
    public static final int STEPPER_SIZE = 11;

    /** Minimum tab width. */
    public static final int TAB_MIN_W = 62;

    // ---- regions ----

    /** A rectangle in the design canvas, origin top-left. */
    public record Rect(int x, int y, int w, int h) {
        public boolean contains(double px, double py) {
            // The right and bottom edges are exclusive, so adjacent rectangles never both contain
            // a point.
            return px >= x && px < x + w && py >= y && py < y + h;
        }

        public int right() {
            return x + w;
        }

        public int bottom() {
            return y + h;
        }
    }

    public static Rect title() {
        return new Rect(TITLE_X, TITLE_Y, TITLE_W, TITLE_H);
    }

    // ---- the tab strip: bounded, wrapping ----

    /**
     * How many tabs go in one row: all of them up to five, otherwise spread evenly over as few rows
     * as needed.
     */
    public static int tabsPerRow(int tabCount) {
        if (tabCount <= 0) return 1;
        // At most five tabs fit in one row.
        int fit = Math.max(1, 5);
        if (tabCount <= fit) return tabCount;
        // The rows are worked out first, then the tabs are spread over them. Example: 7 tabs need
        // 2 rows and get 4 per row instead of 5 and 2.
        int rows = (tabCount + fit - 1) / fit;
        return (tabCount + rows - 1) / rows;
    }

    /** How many rows the strip spans, for this many tabs. */
    public static int tabRows(int tabCount) {
        return tabCount <= 0 ? 1 : (tabCount + tabsPerRow(tabCount) - 1) / tabsPerRow(tabCount);
    }

    /** The strip's whole height — at least one row, whatever the count. */
    public static int tabStripH(int tabCount) {
        int rows = tabRows(tabCount);
        // Gaps go only between rows. Example: 2 rows give 14 + 14 + 2 = 30.
        return rows * TAB_H + (rows - 1) * TAB_GAP;
    }

    /**
     * The rectangle of tab {@code index} out of {@code tabCount}.
     *
     * <p>A partial last row is centred rather than dragged left.
     */
    public static Rect tab(int index, int tabCount) {
        if (tabCount <= 0) return new Rect(TAB_X, TAB_Y, 0, TAB_H);
        int perRow = tabsPerRow(tabCount);
        int row = index / perRow;
        int col = index - row * perRow;
        // Only the last row can hold fewer than perRow tabs.
        int rowCount = Math.min(perRow, tabCount - row * perRow);
        int w = CANVAS_W - MARGIN * 2;
        // The gap is added to the span so each column gets an equal share before its trailing gap
        // is cut. Example: 342 + 2 = 344 over 4 tabs gives 86 each, drawn 84 wide.
        int span = w + TAB_GAP;
        // Half the width of the missing columns shifts a short row right. Example: 3 of 4 tabs
        // pads by 344 / 4 / 2 = 43.
        int pad = (perRow - rowCount) * span / perRow / 2;
        int left = MARGIN + pad + col * span / perRow;
        // Cumulative integer division keeps rounding from adding up across a row.
        int right = MARGIN + pad + (col + 1) * span / perRow - TAB_GAP;
        return new Rect(left, TAB_Y + row * (TAB_H + TAB_GAP), Math.max(0, right - left), TAB_H);
    }

    /**
     * The panel the content pages live in, below the strip.
     *
     * <p>Sized for a single row of tabs.
     */
    public static Rect content() {
        return content(1);
    }

    /** Shorter under a strip that wraps. */
    public static Rect content(int tabCount) {
        int y = TAB_Y + tabStripH(tabCount);
        // The bottom edge stays fixed at CONTENT_Y + CONTENT_H, which is 177, so extra tab rows
        // take height from the panel.
        return new Rect(CONTENT_X, y, CONTENT_W, (CONTENT_Y + CONTENT_H) - y);
    }

    /** The content panel less its 4-pixel padding and a 1-pixel side inset — where the tree scrolls. */
    public static Rect viewport() {
        return viewport(1);
    }

    public static Rect viewport(int tabCount) {
        Rect c = content(tabCount);
        // The inset is 4 pixels of padding plus 1 pixel per side horizontally, and 4 pixels
        // vertically.
        return new Rect(c.x + 4 + 1, c.y + 4,
                c.w - (4 + 1) * 2, c.h - 4 * 2);
    }

    public static Rect bottom() {
        return new Rect(BOTTOM_X, BOTTOM_Y, BOTTOM_W, BOTTOM_H);
    }
}
