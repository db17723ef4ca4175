/*
 * Keeps one static, ordered map from category name to attribute ids. load fills it from
 * categories.json or from defaults, replace swaps its contents, and save writes it back. Names
 * coming in through JSON or replace pass through normalize, which sanitizes them and merges
 * categories whose names collapse to the same key. write encodes the same map to NBT and read
 * decodes it, and syncAll sends that NBT to every online player. The primary attributes and the
 * level attribute are kept out of what can be added or displayed.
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
import com.brarira.ascend.network.S2CCategoriesPacket;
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
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The player-facing stat categories stored in {@code categories.json}.
 *
 * Every id in the file is a registered Minecraft attribute; ids that are not registered are
 * dropped on load. Ascend's investable attributes and its level attribute are not addable here.
 *
 * Each category is keyed by its sanitized name.
 */
public final class StatCategories {

  private StatCategories() {}

  /**
   * Resolved to a path through AscendPaths.file in file().
   */
  private static final String FILE_NAME = "categories.json";

  /**
   * The longest category name the server will keep. Longer names are cut to this length.
   */
  public static final int MAX_NAME_LENGTH = 32;
  /**
   * NBT keys: the tag holds a list under "categories", and each entry is a compound with a "name"
   * string and an "ids" string list.
   */
  private final static String LIST_KEY = "categories", NAME_KEY = "name", IDS_KEY = "ids";
  /**
   * Insertion order is the category order written to disk and sent to clients. categories() hands
   * out this live map, not a copy, so changes made through it are seen everywhere.
   */
  private static final Map<String, List<ResourceLocation>> CATEGORIES = new LinkedHashMap<>();
  /**
   * Applied to a raw name before sanitizing, so a category saved as "defence" merges into
   * "defense" when both exist.
   */
  private static final Map<String, String> RENAMED = Map.of("defence", "defense");

  public static Map<String, List<ResourceLocation>> categories() {
    return CATEGORIES;
  }

  /**
   * Built fresh on each call from AscendAttributes.primaries(), in that order; isAddable and
   * allDisplayable both call it.
   */
  public static List<ResourceLocation> investable() {
    List<ResourceLocation> ids = new ArrayList<>();
    for (DeferredHolder<Attribute, Attribute> primary : AscendAttributes.primaries()) {
      ids.add(primary.getId());
    }
    return ids;
  }

  /**
   * True only for a non-null, registered id that is neither a primary nor the level attribute; an
   * id that parses but is not registered is rejected.
   */
  public static boolean isAddable(ResourceLocation id) {
    return id != null && BuiltInRegistries.ATTRIBUTE.containsKey(id)
        && !investable().contains(id)
        && !AscendAttributes.LEVEL.getId().equals(id);
  }

  /**
   * Every registered attribute id except the primaries and level, sorted by ResourceLocation's
   * natural order so the list does not depend on registry iteration order.
   */
  public static List<ResourceLocation> allDisplayable() {
    List<ResourceLocation> out = new ArrayList<>();
    Set<ResourceLocation> exclude = new LinkedHashSet<>(investable());
    exclude.add(AscendAttributes.LEVEL.getId());
    for (var e : BuiltInRegistries.ATTRIBUTE.entrySet().stream()
            .map(en -> Map.entry(en.getKey().location(), en.getValue())
        ).sorted(Map.Entry.comparingByKey()).toList()) {
      if (exclude.contains(e.getKey())) {
        continue;
      }
      out.add(e.getKey());
    }
    return out;
  }

  /**
   * An attribute that is not a RangedAttribute has no declared ceiling, so Double.MAX_VALUE is
   * returned as no upper bound.
   */
  public static double maxValueOf(Attribute a) {
    return a instanceof RangedAttribute r ? r.getMaxValue() : Double.MAX_VALUE;
  }

