/*
 * Keeps one process-wide current ascension tree in a static field and moves it between a JSON
 * file, NBT tags and client packets. load reads the file; when the file is absent it seeds and
 * saves the defaults, and on a parse failure or an empty result it uses the defaults. save writes
 * the current tree back to the file. Every route that builds a tree from outside data (readJson,
 * read, replaceAll) passes through sanitize, so ids are unique and requirement links resolve.
 * syncAll and sync send the current tree as NBT inside S2CAscendTreePacket, and apply installs a
 * received tag as the current tree.
 */
package com.brarira.ascend.ascension;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CAscendTreePacket;
import com.brarira.ascend.track.TrackNode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The editable ascension tree: persisted to one JSON file, serialized to NBT,
 * and pushed to clients over one packet.
 */
public final class AscendTreeDefinitions {
    private static final String FILE_NAME = "ascend-tree.json";

    /** The ascension tree file's format version, written at the top of the file. */
    private static final int FORMAT_VERSION = 1;
    /**
     * Root JSON key under which writeJson records FORMAT_VERSION.
     */
    private static final String VERSION_KEY = "formatVersion";

    /**
     * Replaced wholesale by loadDefaults, load, replaceAll and apply; callers of get hold
     * whichever immutable snapshot was last assigned.
     */
    private static AscendTree tree = AscendTree.empty();

    private AscendTreeDefinitions() {}

    /** Current tree; empty until {@link #load()} or {@link #apply} runs. */
    public static AscendTree get() {
        return tree;
    }

    /** The shipped default tree, fresh each call. */
    public static AscendTree builtIn() {
        // AscendTreeDefaults.build creates a new node list on each call, so callers never share
        // one default instance.
        return AscendTreeDefaults.build();
    }

    /** Fall back to the shipped default tree in memory. */
    public static void loadDefaults() {
        tree = builtIn();
    }

