package com.brarira.ascend.track;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * An item requirement: an item id or {@code #tag} plus an optional NBT
 * condition the item must carry. A blank field is a wildcard.
 *
 * <p>The NBT is matched against the stack's custom data and its enchantments,
 * read by dotted path, e.g. {@code Enchantments[].id}. A path segment ending in
 * {@code []} means "any entry in that list matches the rest of the path".
 */
public record TrackTrainer(String item, String nbtKey, String nbtValue) {

    public static final String TAG_PREFIX = "#";

    /** Marks a path segment as "any entry in this list". */
    private static final String ANY_ELEMENT = "[]";
    /** Separates the path from the expected value in the authored form. */
    public static final String NBT_SEPARATOR = "=";
    /** Separates the item from the NBT condition in the authored form. */
    private static final String PART_SEPARATOR = " ";

    public TrackTrainer {
        // Blank and null collapse to the same empty string, so a null field from read or parse
        // behaves as a wildcard and hasItem/hasNbt only need isEmpty checks.
        item = item == null ? "" : item.trim();
        nbtKey = nbtKey == null ? "" : nbtKey.trim();
        nbtValue = nbtValue == null ? "" : nbtValue.trim();
    }

    /** A plain item requirement with no NBT condition. */
    public static TrackTrainer ofItem(String item) {
        return new TrackTrainer(item, "", "");
    }

    public boolean hasItem() {
        return !item.isEmpty();
    }

    public boolean hasNbt() {
        return !nbtKey.isEmpty();
    }

    /** Names neither an item nor an NBT condition, so nothing matches it. */
    public boolean isEmpty() {
        return !hasItem() && !hasNbt();
    }

    /** Whether {@code stack} satisfies both the item and the NBT condition. */
    public boolean matches(ItemStack stack) {
        // An all-wildcard requirement would otherwise match every stack, so it is treated as
        // matching nothing.
        if (stack == null || stack.isEmpty() || isEmpty()) {
            return false;
        }
        return matchesItem(stack) && matchesNbt(stack);
    }

    private boolean matchesItem(ItemStack stack) {
        if (!hasItem()) {
            return true;
        }
        if (item.startsWith(TAG_PREFIX)) {
            // A malformed tag id yields null from tryParse and simply fails the match rather than
            // throwing.
            ResourceLocation tagId = ResourceLocation.tryParse(item.substring(TAG_PREFIX.length()));
            return tagId != null && stack.is(TagKey.create(Registries.ITEM, tagId));
        }
        ResourceLocation itemId = ResourceLocation.tryParse(item);
        return itemId != null && itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private boolean matchesNbt(ItemStack stack) {
        if (!hasNbt()) {
            return true;
        }
        CompoundTag tag = nbt(stack);
        // The key is split on literal dots, so "Enchantments[].id" becomes the segments
        // "Enchantments[]" and "id".
        return tag != null && resolve(tag, nbtKey.split("\\."), 0);
    }

    private static CompoundTag nbt(ItemStack stack) {
        // The custom data is copied before the enchantment list is added, so the stack's own data
        // is left untouched.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Enchantments are added under a fixed key so paths can address them.
        ItemEnchantments tagEnchantments = stack.getTagEnchantments();
        if (tagEnchantments.isEmpty()) {
            return tag;
        }
        ListTag enchantments = new ListTag();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : tagEnchantments.entrySet()) {
            // Enchantments without a registry key cannot be named by id, so they are left out of
            // the list.
            ResourceLocation id = entry.getKey().unwrapKey().map(ResourceKey::location).orElse(null);
            if (id == null) {
                continue;
            }
            CompoundTag enchantment = new CompoundTag();
            enchantment.putString("id", id.toString());
            enchantment.putInt("lvl", entry.getIntValue());
            enchantments.add(enchantment);
        }
        // This overwrites any "Enchantments" entry the custom data already carries.
        tag.put("Enchantments", enchantments);
        return tag;
    }

    /**
     * Walks {@code path} down {@code current}; a segment ending in {@code []} fans out
     * over a list and matches when any element matches the rest of the path.
     */
    private boolean resolve(Tag current, String[] path, int index) {
        if (index == path.length) {
            return current != null && matchesValue(current);
        }
        String segment = path[index];
        boolean any = segment.endsWith(ANY_ELEMENT);
        // For "Enchantments[]" the lookup key is "Enchantments", and any is true.
        String key = any ? segment.substring(0, segment.length() - ANY_ELEMENT.length()) : segment;
        if (!(current instanceof CompoundTag compound) || !compound.contains(key)) {
            return false;
        }
        Tag next = compound.get(key);
        if (!any) {
            return resolve(next, path, index + 1);
        }
        // A fan-out segment that names a non-list value never matches.
        if (next instanceof ListTag list) {
            for (Tag element : list) {
                if (resolve(element, path, index + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Compares a tag to the authored value by its readable form. */
    private boolean matchesValue(Tag value) {
        String readable = value.getAsString();
        // Comparison is exact and case sensitive; an int level 3 matches only the value "3".
        return readable.equals(nbtValue);
    }

    /** A score for ranking requirements; more specific ones score higher. */
    public int specificity() {
        int score = 0;
        if (hasItem()) {
            // An exact id scores 2 and a tag 1; with an NBT condition the totals run 0 to 4, e.g.
            // an id plus NBT scores 4.
            score += item.startsWith(TAG_PREFIX) ? 1 : 2;
        }
        if (hasNbt()) {
            score += 2;
        }
        return score;
    }

    /** The authored form, as read by {@link #parse}. */
    public String text() {
        if (!hasNbt()) {
            return item;
        }
        String condition = nbtKey + NBT_SEPARATOR + nbtValue;
        return hasItem() ? item + PART_SEPARATOR + condition : condition;
    }

    /**
     * Parses {@code item nbtKey=nbtValue}. Everything before the last space ahead of
     * the condition is the item (id or {@code #tag}); a blank item leaves an NBT-only
     * wildcard. A string with no {@code =} is a plain item requirement.
     */
    public static TrackTrainer parse(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return new TrackTrainer("", "", "");
        }
        // The first "=" splits path from value, so a value may itself contain "=" but a path may
        // not.
        int separator = trimmed.indexOf(NBT_SEPARATOR);
        if (separator < 0) {
            return ofItem(trimmed);
        }
        String left = trimmed.substring(0, separator);
        // Only the word just before "=" is the path; "#forge:swords
        // Enchantments[].id=minecraft:sharpness" gives item "#forge:swords".
        int space = left.lastIndexOf(' ');
        String item = space < 0 ? "" : left.substring(0, space).trim();
        String key = space < 0 ? left.trim() : left.substring(space + 1).trim();
        return new TrackTrainer(item, key, trimmed.substring(separator + NBT_SEPARATOR.length()).trim());
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Item", item);
        tag.putString("Key", nbtKey);
        tag.putString("Value", nbtValue);
        return tag;
    }

    public static TrackTrainer read(CompoundTag tag) {
        // Missing keys read as empty strings, which the constructor treats as wildcards.
        return new TrackTrainer(tag.getString("Item"), tag.getString("Key"), tag.getString("Value"));
    }

    /** The item to draw for this requirement, or {@code null} for a tag/wildcard. */
    public Item icon() {
        if (!hasItem() || item.startsWith(TAG_PREFIX)) {
            return null;
        }
        // An id that fails to parse is passed on as null.
        return TrackText.item(ResourceLocation.tryParse(item));
    }
}
