/*
 * Derives the core and glow colour pair for a title effect in one of three ways: lightened effect
 * colours, darkened effect colours, or colours taken from the rarity. swatch shows the core
 * colour. of maps a stored index back to a constant and falls back to LIGHT.
 */
package com.brarira.ascend.title;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum TitleTint {
    LIGHT,
    DARK,
    RARITY;

    public int core(TitleEffect effect, TitleRarity rarity) {
        return switch (this) {
            // Moves 35% toward white. For example, a channel of 0 becomes round(255 × 0.35) = 89.
            case LIGHT -> lighten(effect.core(), 0.35F);
            case DARK -> effect.glow();
            // A null rarity falls back to the effect's core colour.
            case RARITY -> lighten(rarity == null ? effect.core() : rarity.color(), 0.55F);
        };
    }

    public int glow(TitleEffect effect, TitleRarity rarity) {
        return switch (this) {
            case LIGHT -> effect.core();
            case DARK -> darken(effect.glow(), 0.45F);
            case RARITY -> rarity == null ? effect.glow() : rarity.color();
        };
    }

    public int swatch(TitleEffect effect, TitleRarity rarity) {
        return this.core(effect, rarity);
    }

    public String key() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public Component label() {
        return Component.translatable("screen.ascend.title.tint." + this.key());
    }

    private static int lighten(int color, float amount) {
        // 16777215 is white, 0xFFFFFF.
        return blend(color, 16777215, amount);
    }

    private static int darken(int color, float amount) {
        return blend(color, 0, amount);
    }

    private static int blend(int color, int towards, float amount) {
        int r = channel(color, 16) + Math.round((float) (channel(towards, 16) - channel(color, 16)) * amount);
        int g = channel(color, 8) + Math.round((float) (channel(towards, 8) - channel(color, 8)) * amount);
        int b = channel(color, 0) + Math.round((float) (channel(towards, 0) - channel(color, 0)) * amount);
        // The result is forced opaque, and the alpha of the input is ignored.
        return -16777216 | r << 16 | g << 8 | b;
    }

    private static int channel(int color, int shift) {
        return color >> shift & 255;
    }

    public static TitleTint of(int index) {
        // An out-of-range index gives LIGHT. The index follows declaration order, so reordering
        // the constants changes what stored values mean.
        return index >= 0 && index < values().length ? values()[index] : LIGHT;
    }
}
