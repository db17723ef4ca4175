package com.brarira.ascend.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ascend.client.AscendLayout;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Ring-and-angle node web geometry. */
public final class WebLayout {

    public static final float RING = 86f;
    public static final int NODE = 26;
    public static final float MIN_ZOOM = 0.35f;
    public static final float MAX_ZOOM = 1.6f;

    private static final float ZOOM_STEP = 0.1f;
    public static final int SEPARATION = 34;
    private static final int SEARCH_RINGS = 12;

    public record Spot(int ring, float angle) {
    }

    private AscendLayout.Rect view = new AscendLayout.Rect(0, 0, 0, 0);
    private float panX, panY;
    private float zoom = 1f;

    public void setView(AscendLayout.Rect view) {
        this.view = view;
    }

    public AscendLayout.Rect view() {
        return view;
    }

    public float zoom() {
        return zoom;
    }

    public int centerX() {
        return view.x() + view.w() / 2 - Math.round(panX);
    }

    public int centerY() {
        return view.y() + view.h() / 2 - Math.round(panY);
    }

    public int x(int ring, float angle) {
        return centerX() + Math.round((float) (Math.cos(Math.toRadians(angle)) * ring * RING * zoom));
    }

    public int y(int ring, float angle) {
        return centerY() + Math.round((float) (Math.sin(Math.toRadians(angle)) * ring * RING * zoom));
    }

    /** Slot side. */
    public int nodeSize() {
        // Slots are never drawn smaller than 12 pixels, however far out the zoom goes.
        return Math.max(12, Math.round(NODE * zoom));
    }

    /** Slot bounds. */
    public AscendLayout.Rect box(int ring, float angle) {
        int size = nodeSize();
        return new AscendLayout.Rect(x(ring, angle) - size / 2, y(ring, angle) - size / 2, size, size);
    }

