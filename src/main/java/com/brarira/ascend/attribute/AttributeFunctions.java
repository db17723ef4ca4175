/*
 * Keeps one shared, insertion-ordered table that maps each parent attribute id to a list of
 * scaling functions, each of which adds to or multiplies a child attribute by a value. The table
 * is filled in one of three ways: lazily from the built-in defaults, by load from a JSON file, or
 * by replace with entries whose ids are registered. If the JSON file is absent, load writes the
 * defaults to it, and if the file can't be read, load falls back to the defaults. save writes the
 * live table back in the same JSON shape that load reads. write and read convert the table to and
 * from an NBT compound, and syncAll sends that compound to each online player.
 */
package com.brarira.ascend.attribute;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CFunctionsPacket;
import com.brarira.ascend.registry.AscendAttributes;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class AttributeFunctions {
    private static final String FILE_NAME = "attribute-scaling.json";

    /**
     * Stored as its lowercase name in JSON and as a Multiply boolean in NBT.
     */
    public enum Op {
        ADD, MULTIPLY;

        /** The other operation. */
        public Op toggled() {
            return this == ADD ? MULTIPLY : ADD;
        }
    }

    /**
     * childId names the attribute that receives value through op; child() looks the id up in the
     * attribute registry on each call, and children() treats a null result as absent.
     */
    public record Function(ResourceLocation childId, Op op, double value) {
        public Attribute child() {
            return BuiltInRegistries.ATTRIBUTE.get(childId);
        }
    }

    /**
     * Mutable state shared by every method here; its insertion order is the order that save and
     * write emit. table() hands out this same map, so a caller that changes it changes the live
     * table.
     */
    private static final Map<ResourceLocation, List<Function>> TABLE = new LinkedHashMap<>();

    private AttributeFunctions() {
    }

    public static Map<ResourceLocation, List<Function>> table() {
        // An empty table counts as not loaded. A table cleared or loaded as empty, for example
        // from a JSON file holding only {}, is refilled with the defaults at the next call.
        if (TABLE.isEmpty()) {
            TABLE.putAll(defaults());
        }
        return TABLE;
    }

    public static List<Function> of(Attribute parent) {
        // getKey gives null for an attribute that isn't registered, and such a parent has no
        // functions.
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(parent);
        return id == null ? List.of() : of(id);
    }

    public static List<Function> of(ResourceLocation parentId) {
        // A missing parent yields an immutable empty list, while a present one yields the table's
        // own list.
        return table().getOrDefault(parentId, List.of());
    }

    /**
     * Collects the distinct resolvable children across all parents in first-seen order; a child
     * scaled by two parents appears once.
     */
    public static Set<Attribute> children() {
        Set<Attribute> children = new LinkedHashSet<>();
        table().values().forEach(functions ->
                functions.forEach(function -> {
                    Attribute child = function.child();
                    if (child != null) {
                        children.add(child);
                    }
                })
        );
        return children;
    }

    /**
     * Builds a fresh map on each call, so a caller may change the result without touching TABLE.
     * Vanilla children arrive as holders and are turned into ids through the registry, while
     * Ascend ones use their DeferredHolder ids.
     */
    public static Map<ResourceLocation, List<Function>> defaults() {
        Map<ResourceLocation, List<Function>> map = new LinkedHashMap<>();

        put(map, AscendAttributes.CONSTITUTION.getId(),
                add(Attributes.MAX_HEALTH, 0.5),
                add(Attributes.ARMOR, 0.25),
                add(AscendAttributes.MAGIC_PROTECTION.getId(), 0.25),
                add(AscendAttributes.LUNG_CAPACITY.getId(), 1),
                add(AscendAttributes.POISON_RESISTANCE.getId(), 0.005));
        put(map, AscendAttributes.STRENGTH.getId(),
                multiply(Attributes.ATTACK_DAMAGE, 0.02),
                add(Attributes.KNOCKBACK_RESISTANCE, 0.01),
                add(AscendAttributes.MELEE_CRIT_DAMAGE.getId(), 0.005),
                add(AscendAttributes.BREAKING_SPEED.getId(), 0.04));
        put(map, AscendAttributes.DEXTERITY.getId(),
                multiply(Attributes.ATTACK_SPEED, 0.01),
                add(AscendAttributes.RANGED_CRIT_DAMAGE.getId(), 0.005),
                add(AscendAttributes.DRAW_SPEED.getId(), 0.02),
                add(AscendAttributes.RANGED_DAMAGE.getId(), 0.02));
        put(map, AscendAttributes.INTELLIGENCE.getId(),
                multiply(AscendAttributes.DROPPED_EXPERIENCE.getId(), 0.005),
                add(AscendAttributes.WITHER_RESISTANCE.getId(), 0.005));
        put(map, AscendAttributes.LUCK.getId(),
                add(AscendAttributes.MELEE_CRIT_CHANCE.getId(), 0.005),
                add(AscendAttributes.RANGED_CRIT_CHANCE.getId(), 0.005),
                add(Attributes.LUCK, 0.05),
                add(AscendAttributes.EVASION.getId(), 0.0025));
        put(map, AscendAttributes.FOCUS.getId(),
                add(AscendAttributes.HEALTH_REGENERATION.getId(), 0.01),
                add(AscendAttributes.HEAL_AMPLIFICATION.getId(), 0.002),
                add(AscendAttributes.LIFESTEAL.getId(), 0.002),
                add(AscendAttributes.FREEZE_RESISTANCE.getId(), 0.005),
                add(AscendAttributes.LIGHTNING_RESISTANCE.getId(), 0.005),
                add(AscendAttributes.FIRE_RESISTANCE.getId(), 0.005));

        return map;
    }

    private static void put(Map<ResourceLocation, List<Function>> map, ResourceLocation parent,
                            Function... functions) {
        // Copies the varargs into an ArrayList so that each parent's list stays mutable, unlike
        // the list List.of returns.
        map.put(parent, new ArrayList<>(List.of(functions)));
    }

    private static Function add(ResourceLocation child, double value) {
        return new Function(child, Op.ADD, value);
    }

    private static Function add(Attribute child, double value) {
        return new Function(BuiltInRegistries.ATTRIBUTE.getKey(child), Op.ADD, value);
    }

    private static Function add(Holder<Attribute> child, double value) {
        return add(child.value(), value);
    }

    private static Function multiply(ResourceLocation child, double value) {
        return new Function(child, Op.MULTIPLY, value);
    }

    private static Function multiply(Attribute child, double value) {
        return new Function(BuiltInRegistries.ATTRIBUTE.getKey(child), Op.MULTIPLY, value);
    }

    private static Function multiply(Holder<Attribute> child, double value) {
        return multiply(child.value(), value);
    }

    /**
     * Resets TABLE in place rather than replacing it, so references obtained from table() stay
     * valid.
     */
    public static void loadDefaults() {
        TABLE.clear();
        TABLE.putAll(defaults());
    }

    public static void load() {
        Path path = file();
        // On a first run, the defaults are both loaded and written out as the new file.
        if (!Files.exists(path)) {
            loadDefaults();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // If any later step throws, the catch below replaces whatever was put so far with the
            // defaults, so a half-read file never stays loaded.
            TABLE.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // A key that isn't a valid resource location is skipped together with all of its
                // functions.
                ResourceLocation parent = ResourceLocation.tryParse(entry.getKey());
                if (parent == null) {
                    continue;
                }

                List<Function> functions = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    // A missing attribute, operation or value field makes get return null and the
                    // call on it throw, which sends the whole load to the defaults; only an id
                    // that fails to parse is skipped on its own.
                    ResourceLocation child = ResourceLocation.tryParse(
                            object.get("attribute").getAsString());
                    if (child == null) {
                        continue;
                    }
                    // Any operation other than "multiply", ignoring case, is read as ADD; for
                    // example, both "Add" and "times" become ADD.
                    Op op = "multiply".equalsIgnoreCase(object.get("operation").getAsString())
                            ? Op.MULTIPLY : Op.ADD;
                    functions.add(new Function(child, op, object.get("value").getAsDouble()));
                }
                TABLE.put(parent, functions);
            }

            AscendMod.LOGGER.debug("Ascend loaded scaling for {} attributes", TABLE.size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in scaling",
                    path, malformed);
            loadDefaults();
        }
    }

    /**
     * Reads TABLE directly instead of through table(), so an empty table is saved as an empty
     * object.
     */
    public static void save() {
        JsonObject root = new JsonObject();
        TABLE.forEach((parent, functions) -> {
            JsonArray array = new JsonArray();
            for (Function function : functions) {
                JsonObject object = new JsonObject();
                object.addProperty("attribute", function.childId().toString());
                // Lowercase names match the case-insensitive comparison in load.
                object.addProperty("operation", function.op().name().toLowerCase(Locale.ROOT));
                object.addProperty("value", function.value());
                array.add(object);
            }
            root.add(parent.toString(), array);
        });

        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return AscendPaths.file(FILE_NAME);
    }

    /**
     * Drops parents whose id isn't registered and, within the kept parents, functions whose child
     * isn't registered, preserving order. A parent whose children are all unknown stays with an
     * empty list. The file and the defaults are never consulted here.
     */
    public static void replace(Map<ResourceLocation, List<Function>> incoming) {
        TABLE.clear();
        incoming.forEach((parent, functions) -> {
            if (!BuiltInRegistries.ATTRIBUTE.containsKey(parent)) {
                return;
            }
            List<Function> clean = new ArrayList<>();
            for (Function function : functions) {
                if (BuiltInRegistries.ATTRIBUTE.containsKey(function.childId())) {
                    clean.add(function);
                }
            }
            TABLE.put(parent, clean);
        });
    }

    /**
     * Goes through table(), so an empty table is written out as the defaults.
     */
    public static CompoundTag write(CompoundTag tag) {
        return write(tag, table());
    }

    /**
     * Puts one ListTag per parent under its id string onto the given tag, overwriting any key with
     * the same name and leaving other keys untouched. It returns that same tag.
     */
    public static CompoundTag write(CompoundTag tag, Map<ResourceLocation, List<Function>> source) {
        source.forEach((parent, functions) -> {
            ListTag list = new ListTag();
            for (Function function : functions) {
                CompoundTag entry = new CompoundTag();
                entry.putString("Attribute", function.childId().toString());
                // The op is stored as a boolean, so anything other than MULTIPLY reads back as
                // ADD.
                entry.putBoolean("Multiply", function.op() == Op.MULTIPLY);
                entry.putDouble("Value", function.value());
                list.add(entry);
            }
            tag.put(parent.toString(), list);
        });
        return tag;
    }

    /**
     * Lists the primary attributes first, in the order of {@link AscendAttributes#primaries()}, and leaves
     * the other entries after them.
     */
    public static Map<ResourceLocation, List<Function>> ordered(Map<ResourceLocation, List<Function>> source) {
        // For example, source parents A, X, B, with primaries() yielding B and then A, give B, A,
        // X.
        Map<ResourceLocation, List<Function>> sorted = new LinkedHashMap<>();
        for (DeferredHolder<Attribute, Attribute> object : AscendAttributes.primaries()) {
            List<Function> functions = source.get(object.getId());
            if (functions != null) {
                sorted.put(object.getId(), functions);
            }
        }
        // putIfAbsent appends the remaining parents in source order without moving those already
        // placed.
        source.forEach(sorted::putIfAbsent);
        return sorted;
    }

    public static Map<ResourceLocation, List<Function>> read(CompoundTag tag) {
        Map<ResourceLocation, List<Function>> map = new LinkedHashMap<>();
        for (String key : tag.getAllKeys()) {
            ResourceLocation parent = ResourceLocation.tryParse(key);
            if (parent == null) {
                continue;
            }
            List<Function> functions = new ArrayList<>();
            // getList with TAG_COMPOUND gives an empty list when the key holds another tag type,
            // so such a parent is kept with no functions.
            for (Tag element : tag.getList(key, Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) element;
                // Entries whose Attribute string doesn't parse are dropped, and a missing Multiply
                // or Value reads as false or 0.
                ResourceLocation child = ResourceLocation.tryParse(entry.getString("Attribute"));
                if (child != null) {
                    functions.add(new Function(child,
                            entry.getBoolean("Multiply") ? Op.MULTIPLY : Op.ADD,
                            entry.getDouble("Value")));
                }
            }
            map.put(parent, functions);
        }
        // The key order of the compound isn't relied on; primaries come first in the returned map.
        return ordered(map);
    }

    public static void syncAll(MinecraftServer server) {
        // The table is serialised anew for each player, and every player receives the same
        // content.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            AscendNetwork.toClient(player,
                    new S2CFunctionsPacket(write(new CompoundTag())));
        }
    }
}
