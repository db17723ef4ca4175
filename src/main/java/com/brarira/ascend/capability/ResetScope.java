package com.brarira.ascend.capability;

import java.util.Locale;

/**
 * Parts of a player's data that can be wiped on their own, so a reset can take what it is
 * asked to take and nothing more.
 *
 * <p>{@link #EVERYTHING} is the whole progression. The rest empty one section and leave
 * the others.</p>
 */
public enum ResetScope {

    /** The whole progression, the slate wiped clean. */
    EVERYTHING,

    /** The level, points, exp towards the next level, recent awards and ascension. */
    LEVEL,

    /** The attribute investments, along with the refundable points. */
    ATTRIBUTES,

    /** The combat track levels. */
    MASTERY,

    /** The skill track levels. */
    SKILLS,

    /** Earned titles. */
    TITLES,

    /** Ascension levels gained from hoarded exp, but not the level itself. */
    ASCENSION;

    /** The lowercase tag this scope is written and read under. */
    public String key() {
        // Locale.ROOT keeps the lowercasing the same on any system locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The translation key for this scope's name. */
    public String labelKey() {
        return "commands.ascend.scope." + key();
    }

    /** The scope behind a tag, or everything if the tag is missing or unknown. */
    public static ResetScope of(String name) {
        if (name != null) {
            for (ResetScope scope : values()) {
                if (scope.key().equalsIgnoreCase(name)) return scope;
            }
        }
        return EVERYTHING;
    }
}
