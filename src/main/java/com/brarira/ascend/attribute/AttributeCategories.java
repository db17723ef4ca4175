/*
 * Keeps one static, ordered list of attribute categories, each an eligible primary attribute id
 * with an optional display name. load fills the list from the JSON file, normalizes it and saves
 * it back when it is missing or was changed by normalizing. replace installs a new list through
 * the same normalizing step but does not save it. write and read convert a list to and from NBT,
 * and syncAll uses that form to send the current list to every online player. reconcile checks a
 * player's spent points against the list and refunds primaries that are no longer offered.
 */
package com.brarira.ascend.attribute;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarira.ascend.AscendMod;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CAttributeCategoriesPacket;
import com.brarira.ascend.registry.AscendAttributes;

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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The attribute categories offered to players, each a primary attribute
 * with an optional display name. Stored in attribute-categories.json and
 * synced to clients as NBT.
 */
public final class AttributeCategories {

    private static final String FILE_NAME = "attribute-categories.json";

    public static final int MAX_NAME_LENGTH = 24;

    private static final String LIST_KEY = "categories";

    private static final String ID_KEY = "id";

    private static final String NAME_KEY = "name";

    public record Entry(ResourceLocation id, String name) {
        /**
         * The compact constructor turns a null name into "", so named(), save and write never see
         * null.
         */
        public Entry {
            name = name == null ? "" : name;
        }

        public Entry(ResourceLocation id) {
            this(id, "");
        }

        /**
         * False when the entry has no custom name.
         */
        public boolean named() {
            return !name.isEmpty();
        }
    }

    /**
     * Shared mutable state: entries() hands out this list itself, so edits made through it skip
     * normalize.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private AttributeCategories() {
    }

    /**
     * The live list.
     */
    public static List<Entry> entries() {
        return ENTRIES;
    }

    public static boolean has(ResourceLocation id) {
        for (Entry entry : ENTRIES) {
            if (entry.id().equals(id)) return true;
        }
        return false;
    }

    /**
     * Returns the first entry with this id. After load or replace there is at most one, because
     * normalize drops duplicate ids.
     */
    public static Entry find(ResourceLocation id) {
        for (Entry entry : ENTRIES) {
            if (entry.id().equals(id)) return entry;
        }
        return null;
    }

    /**
     * Only primary attributes can be categories.
     */
    public static boolean isEligible(ResourceLocation id) {
        if (id == null) return false;
        for (DeferredHolder<Attribute, Attribute> holder : AscendAttributes.primaries()) {
            if (holder.getId().equals(id)) return true;
        }
        return false;
    }

    /**
     * The first slot attribute not used by any of the given entries, or
     * null when all are taken.
     */
    public static ResourceLocation freeSlot(List<Entry> among) {
        // The order of AscendAttributes.slots() decides the result. If among already uses the
        // first two slot ids, the third is returned.
        Set<ResourceLocation> taken = new LinkedHashSet<>();
        for (Entry entry : among) taken.add(entry.id());
        for (DeferredHolder<Attribute, Attribute> holder : AscendAttributes.slots()) {
            if (!taken.contains(holder.getId())) return holder.getId();
        }
        return null;
    }

    public static int slotCount() {
        return 8;
    }

    public static String sanitize(String raw) {
        if (raw == null) return "";
        StringBuilder out = new StringBuilder(raw.length());
        // trim removes leading and trailing characters up to U+0020. DEL (0x7F) is not one of
        // them, so it is filtered here.
        for (char c : raw.trim().toCharArray()) {
            // Drop control characters
            if (c >= 0x20 && c != 0x7F) out.append(c);
        }
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
        if (out.length() > MAX_NAME_LENGTH) out.setLength(MAX_NAME_LENGTH);
        return out.toString();
    }

    /**
     * Every primary that is not a slot, in registry order, with no names.
     */
    public static void loadDefaults() {
        // Clears the list first, so defaults replace the current entries instead of adding to
        // them.
        ENTRIES.clear();
        ENTRIES.addAll(defaults());
    }

    public static List<Entry> defaults() {
        List<Entry> out = new ArrayList<>();
        for (DeferredHolder<Attribute, Attribute> holder : AscendAttributes.primaries()) {
            // Primaries that are also slots are left out of the defaults.
            if (AscendAttributes.isSlot(holder.getId())) continue;
            out.add(new Entry(holder.getId()));
        }
        return out;
    }

    /**
     * Skips null entries and ids that fail isEligible, keeps only the first entry for each id, and
     * builds new entries with sanitized names. For example, [a "X", a "Y", b " Z "] becomes [a
     * "X", b "Z"].
     */
    private static List<Entry> normalize(List<Entry> incoming) {
        List<Entry> out = new ArrayList<>();
        Set<ResourceLocation> seen = new LinkedHashSet<>();
        for (Entry entry : incoming) {
            if (entry == null || !isEligible(entry.id())) continue;
            if (seen.add(entry.id())) out.add(new Entry(entry.id(), sanitize(entry.name())));
        }
        return out;
    }

