package com.brarira.ascend.title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The aura a player can wear on a name.
 *
 * <p>Each style has a core colour, a glow colour, an element count and a speed.
 *
 * <p>The declaration order is the player's stored index and the order of the picker.
 * A style is offered to every rarity whose effect tier reaches the style's
 * {@link #tier}.
 */
public enum TitleEffect {

    /** No aura. */
    NONE(0, 0, 0, 0, 0.0f),

    /**
     * The constants are in tier order. Each constant's ordinal is also the stored index that of()
     * reads, so reordering or inserting a constant changes what saved players are wearing.
     */
    SPIRAL(1, 0xFFFFE2AA, 0xFFE07020, 2, 1.0f),

    HALO(2, 0xFFFFF4D0, 0xFFE0B040, 2, 0.6f),

    ORBIT(3, 0xFFD8F0FF, 0xFF4080D0, 3, 1.4f),

    WINGS(4, 0xFFEAFFF2, 0xFF4FB884, 5, 0.55f),

    NOVA(5, 0xFFFFFFFF, 0xFFB080FF, 3, 1.0f);

    /** The lowest rarity effect tier that offers this style. */
    private final int tier;
    /** The core colour, ARGB. */
    private final int core;
    /** The glow colour, ARGB. */
    private final int glow;
    /** How many elements the style draws. */
    private final int count;
    /** Animation speed multiplier. */
    private final float speed;

    TitleEffect(int tier, int core, int glow, int count, float speed) {
        this.tier = tier;
        this.core = core;
        this.glow = glow;
        this.count = count;
        this.speed = speed;
    }

    public int tier() { return tier; }
    public int core() { return core; }
    public int glow() { return glow; }
    public int count() { return count; }
    public float speed() { return speed; }

    /** The translation key stem. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The style's name as the picker shows it. */
    public Component label() {
        return Component.translatable("screen.ascend.title.effect." + key());
    }

    /** What the style does, one line. */
    public Component summary() {
        return Component.translatable("screen.ascend.title.effect." + key() + ".desc");
    }

    /**
     * The styles a rarity offers, NONE first. A rarity that wears none gets an
     * empty list.
     */
    public static List<TitleEffect> offeredBy(TitleRarity rarity) {
        List<TitleEffect> offered = new ArrayList<>();
        if (rarity == null || !rarity.hasEffects()) return offered;
        for (TitleEffect effect : values()) {
            // NONE has tier 0, so it is always included and always comes first for any rarity that
            // has effects.
            if (effect.tier <= rarity.effectTier()) offered.add(effect);
        }
        return offered;
    }

    /**
     * Whether a rarity may wear a style. NONE is always allowed.
     */
    public static boolean allowed(TitleRarity rarity, TitleEffect effect) {
        // NONE is allowed even for a null rarity or one without effects. This does not check
        // hasEffects, whereas offeredBy returns an empty list for such a rarity.
        return effect == NONE || (rarity != null && effect.tier <= rarity.effectTier());
    }

    /** Resolves a stored index, mapping an unknown one to NONE. */
    public static TitleEffect of(int index) {
        // A negative or out-of-range index falls back to NONE, so a stale save never throws.
        return index >= 0 && index < values().length ? values()[index] : NONE;
    }
}
