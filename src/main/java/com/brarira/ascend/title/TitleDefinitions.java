package com.brarira.ascend.title;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CTitlesPacket;
import com.brarira.ascend.track.TrackNode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads, saves and syncs the live set of titles.
 *
 * <p>{@code titles.json} is the authority, and the bundled defaults are written
 * there the first time it's missing or when it predates the current format.
 */
public final class TitleDefinitions {

    private static final String FILE_NAME = "titles.json";
    /**
     * Stamped into the file so a load can tell a current file from a stale one.
     * A file is stale when its version is lower than this, or when it carries none;
     * a file with a higher version is still read.
     */
    private static final int FORMAT_VERSION = 3;
    private static final String VERSION_KEY = "formatVersion";

    /** The live roll, in the insertion order of the file. */
    private static final Map<String, Title> TITLES = new LinkedHashMap<>();

    // ---- Built in defaults ----

    private TitleDefinitions() {}

    /**
     * The titles bundled with the mod, keyed by id.
     */
    public static Map<String, Title> builtIn() {
        Map<String, Title> titles = new LinkedHashMap<>();
        for (Title title : Titles.defaults()) titles.put(title.id(), title);
        return titles;
    }

    // ---- Live access ----

    private static Map<String, Title> titles() {
        // The roll is filled lazily, so lookups before any load still see the built-in titles. An
        // empty roll is always refilled from the built-ins.
        if (TITLES.isEmpty()) TITLES.putAll(builtIn());
        return TITLES;
    }

    /** Looks a title up by id, the way an equipped id is resolved back to its definition. */
    public static Title byId(String id) {
        // A null or empty id means nothing is equipped, and it resolves to null. An id no longer
        // on the roll also gives null.
        return id == null || id.isEmpty() ? null : titles().get(id);
    }

    /** The live roll, in file order. A copy, so callers may change it freely. */
    public static List<Title> all() {
        return new ArrayList<>(titles().values());
    }

    /** The number of titles on the roll. */
    public static int count() {
        return titles().size();
    }

    // ---- File IO ----

    /** Replaces the live set with the bundled defaults. */
    public static void loadDefaults() {
        TITLES.clear();
        TITLES.putAll(builtIn());
    }

    /** Reads {@code titles.json}, or writes out the bundled defaults if it's missing. */
    public static void load() {
        Path path = file();
        if (!Files.exists(path)) {
            loadDefaults();
            // The built-in titles are written out on first run, so server owners have a file they
            // can edit.
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A file with no version key is treated as version 1, so it counts as stale.
            int version = root.has(VERSION_KEY) ? root.get(VERSION_KEY).getAsInt() : 1;
            // A file from before the current format is rebuilt from the defaults rather
            // than half kept.
            if (version < FORMAT_VERSION) {
                loadDefaults();
                save();
                AscendMod.LOGGER.info("Ascend rebuilt {}: the file predates the current title format", FILE_NAME);
                return;
            }
            Map<String, Title> parsed = readJson(root);
            TITLES.clear();
            TITLES.putAll(parsed);
            // If the file parses to no titles, the built-ins are used in memory. The file itself
            // is not overwritten.
            if (TITLES.isEmpty()) loadDefaults();
            AscendMod.LOGGER.debug("Ascend loaded {} titles", TITLES.size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in titles", path, malformed);
            loadDefaults();
        }
    }

    /** Writes the live set to {@code titles.json}. */
    public static void save() {
        // If the write fails, the error is only logged, and the in-memory roll stays as it is.
        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(writeJson(), writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return AscendPaths.file(FILE_NAME);
    }

    /**
     * Installs an incoming authoritative set, replacing the whole live set. Titles
     * without an id are dropped, and the first title wins on a duplicate id. Nothing
     * changes if no valid title is left. The caller triggers the file write itself.
     */
    public static void replaceAll(List<Title> incoming) {
        // A null or empty list changes nothing, so an empty packet can never wipe the roll.
        if (incoming == null || incoming.isEmpty()) return;
        Map<String, Title> clean = new LinkedHashMap<>();
        for (Title title : incoming) {
            Title sane = sanitize(title);
            // putIfAbsent keeps the first title with a given id and drops any later duplicates.
            if (sane != null) clean.putIfAbsent(sane.id(), sane);
        }
        if (clean.isEmpty()) return;
        TITLES.clear();
        TITLES.putAll(clean);
    }

    /**
     * Strips junk off a title before we keep it: a grant with no attribute or with a
     * zero amount would do nothing, so it is dropped.
     *
     * @return the cleaned title, or {@code null} if there is no id to key it on
     */
    private static Title sanitize(Title title) {
        if (title == null || title.id() == null || title.id().isBlank()) return null;

        List<TrackNode.Grant> grants = new ArrayList<>();
        for (TrackNode.Grant grant : title.grants()) {
            // Comparing with exact zero is deliberate. Any non-zero amount is kept, including a
            // negative one.
            if (grant.attributeId() == null || grant.amount() == 0) continue;
            grants.add(grant);
        }
        return title.withGrants(grants);
    }

    /** Pushes the current set to every online player, so all of their clients catch up. */
    public static void syncAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The tag is rebuilt for every player, so each packet gets its own CompoundTag.
            AscendNetwork.toClient(player, new S2CTitlesPacket(write(new CompoundTag())));
        }
    }

