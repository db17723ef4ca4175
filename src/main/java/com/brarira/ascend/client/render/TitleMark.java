package com.brarira.ascend.client.render;

import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;

/**
 * The unseen-title signal: a pulsing accent colour while any title is unseen.
 */
public final class TitleMark {

    // Pulse period in milliseconds.
    private static final float PULSE = 1_400f;

    private TitleMark() {}

    /** How many titles await a first look. */
    public static int unseen() {
        return ClientProgress.get().titles().unseenCount();
    }

    /**
     * The accent colour. Hovered gives the header text colour; nothing unseen
     * gives the plain marker colour; otherwise it pulses between the marker and
     * the highlight colour.
     */
    public static int accent(boolean hovered) {
        if (hovered) return Theme.TEXT_HEADER;
        if (unseen() <= 0) return Theme.MARKER;
        // Uses wall-clock time so the pulse also runs while the game is paused; the period is 1400
        // ms.
        float phase = (System.currentTimeMillis() % (long) PULSE) / PULSE;
        // Maps the sine onto 0 to 1, so the colour swings fully between the two ends.
        float t = (float) (0.5d + 0.5d * Math.sin(phase * Math.PI * 2d));
        return mix(Theme.MARKER, Theme.ACCENT_HIGHLIGHT, t);
    }

    private static int mix(int from, int to, float t) {
        int r = ch(from, 16) + Math.round((ch(to, 16) - ch(from, 16)) * t);
        int g = ch(from, 8) + Math.round((ch(to, 8) - ch(from, 8)) * t);
        int b = ch(from, 0) + Math.round((ch(to, 0) - ch(from, 0)) * t);
        // The alpha of the inputs is dropped and the result is always fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int ch(int c, int shift) {
        return (c >> shift) & 0xFF;
    }
}
