package com.brarira.ascend.capability;

import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleTint;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * The titles a player has earned and the one they show.
 */
public final class TitleData {

    /**
     * Insertion order is kept, so save writes titles in the order they were earned.
     */
    private final Set<String> unlocked = new LinkedHashSet<>();
    /** Titles already looked at. Anything unlocked but not here counts as new. */
    private final Set<String> seen = new LinkedHashSet<>();
    /** Each title's chosen look, by the ordinal of TitleEffect. Absent means NONE. */
    private final Map<String, Integer> effects = new LinkedHashMap<>();
    /** Each title's chosen colour, by the ordinal of TitleTint. Absent means LIGHT. */
    private final Map<String, Integer> tints = new LinkedHashMap<>();
    private String equipped = "";

    TitleData() {}

    /** Whether the player has earned this title. */
    public boolean has(String id) {
        return id != null && unlocked.contains(id);
    }

    /** Whether this title has been earned but not yet looked at. */
    public boolean isNew(String id) {
        return has(id) && !seen.contains(id);
    }

    /** Marks a title as looked at, returning whether that changed anything. */
    public boolean markSeen(String id) {
        // Only held titles can be marked; false also when it was already seen.
        return has(id) && seen.add(id);
    }

    /** How many earned, known titles are still unseen. */
    public int unseenCount() {
        int count = 0;
        for (String id : unlocked) {
            // Unlocked ids that are no longer defined are not counted.
            if (!seen.contains(id) && TitleDefinitions.byId(id) != null) count++;
        }
        return count;
    }

    /** Grants a title, returning whether it was new. */
    public boolean unlock(String id) {
        // Null, blank and already held ids all return false and change nothing.
        return id != null && !id.isBlank() && unlocked.add(id);
    }

    /**
     * Takes a title away. A revoked title can no longer be worn, so if it was the one shown
     * the equipped slot is cleared rather than left pointing at something gone.
     *
     * @return whether it was held to lose
     */
    public boolean revoke(String id) {
        if (id == null || !unlocked.remove(id)) return false;
        // The equipped slot is cleared before the per-title choices are dropped, so it never names
        // a title that is gone.
        if (id.equals(equipped)) equipped = "";
        effects.remove(id);
        tints.remove(id);
        seen.remove(id);
        return true;
    }

    public Set<String> unlocked() {
        return new LinkedHashSet<>(unlocked); // a copy, nothing hands out the live set
    }

    public int unlockedCount() {
        return unlocked.size();
    }

    /** The id of the shown title, or an empty string for none. */
    public String equippedId() {
        return equipped;
    }

    /** The shown title, if one is chosen and still held. */
    public Title equipped() {
        // A stored id that is no longer held or defined reads as no title without changing the
        // slot.
        if (equipped.isEmpty() || !unlocked.contains(equipped)) return null;
        return TitleDefinitions.byId(equipped);
    }

    /**
     * Chooses which title is shown. Only a known title you have earned will stick, and an
     * empty id takes the slot off entirely.
     *
     * @return whether the slot now holds what it was asked to
     */
    public boolean equip(String id) {
        // Null and empty ids both clear the slot, and that always counts as a success.
        if (id == null || id.isEmpty()) {
            equipped = "";
            return true;
        }
        // Fails when the title is unearned or no longer defined, and the slot keeps its old value.
        if (!unlocked.contains(id) || TitleDefinitions.byId(id) == null) return false;
        equipped = id;
        return true;
    }

    public void unequip() {
        equipped = "";
    }

    /**
     * A title's chosen look, or none. Anything stored against an id that is not a known
     * title, or an effect the title's rarity does not allow, reads as no effect.
     *
     * @return the effect worn with this title
     */
    public TitleEffect effect(String id) {
        // Ordinal 0 is used when nothing is stored; per the field comment that is NONE.
        TitleEffect chosen = TitleEffect.of(effects.getOrDefault(id, 0));
        Title title = TitleDefinitions.byId(id);
        // Checked on every read, so a stored choice the rarity now disallows comes back as NONE
        // while staying stored.
        if (title == null || !TitleEffect.allowed(title.rarity(), chosen)) {
            return TitleEffect.NONE;
        }
        return chosen;
    }

    /**
     * Sets how a title is worn, clearing it outright for NONE. This only records what was
     * chosen; whether it is allowed is checked when the effect is read.
     */
    public void setEffect(String id, TitleEffect effect) {
        if (id == null || id.isEmpty()) return;
        // NONE is kept as no entry, so the map holds only looks that were actually picked.
        if (effect == null || effect == TitleEffect.NONE) effects.remove(id);
        else effects.put(id, effect.ordinal());
    }

    /** A title's chosen colour, defaulting to light where none has been picked. */
    public TitleTint tint(String id) {
        // Ordinal 0 is used when nothing is stored; per the field comment that is LIGHT.
        return TitleTint.of(tints.getOrDefault(id, 0));
    }

    /** Sets a title's colour, clearing the entry for light since that is the default. */
    public void setTint(String id, TitleTint tint) {
        if (id == null || id.isEmpty()) return;
        if (tint == null || tint == TitleTint.LIGHT) tints.remove(id);
        else tints.put(id, tint.ordinal());
    }

    /** The look worn with the shown title, or none if no title is chosen or it lost the perk. */
    public TitleEffect equippedEffect() {
        Title title = equipped();
        return title == null ? TitleEffect.NONE : effect(title.id());
    }

    /** The colour worn with the shown title, or light if no title is chosen. */
    public TitleTint equippedTint() {
        Title title = equipped();
        return title == null ? TitleTint.LIGHT : tint(title.id());
    }

    public void clear() {
        unlocked.clear();
        seen.clear();
        effects.clear();
        tints.clear();
        equipped = "";
    }

    public void copyFrom(TitleData other) {
        // Cleared first so no entry of this instance survives what is copied in.
        clear();
        unlocked.addAll(other.unlocked);
        seen.addAll(other.seen);
        effects.putAll(other.effects);
        tints.putAll(other.tints);
        equipped = other.equipped;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        unlocked.forEach(id -> list.add(StringTag.valueOf(id)));
        tag.put("Unlocked", list);

        ListTag read = new ListTag();
        seen.forEach(id -> read.add(StringTag.valueOf(id)));
        tag.put("Seen", read);

        CompoundTag chosen = new CompoundTag();
        // Ordinals are saved as plain ints, so reordering TitleEffect or TitleTint changes what
        // saved data means.
        effects.forEach(chosen::putInt);
        tag.put("Effects", chosen);

        CompoundTag chosenTints = new CompoundTag();
        tints.forEach(chosenTints::putInt);
        tag.put("Tints", chosenTints);

        tag.putString("Equipped", equipped);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Cleared first, so sections missing from the tag load as empty.
        clear();
        ListTag list = tag.getList("Unlocked", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) unlocked.add(list.getString(i));
        ListTag read = tag.getList("Seen", Tag.TAG_STRING);
        for (int i = 0; i < read.size(); i++) seen.add(read.getString(i));
        CompoundTag chosen = tag.getCompound("Effects");
        for (String id : chosen.getAllKeys()) effects.put(id, chosen.getInt(id));
        CompoundTag chosenTints = tag.getCompound("Tints");
        for (String id : chosenTints.getAllKeys()) tints.put(id, chosenTints.getInt(id));
        // A missing key reads as an empty string, meaning nothing equipped.
        equipped = tag.getString("Equipped");
    }
}
