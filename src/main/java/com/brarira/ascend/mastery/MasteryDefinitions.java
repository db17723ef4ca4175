/*
 * Holds one shared, insertion-ordered map of mastery trees keyed by id, seeded from
 * Masteries.defaults() and overlaid by a JSON file in the Forge config directory. load fills the
 * map from that file, and save writes the map back to it. replace and replaceAll install edited or
 * received trees after sanitising their nodes. write and read carry the same data as an NBT
 * compound for client sync, and syncAll sends the output of write to each online player. Trees are
 * accepted from file or wire only when their id is a default tree id, and passives only when the
 * matching default tree already has that passive id.
 */
package com.brarira.ascend.mastery;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CMasteriesPacket;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Registry of mastery trees. Defaults live in {@link Masteries}; this layer
 * overlays a JSON file in the config dir so tree shape, icons and passive
 * levels can be tuned.
 *
 * File format ({@code config/ascend-masteries.json}), one entry per tree:
 *
 * <pre>
 * "melee": {
 *   "icon": "minecraft:diamond_sword",
 *   "nodes": [
 *     { "id": "weapon_mastery", "parent": "", "level": 10,
 *       "name": "Tool Mastery", "description": "...",
 *       "icon": "minecraft:iron_axe",
 *       "grants": [ { "attribute": "ascend:attack_damage", "amount": 1.0, "percent": false } ] }
 *   ]
 * }
 * </pre>
 *
 * Malformed files fall back to defaults rather than producing an empty tree.
 * Missing files are written out on first load.
 */
public final class MasteryDefinitions {
    /**
     * Resolved against the config directory by file(), so load and save always touch the same
     * path.
     */
    private static final String FILE_NAME = "ascend-masteries.json";

    // LinkedHashMap keeps track order stable across save round trips.
    private static final Map<String, Mastery> TRACKS = new LinkedHashMap<>();

    private MasteryDefinitions() {
    }

    /**
     * Live access to the registry, seeded from the built-in trees when empty.
     */
    private static Map<String, Mastery> tracks() {
        // Lazy seeding lets every accessor work before load has run. It also lets them work if the
        // map was somehow emptied.
        if (TRACKS.isEmpty()) {
            TRACKS.putAll(Masteries.defaults());
        }
        return TRACKS;
    }

    public static Mastery byId(String id) {
        // A null id returns null without touching the map, and an id with no tree also yields
        // null.
        return id == null ? null : tracks().get(id);
    }

    /**
     * The combat trees, in {@code Masteries.COMBAT_IDS} order.
     */
    public static List<Mastery> combat() {
        // Order comes from COMBAT_IDS, not from the map. An id with no installed tree is skipped,
        // so the list can be shorter than COMBAT_IDS.
        List<Mastery> out = new ArrayList<>();
        for (String id : Masteries.COMBAT_IDS) {
            Mastery mastery = byId(id);
            if (mastery != null) {
                out.add(mastery);
            }
        }
        return out;
    }

    /**
     * The skill trees: every tree that is not a combat tree.
     */
    public static List<Mastery> skills() {
        List<Mastery> out = new ArrayList<>();
        // Follows map order. After load, that is the file's order for the trees it lists, followed
        // by any defaults that load appended.
        tracks().forEach((id, mastery) -> {
            if (!Masteries.isCombatId(id)) {
                out.add(mastery);
            }
        });
        return out;
    }

    // Accessors for trees read by name; a missing tree yields null.

    public static Mastery melee() {
        return byId("melee");
    }

    public static Mastery ranged() {
        return byId("ranged");
    }

    public static Mastery strength() {
        return byId("strength");
    }

    public static boolean isCombat(Mastery mastery) {
        // Null-tolerant, so callers can pass the result of byId directly.
        return mastery != null && Masteries.isCombatId(mastery.id());
    }

    /**
     * Resets to built-in definitions without touching disk.
     */
    public static void loadDefaults() {
        // Clearing first discards every edited or loaded tree, not just the ones that differ from
        // the defaults.
        TRACKS.clear();
        TRACKS.putAll(Masteries.defaults());
    }