    // ---- JSON (boundary) ----

    /**
     * The set as JSON, with plain strings so the file stays hand-editable.
     */
    private static JsonObject writeJson() {
        JsonObject root = new JsonObject();
        root.addProperty(VERSION_KEY, FORMAT_VERSION);
        JsonArray list = new JsonArray();

        titles().forEach((id, title) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("name", title.name());
            entry.addProperty("description", title.description());
            entry.addProperty("icon", string(title.icon()));
            entry.addProperty("rarity", title.rarity().key());

            JsonArray requirements = new JsonArray();
            for (TitleRequirement requirement : title.requirements()) {
                JsonObject one = new JsonObject();
                // The requirement kind is stored as the enum constant name, and Kind.of turns it
                // back when the file is read.
                one.addProperty("kind", requirement.kind().name());
                one.addProperty("target", requirement.target());
                one.addProperty("amount", requirement.amount());
                requirements.add(one);
            }
            entry.add("requirements", requirements);

            JsonArray grants = new JsonArray();
            for (TrackNode.Grant grant : title.grants()) {
                JsonObject one = new JsonObject();
                one.addProperty("attribute", string(grant.attributeId()));
                one.addProperty("amount", grant.amount());
                one.addProperty("percent", grant.percent());
                grants.add(one);
            }
            entry.add("grants", grants);
            list.add(entry);
        });
        root.add("titles", list);
        return root;
    }

    private static Map<String, Title> readJson(JsonObject root) {
        Map<String, Title> parsed = new LinkedHashMap<>();
        if (!root.has("titles")) return parsed;

        for (JsonElement element : root.getAsJsonArray("titles")) {
            JsonObject entry = element.getAsJsonObject();

            List<TrackNode.Grant> grants = new ArrayList<>();
            if (entry.has("grants")) {
                for (JsonElement grantElement : entry.getAsJsonArray("grants")) {
                    JsonObject grant = grantElement.getAsJsonObject();
                    // Any of attribute, amount or percent that is missing or has the wrong type
                    // throws, and the whole load then falls back to the built-ins. An attribute
                    // that fails to parse becomes null, and sanitize then drops that grant.
                    grants.add(new TrackNode.Grant(
                            ResourceLocation.tryParse(grant.get("attribute").getAsString()),
                            grant.get("amount").getAsDouble(),
                            grant.get("percent").getAsBoolean()
                    ));
                }
            }

            List<TitleRequirement> requirements = new ArrayList<>();
            if (entry.has("requirements")) {
                for (JsonElement requirementElement : entry.getAsJsonArray("requirements")) {
                    JsonObject one = requirementElement.getAsJsonObject();
                    requirements.add(new TitleRequirement(
                            TitleRequirement.Kind.of(one.get("kind").getAsString()),
                            one.has("target") ? one.get("target").getAsString() : "",
                            one.has("amount") ? one.get("amount").getAsDouble() : 0.0
                    ));
                }
            }

            Title title = sanitize(new Title(
                    entry.get("id").getAsString(),
                    entry.has("name") ? entry.get("name").getAsString() : "",
                    entry.has("description") ? entry.get("description").getAsString() : "",
                    ResourceLocation.tryParse(entry.get("icon").getAsString()),
                    TitleRarity.of(entry.has("rarity") ? entry.get("rarity").getAsString() : ""),
                    requirements,
                    grants
            ));
            if (title != null) parsed.putIfAbsent(title.id(), title);
        }
        return parsed;
    }

    // ---- NBT (wire and save) ----

    public static CompoundTag write(CompoundTag tag) {
        return write(tag, titles());
    }

    public static CompoundTag writeDefaults(CompoundTag tag) {
        return write(tag, builtIn());
    }

    public static CompoundTag write(CompoundTag tag, List<Title> source) {
        Map<String, Title> map = new LinkedHashMap<>();
        // A later title with the same id replaces an earlier one here, which is the opposite of
        // replaceAll, where the first one wins.
        for (Title title : source) map.put(title.id(), title);
        return write(tag, map);
    }

    private static CompoundTag write(CompoundTag tag, Map<String, Title> source) {
        ListTag list = new ListTag();

        source.forEach((id, title) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id);
            entry.putString("Name", title.name());
            entry.putString("Description", title.description());
            entry.putString("Icon", string(title.icon()));
            entry.putString("Rarity", title.rarity().key());

            ListTag requirements = new ListTag();
            for (TitleRequirement requirement : title.requirements()) {
                CompoundTag one = new CompoundTag();
                one.putString("Kind", requirement.kind().name());
                one.putString("Target", requirement.target());
                one.putDouble("Amount", requirement.amount());
                requirements.add(one);
            }
            entry.put("Requirements", requirements);

            ListTag grants = new ListTag();
            for (TrackNode.Grant grant : title.grants()) {
                CompoundTag one = new CompoundTag();
                one.putString("Attribute", string(grant.attributeId()));
                one.putDouble("Amount", grant.amount());
                one.putBoolean("Percent", grant.percent());
                grants.add(one);
            }
            entry.put("Grants", grants);
            list.add(entry);
        });
        tag.put("Titles", list);
        return tag;
    }

    public static List<Title> read(CompoundTag tag) {
        List<Title> parsed = new ArrayList<>();
        if (tag == null) return parsed;
        // A missing or wrongly typed list reads as empty, so no titles are returned.
        ListTag list = tag.getList("Titles", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);

            List<TitleRequirement> requirements = new ArrayList<>();
            ListTag requirementList = entry.getList("Requirements", Tag.TAG_COMPOUND);
            for (int r = 0; r < requirementList.size(); r++) {
                CompoundTag one = requirementList.getCompound(r);
                requirements.add(new TitleRequirement(
                        TitleRequirement.Kind.of(one.getString("Kind")),
                        one.getString("Target"),
                        one.getDouble("Amount")
                ));
            }

            List<TrackNode.Grant> grants = new ArrayList<>();
            ListTag grantList = entry.getList("Grants", Tag.TAG_COMPOUND);
            for (int g = 0; g < grantList.size(); g++) {
                CompoundTag grant = grantList.getCompound(g);
                grants.add(new TrackNode.Grant(
                        ResourceLocation.tryParse(grant.getString("Attribute")),
                        grant.getDouble("Amount"),
                        grant.getBoolean("Percent")
                ));
            }

            // These titles are not sanitised. Callers such as replaceAll do that, so a title with
            // a blank id may appear in this list.
            parsed.add(new Title(
                    entry.getString("Id"),
                    entry.getString("Name"),
                    entry.getString("Description"),
                    ResourceLocation.tryParse(entry.getString("Icon")),
                    TitleRarity.of(entry.getString("Rarity")),
                    requirements,
                    grants
            ));
        }
        return parsed;
    }

    private static String string(ResourceLocation id) {
        // A null location is written as an empty string. On reading, tryParse turns an empty
        // string back into null.
        return id == null ? "" : id.toString();
    }
}
