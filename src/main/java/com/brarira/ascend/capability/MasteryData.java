/*
 * Keeps one player's combat mastery state per track id: the current level, the exp inside that
 * level, the unlocked skill-tree nodes and the passives switched off. addExp is the only path that
 * raises levels, following a geometric cost curve up to a configured cap. Levels then decide the
 * tree points earned and the passive tiers reached, while spent points are recounted from the
 * unlocked nodes each time they are asked for. scale and clear reduce this state, copyFrom mirrors
 * another instance, and save/load round-trip all four collections through a compound tag.
 */
package com.brarira.ascend.capability;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mastery.Mastery;
import com.brarira.ascend.mastery.MasteryDefinitions;
import com.brarira.ascend.mastery.MasteryNode;
import com.brarira.ascend.mastery.MasteryPassive;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** Per-player mastery state: combat level + exp and unlocked tree nodes, per track. */
public final class MasteryData {
    /**
     * A track with no entry reads as level 0.
     */
    private final Map<String, Integer> levels = new LinkedHashMap<>();
    /**
     * Holds exp toward the next level only, not lifetime exp; it is forced to 0 once the cap is
     * reached.
     */
    private final Map<String, Double> exp = new LinkedHashMap<>();
    /**
     * Entries have the form "masteryId|nodeId" from key(); unreachable() splits them at the first
     * '|'.
     */
    private final Set<String> unlocked = new LinkedHashSet<>();
    /** Passive keys the player has switched off. Enabled unless listed. */
    private final Set<String> disabledPassives = new LinkedHashSet<>();

    public int level(Mastery mastery) {
        return levels.getOrDefault(mastery.id(), 0);
    }

    public double exp(Mastery mastery) {
        return exp.getOrDefault(mastery.id(), 0.0);
    }

    /** Total exp needed to reach the next level (0 once maxed). */
    public double expToNext(Mastery mastery) {
        int lv = level(mastery);
        if (lv >= AscendConfig.masteryMaxLevel()) {
            return 0;
        }
        // With base 100 and growth 1.5, level 2 needs floor(100 * 2.25) = 225. addExp repeats this
        // formula, so the two must change together.
        return Math.floor(AscendConfig.masteryExpBase() * Math.pow(AscendConfig.masteryExpGrowth(), lv));
    }

    /** 0..1 progress toward the next level. */
    public double fraction(Mastery mastery) {
        double next = expToNext(mastery);
        // At the cap expToNext is 0, so a maxed track shows a full bar.
        if (next <= 0) {
            return 1.0;
        }
        return Math.max(0, Math.min(1, exp(mastery) / next));
    }

    /**
     * Adds exp and rolls over levels. Returns the number of levels gained.
     */
    public int addExp(Mastery mastery, double amount) {
        int cap = AscendConfig.masteryMaxLevel();
        int lv = level(mastery);
        // Non-positive amounts and capped tracks leave the state untouched and report no gain.
        if (amount <= 0 || lv >= cap) {
            return 0;
        }
        double remaining = exp(mastery) + amount;
        int gained = 0;
        // Example with base 100 and growth 2: level 0 with 50 stored plus 200 gives 250; 100 is
        // spent to reach level 1, then 150 < 200 stops the loop. One level is gained and 150 is
        // kept.
        while (lv < cap) {
            double needed = Math.floor(AscendConfig.masteryExpBase() * Math.pow(AscendConfig.masteryExpGrowth(), lv));
            if (remaining < needed) {
                break;
            }
            remaining -= needed;
            lv++;
            gained++;
        }
        levels.put(mastery.id(), lv);
        // Leftover exp is dropped at the cap so that expToNext and fraction report the track as
        // maxed.
        exp.put(mastery.id(), lv >= cap ? 0.0 : remaining);
        return gained;
    }

    // ---- Skill tree ----

    /** Tree points earned: one per configured number of levels. */
    public int earnedPoints(Mastery mastery) {
        // The floor of 1 prevents division by zero when the setting is 0 or negative; with 5
        // levels per point, level 17 earns 3.
        int div = Math.max(1, AscendConfig.masteryLevelsPerPoint());
        return level(mastery) / div;
    }

    public int availablePoints(Mastery mastery) {
        // Clamped because spent can exceed earned once the level drops, for example after scale.
        return Math.max(0, earnedPoints(mastery) - spentPoints(mastery));
    }

    public int spentPoints(Mastery mastery) {
        int spent = 0;
        // Only nodes the track currently defines are counted, so stored keys for unknown nodes
        // cost nothing.
        for (MasteryNode node : mastery.nodes()) {
            if (isUnlocked(mastery, node)) {
                spent++;
            }
        }
        return spent;
    }

    /** Whether the track level is high enough to have reached this passive tier. */
    public boolean hasPassive(Mastery mastery, MasteryPassive passive) {
        return level(mastery) >= passive.level();
    }

    /**
     * Whether the passive is reached AND switched on.
     */
    public boolean isPassiveActive(Mastery mastery, MasteryPassive passive) {
        return hasPassive(mastery, passive) && !disabledPassives.contains(passive.key(mastery));
    }

