/*
 * Defines the ordered title rarity tiers, each with a primary ARGB colour, an optional secondary
 * colour, a rainbow flag and an effect tier. Declaration order carries meaning: worthAnnouncing
 * and expectedConditions compare ordinals against MYTHIC and RARE, and next steps through the same
 * order. colorAt gives a per-character colour that changes with wall-clock time for animated
 * tiers, either as a hue sweep or as a sine blend from the secondary colour to the primary. Lookup
 * by name falls back to COMMON.
 */
package com.brarira.ascend.title;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum TitleRarity {
    COMMON(0xFFB0AAA0, 0, false, 0),
    UNCOMMON(0xFF6FA85C, 0, false, 0),
    RARE(0xFF4A9AC0, 0, false, 0),
    EPIC(0xFF9A6ACC, 0, false, 0),
    LEGENDARY(0xFFE0A030, 0, true, 0),
    MYTHIC(0xFFD04040, 0xFF2A0808, false, 1),
    ANCIENT(0xFFC8A86A, 0xFF3A2A14, false, 1),
    DIVINE(0xFFFFF4C8, 0xFFC08A20, false, 2),
    TRANSCENDENT(0xFF7FE0D0, 0xFF14504A, false, 2),
    ETERNAL(0xFF8C9CE8, 0xFF181C50, false, 3),
    CELESTIAL(0xFFA8D8FF, 0xFF1A3A70, false, 3),
    PRIMORDIAL(0xFF6ABF7A, 0xFF0A2818, false, 4),
    ASCENDED(0xFFFFD24A, 0xFFFFFFFF, false, 4),
    UNKNOWN(0xFFFFFFFF, 0, true, 5);

    /**
     * CYCLE is the animation period in milliseconds. SPREAD is the fraction of a cycle by which
     * the phase shifts from the first character to the last.
     */
    private static final float CYCLE = 2000.0F;
    private static final float SPREAD = 0.30F;
    private final int color;
    private final int second;
    private final boolean rainbow;
    private final int effectTier;

    TitleRarity(int color, int second, boolean rainbow, int effectTier) {
        this.color = color;
        this.second = second;
        this.rainbow = rainbow;
        this.effectTier = effectTier;
    }

    public int color() {
        return this.color;
    }

    public boolean animated() {
        // A non-zero secondary colour also counts as animated, so MYTHIC through ASCENDED animate
        // by blending, while LEGENDARY and UNKNOWN animate by rainbow.
        return this.rainbow || this.second != 0;
    }

    public int effectTier() {
        return this.effectTier;
    }

    public boolean hasEffects() {
        return this.effectTier > 0;
    }

    public boolean worthAnnouncing() {
        // Depends on declaration order, so moving a constant changes which tiers announce.
        return this.ordinal() >= MYTHIC.ordinal();
    }

    public int expectedConditions() {
        // COMMON, UNCOMMON and RARE give 1, and every later tier gives 2.
        return this.ordinal() <= RARE.ordinal() ? 1 : 2;
    }

    public String key() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.translatable("screen.ascend.title.rarity." + this.key());
    }

    public int colorAt(int index, int length) {
        if (!this.animated()) {
            return this.color;
        } else {
            // This is the fraction of the current 2000 ms cycle. For example, a clock ending in
            // 500 ms gives 0.25.
            float time = (float) (System.currentTimeMillis() % (long) CYCLE) / CYCLE;
            // For example, index 5 of length 10 gives an offset of 0.15. Math.max keeps a length
            // of zero from dividing by zero.
            float offset = (float) index / Math.max(1, length) * SPREAD;
            if (this.rainbow) {
                // hsb returns only RGB, so the OR with 0xFF000000 adds full alpha.
                return -16777216 | hsb((time + offset) % 1.0F);
            } else {
                // Oscillate between the secondary and primary colour over one cycle
                float blend = (float) (Math.sin((double) (time + offset) * Math.PI * 2.0) * 0.5 + 0.5);
                return mix(this.second, this.color, blend);
            }
        }
    }

    private static int mix(int from, int to, float blend) {
        // Interpolates each channel linearly and forces the result opaque, ignoring input alpha.
        // For example, 0x2A toward 0xD0 at blend 0.5 gives 42 + round(166 × 0.5) = 125.
        int r = channel(from, 16) + Math.round((float) (channel(to, 16) - channel(from, 16)) * blend);
        int g = channel(from, 8) + Math.round((float) (channel(to, 8) - channel(from, 8)) * blend);
        int b = channel(from, 0) + Math.round((float) (channel(to, 0) - channel(from, 0)) * blend);
        return -16777216 | r << 16 | g << 8 | b;
    }

    private static int channel(int color, int shift) {
        return color >> shift & 255;
    }

    // Fully saturated, full brightness hue to RGB
    private static int hsb(float hue) {
        // Wraps any hue, negative or above 1, into [0, 1) and scales it to six sectors. For
        // example, hue 0.25 gives h = 1.5, which is sector 1 with f = 0.5, so fall = 128 and the
        // result is red 128, green 255.
        float h = (hue - (float) Math.floor((double) hue)) * 6.0F;
        int sector = (int) h;
        float f = h - (float) sector;
        int full = 255;
        int rise = Math.round(f * 255.0F);
        int fall = Math.round((1.0F - f) * 255.0F);
        int rgb;
        switch (sector) {
            case 0 -> rgb = full << 16 | rise << 8;
            case 1 -> rgb = fall << 16 | full << 8;
            case 2 -> rgb = full << 8 | rise;
            case 3 -> rgb = fall << 8 | full;
            case 4 -> rgb = rise << 16 | full;
            // Also takes sector 5, which runs from magenta back toward red.
            default -> rgb = full << 16 | fall;
        }
        return rgb;
    }

    /**
     * Matching ignores case. A null or unmatched name gives COMMON.
     */
    public static TitleRarity of(String name) {
        if (name != null) {
            for (TitleRarity rarity : values()) {
                if (rarity.name().equalsIgnoreCase(name)) {
                    return rarity;
                }
            }
        }
        return COMMON;
    }

    public TitleRarity next() {
        // Wraps from UNKNOWN back to COMMON.
        return values()[(this.ordinal() + 1) % values().length];
    }
}
