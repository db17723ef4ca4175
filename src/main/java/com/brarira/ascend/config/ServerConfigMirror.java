package com.brarira.ascend.config;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.mob.MobConfig;
import com.brarira.ascend.progress.LevelCurve;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The server's config values as synced to this client.
 * <p>
 * The values are kept here, apart from {@link AscendConfig}'s spec: the spec only ever holds what
 * was read from disk, so without a server snapshot the file's values apply.
 */
public final class ServerConfigMirror {
    private static final Map<ModConfigSpec.ConfigValue<?>, Object> VALUES = new IdentityHashMap<>();

    private ServerConfigMirror() {}

    /** Whether a server snapshot is currently held. */
    public static boolean active() {
        return !VALUES.isEmpty();
    }

    /**
     * Adopts a snapshot wholesale, replacing whatever came before. A tag without any known
     * entries clears the mirror.
     */
    public static void apply(CompoundTag tag) {
        if (tag == null) return;
        // Parse the whole tag before replacing the current values.
        Map<ModConfigSpec.ConfigValue<?>, Object> parsed = new IdentityHashMap<>();
        // Only known entries are read, and keys that no entry matches are ignored.
        for (ConfigEditor.Entry entry : ConfigEditor.entries()) {
            if (!tag.contains(entry.path())) continue;
            // The type of the entry's default value chooses the parser, so a synced value keeps
            // the type of its spec.
            Object value = parse(entry.value().getDefault(), tag.getString(entry.path()));
            if (value != null) parsed.put(entry.value(), value);
        }
        // The map is replaced in one step only after parsing finishes. A tag with nothing usable
        // leaves it empty, which also switches the mirror off.
        VALUES.clear();
        VALUES.putAll(parsed);
        invalidateCaches();
    }

    /** Drops the snapshot: from here on, the file's values apply again. */
    public static void forget() {
        // Skips the cache flush when there is nothing to forget.
        if (VALUES.isEmpty()) return;
        VALUES.clear();
        invalidateCaches();
    }

    /**
     * The value the server runs, or {@code null} when there is none and the file is in charge.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // An empty mirror returns null for every key. A held snapshot still returns null for an
        // entry it did not carry.
        if (VALUES.isEmpty()) return null;
        return (T) VALUES.get(value);
    }

    /** Parses one synced string into the type of the given default value. */
    private static Object parse(Object type, String text) {
        try {
            if (type instanceof Boolean) return Boolean.valueOf(text.trim());
            if (type instanceof Integer) return Integer.valueOf(text.trim());
            if (type instanceof Long) return Long.valueOf(text.trim());
            if (type instanceof Double) return Double.valueOf(text.trim());
            // Strings are kept untrimmed, so any leading or trailing spaces stay part of the
            // value.
            if (type instanceof String) return text;
            if (type instanceof Enum<?> constant) {
                // Enum names are matched in upper case, so the synced text can be in any case.
                return Enum.valueOf(constant.getDeclaringClass(), text.trim().toUpperCase(Locale.ROOT));
            }
            if (type instanceof List<?>) return ConfigEditor.split(text);
        } catch (RuntimeException malformed) {
            // One bad value is skipped; the rest are still applied.
            AscendMod.LOGGER.warn("Ascend ignored a synced config value: {}", text);
        }
        return null;
    }

    private static void invalidateCaches() {
        // These caches are built from config values, so they are dropped whenever the mirror changes.
        LevelCurve.invalidate();
        MobConfig.invalidate();
    }
}