    /** Draw {@code draw} as one full-size {@link #NODE} tile in {@code box}. */
    public static void contents(GuiGraphics g, AscendLayout.Rect box, float z, Runnable draw) {
        // An absent or zero-width box draws nothing, which also avoids a zero or negative scale.
        if (box == null || box.w() <= 0) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            pose.translate(box.x(), box.y(), z);
            // Scales the pose so that code drawing in 0..NODE coordinates fills the box. A
            // 13-pixel box gives a scale of 0.5.
            float scale = box.w() / (float) NODE;
            pose.scale(scale, scale, 1f);
            draw.run();
        } finally {
            pose.popPose();
        }
    }

    /** The ring nearest the cursor and the cursor's angle, as a {@code (ring, angle)} spot. */
    public Spot at(double mouseX, double mouseY, float keepAngle) {
        double dx = mouseX - centerX();
        double dy = mouseY - centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Rounds distance to the nearest ring, so a cursor past the halfway point between two
        // rings snaps outward. The divisor is floored at 1 to keep a near-zero scale from blowing
        // up.
        int ring = (int) Math.round(distance / Math.max(1f, RING * zoom));
        // Ring 0 is the centre, where an angle has no meaning, so the caller's keepAngle is passed
        // back unchanged.
        if (ring <= 0) return new Spot(0, keepAngle);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Angle is wrapped into [0, 360) and rounded to one decimal, e.g. -45.37 becomes 314.6.
        return new Spot(ring, Math.round(wrap(angle) * 10f) / 10f);
    }

    /** Drag the view. */
    public void pan(double dx, double dy) {
        panX -= (float) dx;
        panY -= (float) dy;
    }

    /** Step the zoom, scaling the pan so it pivots on the view centre. */
    public void zoom(double delta) {
        float before = zoom;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + (float) delta * ZOOM_STEP));
        // Pan is scaled by the zoom ratio so the point at the view centre stays put. For example,
        // going from 1.0 to 1.1 moves a pan of 100 to 110.
        if (before > 0f) {
            float ratio = zoom / before;
            panX *= ratio;
            panY *= ratio;
        }
    }

    public void recenter() {
        panX = 0f;
        panY = 0f;
        zoom = 1f;
    }

    /** {@code true} while {@code (ring, angle)} sits wholly inside the view. */
    public boolean visible(int ring, float angle) {
        AscendLayout.Rect box = box(ring, angle);
        return box.x() >= view.x() && box.right() <= view.right()
                && box.y() >= view.y() && box.bottom() <= view.bottom();
    }

    /** Centre the view on {@code (ring, angle)}, if it is not already visible. */
    public void reveal(int ring, float angle) {
        if (visible(ring, angle)) return;
        double radians = Math.toRadians(angle);
        // Pan is set to the spot's on-screen offset from the web centre, so centerX()/centerY()
        // land on the spot itself.
        panX = (float) (Math.cos(radians) * ring * RING * zoom);
        panY = (float) (Math.sin(radians) * ring * RING * zoom);
    }

    /**
     * The nearest unoccupied {@code (ring, angle)} to {@code (wantedRing, wantedAngle)}, kept
     * at least {@link #SEPARATION} from every slot already in {@code taken}.
     */
    public static Spot free(int wantedRing, float wantedAngle, List<Spot> taken) {
        int from = Math.max(0, wantedRing);
        for (int ring = from; ring <= from + SEARCH_RINGS; ring++) {
            // The centre holds a single slot at angle 0, so it is tested once rather than swept.
            if (ring == 0) {
                if (vacant(0, 0f, taken)) return new Spot(0, 0f);
                continue;
            }
            // Angular step that puts neighbouring candidates about SEPARATION apart along the arc:
            // 34 / (ring * 86) radians, or about 22.6 degrees on ring 1 and 11.3 on ring 2. It
            // never goes below 6 degrees, which caps a ring at 60 candidates.
            float step = (float) Math.max(6.0, Math.toDegrees(SEPARATION / (ring * (double) RING)));
            int steps = (int) Math.ceil(360f / step);
            for (int i = 0; i < steps; i++) {
                // Offsets fan out from the wanted angle in both directions: 0, -step, +step,
                // -2step, +2step, and so on. The first vacant spot found is therefore the
                // angularly nearest one.
                float offset = ((i + 1) / 2) * step * (i % 2 == 0 ? 1f : -1f);
                float angle = wrap(wantedAngle + offset);
                if (vacant(ring, angle, taken)) return new Spot(ring, angle);
            }
        }
        // If no vacant spot turns up within SEARCH_RINGS rings, the wanted spot is returned
        // anyway. The caller may then get an overlapping position.
        return new Spot(from, wrap(wantedAngle));
    }

    /** {@code true} while {@code (ring, angle)} keeps {@link #SEPARATION} from every slot in {@code taken}. */
    public static boolean vacant(int ring, float angle, List<Spot> taken) {
        double radians = Math.toRadians(angle);
        // Positions are compared in unzoomed layout units, so whether a spot is vacant does not
        // depend on the current zoom.
        double x = Math.cos(radians) * ring * RING;
        double y = Math.sin(radians) * ring * RING;
        for (Spot spot : taken) {
            double other = Math.toRadians(spot.angle());
            double dx = x - Math.cos(other) * spot.ring() * RING;
            double dy = y - Math.sin(other) * spot.ring() * RING;
            // Squared distances are compared to avoid a square root. A spot exactly SEPARATION
            // away still counts as vacant.
            if (dx * dx + dy * dy < SEPARATION * (double) SEPARATION) return false;
        }
        return true;
    }

    /** {@code angle} normalised to {@code [0, 360)}. */
    public static float wrap(float angle) {
        // Java % keeps the dividend's sign, so -30 becomes -30 here and is then shifted to 330.
        float wrapped = angle % 360f;
        return wrapped < 0f ? wrapped + 360f : wrapped;
    }

    /** A continuous one-pixel line between two points. */
    public static void strand(GuiGraphics g, int fromX, int fromY, int toX, int toY, int color) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        // Identical endpoints draw nothing. Otherwise the loop plots steps + 1 pixels along the
        // longer axis, including both ends.
        if (steps <= 0) return;
        for (int i = 0; i <= steps; i++) {
            int x = fromX + dx * i / steps;
            int y = fromY + dy * i / steps;
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * The ring {@code ring} as seen on screen: a dotted circle about
     * {@code centerX}/{@code centerY}, clipped to the view.
     */
    public void ring(GuiGraphics g, int ring, int color) {
        int radius = Math.round(ring * RING * zoom);
        if (radius <= 0) return;
        int cx = centerX();
        int cy = centerY();
        // Dot count grows with radius, about one per half pixel of diameter, and is held between
        // 64 and 720.
        int steps = Math.max(64, Math.min(720, radius * 2));
        for (int i = 0; i < steps; i++) {
            double radians = Math.PI * 2 * i / steps;
            int px = cx + (int) Math.round(Math.cos(radians) * radius);
            int py = cy + (int) Math.round(Math.sin(radians) * radius);
            // Dots are clipped to the view by hand instead of through a scissor.
            if (px >= view.x() && px < view.right() && py >= view.y() && py < view.bottom()) {
                g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }
}
