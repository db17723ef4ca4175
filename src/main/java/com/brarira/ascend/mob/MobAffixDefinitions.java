/*
 * Holds the live affix pool in a static insertion-ordered map keyed by id, which is filled lazily
 * from MobAffixDefaults when it is read while empty. load reads affixes.json. If the file is
 * absent it writes the defaults out, and if the content is empty or unreadable it falls back to
 * the defaults. save writes the current pool as pretty-printed JSON. write and apply carry the
 * same pool in an NBT compound, and apply replaces the pool only when it parsed at least one
 * entry.
 */
package com.brarira.ascend.mob;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * The affix set, persisted in its own file rather than folded into the config.
 */
public final class MobAffixDefinitions {

    private static final String FILE_NAME = "affixes.json";
    private static final int FORMAT_VERSION = 1;
    private static final String VERSION_KEY = "formatVersion";

    /**
     * Insertion order keeps the order affixes were built or read in; a repeated id overwrites the
     * value but keeps the first position.
     */
    private static final Map<String, MobAffix> AFFIXES = new LinkedHashMap<>();

    private MobAffixDefinitions() {}

    /**
     * Fills the pool with the built-ins on first use, then returns an unmodifiable snapshot, so
     * later reloads never change a list already handed out.
     */
    public static List<MobAffix> all() {
        if (AFFIXES.isEmpty()) {
            loadDefaults();
        }
        return List.copyOf(AFFIXES.values());
    }

    /**
     * Triggers the same lazy fill as all(); a null or unknown id gives null, which MobAffixes.of
     * skips.
     */
    public static MobAffix byId(String id) {
        if (AFFIXES.isEmpty()) {
            loadDefaults();
        }
        return id == null ? null : AFFIXES.get(id);
    }

    public static void loadDefaults() {
        AFFIXES.clear();
        for (MobAffix affix : MobAffixDefaults.build()) {
            AFFIXES.put(affix.id(), affix);
        }
    }