    public boolean isPassiveEnabled(Mastery mastery, MasteryPassive passive) {
        return !disabledPassives.contains(passive.key(mastery));
    }

    /** Flip a passive between on and off. */
    public void togglePassive(Mastery mastery, MasteryPassive passive) {
        String key = passive.key(mastery);
        // remove returns false when the key was absent; in that case the key is added, so each
        // call flips the state.
        if (!disabledPassives.remove(key)) {
            disabledPassives.add(key);
        }
    }

    public boolean isUnlocked(Mastery mastery, MasteryNode node) {
        return unlocked.contains(key(mastery, node.id()));
    }

    public boolean canUnlock(Mastery mastery, MasteryNode node) {
        if (isUnlocked(mastery, node) || availablePoints(mastery) <= 0) {
            return false;
        }
        // Checked in addition to having a point, so a node can be out of reach even when points
        // are available.
        if (level(mastery) < node.levelRequirement()) {
            return false;
        }
        if (node.isRoot()) {
            return true;
        }
        MasteryNode parent = mastery.node(node.parent());
        // A non-root node needs its parent unlocked, which makes unlocking proceed from the roots
        // outward; a parent id that cannot be resolved blocks it.
        return parent != null && isUnlocked(mastery, parent);
    }

    public boolean unlock(Mastery mastery, MasteryNode node) {
        if (!canUnlock(mastery, node)) {
            return false;
        }
        // No counter is decremented, because the spent total is derived from the number of
        // unlocked nodes.
        unlocked.add(key(mastery, node.id()));
        return true;
    }

    /** Wipe all mastery levels + tree nodes. */
    public void clear() {
        levels.clear();
        exp.clear();
        unlocked.clear();
        disabledPassives.clear();
    }

    /**
     * Scales every level to the given percentage, drops current exp, and removes any unlocked
     * node whose track or node no longer exists or whose level requirement is no longer met.
     */
    public void scale(int percent) {
        double factor = Math.max(0, percent) / 100.0;
        // A negative percent counts as 0; at 50%, level 37 becomes floor(18.5) = 18.
        levels.replaceAll((id, lv) -> (int) Math.floor(lv * factor));
        exp.replaceAll((id, e) -> 0.0);
        // This must run after the levels are rescaled, because unreachable compares against the
        // new levels.
        unlocked.removeIf(this::unreachable);
    }

    private boolean unreachable(String key) {
        int bar = key.indexOf('|');
        // Also catches a key that starts with '|', which has an empty track id.
        if (bar <= 0) {
            return true;
        }
        Mastery mastery = MasteryDefinitions.byId(key.substring(0, bar));
        if (mastery == null) {
            return true;
        }
        MasteryNode node = mastery.node(key.substring(bar + 1));
        // Everything after the first '|' is treated as the node id.
        return node == null || level(mastery) < node.levelRequirement();
    }

    /** Replaces this data's contents with another's. */
    public void copyFrom(MasteryData other) {
        levels.clear();
        levels.putAll(other.levels);
        exp.clear();
        exp.putAll(other.exp);
        unlocked.clear();
        unlocked.addAll(other.unlocked);
        disabledPassives.clear();
        disabledPassives.addAll(other.disabledPassives);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag levelTag = new CompoundTag();
        levels.forEach(levelTag::m_128405_);
        tag.m_128365_("Levels", levelTag);

        CompoundTag expTag = new CompoundTag();
        exp.forEach(expTag::m_128347_);
        tag.m_128365_("Exp", expTag);

        ListTag unlockedTag = new ListTag();
        unlocked.forEach(key -> unlockedTag.add(StringTag.m_129297_(key)));
        tag.m_128365_("Unlocked", unlockedTag);

        ListTag disabledTag = new ListTag();
        disabledPassives.forEach(key -> disabledTag.add(StringTag.m_129297_(key)));
        tag.m_128365_("DisabledPassives", disabledTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Clearing first ensures that tracks and nodes absent from the tag do not survive from
        // earlier state.
        clear();
        CompoundTag levelTag = tag.m_128469_("Levels");
        for (String id : levelTag.m_128431_()) {
            levels.put(id, levelTag.m_128451_(id));
        }
        CompoundTag expTag = tag.m_128469_("Exp");
        for (String id : expTag.m_128431_()) {
            exp.put(id, expTag.m_128459_(id));
        }
        // 8 = string tag type
        ListTag unlockedTag = tag.m_128437_("Unlocked", 8);
        for (int i = 0; i < unlockedTag.size(); i++) {
            unlocked.add(unlockedTag.m_128778_(i));
        }
        ListTag disabledTag = tag.m_128437_("DisabledPassives", 8);
        for (int i = 0; i < disabledTag.size(); i++) {
            disabledPassives.add(disabledTag.m_128778_(i));
        }
    }

    private static String key(Mastery mastery, String nodeId) {
        return mastery.id() + "|" + nodeId;
    }
}