    public static void load() {
        Path path = file();
        // With no file, the defaults are written at once, so a file exists on the next load.
        if (!Files.exists(path)) {
            loadDefaults();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            List<Entry> read = new ArrayList<>();
            // A missing "categories" array or a missing "id" throws a RuntimeException. The catch
            // below handles it, so the whole file falls back to defaults.
            for (JsonElement element : root.getAsJsonArray(LIST_KEY)) {
                JsonObject entry = element.getAsJsonObject();
                ResourceLocation id = ResourceLocation.tryParse(entry.get(ID_KEY).getAsString());
                if (id == null) continue;
                read.add(new Entry(id, entry.has(NAME_KEY) ? entry.get(NAME_KEY).getAsString() : ""));
            }
            ENTRIES.clear();
            ENTRIES.addAll(normalize(read));
            // Rewrite the file when normalizing changed anything
            if (!ENTRIES.equals(read)) save();
            AscendMod.LOGGER.debug("Ascend loaded {} attribute categories", ENTRIES.size());
        } catch (IOException | RuntimeException malformed) {
            AscendMod.LOGGER.error("Ascend could not read {}; falling back to the built-in categories", path, malformed);
            loadDefaults();
        }
    }

    public static void save() {
        JsonObject root = new JsonObject();
        JsonArray list = new JsonArray();

        for (Entry entry : ENTRIES) {
            JsonObject object = new JsonObject();
            object.addProperty(ID_KEY, entry.id().toString());
            // An empty name is left out of the JSON, and load reads a missing name back as "".
            if (entry.named()) object.addProperty(NAME_KEY, entry.name());
            list.add(object);
        }
        root.add(LIST_KEY, list);

        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
        } catch (IOException failed) {
            AscendMod.LOGGER.error("Ascend could not write {}", file(), failed);
        }
    }

    private static Path file() {
        return AscendPaths.file(FILE_NAME);
    }

    public static void replace(List<Entry> incoming) {
        ENTRIES.clear();
        ENTRIES.addAll(normalize(incoming));
    }

    /**
     * An overload of save: this one writes the list into the given tag and does not touch the
     * file.
     */
    public static CompoundTag save(CompoundTag tag) {
        return write(tag, ENTRIES);
    }

    public static CompoundTag write(CompoundTag tag, List<Entry> list) {
        ListTag entries = new ListTag();

        for (Entry entry : list) {
            CompoundTag element = new CompoundTag();
            element.putString(ID_KEY, entry.id().toString());
            // Unlike the JSON form, NBT always carries the name key, even when the name is empty.
            element.putString(NAME_KEY, entry.name());
            entries.add(element);
        }
        tag.put(LIST_KEY, entries);
        return tag;
    }

    /**
     * The returned list is neither sanitized nor checked for eligibility or duplicate ids. Passing
     * it through replace applies normalize. A null tag gives an empty list.
     */
    public static List<Entry> read(CompoundTag tag) {
        List<Entry> list = new ArrayList<>();
        if (tag == null) return list;
        for (Tag element : tag.getList(LIST_KEY, Tag.TAG_COMPOUND)) {
            // The type argument to getList limits the elements to compound tags, so this cast
            // holds.
            CompoundTag entry = (CompoundTag) element;
            ResourceLocation id = ResourceLocation.tryParse(entry.getString(ID_KEY));
            if (id == null) continue;
            list.add(new Entry(id, entry.getString(NAME_KEY)));
        }
        return list;
    }

    /**
     * Refunds the points spent on primaries that are no longer offered as
     * categories. Returns whether anything was refunded.
     */
    public static boolean reconcile(PlayerProgress progress) {
        // Orphans are gathered first and refunded in a second pass, so the refunds do not run
        // while the primaries are still being scanned.
        List<ResourceLocation> orphaned = new ArrayList<>();
        for (DeferredHolder<Attribute, Attribute> holder : AscendAttributes.primaries()) {
            ResourceLocation id = holder.getId();
            // For example, a primary still in the list is skipped, while a primary that was
            // removed and has 3 points spent is added to the refund list.
            if (has(id)) continue;
            if (progress.spent(id) > 0) orphaned.add(id);
        }
        for (ResourceLocation id : orphaned) {
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attribute != null) progress.refundAttribute(attribute);
        }
        return !orphaned.isEmpty();
    }

    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each player gets a new tag built from the current list, so the packets share no tag
            // instance.
            AscendNetwork.toClient(player, new S2CAttributeCategoriesPacket(save(new CompoundTag())));
        }
    }
}
