// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * This stub has no frozen state, so registering always works until a duplicate key or value is
     * hit. Minecraft's MappedRegistry throws an IllegalStateException when something is registered
     * after the registry has been frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (value == null) throw new NullPointerException("value for " + key);
        if (byLocation.containsKey(key.location())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(this, key, value);
        byLocation.put(key.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }

    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override public T get(ResourceLocation name) {
        Holder.Reference<T> ref = name == null ? null : byLocation.get(name);
        return ref == null ? null : ref.value();
    }

    @Override public T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }

    @Override public boolean containsKey(ResourceLocation name) { return byLocation.containsKey(name); }

    @Override public boolean containsKey(ResourceKey<T> key) { return byLocation.containsKey(key.location()); }

    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byLocation.values()) set.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return Collections.unmodifiableSet(set);
    }

    @Override public Set<ResourceKey<T>> registryKeySet() {
        Set<ResourceKey<T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byLocation.values()) set.add(ref.key());
        return Collections.unmodifiableSet(set);
    }

    @Override public int size() { return byLocation.size(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.location()));
    }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byLocation.values()).stream(); }

    @Override public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId) values.add(ref.value());
        return values.iterator();
    }

    @Override public String toString() { return "Registry[" + key.location() + " (" + byLocation.size() + ")]"; }
}
