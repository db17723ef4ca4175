/*
 * Turns a title string and rarity into styled text. Tiers with a static colour become a single
 * coloured literal. Animated tiers become an empty parent with one child per character, each
 * coloured by colorAt at the moment of building. The parent carries an insertion string of the
 * form ascend:<rarity>:<length>, which mark(String) parses back into a Mark.
 */
package com.brarira.ascend.title;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class TitleText {
    private static final String MARK = "ascend:";
    private static final char SEPARATOR = ':';

    /**
     * Pairs the rarity with the character count recorded in the insertion string.
     */
    public record Mark(TitleRarity rarity, int length) {
    }

    private TitleText() {
    }

    public static Component of(Title title) {
        return title == null ? Component.empty() : of(title.title().getString(), title.rarity());
    }

    public static Component of(String text, TitleRarity rarity) {
        if (text != null && !text.isEmpty()) {
            // A null rarity is treated as COMMON.
            TitleRarity tier = rarity == null ? TitleRarity.COMMON : rarity;
            if (!tier.animated()) {
                return Component.literal(text).setStyle(style(tier.color()));
            } else {
                int length = text.length();
                // The insertion goes on the empty parent, and the coloured characters are appended
                // as its children.
                MutableComponent built = Component.empty().setStyle(Style.EMPTY.withInsertion(mark(tier, length)));
                for (int i = 0; i < length; i++) {
                    // Takes one component per UTF-16 char, and each colour is sampled once, so the
                    // returned text holds a single frame of the animation.
                    built.append(Component.literal(String.valueOf(text.charAt(i))).setStyle(style(tier.colorAt(i, length))));
                }
                return built;
            }
        } else {
            return Component.empty();
        }
    }

    // Insertion format: ascend:<rarity>:<length>
    private static String mark(TitleRarity rarity, int length) {
        // For example, MYTHIC with 6 characters gives ascend:mythic:6.
        return MARK + rarity.key() + SEPARATOR + length;
    }

    public static Mark mark(String insertion) {
        if (insertion != null && insertion.startsWith(MARK)) {
            // The search starts after the prefix, so the colon inside ascend: is skipped.
            int split = insertion.indexOf(SEPARATOR, MARK.length());
            if (split < 0) {
                return null;
            } else {
                TitleRarity rarity = TitleRarity.of(insertion.substring(MARK.length(), split));
                // Rarities that do not animate give null. Unknown names also give null, because
                // they parse to COMMON, which is static.
                if (!rarity.animated()) {
                    return null;
                } else {
                    int length;
                    try {
                        length = Integer.parseInt(insertion.substring(split + 1));
                    } catch (NumberFormatException malformed) {
                        return null;
                    }
                    // A length of zero or below is rejected.
                    return length <= 0 ? null : new Mark(rarity, length);
                }
            }
        } else {
            return null;
        }
    }

    private static Style style(int argb) {
        // Strips the alpha byte so that only the RGB part is passed to TextColor.
        return Style.EMPTY.withColor(TextColor.fromRgb(argb & 16777215));
    }
}
