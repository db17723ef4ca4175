// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.tags;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in's tag memberships (vanilla loads them from data packs); the world classes bind them. */
public final class TagTable {
    private static final Map<TagKey<?>, Set<Object>> TAGS = new ConcurrentHashMap<>();

    private TagTable() {}

    public static <T> void bind(TagKey<T> tag, T value) {
        TAGS.computeIfAbsent(tag, k -> Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()))).add(value);
    }

    public static <T> void unbind(TagKey<T> tag, T value) {
        Set<Object> set = TAGS.get(tag);
        if (set != null) set.remove(value);
    }

    public static <T> boolean contains(TagKey<T> tag, T value) {
        Set<Object> set = TAGS.get(tag);
        return set != null && value != null && set.contains(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<T> values(TagKey<T> tag) {
        Set<Object> set = TAGS.get(tag);
        if (set == null) return Set.of();
        synchronized (set) {
            return (Set<T>) Set.copyOf(set);
        }
    }
}
