package com.brarira.ascend.capability;

import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTree;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.config.AscendConfig;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A player's Ascension state: level, progress toward the next level, granted
 * points and the unlocked nodes of the Ascension tree.
 */
public final class AscendData {

    /** Ascensions completed. Zero means "not yet ascended". */
    private int level;
    /** Progress toward the next Ascension. */
    private double exp;
    /** Points granted out of band - the dev console's {@code set points}. */
    private int granted;
    /** Unlocked Ascension-tree node ids. */
    private final Set<String> unlocked = new LinkedHashSet<>();

    AscendData() {
    }

    // ---- Reads ------------------------------------------------------------

    /** Completed Ascensions. Zero means "not yet ascended". */
    public int level() {
        return level;
    }

    /** Progress toward the next Ascension. */
    public double exp() {
        return exp;
    }

    /** True once the player has crossed the threshold. */
    public boolean hasAscended() {
        return level > 0;
    }

    /** Unlocked Ascension nodes, as an immutable copy. */
    public Set<String> unlocked() {
        return Set.copyOf(unlocked);
    }

    /** True if {@code nodeId} is unlocked. */
    public boolean isUnlocked(String nodeId) {
        return nodeId != null && unlocked.contains(nodeId);
    }

    /** True if {@code node} is unlocked. */
    public boolean isUnlocked(AscendNode node) {
        return node != null && isUnlocked(node.id());
    }

    // ---- Progress ---------------------------------------------------------

    /**
     * Exp required for the next level. Rises by the configured growth factor
     * each Ascension so the climb to later levels takes longer. Returns zero once
     * the cap is reached - there is no next level to aim at.
     */
    public double expToNext() {
        // Cost grows geometrically with level: with base 100 and growth 1.5, level 0 needs 100,
        // level 1 needs 150 and level 2 needs 225.
        return atMax() ? 0.0 : AscendConfig.ascensionExpBase()
                * Math.pow(AscendConfig.ascensionExpGrowth(), level);
    }

    /** True once the cap is reached. Further Exp is discarded rather than banked. */
    public boolean atMax() {
        int max = AscendConfig.ascensionMax();
        // A max of zero or less means uncapped, so atMax never becomes true.
        return max > 0 && level >= max;
    }

    /** Adds Exp and returns how many levels it produced. */
    public int addExp(double amount) {
        if (amount <= 0 || atMax()) {
            return 0;
        }
        exp += amount;
        int gained = 0;
        // One large award can produce several levels; the loop stops at the cap or when the
        // remaining exp falls short of the next threshold.
        while (!atMax()) {
            double required = expToNext();
            // A zero or negative requirement would never drain exp and the loop would never end,
            // so it stops instead.
            if (required <= 0 || exp < required) {
                break;
            }
            exp -= required;
            level++;
            gained++;
        }
        if (atMax()) {
            // Extra Exp past the cap is discarded, not banked for later.
            exp = 0.0;
        }
        return gained;
    }

    // ---- Tree points ------------------------------------------------------

    /** Points earned: level * points-per-Ascension, plus grants. */
    public int earnedPoints() {
        // For example, level 3 at 2 points each plus 5 granted gives 11 earned points.
        return level * AscendConfig.ascensionPoints() + granted;
    }

    /** Points currently invested in the tree. */
    public int spentPoints() {
        AscendTree tree = AscendTreeDefinitions.get();
        int spent = 0;
        for (String id : unlocked) {
            // Ids no longer in the tree count as free, so removing a node from the definitions
            // refunds its cost.
            AscendNode node = tree.node(id);
            if (node != null) {
                spent += node.cost();
            }
        }
        return spent;
    }

    /** Points available to spend. */
    public int availablePoints() {
        // The balance can go negative after a config or tree change lowers earned points; this
        // reports zero instead.
        return Math.max(0, balance());
    }

    private int balance() {
        return earnedPoints() - spentPoints();
    }

    // ---- Tree operations --------------------------------------------------

    /** True if the node is a root or at least one prerequisite is unlocked. */
    public boolean prerequisitesMet(AscendNode node) {
        if (node == null) {
            return false;
        }
        if (node.isRoot()) {
            return true;
        }
        // Any one prerequisite unlocked is enough; requirements are OR-ed, not AND-ed.
        for (String required : node.requires()) {
            if (isUnlocked(required)) {
                return true;
            }
        }
        return false;
    }

    /** True if {@code node} can be unlocked right now. */
    public boolean canUnlock(AscendNode node) {
        return node != null
                && !isUnlocked(node)
                && prerequisitesMet(node)
                && availablePoints() >= node.cost();
    }