    /**
     * Loads the affix file. A missing file is defaulted and written out straight
     * away, so it is findable on disk — and hand-editable — before anyone asks.
     */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            loadDefaults();
            // A failed write is only logged, so the pool still holds the defaults.
            save();
            return;
        }

        // Unparsable JSON, or a root that is not an object, makes Gson throw a RuntimeException,
        // and the catch below turns that into the default pool.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, MobAffix> parsed = readJson(root);
            // An empty pool would stop every mob from ever rolling an affix, so fall
            // back to the defaults instead.
            if (parsed.isEmpty()) {
                loadDefaults();
                return;
            }
            // The file replaces the pool wholesale: a built-in affix left out of the file is gone
            // until the defaults are reloaded.
            AFFIXES.clear();
            AFFIXES.putAll(parsed);
            AscendMod.LOGGER.debug("Ascend loaded {} mob affixes", AFFIXES.size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in affixes", file, malformed);
            loadDefaults();
        }
    }

    public static void save() {
        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            // writeJson reads through all(), so an empty pool is filled with the defaults before
            // anything is written.
            new GsonBuilder().setPrettyPrinting().create().toJson(writeJson(), writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return AscendPaths.file(FILE_NAME);
    }

    private static JsonObject writeJson() {
        JsonObject root = new JsonObject();
        root.addProperty(VERSION_KEY, FORMAT_VERSION);
        JsonArray list = new JsonArray();
        for (MobAffix affix : all()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", affix.id());
            entry.addProperty("name", affix.nameKey());
            // Hex, not decimal, so the colours are readable when editing by hand.
            entry.addProperty("color", String.format(Locale.ROOT, "#%08X", affix.color()));
            entry.addProperty("behavior", affix.behavior());
            JsonArray modifiers = new JsonArray();
            for (MobAffix.Modifier modifier : affix.modifiers()) {
                JsonObject one = new JsonObject();
                // Serialised by id, so a file can name a modded attribute.
                one.addProperty("attribute", modifier.attributeId() == null ? "" : modifier.attributeId().toString());
                one.addProperty("amount", modifier.amount());
                one.addProperty("operation", modifier.operation().name());
                modifiers.add(one);
            }
            entry.add("modifiers", modifiers);
            list.add(entry);
        }
        root.add("affixes", list);
        return root;
    }

    /**
     * Reads {@code key}, falling back to {@code legacyKey} and then to an empty string.
     */
    private static String string(JsonObject entry, String key, String legacyKey) {
        if (entry.has(key)) {
            return entry.get(key).getAsString();
        }
        return entry.has(legacyKey) ? entry.get(legacyKey).getAsString() : "";
    }

    private static Map<String, MobAffix> readJson(JsonObject root) {
        Map<String, MobAffix> parsed = new LinkedHashMap<>();
        // A root with no affixes array yields an empty map, which load answers with the defaults.
        if (!root.has("affixes")) {
            return parsed;
        }
        for (JsonElement element : root.getAsJsonArray("affixes")) {
            // An element that is not an object throws here, and through load's catch the whole
            // file is discarded rather than just this entry.
            JsonObject entry = element.getAsJsonObject();
            String id = entry.has("id") ? entry.get("id").getAsString() : "";
            // Entries with a missing or empty id are dropped, since the id is the map key; a
            // repeated id replaces the earlier entry.
            if (id.isEmpty()) {
                continue;
            }
            List<MobAffix.Modifier> modifiers = new ArrayList<>();
            if (entry.has("modifiers")) {
                for (JsonElement raw : entry.getAsJsonArray("modifiers")) {
                    JsonObject one = raw.getAsJsonObject();
                    // attribute and amount are required: a missing key makes get return null and
                    // the call throw, which discards the file. Text that is not a valid resource
                    // location drops only this modifier.
                    ResourceLocation attribute = ResourceLocation.tryParse(one.get("attribute").getAsString());
                    if (attribute == null) {
                        continue;
                    }
                    modifiers.add(new MobAffix.Modifier(
                            attribute,
                            one.get("amount").getAsDouble(),
                            operation(one.has("operation") ? one.get("operation").getAsString() : "")
                    ));
                }
            }
            // colour and behaviour accept either spelling of their key through string(); an absent
            // colour becomes -1, with every bit set.
            parsed.put(id, new MobAffix(
                    id,
                    entry.has("name") ? entry.get("name").getAsString() : "",
                    color(string(entry, "color", "colour")),
                    modifiers,
                    string(entry, "behavior", "behaviour")));
        }
        return parsed;
    }

    /**
     * Holds the same content as writeJson but as NBT, with the colour as a raw int instead of hex
     * text; the given tag is filled and returned.
     */
    public static CompoundTag write(CompoundTag tag) {
        ListTag list = new ListTag();
        for (MobAffix affix : all()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", affix.id());
            entry.putString("Name", affix.nameKey());
            entry.putInt("Color", affix.color());
            entry.putString("Behavior", affix.behavior());
            ListTag modifiers = new ListTag();
            for (MobAffix.Modifier modifier : affix.modifiers()) {
                CompoundTag one = new CompoundTag();
                one.putString("Attribute", modifier.attributeId() == null ? "" : modifier.attributeId().toString());
                one.putDouble("Amount", modifier.amount());
                one.putString("Operation", modifier.operation().name());
                modifiers.add(one);
            }
            entry.put("Modifiers", modifiers);
            list.add(entry);
        }
        tag.put("Affixes", list);
        return tag;
    }

    public static void apply(CompoundTag tag) {
        Map<String, MobAffix> parsed = new LinkedHashMap<>();
        // Absent keys read as an empty list, an empty string or zero instead of throwing, so a
        // partial tag degrades entry by entry.
        ListTag list = tag.getList("Affixes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String id = entry.getString("Id");
            if (id.isEmpty()) {
                continue;
            }
            List<MobAffix.Modifier> modifiers = new ArrayList<>();
            ListTag raw = entry.getList("Modifiers", Tag.TAG_COMPOUND);
            for (int m = 0; m < raw.size(); m++) {
                CompoundTag one = raw.getCompound(m);
                ResourceLocation attribute = ResourceLocation.tryParse(one.getString("Attribute"));
                if (attribute == null) {
                    continue;
                }
                modifiers.add(new MobAffix.Modifier(
                        attribute,
                        one.getDouble("Amount"),
                        operation(one.getString("Operation"))
                ));
            }
            // An absent Color reads as 0 here, unlike the JSON path's -1.
            parsed.put(id, new MobAffix(
                    id,
                    entry.getString("Name"),
                    entry.getInt("Color"),
                    modifiers,
                    entry.getString("Behavior")));
        }
        // An empty result leaves the current pool untouched, whereas load would reset to the
        // defaults.
        if (!parsed.isEmpty()) {
            AFFIXES.clear();
            AFFIXES.putAll(parsed);
        }
    }

    /**
     * Matches the enum name ignoring case, so "add_multiplied_base" gives ADD_MULTIPLIED_BASE; an
     * unknown or empty name falls back to ADD_VALUE.
     */
    private static AttributeModifier.Operation operation(String name) {
        for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
            if (operation.name().equalsIgnoreCase(name)) {
                return operation;
            }
        }
        return AttributeModifier.Operation.ADD_VALUE;
    }

    private static int color(String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return -1;
        }
        try {
            long value = Long.parseLong(text, 16);
            // Six or fewer digits are read as RGB with opaque alpha forced on, and longer text as
            // full ARGB. For example, "#D05050" gives 0xFFD05050, "80D05050" gives 0x80D05050, and
            // "FFF" gives 0xFF000FFF, with no shorthand expansion.
            return text.length() <= 6 ? (int) (0xFF000000L | value) : (int) value;
        } catch (NumberFormatException malformed) {
            // Non-hex text, or more digits than a long holds, also gives -1.
            return -1;
        }
    }
}
