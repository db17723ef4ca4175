// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private static final Map<ChatFormatting, TextColor> LEGACY = new HashMap<>();
    /**
     * No parseColor here, unlike the game's class; colors come only from fromRgb and
     * fromLegacyFormat.
     */
    private static final Map<String, TextColor> NAMED = new HashMap<>();
    private final int value;
    private final String name;

    static {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor()) {
                TextColor c = new TextColor(f.getColor(), f.getName());
                LEGACY.put(f, c);
                NAMED.put(c.name, c);
            }
        }
    }

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    private TextColor(int value) {
        this(value, null);
    }

    public int getValue() { return value; }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) { return LEGACY.get(formatting); }

    public static TextColor fromRgb(int color) { return new TextColor(color); }

    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof TextColor c && value == c.value && java.util.Objects.equals(name, c.name));
    }

    @Override public int hashCode() { return java.util.Objects.hash(value, name); }

    @Override public String toString() { return serialize(); }
}