  /**
   * Lowercases with the ROOT locale, keeps a-z and 0-9, and turns each run of other characters
   * into one underscore; a leading run adds nothing because the builder is still empty. Example: "
   * Ranged -- DPS! " becomes "ranged_dps". Returns null for null input or when nothing survives,
   * as with "!!!".
   */
  public static String sanitize(String raw) {
    if (raw == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(raw.length());
    for (char c : raw.trim().toLowerCase(Locale.ROOT).toCharArray()) {
      if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '_') {
        sb.append('_');
      }
    }
    // Strips the underscore that a trailing run of symbols left behind.
    while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '_') {
      sb.setLength(sb.length() - 1);
    }
    // Clamp to MAX_NAME_LENGTH.
    if (sb.length() > MAX_NAME_LENGTH) {
      sb.setLength(MAX_NAME_LENGTH);
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /**
   * Replaces the live map's contents rather than the map itself, so references obtained from
   * categories() stay valid.
   */
  public static void loadDefaults() {
    CATEGORIES.clear();
    CATEGORIES.putAll(defaults());
  }

  /**
   * Returns a new map on each call; its key order is the default display order.
   */
  public static Map<String, List<ResourceLocation>> defaults() {
    Map<String, List<ResourceLocation>> m = new LinkedHashMap<>();
    put(m, "vigor", AscendAttributes.HEALTH_REGENERATION, AscendAttributes.HEAL_AMPLIFICATION, AscendAttributes.LIFESTEAL,
            AscendAttributes.LUNG_CAPACITY, AscendAttributes.BREAKING_SPEED, AscendAttributes.DROPPED_EXPERIENCE,
            Attributes.LUCK);
    put(m, "melee", Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED,
            AscendAttributes.MELEE_CRIT_CHANCE, AscendAttributes.MELEE_CRIT_DAMAGE);
    put(m, "ranged", AscendAttributes.RANGED_DAMAGE, AscendAttributes.DRAW_SPEED,
            AscendAttributes.RANGED_CRIT_CHANCE, AscendAttributes.RANGED_CRIT_DAMAGE);
    put(m, "defense", Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
            AscendAttributes.MAGIC_PROTECTION, Attributes.KNOCKBACK_RESISTANCE, AscendAttributes.EVASION);
    put(m, "resistance", AscendAttributes.FIRE_RESISTANCE, AscendAttributes.FREEZE_RESISTANCE,
            AscendAttributes.LIGHTNING_RESISTANCE, AscendAttributes.POISON_RESISTANCE, AscendAttributes.WITHER_RESISTANCE);
    put(m, "skills", AscendAttributes.GATHER_FORTUNE, AscendAttributes.SATURATION, AscendAttributes.FALL_CUSHION,
            AscendAttributes.SKILL_EXPERIENCE);
    return m;
  }

  /**
   * Rewrites keys through RENAMED, then sanitize, and drops names that sanitize to null. Names
   * that collapse to one key share a list: "Melee" and "melee!" both feed "melee", in first-seen
   * order, with null and repeated ids skipped.
   */
  private static Map<String, List<ResourceLocation>> normalize(Map<String, List<ResourceLocation>> raw) {
    Map<String, List<ResourceLocation>> out = new LinkedHashMap<>();
    raw.forEach((name, ids) -> {
      String key = sanitize(RENAMED.getOrDefault(name, name));
      if (key == null) {
        return;
      }
      List<ResourceLocation> merged = out.computeIfAbsent(key, k -> new ArrayList<>());
      ids.stream().filter(id -> id != null && !merged.contains(id)).forEach(merged::add);
    });
    return out;
  }

  /**
   * Ids come from a registry lookup of each holder's value; an attribute with no registry key is
   * left out rather than stored as null.
   */
  @SafeVarargs
  private static void put(Map<String, List<ResourceLocation>> m, String name, Holder<Attribute>... atts) {
    List<ResourceLocation> defaultIds = new ArrayList<>();
    for (Holder<Attribute> a : atts) {
      ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(a.value());
      if (id != null) {
        defaultIds.add(id);
      }
    }
    m.put(name, defaultIds);
  }

  /**
   * A missing file is seeded with defaults and written out. Each top-level key is a category whose
   * value must be an array of id strings; unparseable or unregistered ids are dropped before
   * normalizing. Any read or shape error, such as a non-array value, falls back to defaults
   * without saving, so the file on disk stays as it was.
   */
  public static void load() {
    Path f = file();
    if (!Files.exists(f)) {
      loadDefaults();
      save();
      return;
    }
    try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
      JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
      Map<String, List<ResourceLocation>> raw = new LinkedHashMap<>();

      for (var e : root.entrySet()) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (JsonElement el : e.getValue().getAsJsonArray()) {
          ResourceLocation id = ResourceLocation.tryParse(el.getAsString());
          if (id != null && BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
            ids.add(id);
          }
        }
        raw.put(e.getKey(), ids);
      }
      CATEGORIES.clear();
      CATEGORIES.putAll(normalize(raw));
      // Re-write when normalisation changed anything, INCLUDING key order. `equals` on the value
      // maps alone would miss a bare reorder.
      if (!CATEGORIES.equals(raw) || !new ArrayList<>(CATEGORIES.keySet()).equals(new ArrayList<>(raw.keySet()))) {
        save();
      }
      AscendMod.LOGGER.debug("Ascend loaded {} stat categories", CATEGORIES.size());
    } catch (IOException | RuntimeException ex) {
      AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in categories", f, ex);
      loadDefaults();
    }
  }

  /**
   * Writes an object mapping each name to an array of id strings, in map order and pretty-printed.
   * A write failure is only logged, and the in-memory map is left unchanged.
   */
  public static void save() {
    JsonObject root = new JsonObject();
    CATEGORIES.forEach((name, ids) -> {
      JsonArray arr = new JsonArray();
      ids.forEach(id -> arr.add(id.toString()));
      root.add(name, arr);
    });
    try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
      new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
    } catch (IOException e) {
      AscendMod.LOGGER.error("Ascend could not write {}", file(), e);
    }
  }

  private static Path file() {
    return AscendPaths.file(FILE_NAME);
  }

  /**
   * Clears the map, then refills it from the normalized input, also dropping ids that are not
   * registered. Nothing is saved to disk or synced to players here.
   */
  public static void replace(Map<String, List<ResourceLocation>> updated) {
    CATEGORIES.clear();
    normalize(updated).forEach((name, ids) -> {
      List<ResourceLocation> clean = new ArrayList<>();
      for (ResourceLocation id : ids) {
        if (BuiltInRegistries.ATTRIBUTE.containsKey(id) && !clean.contains(id)) {
          clean.add(id);
        }
      }
      CATEGORIES.put(name, clean);
    });
  }

  /**
   * Encodes the live map; syncAll uses it to build each packet's payload.
   */
  public static CompoundTag save(CompoundTag tag) {
    return write(tag, CATEGORIES);
  }

  /**
   * A list of compounds keeps the category order in the tag. Entries appear in the iteration order
   * of cats.
   */
  public static CompoundTag write(CompoundTag tag, Map<String, List<ResourceLocation>> cats) {
    ListTag list = new ListTag();
    cats.forEach((name, ids) -> {
      CompoundTag t = new CompoundTag();
      t.putString(NAME_KEY, name);
      ListTag idList = new ListTag();
      ids.forEach(id -> idList.add(StringTag.valueOf(id.toString())));
      t.put(IDS_KEY, idList);
      list.add(t);
    });
    tag.put(LIST_KEY, list);
    return tag;
  }

  /**
   * Inverse of write. Returns an empty map for a null tag or a missing list, sanitizes names and
   * skips those that become null, and drops unparseable or repeated ids. Ids are not checked
   * against the registry here, and a later entry whose name sanitizes to an earlier one replaces
   * it.
   */
  public static Map<String, List<ResourceLocation>> read(CompoundTag tag) {
    Map<String, List<ResourceLocation>> cats = new LinkedHashMap<>();
    if (tag == null) {
      return cats;
    }
    for (Tag raw : tag.getList(LIST_KEY, Tag.TAG_COMPOUND)) {
      CompoundTag t = (CompoundTag) raw;
      String name = sanitize(t.getString(NAME_KEY));
      if (name == null) {
        continue;
      }
      List<ResourceLocation> ids = new ArrayList<>();

      for (Tag idTag : t.getList(IDS_KEY, Tag.TAG_STRING)) {
        ResourceLocation id = ResourceLocation.tryParse(idTag.getAsString());
        if (id != null && !ids.contains(id)) {
          ids.add(id);
        }
      }
      cats.put(name, ids);
    }
    return cats;
  }

  /**
   * Each online player gets a packet built from a fresh tag holding the current map.
   */
  public static void syncAll(MinecraftServer server) {
    for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
      AscendNetwork.toClient(sp, new S2CCategoriesPacket(save(new CompoundTag())));
    }
  }
}