    public static void load() {
        Path path = file();
        // On first run, the defaults are written out so that a file exists for editing.
        if (!Files.exists(path)) {
            loadDefaults();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // The whole file is parsed into a separate map before TRACKS is touched, so a parse
            // failure reaches the catch block without leaving a half-filled registry.
            Map<String, Mastery> parsed = readJson(JsonParser.parseReader(reader).getAsJsonObject());

            // Parsed trees go in first and defaults are added only where absent. For example, a
            // file holding only "melee" gives a map with the file's melee first, then the
            // remaining defaults in their default order.
            TRACKS.clear();
            TRACKS.putAll(parsed);
            // A tree missing from the file entirely keeps its built-in definition.
            Masteries.defaults().forEach(TRACKS::putIfAbsent);
            AscendMod.LOGGER.debug("Ascend loaded {} mastery tracks", TRACKS.size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in masteries", path, malformed);
            loadDefaults();
        }
    }

    public static void save() {
        // Failures are logged and not rethrown, so the in-memory trees stay active even when the
        // file cannot be written.
        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(writeJson(), writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    // ----- Shared registry -------------------------------------------------

    /**
     * Installs an edited tree (by id). Unknown ids are ignored. The node set is
     * sanitised so an edited tree never holds an orphaned cell. Callers are
     * responsible for persisting and re-syncing.
     */
    public static void replace(Mastery mastery) {
        // tracks() is called here so an empty registry is seeded before the id check. Ids outside
        // the current key set are ignored, so replace can never add a tree.
        if (mastery == null || !tracks().containsKey(mastery.id())) {
            return;
        }
        TRACKS.put(mastery.id(), sanitise(mastery));
    }

    /**
     * Drops nodes with no id, nodes whose parent does not exist in the tree,
     * and repeated ids (the first is kept). A blank parent marks a root.
     */
    private static Mastery sanitise(Mastery mastery) {
        // Each parent is looked up in the full incoming node list rather than in clean, so a child
        // may refer to a parent that appears later in the list.
        List<MasteryNode> clean = new ArrayList<>();
        for (MasteryNode node : mastery.nodes()) {
            if (node.id() == null || node.id().isEmpty()) {
                continue;
            }
            if (!node.isRoot() && mastery.node(node.parent()) == null) {
                continue;
            }
            // First occurrence wins because clean keeps list order. For example, ids [a, b, a]
            // keep the first a and b and drop the second a.
            boolean duplicate = false;
            for (MasteryNode kept : clean) {
                duplicate |= kept.id().equals(node.id());
            }
            if (!duplicate) {
                clean.add(node);
            }
        }
        // Passives pass through unchanged. The new tree keeps its own icon, id, name key and
        // bonuses, with the cleaned nodes copied into it by with.
        return mastery.with(mastery.icon(), clean, mastery.passives());
    }

    private static JsonObject writeJson() {
        JsonObject root = new JsonObject();
        tracks().forEach((id, mastery) -> {
            JsonObject track = new JsonObject();
            // A null icon is written as an empty string, so the key is always present for
            // readJson, which requires it.
            track.addProperty("icon", string(mastery.icon()));

            JsonArray nodes = new JsonArray();
            for (MasteryNode node : mastery.nodes()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", node.id());
                // A null parent becomes an empty string, which isRoot also treats as a root, so
                // roots stay roots across a save and reload.
                entry.addProperty("parent", node.parent() == null ? "" : node.parent());
                entry.addProperty("level", node.levelRequirement());
                entry.addProperty("name", node.name());
                entry.addProperty("description", node.description());
                entry.addProperty("icon", string(node.icon()));

                JsonArray grants = new JsonArray();
                for (MasteryNode.Grant grant : node.grants()) {
                    JsonObject one = new JsonObject();
                    one.addProperty("attribute", string(grant.attributeId()));
                    one.addProperty("amount", grant.amount());
                    one.addProperty("percent", grant.percent());
                    grants.add(one);
                }
                entry.add("grants", grants);
                nodes.add(entry);
            }
            track.add("nodes", nodes);

            JsonArray passives = new JsonArray();
            for (MasteryPassive passive : mastery.passives()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", passive.id());
                entry.addProperty("level", passive.level());
                entry.addProperty("icon", string(passive.icon()));
                passives.add(entry);
            }
            track.add("passives", passives);

            root.add(id, track);
        });
        return root;
    }

    private static Map<String, Mastery> readJson(JsonObject root) {
        Map<String, Mastery> parsed = new LinkedHashMap<>();
        // The defaults supply the allowed tree ids and passive ids, plus each tree's name key and
        // bonuses, which the file cannot change.
        Map<String, Mastery> defaults = Masteries.defaults();

        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            // Trees are fixed; unknown keys are ignored rather than invented.
            Mastery base = defaults.get(entry.getKey());
            if (base == null) {
                continue;
            }

            // A tree entry that is not a JSON object throws here, and load catches this and falls
            // back to defaults.
            JsonObject track = entry.getValue().getAsJsonObject();
            List<MasteryNode> nodes = new ArrayList<>();
            // "nodes" is required: Gson returns null for a missing array, and iterating it throws.
            // An empty array is allowed and yields a tree with no nodes.
            for (JsonElement element : track.getAsJsonArray("nodes")) {
                JsonObject node = element.getAsJsonObject();
                List<MasteryNode.Grant> grants = new ArrayList<>();
                // Grants are optional per node, but each grant present needs attribute, amount and
                // percent.
                if (node.has("grants")) {
                    for (JsonElement grantElement : node.getAsJsonArray("grants")) {
                        JsonObject grant = grantElement.getAsJsonObject();
                        grants.add(new MasteryNode.Grant(
                                ResourceLocation.m_135820_(grant.get("attribute").getAsString()),
                                grant.get("amount").getAsDouble(),
                                grant.get("percent").getAsBoolean()));
                    }
                }

                // id, level, name and icon are required, while parent and description default to
                // an empty string. That default makes the node a root with no summary text.
                nodes.add(new MasteryNode(
                        node.get("id").getAsString(),
                        node.has("parent") ? node.get("parent").getAsString() : "",
                        node.get("level").getAsInt(),
                        node.get("name").getAsString(),
                        node.has("description") ? node.get("description").getAsString() : "",
                        ResourceLocation.m_135820_(node.get("icon").getAsString()),
                        grants));
            }

            // Without a "passives" key, the tree ends up with no passives at all, not the default
            // ones.
            List<MasteryPassive> passives = new ArrayList<>();
            if (track.has("passives")) {
                for (JsonElement element : track.getAsJsonArray("passives")) {
                    JsonObject passive = element.getAsJsonObject();
                    String id = passive.get("id").getAsString();
                    // Passives are fixed per mastery: unknown ids are dropped
                    // rather than invented.
                    if (base.passive(id) == null) {
                        continue;
                    }
                    passives.add(new MasteryPassive(
                            id,
                            passive.get("level").getAsInt(),
                            ResourceLocation.m_135820_(passive.get("icon").getAsString())));
                }
            }

            // The tree icon is required. Sanitising here means orphaned or duplicate nodes from
            // the file are dropped before load installs them.
            parsed.put(entry.getKey(), sanitise(base.with(
                    ResourceLocation.m_135820_(track.get("icon").getAsString()), nodes, passives)));
        }
        return parsed;
    }

    // ----- Wire format -----------------------------------------------------
    // Same shape as the JSON file above, carried in S2C sync packets.

    public static CompoundTag write(CompoundTag tag) {
        // Each tree becomes one compound in a "Tracks" list. The compound holds the same fields as
        // the JSON form, with capitalised keys and the tree id carried inside the compound.
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        tracks().forEach((id, mastery) -> {
            CompoundTag track = new CompoundTag();
            track.m_128359_("Id", id);
            track.m_128359_("Icon", string(mastery.icon()));

            net.minecraft.nbt.ListTag nodes = new net.minecraft.nbt.ListTag();
            for (MasteryNode node : mastery.nodes()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Id", node.id());
                // An empty string stands for no parent, matching the JSON form and isRoot.
                entry.m_128359_("Parent", node.parent() == null ? "" : node.parent());
                entry.m_128405_("Level", node.levelRequirement());
                entry.m_128359_("Name", node.name());
                entry.m_128359_("Description", node.description());
                entry.m_128359_("Icon", string(node.icon()));

                net.minecraft.nbt.ListTag grants = new net.minecraft.nbt.ListTag();
                for (MasteryNode.Grant grant : node.grants()) {
                    CompoundTag one = new CompoundTag();
                    one.m_128359_("Attribute", string(grant.attributeId()));
                    one.m_128347_("Amount", grant.amount());
                    one.m_128379_("Percent", grant.percent());
                    grants.add(one);
                }
                entry.m_128365_("Grants", grants);
                nodes.add(entry);
            }
            track.m_128365_("Nodes", nodes);

            net.minecraft.nbt.ListTag passives = new net.minecraft.nbt.ListTag();
            for (MasteryPassive passive : mastery.passives()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Id", passive.id());
                entry.m_128405_("Level", passive.level());
                entry.m_128359_("Icon", string(passive.icon()));
                passives.add(entry);
            }
            track.m_128365_("Passives", passives);

            list.add(track);
        });
        // The tag passed in is filled and returned, so callers can pass a fresh tag and use the
        // result directly.
        tag.m_128365_("Tracks", list);
        return tag;
    }

    /**
     * Decodes the output of write into trees without installing them. Callers pass the result to
     * replaceAll, which performs the id check and sanitising that this method leaves out.
     */
    public static List<Mastery> read(CompoundTag tag) {
        List<Mastery> parsed = new ArrayList<>();
        Map<String, Mastery> defaults = Masteries.defaults();

        net.minecraft.nbt.ListTag list = tag.m_128437_("Tracks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag track = list.m_128728_(i);
            // Trees are fixed; unknown entries are ignored rather than invented.
            Mastery base = defaults.get(track.m_128461_("Id"));
            if (base == null) {
                continue;
            }

            List<MasteryNode> nodes = new ArrayList<>();
            net.minecraft.nbt.ListTag nodeList = track.m_128437_("Nodes", 10);
            for (int n = 0; n < nodeList.size(); n++) {
                CompoundTag node = nodeList.m_128728_(n);
                List<MasteryNode.Grant> grants = new ArrayList<>();
                net.minecraft.nbt.ListTag grantList = node.m_128437_("Grants", 10);
                for (int gi = 0; gi < grantList.size(); gi++) {
                    CompoundTag grant = grantList.m_128728_(gi);
                    grants.add(new MasteryNode.Grant(
                            ResourceLocation.m_135820_(grant.m_128461_("Attribute")),
                            grant.m_128459_("Amount"),
                            grant.m_128471_("Percent")));
                }
                nodes.add(new MasteryNode(
                        node.m_128461_("Id"),
                        node.m_128461_("Parent"),
                        node.m_128451_("Level"),
                        node.m_128461_("Name"),
                        node.m_128461_("Description"),
                        ResourceLocation.m_135820_(node.m_128461_("Icon")),
                        grants));
            }

            List<MasteryPassive> passives = new ArrayList<>();
            net.minecraft.nbt.ListTag passiveList = track.m_128437_("Passives", 10);
            for (int pi = 0; pi < passiveList.size(); pi++) {
                CompoundTag passive = passiveList.m_128728_(pi);
                String id = passive.m_128461_("Id");
                // Passive ids unknown to the default tree are skipped, as in readJson.
                if (base.passive(id) == null) {
                    continue;
                }
                passives.add(new MasteryPassive(
                        id,
                        passive.m_128451_("Level"),
                        ResourceLocation.m_135820_(passive.m_128461_("Icon"))));
            }

            // Not sanitised here; replace handles that when the list is installed.
            parsed.add(base.with(ResourceLocation.m_135820_(track.m_128461_("Icon")), nodes, passives));
        }
        return parsed;
    }

    /**
     * Installs a received set and sanitises each entry like {@link #replace}.
     */
    public static void replaceAll(List<Mastery> incoming) {
        // Trees absent from the incoming list keep their current definitions, and incoming ids not
        // already registered are ignored.
        incoming.forEach(MasteryDefinitions::replace);
    }

    /**
     * Pushes the current trees to every connected client.
     */
    public static void syncAll(MinecraftServer server) {
        // A fresh tag is built from the current map for each player, so every client receives the
        // whole registry, including untouched defaults.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            AscendNetwork.toClient(player, new S2CMasteriesPacket(write(new CompoundTag())));
        }
    }

    private static String string(net.minecraft.resources.ResourceLocation id) {
        // Null becomes an empty string so that every icon or attribute key is still written.
        return id == null ? "" : id.toString();
    }
}