    /** Load the tree from disk, seeding and writing the shipped default on first run. */
    public static void load() {
        Path path = file();
        // First run: the defaults go into memory and are written out at once, so an editable file
        // exists from then on.
        if (!Files.exists(path)) {
            loadDefaults();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object makes getAsJsonObject throw, and the
            // RuntimeException branch below catches it.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            AscendTree parsed = readJson(root);
            // A missing "nodes" key, an empty array, or every node being dropped by sanitize gives
            // an empty tree, which is replaced by the defaults in memory only; the file is not
            // rewritten.
            tree = parsed.isEmpty() ? builtIn() : parsed;
            AscendMod.LOGGER.debug("Ascend loaded {} ascension nodes", tree.nodes().size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in Ascend tree", path, malformed);
            loadDefaults();
        }
    }

    /** Persist the current tree to disk. */
    public static void save() {
        // Any existing file is overwritten. A failure is only logged and leaves the in-memory tree
        // unchanged.
        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(writeJson(), writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return AscendPaths.file(FILE_NAME);
    }

    /** Replace the whole tree with the given one, sanitized. */
    public static void replaceAll(AscendTree incoming) {
        // Only the in-memory tree changes. Writing to disk and pushing to clients need separate
        // save and syncAll calls.
        tree = sanitize(incoming);
    }

    /**
     * Drop what cannot be trusted: empty or repeated ids (only the first
     * survives), requirement links pointing at a node that is not in the tree,
     * and links from a node to itself.
     */
    private static AscendTree sanitize(AscendTree incoming) {
        // A null tree becomes the empty tree instead of failing.
        if (incoming == null) {
            return AscendTree.empty();
        }
        // Insertion order keeps the surviving nodes in their original order. seen.add returns
        // false for a repeat id, so with ids [a, b, a] only the first a and b are kept.
        Set<String> seen = new LinkedHashSet<>();
        List<AscendNode> kept = new ArrayList<>();
        for (AscendNode node : incoming.nodes()) {
            // The AscendNode constructor does not default id, so a null id is possible and is
            // dropped here along with "".
            if (node.id() != null && !node.id().isEmpty() && seen.add(node.id())) {
                kept.add(node);
            }
        }
        // This second pass needs the complete id set from the first, because a node may require
        // one listed after it. Example: in a tree of {core, x}, x requiring [x, core, ghost]
        // resolves to [core].
        List<AscendNode> resolved = new ArrayList<>();
        for (AscendNode node : kept) {
            List<String> requires = new ArrayList<>();
            for (String required : node.requires()) {
                if (!required.equals(node.id()) && seen.contains(required)) {
                    requires.add(required);
                }
            }
            // Other fields are copied unchanged. Only direct self-links are dropped; a longer loop
            // such as a→b→a passes through as is.
            resolved.add(new AscendNode(node.id(), requires, node.cost(), node.name(),
                    node.description(), node.icon(), node.grants(), node.command(),
                    node.ring(), node.angle()));
        }
        return new AscendTree(resolved);
    }

    /** Push the current tree to every connected client. */
    public static void syncAll(MinecraftServer server) {
        // A null server sends nothing.
        if (server == null) return;
        // Each call serializes the current tree afresh into a new tag.
        AscendNetwork.toAll(new S2CAscendTreePacket(write(new CompoundTag())));
    }

    /** Push the current tree to a single player. */
    public static void sync(ServerPlayer player) {
        AscendNetwork.toClient(player, new S2CAscendTreePacket(write(new CompoundTag())));
    }

    private static JsonObject writeJson() {
        JsonObject root = new JsonObject();
        root.addProperty(VERSION_KEY, FORMAT_VERSION);
        JsonArray nodes = new JsonArray();
        for (AscendNode node : tree.nodes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", node.id());
            JsonArray requires = new JsonArray();
            node.requires().forEach(requires::add);
            entry.add("requires", requires);
            entry.addProperty("cost", node.cost());
            entry.addProperty("name", node.name());
            entry.addProperty("description", node.description());
            // A null icon is written as "", which id() reads back as null, so a missing icon
            // survives a save and load.
            entry.addProperty("icon", string(node.icon()));
            entry.addProperty("command", node.command());
            entry.addProperty("ring", node.ring());
            entry.addProperty("angle", node.angle());
            JsonArray grants = new JsonArray();
            for (TrackNode.Grant grant : node.grants()) {
                JsonObject one = new JsonObject();
                one.addProperty("attribute", string(grant.attributeId()));
                one.addProperty("amount", grant.amount());
                one.addProperty("percent", grant.percent());
                grants.add(one);
            }
            entry.add("grants", grants);
            nodes.add(entry);
        }
        root.add("nodes", nodes);
        return root;
    }

    private static AscendTree readJson(JsonObject root) {
        List<AscendNode> nodes = new ArrayList<>();
        if (!root.has("nodes")) {
            return AscendTree.empty();
        }
        for (JsonElement element : root.getAsJsonArray("nodes")) {
            // Each entry must be an object with an "id". Without one, entry.get returns null, and
            // the resulting exception makes load fall back to the defaults for the whole file.
            JsonObject entry = element.getAsJsonObject();
            List<String> requires = new ArrayList<>();
            if (entry.has("requires")) {
                for (JsonElement required : entry.getAsJsonArray("requires")) {
                    requires.add(required.getAsString());
                }
            }
            List<TrackNode.Grant> grants = new ArrayList<>();
            if (entry.has("grants")) {
                for (JsonElement raw : entry.getAsJsonArray("grants")) {
                    JsonObject one = raw.getAsJsonObject();
                    // Each grant needs all three keys, "attribute", "amount" and "percent"; an
                    // invalid attribute string becomes a null id.
                    grants.add(new TrackNode.Grant(
                            id(one.get("attribute").getAsString()),
                            one.get("amount").getAsDouble(),
                            one.get("percent").getAsBoolean()));
                }
            }
            // Missing keys default to cost 1, ring 0, angle 0, empty name, description and
            // command, and a null icon. The AscendNode constructor then clamps a negative cost or
            // ring to 0.
            nodes.add(new AscendNode(entry.get("id").getAsString(), requires,
                    entry.has("cost") ? entry.get("cost").getAsInt() : 1,
                    entry.has("name") ? entry.get("name").getAsString() : "",
                    entry.has("description") ? entry.get("description").getAsString() : "",
                    id(entry.has("icon") ? entry.get("icon").getAsString() : ""),
                    grants,
                    entry.has("command") ? entry.get("command").getAsString() : "",
                    entry.has("ring") ? entry.get("ring").getAsInt() : 0,
                    entry.has("angle") ? entry.get("angle").getAsFloat() : 0F));
        }
        return sanitize(new AscendTree(nodes));
    }

    /** Write the current tree onto {@code tag}. */
    public static CompoundTag write(CompoundTag tag) {
        // Uses the current tree; the three-argument overload takes any tree, as writeDefaults does
        // with the defaults.
        return write(tag, tree);
    }

    /** Write the shipped default tree onto {@code tag}. */
    public static CompoundTag writeDefaults(CompoundTag tag) {
        return write(tag, builtIn());
    }

    public static CompoundTag write(CompoundTag tag, AscendTree source) {
        ListTag list = new ListTag();
        for (AscendNode node : source.nodes()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", node.id());
            // Requirements are flattened to a comma-joined string, e.g. [might, precision] →
            // "might,precision". read splits on commas, so an id containing a comma would come
            // back as two ids.
            entry.putString("Requires", String.join(",", node.requires()));
            entry.putInt("Cost", node.cost());
            entry.putString("Name", node.name());
            entry.putString("Description", node.description());
            entry.putString("Icon", string(node.icon()));
            entry.putString("Command", node.command());
            entry.putInt("Ring", node.ring());
            entry.putFloat("Angle", node.angle());
            ListTag grants = new ListTag();
            for (TrackNode.Grant grant : node.grants()) {
                CompoundTag one = new CompoundTag();
                one.putString("Attribute", string(grant.attributeId()));
                one.putDouble("Amount", grant.amount());
                one.putBoolean("Percent", grant.percent());
                grants.add(one);
            }
            entry.put("Grants", grants);
            list.add(entry);
        }
        tag.put("Nodes", list);
        return tag;
    }

    /** Rebuild a tree from a tag. */
    public static AscendTree read(CompoundTag tag) {
        List<AscendNode> nodes = new ArrayList<>();
        // getList returns an empty list when "Nodes" is absent or holds non-compound entries, so a
        // bare tag yields an empty tree.
        ListTag list = tag.getList("Nodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            List<String> requires = new ArrayList<>();
            // getString returns "" for a missing key, which means no requirements.
            String joined = entry.getString("Requires");
            if (!joined.isEmpty()) {
                for (String required : joined.split(",")) {
                    // Empty segments are skipped, so "a,,b" reads as [a, b].
                    if (!required.isEmpty()) {
                        requires.add(required);
                    }
                }
            }
            List<TrackNode.Grant> grants = new ArrayList<>();
            ListTag rawGrants = entry.getList("Grants", Tag.TAG_COMPOUND);
            for (int g = 0; g < rawGrants.size(); g++) {
                CompoundTag one = rawGrants.getCompound(g);
                grants.add(new TrackNode.Grant(
                        id(one.getString("Attribute")),
                        one.getDouble("Amount"),
                        one.getBoolean("Percent")));
            }
            // Missing numeric keys read as 0 here, so cost defaults to 0 rather than the JSON
            // default of 1. A missing Id reads as "" and is dropped by sanitize.
            nodes.add(new AscendNode(entry.getString("Id"), requires,
                    entry.getInt("Cost"), entry.getString("Name"),
                    entry.getString("Description"), id(entry.getString("Icon")),
                    grants, entry.getString("Command"),
                    entry.getInt("Ring"), entry.getFloat("Angle")));
        }
        // Packet data gets the same cleanup as file data.
        return sanitize(new AscendTree(nodes));
    }

    /** Apply a tag as the current tree. */
    public static void apply(CompoundTag tag) {
        // Replaces the tree in memory only; nothing is saved.
        tree = read(tag);
    }

    private static String string(ResourceLocation id) {
        return id == null ? "" : id.toString();
    }

    private static ResourceLocation id(String raw) {
        // tryParse returns null for a malformed location, so a bad icon or attribute string
        // becomes null rather than throwing.
        return raw == null || raw.isEmpty() ? null : ResourceLocation.tryParse(raw);
    }
}
