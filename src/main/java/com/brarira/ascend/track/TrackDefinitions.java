/*
 * Holds every mastery track in one static, insertion-ordered map, which can be filled from the
 * built-in code defaults, from a JSON file on disk, or from a tag synced by the server. load reads
 * the file, or seeds the file from the defaults when there is none. It parses each track through
 * readJson, adds back any built-in track the file lacks, and migrates older formats before saving.
 * write and read turn the same map into an NBT list for S2CMasteriesPacket, and replaceAll
 * installs what a client receives through replace, which sanitizes each track. Most accessors go
 * through tracks(), which refills the shared map from the defaults whenever it is empty.
 */
package com.brarira.ascend.track;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.mastery.Masteries;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CMasteriesPacket;
import com.brarira.ascend.skill.Skills;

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
 * Every mastery in the game -- track, nodes, passives and all -- held as data
 * rather than code.
 *
 * <p>The definitions live in {@code masteries.json}. They are written on first
 * launch and read thereafter, so the tracks can be retuned or extended without
 * touching the jar; {@link #syncAll} pushes the current definitions to
 * connected clients.
 */
public final class TrackDefinitions {

   /** Bump when the on-disk shape changes incompatibly, so old files are migrated. */
   private static final int FORMAT_VERSION = 5;
   /**
    * Resolved through AscendPaths.file; the same name also appears in the migration log messages.
    */
   private static final String FILE_NAME = "masteries.json";
   /**
    * Stored as a property of the same top-level object as the track ids, so readJson skips this
    * key and never parses it as a track.
    */
   private static final String VERSION_KEY = "formatVersion";

   /** Loaded on first use from {@link #file()}, falling back to {@link #builtIn()}. */
   private static final Map<String, Track> TRACKS = new LinkedHashMap<>();

   /**
    * Only static members; never instantiated.
    */
   private TrackDefinitions() {
   }

   /**
    * The shipped definitions, straight from code. Used to seed the file and as
    * the fallback if it cannot be read.
    */
   public static Map<String, Track> builtIn() {
      // Combat defaults go in first, then skills. A skill reusing a combat id would replace that
      // value but keep the combat entry's position, because LinkedHashMap keeps the first
      // insertion order. Each call builds a new map, so callers may modify the map they get back.
      Map<String, Track> tracks = new LinkedHashMap<>();
      for (Track track : Masteries.combatDefaults()) {
         tracks.put(track.id(), track);
      }
      for (Track track : Skills.defaults()) {
         tracks.put(track.id(), track);
      }
      return tracks;
   }

   /**
    * Lazy fill: the first read, or any read after the map has been emptied, installs the defaults.
    * replace, load and replaceAll write TRACKS directly and skip this refill.
    */
   private static Map<String, Track> tracks() {
      if (TRACKS.isEmpty()) {
         TRACKS.putAll(builtIn());
      }
      return TRACKS;
   }

   public static Track byId(String id) {
      // A null id returns null without touching the map.
      return id == null ? null : tracks().get(id);
   }

   /** Combat masteries first, in their fixed order, then any custom ones after them. */
   public static List<Track> combat() {
      // The ids in COMBAT_IDS come first, in that list's order, and any that are not present are
      // skipped. The second loop only takes ids outside that list, so a fixed combat track is
      // never added twice.
      List<Track> combat = new ArrayList<>();
      for (String id : Masteries.COMBAT_IDS) {
         Track mastery = byId(id);
         if (mastery != null) {
            combat.add(mastery);
         }
      }
      // Custom combat tracks follow in map order, which is file order after a load.
      tracks().forEach((id, track) -> {
         if (!Masteries.isCombatId(id) && track.combat()) {
            combat.add(track);
         }
      });
      return combat;
   }

   public static List<Track> all() {
      // A copy, so callers can reorder or trim the list without changing the registry. The Track
      // objects themselves are shared.
      return new ArrayList<>(tracks().values());
   }

   public static List<Track> skills() {
      // Uses the negated test of the second loop in combat(): tracks with a fixed combat id, or
      // flagged combat, are left out.
      List<Track> skills = new ArrayList<>();
      tracks().forEach((id, mastery) -> {
         if (!Masteries.isCombatId(id) && !mastery.combat()) {
            skills.add(mastery);
         }
      });
      return skills;
   }

   public static Track melee() {
      // These shortcuts return null when the id is absent, for example after a sync that did not
      // carry it.
      return byId("melee");
   }

   public static Track ranged() {
      return byId("ranged");
   }

   public static Track strength() {
      return byId("strength");
   }

   public static boolean isCombat(Track mastery) {
      // Null-safe form of the test that combat() applies. It counts a track as combat either by
      // its fixed id or by its flag.
      return mastery != null && (Masteries.isCombatId(mastery.id()) || mastery.combat());
   }

   // ---- file I/O ----------------------------------------------------------

   /** Uses the shipped definitions, without touching whatever is on disk. */
   public static void loadDefaults() {
      // Clearing first drops any custom tracks. Nothing is written to disk.
      TRACKS.clear();
      TRACKS.putAll(builtIn());
   }

   /** Reads the file, writing the defaults out first if there is none yet. */
   public static void load() {
      // The first launch installs the defaults and writes them, so the next launch takes the file
      // path below.
      Path path = file();
      if (!Files.exists(path)) {
         loadDefaults();
         save();
         return;
      }
      try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
         JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
         // A file without the key counts as version 1 and so runs every migration step.
         int version = root.has(VERSION_KEY) ? root.get(VERSION_KEY).getAsInt() : 1;
         // Parsing finishes before TRACKS is cleared. On a failure, the catch block below sets the
         // defaults.
         Map<String, Track> parsed = readJson(root);
         TRACKS.clear();
         TRACKS.putAll(parsed);
         // Built-in tracks missing from the file come back at the end of the map, so a file can
         // change a built-in track but cannot remove one.
         builtIn().forEach(TRACKS::putIfAbsent);
         // Only an outdated file is rewritten. A current file is left byte-for-byte as it is.
         if (version < FORMAT_VERSION) {
            migrate(version);
         }
         AscendMod.LOGGER.debug("Ascend loaded {} mastery tracks", TRACKS.size());
      } catch (IOException | RuntimeException malformed) {
         AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in masteries", path, malformed);
         loadDefaults();
      }
   }

   /**
    * Brings the loaded definitions up to the current format. Run with what was
    * actually on disk rather than re-read later, since {@link #save} rewrites
    * the file.
    */
   private static void migrate(int from) {
      // Steps run in ascending order, each guarded by the version it upgrades from. A version 4
      // file passes both tests and only reaches the final save, which stamps it as version 5.
      if (from < 2) {
         // A file that predates the skill trees carries none of them, so the
         // skill tracks are rebuilt from the defaults; everything else on disk
         // is kept.
         for (Track skill : Skills.defaults()) {
            // put replaces any skill track of the same id in place and adds any that are missing
            // at the end.
            TRACKS.put(skill.id(), skill);
         }
         AscendMod.LOGGER.info("Ascend rebuilt the skill tracks in {}: the file predates them having trees", FILE_NAME);
      }
      if (from < 4) {
         // A file that predates the deepest tiers is replaced whole by the
         // defaults rather than migrated node by node; anything added to it
         // goes with it.
         TRACKS.clear();
         // Clearing also drops custom tracks and any edits to built-in ones.
         TRACKS.putAll(builtIn());
         AscendMod.LOGGER.info("Ascend rebuilt every track in {}: the file predates the deepest tiers", FILE_NAME);
      }
      // save writes FORMAT_VERSION, so the next load skips migration.
      save();
   }

   public static void save() {
      // A write failure is only logged. The in-memory definitions stay as they are, and the old
      // file may be left partly written.
      try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
         // writeJson reads through tracks(), so an empty map is saved as the defaults.
         new GsonBuilder().setPrettyPrinting().create().toJson(writeJson(), writer);
      } catch (IOException failed) {
         AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
      }
   }

   private static Path file() {
      return AscendPaths.file(FILE_NAME);
   }

   // ---- authoring ----------------------------------------------------------

   /**
    * Installs a mastery, replacing whatever held its id.
    */
   public static void replace(Track mastery) {
      // A null track, or one with a null or empty id, is ignored. The stored value is always the
      // sanitized copy, and an existing id keeps its place in the map.
      if (mastery != null && mastery.id() != null && !mastery.id().isEmpty()) {
         TRACKS.put(mastery.id(), sanitize(mastery));
      }
   }

   /** A new, empty mastery to start from. */
   public static Track blank(String id, String name, ResourceLocation icon, boolean combat) {
      // Arguments follow the constructor order used in readJson: bonuses, nodes and passives, all
      // empty and immutable.
      return new Track(id, name, icon, List.of(), List.of(), List.of(), combat);
   }

   /** An id nothing holds yet, so a fresh mastery does not collide with an existing one. */
   public static String freshId() {
      // Probes custom_1 through custom_999 through byId, which may first fill the map.
      for (int i = 1; i < 1000; i++) {
         String id = "custom_" + i;
         if (byId(id) == null) {
            return id;
         }
      }
      // Reached only when all 999 numbered ids are taken. The time-based id is returned without a
      // lookup.
      return "custom_" + System.currentTimeMillis();
   }

   /**
    * Makes a mastery safe to run, whatever was handed over. Nodes without an id,
    * duplicate ids and (outside a web) nodes whose parent is missing are dropped,
    * and references to nodes that are not there are removed.
    */
   private static Track sanitize(Track mastery) {
      List<TrackNode> clean = new ArrayList<>();
      for (TrackNode node : mastery.nodes()) {
         // Nodes without an id are dropped first, since every later check matches nodes by id.
         if (node.id() == null || node.id().isEmpty()) {
            continue;
         }
         // A tree node needs an existing parent; a web places nodes on its own,
         // so any node is accepted there.
         if (mastery.web() || node.isRoot() || mastery.node(node.parent()) != null) {
            // When ids repeat, the first node wins and later ones are skipped.
            boolean duplicate = false;
            for (TrackNode kept : clean) {
               duplicate |= kept.id().equals(node.id());
            }
            if (!duplicate) {
               clean.add(node);
            }
         }
      }
      // A tree node whose parent was itself dropped goes too, down the whole branch.
      boolean pruned = !mastery.web();
      // Repeats until a pass removes nothing. ArrayList.removeIf tests every node before removing
      // any, so each pass removes only one level. Example: with parent a missing and a chain a, b,
      // c, pass one removes b, pass two removes c, and pass three removes nothing and ends the
      // loop.
      while (pruned) {
         pruned = clean.removeIf(node -> !node.isRoot()
                 && clean.stream().noneMatch(kept -> kept.id().equals(node.parent())));
      }
      // Cross-links reference nodes by id, so a reference to one that is gone,
      // to the node itself, or repeated is dropped rather than left dangling.
      List<TrackNode> resolved = new ArrayList<>();
      // Kept references keep their original order; self-references, missing ids and repeats are
      // filtered out.
      for (TrackNode node : clean) {
         List<String> requires = new ArrayList<>();
         for (String required : node.requires()) {
            boolean present = false;
            for (TrackNode other : clean) {
               present |= other.id().equals(required);
            }
            if (present && !required.equals(node.id()) && !requires.contains(required)) {
               requires.add(required);
            }
         }
         // List.equals compares elements in order, so an unchanged node is kept as the same
         // instance rather than rebuilt.
         resolved.add(requires.equals(node.requires()) ? node : node.withRequires(requires));
      }
      // Rebuilds the track with the filtered nodes, carrying its icon and passives across.
      Track cleaned = mastery.with(mastery.icon(), resolved, mastery.passives());
      // A web with anything unplaced is laid out from scratch.
      if (cleaned.web() && cleaned.nodes().size() > 1 && TrackWeb.unplaced(cleaned)) {
         cleaned = cleaned.with(cleaned.icon(), TrackWeb.arrange(cleaned), cleaned.passives());
      }
      return cleaned;
   }

   // ---- JSON ----------------------------------------------------------------

   private static JsonObject writeJson() {
      // The root holds the version key plus one property per track id, in map order.
      JsonObject root = new JsonObject();
      root.addProperty(VERSION_KEY, FORMAT_VERSION);
      tracks().forEach((id, mastery) -> {
         JsonObject track = new JsonObject();
         // string() writes a null ResourceLocation as an empty string.
         track.addProperty("icon", string(mastery.icon()));
         track.addProperty("name", mastery.nameKey());
         track.addProperty("description", mastery.descriptionKey());
         track.addProperty("combat", mastery.combat());
         track.addProperty("web", mastery.web());

         JsonArray bonuses = new JsonArray();
         for (Track.Bonus bonus : mastery.bonuses()) {
            JsonObject one = new JsonObject();
            one.addProperty("label", bonus.labelKey());
            one.addProperty("attribute", string(bonus.attributeId()));
            one.addProperty("perLevel", bonus.perLevel());
            one.addProperty("percent", bonus.percent());
            one.addProperty("cap", bonus.cap());
            bonuses.add(one);
         }
         track.add("bonuses", bonuses);

         JsonArray nodes = new JsonArray();
         for (TrackNode node : mastery.nodes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", node.id());
            // A null parent is written as an empty string so the field is always present.
            entry.addProperty("parent", node.parent() == null ? "" : node.parent());
            entry.addProperty("level", node.levelRequirement());
            entry.addProperty("name", node.name());
            entry.addProperty("description", node.description());
            entry.addProperty("icon", string(node.icon()));
            entry.addProperty("command", node.command());
            // Cross-links are flattened to one comma-joined string; split reverses this on read.
            // An id that itself contains a comma would come back as two ids.
            entry.addProperty("requires", String.join(",", node.requires()));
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
         track.add("nodes", nodes);

         // Passives are written with their requirements and grants, so on reload the explicit
         // block takes precedence over the built-in requirements.
         JsonArray passives = new JsonArray();
         for (TrackPassive passive : mastery.passives()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", passive.id());
            entry.addProperty("level", passive.level());
            entry.addProperty("icon", string(passive.icon()));
            entry.addProperty("name", passive.name());
            entry.addProperty("description", passive.description());
            JsonArray requirements = new JsonArray();
            for (TrackPassive.Requirement requirement : passive.requirements()) {
               JsonObject one = new JsonObject();
               one.addProperty("attribute", string(requirement.attributeId()));
               one.addProperty("points", requirement.points());
               requirements.add(one);
            }
            entry.add("requirements", requirements);
            JsonArray passiveGrants = new JsonArray();
            for (TrackNode.Grant grant : passive.grants()) {
               JsonObject one = new JsonObject();
               one.addProperty("attribute", string(grant.attributeId()));
               one.addProperty("amount", grant.amount());
               one.addProperty("percent", grant.percent());
               passiveGrants.add(one);
            }
            entry.add("grants", passiveGrants);
            passives.add(entry);
         }
         track.add("passives", passives);

         // Each trainer is stored as its text form, which TrackTrainer.parse turns back into a
         // trainer on read.
         JsonArray trainers = new JsonArray();
         for (TrackTrainer trainer : mastery.trainers()) {
            trainers.add(trainer.text());
         }
         track.add("trainers", trainers);
         root.add(id, track);
      });
      return root;
   }

   private static Map<String, Track> readJson(JsonObject root) {
      // Insertion order follows the file's key order.
      Map<String, Track> parsed = new LinkedHashMap<>();
      // Built once per call and used as the base for every built-in id.
      Map<String, Track> defaults = builtIn();
      for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
         if (VERSION_KEY.equals(entry.getKey())) {
            continue;
         }
         Track base = defaults.get(entry.getKey());
         // A track value that is not an object throws IllegalStateException, which load catches.
         JsonObject track = entry.getValue().getAsJsonObject();
         // A track id with no built-in definition behind it is a custom one.
         boolean invented = base == null;

         List<TrackNode> nodes = new ArrayList<>();
         // The nodes array is required. An absent one yields null here and fails the whole load.
         for (JsonElement element : track.getAsJsonArray("nodes")) {
            JsonObject node = element.getAsJsonObject();
            List<TrackNode.Grant> grants = new ArrayList<>();
            if (node.has("grants")) {
               for (JsonElement grantElement : node.getAsJsonArray("grants")) {
                  JsonObject grant = grantElement.getAsJsonObject();
                  grants.add(new TrackNode.Grant(
                          ResourceLocation.tryParse(grant.get("attribute").getAsString()),
                          grant.get("amount").getAsDouble(),
                          grant.get("percent").getAsBoolean()));
               }
            }
            // The id, level, name and icon fields are required. Parent, description and command
            // default to an empty string, requires to no links, and ring and angle to 0.
            nodes.add(new TrackNode(node.get("id").getAsString(),
                    node.has("parent") ? node.get("parent").getAsString() : "",
                    node.get("level").getAsInt(), node.get("name").getAsString(),
                    node.has("description") ? node.get("description").getAsString() : "",
                    ResourceLocation.tryParse(node.get("icon").getAsString()), grants,
                    node.has("command") ? node.get("command").getAsString() : "",
                    split(node.has("requires") ? node.get("requires").getAsString() : ""),
                    node.has("ring") ? node.get("ring").getAsInt() : 0,
                    node.has("angle") ? node.get("angle").getAsFloat() : 0f));
         }

         // Passives with no requirements block keep the ones their built-in
         // definition carries rather than collapsing to ungated.
         List<TrackPassive> passives = new ArrayList<>();
         if (track.has("passives")) {
            for (JsonElement element : track.getAsJsonArray("passives")) {
               JsonObject passive = element.getAsJsonObject();
               String id = passive.get("id").getAsString();
               // The built-in passive with the same id, if the track is built-in and defines one.
               TrackPassive known = base == null ? null : base.passive(id);
               List<TrackPassive.Requirement> requirements = new ArrayList<>();
               if (passive.has("requirements")) {
                  for (JsonElement requirementElement : passive.getAsJsonArray("requirements")) {
                     JsonObject requirement = requirementElement.getAsJsonObject();
                     requirements.add(new TrackPassive.Requirement(
                             ResourceLocation.tryParse(requirement.get("attribute").getAsString()),
                             requirement.get("points").getAsInt()));
                  }
               }
               List<TrackNode.Grant> passiveGrants = new ArrayList<>();
               if (passive.has("grants")) {
                  for (JsonElement grantElement : passive.getAsJsonArray("grants")) {
                     JsonObject grant = grantElement.getAsJsonObject();
                     passiveGrants.add(new TrackNode.Grant(
                             ResourceLocation.tryParse(grant.get("attribute").getAsString()),
                             grant.get("amount").getAsDouble(),
                             grant.get("percent").getAsBoolean()));
                  }
               }
               // An explicit requirements block wins even when it is empty. An absent block takes
               // the built-in passive's requirements, or none for an unknown passive.
               passives.add(new TrackPassive(id, passive.get("level").getAsInt(),
                       ResourceLocation.tryParse(passive.get("icon").getAsString()),
                       passive.has("requirements") || known == null
                               ? requirements : known.requirements(),
                       passiveGrants,
                       passive.has("name") ? passive.get("name").getAsString() : "",
                       passive.has("description") ? passive.get("description").getAsString() : ""));
            }
         }

         // Without a bonuses block a built-in track keeps its code definition's
         // bonuses; a custom one has none.
         List<Track.Bonus> bonuses = new ArrayList<>();
         // Every bonus field is required except cap, which defaults to 0.
         if (track.has("bonuses")) {
            for (JsonElement element : track.getAsJsonArray("bonuses")) {
               JsonObject bonus = element.getAsJsonObject();
               bonuses.add(new Track.Bonus(
                       bonus.get("label").getAsString(),
                       bonus.get("perLevel").getAsDouble(),
                       bonus.get("percent").getAsBoolean(),
                       ResourceLocation.tryParse(bonus.get("attribute").getAsString()),
                       bonus.has("cap") ? bonus.get("cap").getAsDouble() : 0));
            }
         } else if (!invented) {
            bonuses.addAll(base.bonuses());
         }

         List<TrackTrainer> trainers = new ArrayList<>();
         if (track.has("trainers")) {
            for (JsonElement trainerElement : track.getAsJsonArray("trainers")) {
               // Trainers that parse to empty are dropped.
               TrackTrainer trainer = TrackTrainer.parse(trainerElement.getAsString());
               if (!trainer.isEmpty()) {
                  trainers.add(trainer);
               }
            }
         }

         ResourceLocation icon = ResourceLocation.tryParse(track.get("icon").getAsString());
         // A custom track takes its name from the file, or its id when there is none, and is
         // non-combat unless flagged. A built-in track starts from base, so the file's name and
         // combat values are not read for it.
         Track built = invented
                 ? new Track(entry.getKey(),
                 track.has("name") ? track.get("name").getAsString() : entry.getKey(),
                 icon, bonuses, nodes, passives,
                 track.has("combat") && track.get("combat").getAsBoolean())
                 : base.with(icon, nodes, passives).withBonuses(bonuses);
         // Description and web overrides apply to both kinds. When they are absent, the base
         // values remain, or the constructor's values for a custom track.
         if (track.has("description")) {
            built = built.withDescription(track.get("description").getAsString());
         }
         if (track.has("web")) {
            built = built.withWeb(track.get("web").getAsBoolean());
         }
         // Every parsed track is sanitized before it is stored.
         parsed.put(entry.getKey(), sanitize(built.withTrainers(trainers)));
      }
      return parsed;
   }

   // ---- authoritative sync --------------------------------------------------

   /** The shipped masteries as a sync tag. */
   public static CompoundTag writeDefaults(CompoundTag tag) {
      // A new defaults map, unaffected by the file or by edits.
      return write(tag, builtIn());
   }

   /** The current definitions, for {@link S2CMasteriesPacket}. */
   public static CompoundTag write(CompoundTag tag) {
      // Reads through tracks(), so an empty registry sends the defaults.
      return write(tag, tracks());
   }

   /**
    * Mirrors writeJson with capitalized keys. A list keeps the track order, the id is stored
    * inside each entry, and no format version is included.
    */
   private static CompoundTag write(CompoundTag tag, Map<String, Track> source) {
      ListTag list = new ListTag();
      source.forEach((id, mastery) -> {
         CompoundTag track = new CompoundTag();
         track.putString("Id", id);
         track.putString("Icon", string(mastery.icon()));
         track.putString("Name", mastery.nameKey());
         track.putString("Description", mastery.descriptionKey());
         track.putBoolean("Combat", mastery.combat());
         track.putBoolean("Web", mastery.web());

         ListTag bonuses = new ListTag();
         for (Track.Bonus bonus : mastery.bonuses()) {
            CompoundTag one = new CompoundTag();
            one.putString("Label", bonus.labelKey());
            one.putString("Attribute", string(bonus.attributeId()));
            one.putDouble("PerLevel", bonus.perLevel());
            one.putBoolean("Percent", bonus.percent());
            one.putDouble("Cap", bonus.cap());
            bonuses.add(one);
         }
         track.put("Bonuses", bonuses);

         ListTag nodes = new ListTag();
         for (TrackNode node : mastery.nodes()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", node.id());
            // Null parent written as an empty string, matching the JSON form.
            entry.putString("Parent", node.parent() == null ? "" : node.parent());
            entry.putInt("Level", node.levelRequirement());
            entry.putString("Name", node.name());
            entry.putString("Description", node.description());
            entry.putString("Icon", string(node.icon()));
            entry.putString("Command", node.command());
            entry.putString("Requires", String.join(",", node.requires()));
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
            nodes.add(entry);
         }
         track.put("Nodes", nodes);

         ListTag passives = new ListTag();
         for (TrackPassive passive : mastery.passives()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", passive.id());
            entry.putInt("Level", passive.level());
            entry.putString("Icon", string(passive.icon()));
            entry.putString("Name", passive.name());
            entry.putString("Description", passive.description());
            ListTag requirements = new ListTag();
            for (TrackPassive.Requirement requirement : passive.requirements()) {
               CompoundTag one = new CompoundTag();
               one.putString("Attribute", string(requirement.attributeId()));
               one.putInt("Points", requirement.points());
               requirements.add(one);
            }
            entry.put("Requirements", requirements);
            ListTag passiveGrants = new ListTag();
            for (TrackNode.Grant grant : passive.grants()) {
               CompoundTag one = new CompoundTag();
               one.putString("Attribute", string(grant.attributeId()));
               one.putDouble("Amount", grant.amount());
               one.putBoolean("Percent", grant.percent());
               passiveGrants.add(one);
            }
            entry.put("Grants", passiveGrants);
            passives.add(entry);
         }
         track.put("Passives", passives);

         ListTag trainers = new ListTag();
         for (TrackTrainer trainer : mastery.trainers()) {
            // Trainers go over the wire as compound tags, not as the text form used on disk.
            trainers.add(trainer.write());
         }
         track.put("Trainers", trainers);
         list.add(track);
      });
      // Written into the caller's tag, which is also returned for chaining.
      tag.put("Tracks", list);
      return tag;
   }

   /**
    * Unlike readJson, nothing here throws on a missing key: the NBT getters return empty or zero
    * values. Tracks and passives with an empty id are skipped. Sanitizing happens later, when
    * replaceAll passes each track to replace.
    */
   public static List<Track> read(CompoundTag tag) {
      List<Track> parsed = new ArrayList<>();
      Map<String, Track> defaults = builtIn();
      // getList returns an empty list when the key is missing or holds another type, so a bare tag
      // yields no tracks.
      ListTag list = tag.getList("Tracks", Tag.TAG_COMPOUND);
      for (int i = 0; i < list.size(); i++) {
         CompoundTag track = list.getCompound(i);
         String trackId = track.getString("Id");
         if (trackId.isEmpty()) {
            continue;
         }
         // See readJson: no built-in definition means a custom track.
         Track base = defaults.get(trackId);
         boolean invented = base == null;

         List<TrackNode> nodes = new ArrayList<>();
         ListTag nodeList = track.getList("Nodes", Tag.TAG_COMPOUND);
         for (int n = 0; n < nodeList.size(); n++) {
            CompoundTag node = nodeList.getCompound(n);
            List<TrackNode.Grant> grants = new ArrayList<>();
            ListTag grantList = node.getList("Grants", Tag.TAG_COMPOUND);
            for (int gi = 0; gi < grantList.size(); gi++) {
               CompoundTag grant = grantList.getCompound(gi);
               grants.add(new TrackNode.Grant(
                       ResourceLocation.tryParse(grant.getString("Attribute")),
                       grant.getDouble("Amount"),
                       grant.getBoolean("Percent")));
            }
            // A missing Parent reads as an empty string, the same value writeJson and write use
            // for a root node.
            nodes.add(new TrackNode(node.getString("Id"), node.getString("Parent"),
                    node.getInt("Level"), node.getString("Name"),
                    node.getString("Description"),
                    ResourceLocation.tryParse(node.getString("Icon")), grants,
                    node.getString("Command"), split(node.getString("Requires")),
                    node.getInt("Ring"), node.getFloat("Angle")));
         }

         List<TrackPassive> passives = new ArrayList<>();
         ListTag passiveList = track.getList("Passives", Tag.TAG_COMPOUND);
         for (int pi = 0; pi < passiveList.size(); pi++) {
            CompoundTag passive = passiveList.getCompound(pi);
            String id = passive.getString("Id");
            if (id.isEmpty()) {
               continue;
            }
            List<TrackPassive.Requirement> requirements = new ArrayList<>();
            ListTag requirementList = passive.getList("Requirements", Tag.TAG_COMPOUND);
            for (int ri = 0; ri < requirementList.size(); ri++) {
               CompoundTag requirement = requirementList.getCompound(ri);
               requirements.add(new TrackPassive.Requirement(
                       ResourceLocation.tryParse(requirement.getString("Attribute")),
                       requirement.getInt("Points")));
            }
            List<TrackNode.Grant> passiveGrants = new ArrayList<>();
            ListTag grantList = passive.getList("Grants", Tag.TAG_COMPOUND);
            for (int gi = 0; gi < grantList.size(); gi++) {
               CompoundTag grant = grantList.getCompound(gi);
               passiveGrants.add(new TrackNode.Grant(
                       ResourceLocation.tryParse(grant.getString("Attribute")),
                       grant.getDouble("Amount"),
                       grant.getBoolean("Percent")));
            }
            // Requirements are taken exactly as sent, with no fallback to built-in passives as in
            // readJson.
            passives.add(new TrackPassive(id, passive.getInt("Level"),
                    ResourceLocation.tryParse(passive.getString("Icon")), requirements, passiveGrants,
                    passive.getString("Name"), passive.getString("Description")));
         }

         // A tag with no bonuses block keeps the built-in definition's rather
         // than losing the bars.
         List<Track.Bonus> bonuses = new ArrayList<>();
         // Tells an absent block from an empty one: an empty list is still a list tag and gives
         // the track no bonuses.
         if (track.contains("Bonuses", Tag.TAG_LIST)) {
            ListTag bonusList = track.getList("Bonuses", Tag.TAG_COMPOUND);
            for (int bi = 0; bi < bonusList.size(); bi++) {
               CompoundTag bonus = bonusList.getCompound(bi);
               bonuses.add(new Track.Bonus(
                       bonus.getString("Label"),
                       bonus.getDouble("PerLevel"),
                       bonus.getBoolean("Percent"),
                       ResourceLocation.tryParse(bonus.getString("Attribute")),
                       bonus.getDouble("Cap")));
            }
         } else if (!invented) {
            bonuses.addAll(base.bonuses());
         }

         List<TrackTrainer> trainers = new ArrayList<>();
         // Read as compounds to match write, and entries that read as empty are dropped.
         ListTag trainerList = track.getList("Trainers", Tag.TAG_COMPOUND);
         for (int ti = 0; ti < trainerList.size(); ti++) {
            TrackTrainer trainer = TrackTrainer.read(trainerList.getCompound(ti));
            if (!trainer.isEmpty()) {
               trainers.add(trainer);
            }
         }

         ResourceLocation icon = ResourceLocation.tryParse(track.getString("Icon"));
         // An empty or missing Name falls back to the track id. Combat defaults to false when the
         // key is absent.
         Track built = invented
                 ? new Track(trackId,
                 track.getString("Name").isEmpty() ? trackId : track.getString("Name"),
                 icon, bonuses, nodes, passives, track.getBoolean("Combat"))
                 : base.with(icon, nodes, passives).withBonuses(bonuses);
         // Only overrides the description when the tag carries one as a string, so a built-in
         // track otherwise keeps its own.
         if (track.contains("Description", Tag.TAG_STRING)) {
            built = built.withDescription(track.getString("Description"));
         }
         // Only override the web flag when the tag carries one.
         if (track.contains("Web", Tag.TAG_BYTE)) {
            built = built.withWeb(track.getBoolean("Web"));
         }
         // Not sanitized here; replace does that.
         parsed.add(built.withTrainers(trainers));
      }
      return parsed;
   }

   /** Replaces the definitions wholesale with what a sync delivered. */
   public static void replaceAll(List<Track> incoming) {
      // A null or empty sync leaves the current definitions untouched rather than clearing them.
      if (incoming == null || incoming.isEmpty()) {
         return;
      }
      // Clearing first makes the result exactly the incoming set, minus entries that replace
      // rejects. If every entry is rejected, the next tracks() call refills the map with the
      // defaults.
      TRACKS.clear();
      incoming.forEach(TrackDefinitions::replace);
   }

   /** Pushes the current definitions to every connected client. */
   public static void syncAll(MinecraftServer server) {
      // Builds and serializes a new tag for each player, so each packet reflects the definitions
      // at the moment it is built.
      for (ServerPlayer player : server.getPlayerList().getPlayers()) {
         AscendNetwork.toClient(player, new S2CMasteriesPacket(write(new CompoundTag())));
      }
   }

   /**
    * Inverse of the comma join used when writing. Empty pieces are dropped, so "a,,b," gives [a,
    * b]. Null or empty input gives an immutable empty list; otherwise the result is a mutable
    * list.
    */
   private static List<String> split(String joined) {
      if (joined == null || joined.isEmpty()) {
         return List.of();
      }
      List<String> parts = new ArrayList<>();
      for (String part : joined.split(",")) {
         if (!part.isEmpty()) {
            parts.add(part);
         }
      }
      return parts;
   }

   private static String string(ResourceLocation id) {
      // Null becomes an empty string, so every icon and attribute field is always present in the
      // JSON and in the tag.
      return id == null ? "" : id.toString();
   }
}
