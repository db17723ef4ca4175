// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config spec: the tree of ValueSpecs built by the Builder, and the TOML file it is loaded from.
 * Loading corrects missing or invalid values to their defaults and writes the file back in spec order.
 * ConfigValue.set changes only the loaded values; save() writes them to the file, and the file watcher
 * (reloadChanged, each tick) reloads a file that changed on disk since it was loaded.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Config spec;
    private final Map<List<String>, String> levelComments;
    private final List<ConfigValue<?>> values;
    private CommentedConfig data;
    private Path file;
    private byte[] loadedBytes;
    private Runnable onChange = () -> {};

    private ModConfigSpec(Config spec, Map<List<String>, String> levelComments, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.levelComments = levelComments;
        this.values = values;
    }

    /** The spec tree: sections are sub-configs, leaves are ValueSpec objects. */
    public UnmodifiableConfig getSpec() { return spec.unmodifiable(); }

    public boolean isLoaded() { return data != null; }

    /**
     * Here the spec reads, corrects and writes its own file; in NeoForge the loader parses the
     * file and hands the spec the loaded config.
     */
    @Override
    public synchronized void load(Path path) {
        CommentedConfig read = null;
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException | RuntimeException broken) {
                System.err.println("[config] " + path + " is not valid TOML, rewriting it with defaults: " + broken.getMessage());
            }
        }
        CommentedConfig fixed = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            fixed.set(value.path, value.spec.correct(raw));
        }
        for (ConfigValue<?> value : values) {
            fixed.setComment(value.path, value.spec.fileComment());
        }
        levelComments.forEach((at, comment) -> fixed.setComment(at, " " + comment.replace("\n", "\n ")));
        this.data = fixed;
        this.file = path;
        // The file is written on every load, even when nothing needed correcting; NeoForge
        // rewrites a config file only when its values had to be corrected.
        save();
        loadedBytes = read(path);
        synchronized (LOADED) { LOADED.add(this); }
        afterReload();
    }

    private static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the loaded values to their file. */
    public synchronized void save() {
        if (data == null || file == null) return;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write config " + file, e);
        }
    }

    /**
     * Called after the file watcher reloaded the config from its changed file (edited by hand or
     * written by save()); the loader sets this to post ModConfigEvent.Reloading, as NeoForge does.
     */
    public void setChangeListener(Runnable onChange) { this.onChange = onChange; }

    /** Specs loaded from a file, which the watcher looks at. */
    private static final Set<ModConfigSpec> LOADED = new LinkedHashSet<>();

    /** The file watcher's turn (each game tick): reloads every config whose file changed since it was loaded. */
    public static void reloadChanged() {
        // Polls by comparing the whole file contents on each call; NeoForge instead reloads
        // through a file watcher running on its own thread.
        List<ModConfigSpec> loaded;
        synchronized (LOADED) { loaded = new ArrayList<>(LOADED); }
        for (ModConfigSpec spec : loaded) {
            byte[] now = read(spec.file);
            if (now == null || Arrays.equals(now, spec.loadedBytes)) continue;
            spec.load(spec.file);
            spec.onChange.run();
        }
    }

    /** Drops the values every ConfigValue has cached, so the next get() reads the loaded config. */
    public void afterReload() {
        for (ConfigValue<?> value : values) value.cached = null;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /**
     * Covers only part of NeoForge's Builder: there is no long range, defineList, translation(),
     * worldRestart() or gameRestart().
     */
    public static class Builder {
        private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private ModConfigSpec built;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> full(List<String> path) {
            List<String> result = new ArrayList<>(currentPath);
            result.addAll(path);
            return List.copyOf(result);
        }

        private <T, V extends ConfigValue<T>> V define(List<String> path, ValueSpec valueSpec, V value) {
            if (spec.contains(value.path)) throw new IllegalArgumentException("Config value already defined: " + value.path);
            spec.set(value.path, valueSpec);
            values.add(value);
            comment = null;
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            Class<?> clazz = defaultValue.getClass();
            return define(path, defaultValue, o -> o != null && clazz.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            ValueSpec vs = new ValueSpec(() -> defaultValue, o -> o != null && validator.test(o), comment, null);
            return define(path, vs, new ConfigValue<>(this, full(path), () -> defaultValue, vs));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> p = split(path);
            ValueSpec vs = new ValueSpec(() -> defaultValue, o -> o instanceof Boolean, comment, null);
            return define(p, vs, new BooleanValue(this, full(p), () -> defaultValue, vs));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> p = split(path);
            ValueSpec vs = new ValueSpec(() -> defaultValue, null, comment, new Range(Integer.class, min, max));
            return define(p, vs, new IntValue(this, full(p), () -> defaultValue, vs));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            List<String> p = split(path);
            ValueSpec vs = new ValueSpec(() -> defaultValue, null, comment, new Range(Double.class, min, max));
            return define(p, vs, new DoubleValue(this, full(p), () -> defaultValue, vs));
        }

        @SuppressWarnings("unchecked")
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            List<String> p = split(path);
            Class<V> clazz = (Class<V>) defaultValue.getDeclaringClass();
            ValueSpec vs = new ValueSpec(defaultValue::name, o -> EnumValue.parse(clazz, o) != null, comment, null);
            vs.allowed = Arrays.toString(clazz.getEnumConstants());
            return define(p, vs, new EnumValue<>(this, full(p), () -> defaultValue, vs, clazz));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            ValueSpec vs = new ValueSpec(() -> new ArrayList<>(defaultSupplier.get()), o -> o instanceof List<?>, comment, null);
            vs.elementValidator = elementValidator;
            return define(path, vs, new ConfigValue<>(this, full(path), defaultSupplier, vs));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop(): " + currentPath);
            built = new ModConfigSpec(spec, levelComments, values);
            return built;
        }
    }

    public record Range(Class<? extends Number> clazz, Number min, Number max) {
        /** A number is converted to the range's type and clamped; anything else gives null. */
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) return null;
            if (clazz == Integer.class) {
                if (n instanceof Double || n instanceof Float || n.longValue() != n.intValue()) return null;
                return Math.max(min.intValue(), Math.min(max.intValue(), n.intValue()));
            }
            return Math.max(min.doubleValue(), Math.min(max.doubleValue(), n.doubleValue()));
        }

        @Override
        public String toString() { return min + " ~ " + max; }
    }

    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;
        private final String comment;
        private final Range range;
        Predicate<Object> elementValidator;
        String allowed;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, String comment, Range range) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
            this.range = range;
        }

        public String getComment() { return comment; }

        public Range getRange() { return range; }

        public Object getDefault() { return defaultSupplier.get(); }

        public boolean test(Object value) { return Objects.equals(correct(value), value); }

        /** The value to keep for what the file holds (the default when it is missing or invalid). */
        public Object correct(Object raw) {
            if (range != null) {
                Object fixed = range.correct(raw);
                return fixed == null ? getDefault() : fixed;
            }
            if (raw == null || !validator.test(raw)) return getDefault();
            if (elementValidator != null) {
                List<Object> kept = new ArrayList<>();
                for (Object element : (List<?>) raw) if (elementValidator.test(element)) kept.add(element);
                return kept;
            }
            return raw;
        }

        String fileComment() {
            String text = comment == null ? "" : comment;
            if (range != null) text += (text.isEmpty() ? "" : "\n") + "Range: " + range;
            if (allowed != null) text += (text.isEmpty() ? "" : "\n") + "Allowed Values: " + allowed.substring(1, allowed.length() - 1);
            return text.isEmpty() ? null : " " + text.replace("\n", "\n ");
        }
    }

    public static class ConfigValue<T> {
        private final Builder parent;
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        final ValueSpec spec;
        T cached;

        @SuppressWarnings("unchecked")
        ConfigValue(Builder parent, List<String> path, Supplier<? extends T> defaultSupplier, ValueSpec spec) {
            this.parent = parent;
            this.path = path;
            this.defaultSupplier = (Supplier<T>) defaultSupplier;
            this.spec = spec;
        }

        public List<String> getPath() { return new ArrayList<>(path); }

        private ModConfigSpec owner() {
            ModConfigSpec owner = parent.built;
            if (owner == null) throw new IllegalStateException("Cannot get config value before spec is built");
            return owner;
        }

        public T get() {
            ModConfigSpec owner = owner();
            if (owner.data == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            T value = cached;
            if (value == null) {
                value = convert(owner.data.get(path));
                cached = value;
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return raw == null ? getDefault() : (T) raw;
        }

        Object toRaw(T value) { return value; }

        public T getDefault() { return defaultSupplier.get(); }

        /** Stores the value in the loaded config only; save() writes it to the file. */
        public void set(T value) {
            ModConfigSpec owner = owner();
            if (owner.data == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            owner.data.set(path, toRaw(value));
            cached = null;
        }

        public void save() { owner().save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier, ValueSpec spec) {
            super(parent, path, defaultSupplier, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier, ValueSpec spec) {
            super(parent, path, defaultSupplier, spec);
        }

        @Override
        Integer convert(Object raw) { return raw instanceof Number n ? n.intValue() : getDefault(); }

        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier, ValueSpec spec) {
            super(parent, path, defaultSupplier, spec);
        }

        @Override
        Double convert(Object raw) { return raw instanceof Number n ? n.doubleValue() : getDefault(); }

        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, ValueSpec spec, Class<T> clazz) {
            super(parent, path, defaultSupplier, spec);
            this.clazz = clazz;
        }

        static <T extends Enum<T>> T parse(Class<T> clazz, Object raw) {
            if (clazz.isInstance(raw)) return clazz.cast(raw);
            if (!(raw instanceof String s)) return null;
            for (T constant : clazz.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(s.trim())) return constant;
            }
            return null;
        }

        @Override
        T convert(Object raw) {
            T value = parse(clazz, raw);
            return value == null ? getDefault() : value;
        }

        @Override
        Object toRaw(T value) { return value == null ? null : value.name(); }
    }
}