    /** Unlocks {@code node} if {@link #canUnlock allowed}. Returns whether it did. */
    public boolean unlock(AscendNode node) {
        // add also guards against a duplicate id, but canUnlock already refuses an unlocked node.
        return canUnlock(node) && unlocked.add(node.id());
    }

    /**
     * Grants tree points directly. The dev console's {@code set points} sets a
     * target total rather than calling this; it remains for grants that must
     * add a fixed amount.
     */
    public void grantPoints(int amount) {
        if (amount > 0) {
            granted += amount;
        }
    }

    // ---- Setters ----------------------------------------------------------
    // These exist for the dev console's "set" commands. Values are clamped to
    // sane ranges.

    /** Sets the level (clamped to the configured maximum when set) and zeroes Exp. */
    public void setLevel(int value) {
        level = Math.max(0, value);
        int max = AscendConfig.ascensionMax();
        if (max > 0) {
            level = Math.min(level, max);
        }
        exp = 0.0;
    }

    /** Sets the Exp value directly, ignoring level thresholds; clamped at zero. */
    public void setExp(double value) {
        exp = Math.max(0.0, value);
    }

    /**
     * Sets the total available points and records them as grants, so spent
     * points are preserved. Level grants are excluded so they don't double-count.
     * Clamped at zero.
     */
    public void setPoints(int value) {
        // total target = level*pointsPer + granted - spent
        granted = Math.max(0, value + spentPoints() - level * AscendConfig.ascensionPoints());
    }

    // ---- Lifecycle --------------------------------------------------------

    /** Wipes every earned value, back to unstarted. */
    public void clear() {
        level = 0;
        exp = 0.0;
        granted = 0;
        unlocked.clear();
    }

    /**
     * Scales every earned value to {@code percent}; 100 or more changes nothing.
     * Level and granted points scale by {@link Math#floor}; {@link #exp} zeroes.
     * Unlocked nodes are then removed, deepest ring first, until the remaining
     * points cover them.
     */
    public void scale(int percent) {
        if (percent >= 100) {
            return;
        }
        // A negative percent is treated as zero, which drops level and grants to nothing.
        double factor = Math.max(0, percent) / 100.0;
        // For example, at 50 percent level 5 becomes 2 and granted 3 becomes 1.
        level = (int) Math.floor(level * factor);
        exp = 0.0;
        granted = (int) Math.floor(granted * factor);

        // Scaling the totals ignores what the surviving tree costs, so refund deep
        // nodes until the scaled points cover it - and the player takes the losses
        // from the end of their climb, never the start.
        AscendTree tree = AscendTreeDefinitions.get();
        // Each pass removes one node, so the loop ends once the balance is non-negative or nothing
        // is left.
        while (balance() < 0 && !unlocked.isEmpty()) {
            String deepest = null;
            int deepestRing = -1;
            for (String id : unlocked) {
                AscendNode node = tree.node(id);
                // Unknown ids rank deepest so they go first; they cost nothing, so removing them
                // does not help the balance but does clear them out.
                int ring = node == null ? Integer.MAX_VALUE : node.ring();
                // The strict comparison keeps the first node met in a tie; the set keeps unlock
                // order, so the earliest unlocked node of the deepest ring goes first.
                if (ring > deepestRing) {
                    deepestRing = ring;
                    deepest = id;
                }
            }
            unlocked.remove(deepest);
        }
    }

    // ---- Sync / persistence ----------------------------------------------

    /** Copies another instance's values into this one. */
    public void copyFrom(AscendData other) {
        this.level = other.level;
        this.exp = other.exp;
        this.granted = other.granted;
        this.unlocked.clear();
        this.unlocked.addAll(other.unlocked);
    }

    /** Writes the save record. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Level", level);
        tag.putDouble("Exp", exp);
        tag.putInt("Granted", granted);
        ListTag nodes = new ListTag();
        unlocked.forEach(id -> nodes.add(StringTag.valueOf(id)));
        tag.put("Unlocked", nodes);
        return tag;
    }

    /** Reads the save record written by {@link #save()}. */
    public void load(CompoundTag tag) {
        // Missing keys read as zero or an empty list, so an empty tag loads as an unstarted
        // player.
        this.level = tag.getInt("Level");
        this.exp = tag.getDouble("Exp");
        this.granted = tag.getInt("Granted");
        this.unlocked.clear();
        ListTag nodes = tag.getList("Unlocked", Tag.TAG_STRING);
        for (int i = 0; i < nodes.size(); i++) {
            unlocked.add(nodes.getString(i));
        }
    }
}
