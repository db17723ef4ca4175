package com.brarira.ascend.client;

import com.brarira.ascend.attribute.StatCategories;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Client-side copy of the stat categories - default until data arrives, then the received layout. */
public final class ClientCategories {

    private static final Map<String, List<ResourceLocation>> LAYOUT = new LinkedHashMap<>();

    private ClientCategories() {}

    /** The live grouping, filled with the defaults when nothing has been received. */
    public static Map<String, List<ResourceLocation>> get() {
        // Defaults are filled in lazily on the first read, so a layout received first is never
        // overwritten by them, and an empty layout received later is replaced by defaults on the
        // next read.
        if (LAYOUT.isEmpty()) LAYOUT.putAll(StatCategories.defaults());
        return LAYOUT;
    }

    /**
     * The heading a named group is drawn under: the translation when one exists, otherwise the
     * name made readable.
     */
    public static String heading(String group) {
        String key = "screen.ascend.group." + group;
        // I18n is client-only, which keeps this class on the client.
        return I18n.exists(key) ? Component.translatable(key).getString() : readable(group);
    }

    /** Group names without a translation stay readable rather than showing raw keys. */
    private static String readable(String group) {
        // Underscores become spaces and the following letter is capitalised, e.g. "move_speed"
        // becomes "Move Speed"; other characters are kept as they are.
        StringBuilder out = new StringBuilder(group.length());
        boolean capitalise = true;
        for (char c : group.toCharArray()) {
            if (c == '_') { out.append(' '); capitalise = true; }
            else { out.append(capitalise ? Character.toUpperCase(c) : c); capitalise = false; }
        }
        return out.toString();
    }

    /** An independent copy to edit, leaving the live layout untouched. */
    public static Map<String, List<ResourceLocation>> copy() {
        // The member lists are copied, so editing the copy never touches the live layout; the
        // order of groups is kept.
        Map<String, List<ResourceLocation>> copy = new LinkedHashMap<>();
        get().forEach((name, members) -> copy.put(name, new ArrayList<>(members)));
        return copy;
    }

    public static void apply(CompoundTag tag) {
        if (tag == null) return;
        // A received layout replaces the whole current one, defaults included.
        LAYOUT.clear();
        LAYOUT.putAll(StatCategories.read(tag));
    }
}
