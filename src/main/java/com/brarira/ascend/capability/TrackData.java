package com.brarira.ascend.capability;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackPassive;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The per-player state of the {@link Track}s: each track's level, its experience into the next
 * level, how many points have been granted, which nodes are allocated, and which passives are
 * toggled off.
 *
 * <p><b>Earned points.</b> A track's points are counted from its <em>own</em> progression (its
 * levels) plus direct grants. Earned points never drop below the points already spent.
 *
 * <h2>Trees</h2>
 * A node is opened by the nodes it requires ({@link TrackNode#openers()}). On a {@link Track#web
 * web} track that is the OR rule — <em>any one</em> allocated opener opens the node. On a tree the
 * only opener is the node's parent, and a root has none.
 *
 * <p><b>Levels gate depth.</b> A node's {@link TrackNode#levelRequirement()} must be met before it
 * can be allocated, and lowering the level prunes allocations whose gate is no longer met.
 *
 * <h2>Branch lock</h2>
 * On a tree, once any child of a node is allocated its siblings are <em>locked out</em>
 * ({@link #branchLocked}). It is controlled by {@code AscendConfig.branchLock()} and never applies
 * on a web. On a linear chain it never fires, since a chain node has only one child.
 */
public final class TrackData {

    /** Back-reference for attribute investment checks. */
    private final PlayerProgress owner;

    /** Level per track id (default 0). */
    private final Map<String, Integer> levels = new LinkedHashMap<>();
    /** Experience credited toward each track's next level (default 0). */
    private final Map<String, Double> exp = new LinkedHashMap<>();
    /** Direct points per track id (added to the leveled points). */
    private final Map<String, Integer> granted = new LinkedHashMap<>();
    /** Allocated nodes, as {@code trackId|nodeId}. */
    private final Set<String> unlocked = new LinkedHashSet<>();
    /** Passives toggled off, keyed by {@link TrackPassive#key}. */
    private final Set<String> disabledPassives = new LinkedHashSet<>();

    TrackData(PlayerProgress owner) {
        this.owner = owner;
    }

    // ---- level & experience ----

    /** Current level of {@code mastery} (0 for a track never levelled). */
    public int level(Track mastery) {
        return levels.getOrDefault(mastery.id(), 0);
    }

    /** Experience banked toward {@code mastery}'s next level. */
    public double exp(Track mastery) {
        return exp.getOrDefault(mastery.id(), 0.0D);
    }

    /**
     * Experience needed to go from the current level to the next.
     *
     * <p>{@code base * growth^level}, floored. Returns 0 once the track is capped — a capped track has
     * no "next" level to fill toward.
     */
    public double expToNext(Track mastery) {
        int level = level(mastery);
        // A capped track returns 0 here, and fraction() reads that as full.
        if (level >= AscendConfig.masteryMaxLevel()) return 0D;
        // Example: base 100, growth 1.5, level 2 gives floor(100 * 2.25) = 225.
        return Math.floor(AscendConfig.masteryExpBase() * Math.pow(AscendConfig.masteryExpGrowth(), level));
    }

    /** Progress into the next level as {@code 0.0–1.0}; 1.0 for a capped track. */
    public double fraction(Track mastery) {
        double needed = expToNext(mastery);
        // This also keeps the division below from running with a zero divisor.
        if (needed <= 0D) return 1.0D;
        return Math.max(0.0D, Math.min(1.0D, exp(mastery) / needed));
    }

    /**
     * Bank experience and level up as often as it allows. A single large amount can span several
     * levels.
     *
     * @return the number of levels gained
     */
    public int addExp(Track mastery, double amount) {
        int cap = AscendConfig.masteryMaxLevel();
        int level = level(mastery);
        // Non-positive amounts and capped tracks change nothing, not even the banked experience.
        if (amount <= 0D || level >= cap) return 0;

        double pool = exp(mastery) + amount;
        int gained = 0;
        // Each pass spends one level's cost from the pool, so one large grant can climb several
        // levels. Example: base 100, growth 1.5, a pool of 300 at level 0 pays 100 (level 1), then
        // 150 (level 2), and keeps 50.
        while (level < cap) {
            // floor() to match expToNext.
            double needed = Math.floor(
                    AscendConfig.masteryExpBase() * Math.pow(AscendConfig.masteryExpGrowth(), level));
            // If the pool cannot fill the next level, the remainder stays banked.
            if (pool < needed) break;
            pool -= needed;
            level++;
            gained++;
        }
        levels.put(mastery.id(), level);
        // A capped track keeps no stale progress; an uncapped one keeps what does not yet fill a level.
        exp.put(mastery.id(), level >= cap ? 0D : pool);
        return gained;
    }

    /**
     * Set the level outright, clamped to the cap, and reset the banked experience.
     *
     * <p>Lowering the level prunes unlocks that no longer meet their gate.
     */
    public void setLevel(Track mastery, int level) {
        // The level is clamped to 0..cap, so negative or oversized input never lands in the map.
        int clamped = Math.max(0, Math.min(AscendConfig.masteryMaxLevel(), level));
        levels.put(mastery.id(), clamped);
        exp.put(mastery.id(), 0D);
        // The level may have dropped, so any allocation whose gate is now above it is removed.
        // Other tracks' entries are re-checked too, but their levels are unchanged.
        unlocked.removeIf(this::unreachable);
    }

    /** Add levels, respecting the cap. */
    public void addLevels(Track mastery, int amount) {
        setLevel(mastery, level(mastery) + amount);
    }

    /**
     * Set the banked experience directly, without levelling. Normal progress goes through
     * {@link #addExp}.
     */
    public void setExp(Track mastery, double amount) {
        // Negative values are stored as 0. The level is not recomputed, so the stored value can
        // exceed expToNext.
        exp.put(mastery.id(), Math.max(0D, amount));
    }

    /**
     * Forget a track entirely — level, experience, granted points, allocations and disabled passives.
     */
    public void clearTrack(Track mastery) {
        levels.remove(mastery.id());
        exp.remove(mastery.id());
        granted.remove(mastery.id());
        // The separator is part of the prefix so another track whose id starts with this one is
        // left alone.
        String prefix = mastery.id() + "|";
        unlocked.removeIf(key -> key.startsWith(prefix));
        // Passive keys are matched by the same "trackId|" prefix, which assumes TrackPassive.key
        // builds them that way.
        disabledPassives.removeIf(key -> key.startsWith(prefix));
    }

    // ---- points ----

    /**
     * Points derived from this track's leveling, quantised by how many levels are worth an award.
     *
     * <p>Quantising means an exp bump that does not cross a threshold earns nothing by itself — points
     * only ever arrive in discrete {@code N}-level chunks, with the combat or skill award size from
     * the config. {@link #setLevel} and {@link #addLevels} prune unlocks that no longer meet their
     * gate, so dropping a level can never leave you holding a node your level no longer supports.
     */
    public int leveledPoints(Track mastery) {
        boolean combat = TrackDefinitions.isCombat(mastery);
        // Both divisors are clamped to at least 1, so a zero or negative config value cannot cause
        // division by zero.
        int perPoint = Math.max(1, combat ? AscendConfig.masteryLevelsPerPoint() : AscendConfig.skillLevelsPerPoint());
        int points = Math.max(1, combat ? AscendConfig.masteryPointsPerAward() : AscendConfig.skillPointsPerAward());
        // Integer division rounds down to whole chunks. Example: level 7, 3 levels per point, 2
        // points per award gives 7 / 3 * 2 = 4.
        return level(mastery) / perPoint * points;
    }

    /** Total points earned: leveling points plus direct grants. */
    public int earnedPoints(Track mastery) {
        // Earned never drops below what is already spent.
        return Math.max(spentPoints(mastery), leveledPoints(mastery) + granted.getOrDefault(mastery.id(), 0));
    }

    /** Points granted directly (not earned by leveling). */
    public int grantedPoints(Track mastery) {
        return granted.getOrDefault(mastery.id(), 0);
    }

    /** Add {@code amount} direct points to this track's pool. */
    public void grantPoints(Track mastery, int amount) {
        setGranted(mastery, grantedPoints(mastery) + amount);
    }

    /** Set the available points by adjusting direct grants. */
    public void setPoints(Track mastery, int points) {
        // This solves for the grant that leaves exactly the requested number available. Example:
        // want 5, spent 3, leveled 4 gives a grant of 4, so earned is 8 and available is 5.
        setGranted(mastery, Math.max(0, points) + spentPoints(mastery) - leveledPoints(mastery));
    }

    private void setGranted(Track mastery, int value) {
        // Never grant so little that the total falls below what is spent: invested points are final.
        int floor = spentPoints(mastery) - leveledPoints(mastery);
        int total = Math.max(floor, value);
        // A zero grant removes the entry, so saved data holds no empty rows.
        if (total == 0) {
            granted.remove(mastery.id());
        } else {
            granted.put(mastery.id(), total);
        }
    }

    /** Points still available to spend on this track. */
    public int availablePoints(Track mastery) {
        // This is clamped at 0, although earnedPoints already keeps earned at or above spent.
        return Math.max(0, earnedPoints(mastery) - spentPoints(mastery));
    }

    /** Points spent on this track (allocated nodes). */
    public int spentPoints(Track mastery) {
        // Only nodes the track currently defines are counted. Stored keys for removed nodes add
        // nothing.
        int count = 0;
        for (TrackNode node : mastery.nodes()) {
            if (isUnlocked(mastery, node)) count++;
        }
        return count;
    }

    // ---- passives ----

    /**
     * Whether the passive has been <em>reached</em> — its level is there and its attribute
     * requirements are met.
     *
     * <p>Disregards the on/off toggle; see {@link #isPassiveActive}.
     */
    public boolean hasPassive(Track mastery, TrackPassive passive) {
        return level(mastery) >= passive.level() && meetsRequirements(passive);
    }

    /** Whether every attribute requirement of the passive is met. */
    public boolean meetsRequirements(TrackPassive passive) {
        for (TrackPassive.Requirement req : passive.requirements()) {
            if (invested(req.attributeId()) < req.points()) return false;
        }
        return true;
    }

    /** Points invested in an attribute (0 without an owner or an id). */
    public int invested(ResourceLocation attribute) {
        // An attribute with no owner or no id counts as 0, so any requirement above 0 is unmet.
        return owner == null || attribute == null ? 0 : owner.spent(attribute);
    }

    /**
     * Whether the passive should run: reached and not toggled off. A toggled-off passive is still
     * reached ({@code hasPassive}) but is inert until re-enabled.
     */
    public boolean isPassiveActive(Track mastery, TrackPassive passive) {
        return hasPassive(mastery, passive) && !disabledPassives.contains(passive.key(mastery));
    }

    /** Whether the passive is enabled (toggled on) — independent of whether it is reached. */
    public boolean isPassiveEnabled(Track mastery, TrackPassive passive) {
        return !disabledPassives.contains(passive.key(mastery));
    }

    /** Toggle a passive's enabled state. */
    public void togglePassive(Track mastery, TrackPassive passive) {
        String key = passive.key(mastery);
        // remove() reports whether the passive was disabled. If it was, it is now enabled;
        // otherwise it is added to the disabled set.
        if (!disabledPassives.remove(key)) {
            disabledPassives.add(key);
        }
    }

    // ---- allocation ----

    /** Whether {@code node} is allocated. */
    public boolean isUnlocked(Track mastery, TrackNode node) {
        return unlocked.contains(key(mastery, node.id()));
    }

    /**
     * Whether {@code node} could be allocated right now. Requires a free point, no branch lock, that
     * the node meets its {@linkplain TrackNode#levelRequirement() level gate}, and that one of its
     * openers is allocated. On a tree the only opener is the parent; a node without openers is open.
     */
    public boolean canUnlock(Track mastery, TrackNode node) {
        // An already allocated node cannot be bought again, and every node costs exactly one
        // point.
        if (isUnlocked(mastery, node) || availablePoints(mastery) <= 0) return false;
        if (branchLocked(mastery, node)) return false;
        if (level(mastery) < node.levelRequirement()) return false;
        // A web uses the node's declared openers. A tree uses only its parent, and a root has no
        // openers.
        List<String> openers = mastery.web()
                ? node.openers()
                : node.isRoot() ? List.of()
                : List.of(node.parent());
        if (openers.isEmpty()) return true;
        for (String id : openers) {
            TrackNode opener = mastery.node(id);
            // An opener id that names no node on this track is skipped rather than treated as
            // open.
            if (opener != null && isUnlocked(mastery, opener)) return true;
        }
        return false;
    }

    /**
     * Whether a <em>sibling</em> of {@code node} is already allocated, which bars {@code node} while it
     * stays unallocated. Only trees branch-lock, and only while the config enables it; on a web a node
     * never excludes another. On a chain the node has no siblings, so this is always false.
     */
    public boolean branchLocked(Track mastery, TrackNode node) {
        if (!AscendConfig.branchLock() || mastery.web() || node.isRoot()) return false;
        // An allocated node is never reported as locked, even if a sibling was also allocated.
        if (isUnlocked(mastery, node)) return false;
        // Siblings are the other children of the node's parent.
        for (TrackNode sibling : mastery.children(node.parent())) {
            if (!sibling.id().equals(node.id()) && isUnlocked(mastery, sibling)) return true;
        }
        return false;
    }

    /** Allocate {@code node} if possible. Returns whether it was allocated. */
    public boolean unlock(Track mastery, TrackNode node) {
        if (!canUnlock(mastery, node)) return false;
        unlocked.add(key(mastery, node.id()));
        return true;
    }

    /** Clear all state. */
    public void clear() {
        levels.clear();
        exp.clear();
        granted.clear();
        unlocked.clear();
        disabledPassives.clear();
    }

    /**
     * Scale every track's level and granted points to {@code percent}, rounding down.
     *
     * <p>Banked experience is reset, and allocations no longer reachable at the scaled level are
     * pruned.
     */
    public void scale(int percent) {
        double factor = Math.max(0, percent) / 100.0D;
        // Rounds down. Example: level 7 at 50% becomes 3. A negative percent is treated as 0.
        levels.replaceAll((id, level) -> (int) Math.floor(level * factor));
        exp.replaceAll((id, value) -> 0D);
        granted.replaceAll((id, value) -> (int) Math.floor(value * factor));
        // Scaled levels can drop below node gates, so allocations are pruned the same way setLevel
        // does.
        unlocked.removeIf(this::unreachable);
    }

    /** Whether an allocation no longer exists or is not reachable at the track's current level. */
    private boolean unreachable(String key) {
        int sep = key.indexOf('|');
        // A key with no separator, or one starting with it, cannot be parsed and is dropped.
        if (sep <= 0) return true;
        Track mastery = TrackDefinitions.byId(key.substring(0, sep));
        if (mastery == null) return true;
        TrackNode node = mastery.node(key.substring(sep + 1));
        // A node is also dropped when its track or the node itself is no longer defined.
        return node == null || level(mastery) < node.levelRequirement();
    }

    // ---- serialization ----

    public void copyFrom(TrackData other) {
        levels.clear();
        levels.putAll(other.levels);
        exp.clear();
        exp.putAll(other.exp);
        granted.clear();
        granted.putAll(other.granted);
        unlocked.clear();
        unlocked.addAll(other.unlocked);
        disabledPassives.clear();
        disabledPassives.addAll(other.disabledPassives);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag levelTag = new CompoundTag();
        levels.forEach(levelTag::putInt);
        tag.put("Levels", levelTag);

        CompoundTag expTag = new CompoundTag();
        exp.forEach(expTag::putDouble);
        tag.put("Exp", expTag);

        CompoundTag grantedTag = new CompoundTag();
        granted.forEach(grantedTag::putInt);
        tag.put("GrantedPoints", grantedTag);

        ListTag unlockedTag = new ListTag();
        unlocked.forEach(value -> unlockedTag.add(StringTag.valueOf(value)));
        tag.put("Unlocked", unlockedTag);

        ListTag disabledTag = new ListTag();
        disabledPassives.forEach(value -> disabledTag.add(StringTag.valueOf(value)));
        tag.put("DisabledPassives", disabledTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Loading replaces the whole state. Missing tags read as empty, so absent sections leave
        // those maps empty.
        clear();
        CompoundTag levelTag = tag.getCompound("Levels");
        for (String id : levelTag.getAllKeys()) levels.put(id, levelTag.getInt(id));

        CompoundTag expTag = tag.getCompound("Exp");
        for (String id : expTag.getAllKeys()) exp.put(id, expTag.getDouble(id));

        CompoundTag grantedTag = tag.getCompound("GrantedPoints");
        for (String id : grantedTag.getAllKeys()) granted.put(id, grantedTag.getInt(id));

        // Only string entries are read from these lists.
        ListTag unlockedTag = tag.getList("Unlocked", Tag.TAG_STRING);
        // Loaded keys are not validated here. Stale ones are dropped only at the next setLevel or
        // scale.
        for (int i = 0; i < unlockedTag.size(); i++) unlocked.add(unlockedTag.getString(i));

        ListTag disabledTag = tag.getList("DisabledPassives", Tag.TAG_STRING);
        for (int i = 0; i < disabledTag.size(); i++) disabledPassives.add(disabledTag.getString(i));
    }

    private static String key(Track mastery, String nodeId) {
        // "|" separates the track id from the node id. unreachable() splits on the first one.
        return mastery.id() + "|" + nodeId;
    }
}
