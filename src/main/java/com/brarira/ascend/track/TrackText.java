package com.brarira.ascend.track;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

//<p>Text and icon resolution shared by nodes and passives.
public final class TrackText {

    private TrackText() {
    }

    public static Component of(String value) {
        return of(value, new Object[0]);
    }

    //<p>Builds a component from either a language key or a literal string.
    // A key is used whenever a translation exists.
    public static Component of(String value, Object... arguments) {
        if (value == null || value.isEmpty()) {
            return Component.empty();
        }
        //<p>A value with a dot after its first character and no spaces is treated as a lang key.
        // An untranslated key is shown as text made from its last segment.
        if (value.indexOf('.') > 0 && value.indexOf(' ') < 0) {
            // A missing translation is humanized instead of showing the raw key, so
            // "screen.ascend.node.berry_core" shows as "Berry Core".
            return Language.getInstance().has(value)
                    ? Component.translatable(value, arguments)
                    : Component.literal(humanize(value));
        }
        // Anything with a space, or no dot after the first character, is shown word for word.
        return Component.literal(value);
    }

    //<p>A name from the tail of its lang key: {@code node.berry_core} becomes
    // "Berry Core"; a {@code .desc} key becomes empty.
    private static String humanize(String key) {
        // A key with no dot uses the whole string as its tail.
        String tail = key.substring(key.lastIndexOf('.') + 1);
        if ("desc".equals(tail)) {
            return "";
        }
        StringBuilder spaced = new StringBuilder();
        for (String word : tail.split("_")) {
            // Doubled or trailing underscores leave empty words, which are skipped so no extra
            // spaces appear.
            if (word.isEmpty()) {
                continue;
            }
            if (spaced.length() > 0) {
                spaced.append(' ');
            }
            // Only the first letter is upper-cased; the rest of each word keeps its case.
            spaced.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return spaced.toString();
    }

    //<p>The same input resolved by {@link #of(String)}, flattened to a plain string.
    public static String string(String value) {
        return of(value).getString();
    }

    //<p>An item by registry id, falling back to {@link Items#BARRIER} for a null id,
    // an unknown item, or air.
    public static Item item(ResourceLocation id) {
        if (id == null) {
            return Items.BARRIER;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // Air and a null lookup both fall back to the barrier so an icon is always visible.
        return item == null || item == Items.AIR ? Items.BARRIER : item;
    }
}
