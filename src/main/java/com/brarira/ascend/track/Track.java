/*
 * An immutable description of one skill track: display keys and icon, per-level attribute bonuses,
 * a node tree, passives unlocked by level, trainers matched against item stacks, and two flags.
 * The shorter constructors chain down to the canonical one, filling in combat false, no trainers,
 * an empty description key and web false. The compact constructor normalises trainers and the
 * description key. The with-methods return copies with one part replaced. Tree and passive queries
 * are linear scans over the lists in their stored order.
 */
package com.brarira.ascend.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Lists other than trainers are stored as passed here. Only the with-methods below copy nodes,
 * passives or bonuses.
 */
public record Track(
        String id,
        String nameKey,
        ResourceLocation icon,
        List<Bonus> bonuses,
        List<TrackNode> nodes,
        List<TrackPassive> passives,
        boolean combat,
        List<TrackTrainer> trainers,
        String descriptionKey,
        boolean web) {

    public Track(String id, String nameKey, ResourceLocation icon,
                 List<Bonus> bonuses, List<TrackNode> nodes, List<TrackPassive> passives,
                 boolean combat, List<TrackTrainer> trainers, String descriptionKey) {
        this(id, nameKey, icon, bonuses, nodes, passives, combat, trainers, descriptionKey, false);
    }

    public Track(String id, String nameKey, ResourceLocation icon,
                 List<Bonus> bonuses, List<TrackNode> nodes, List<TrackPassive> passives,
                 boolean combat, List<TrackTrainer> trainers) {
        // Passes an empty description key, which summary replaces with nameKey + ".desc".
        this(id, nameKey, icon, bonuses, nodes, passives, combat, trainers, "", false);
    }

    public Track(String id, String nameKey, ResourceLocation icon,
                 List<Bonus> bonuses, List<TrackNode> nodes, List<TrackPassive> passives) {
        // Sets combat to false; the next form then supplies an empty trainer list.
        this(id, nameKey, icon, bonuses, nodes, passives, false);
    }

    public Track(String id, String nameKey, ResourceLocation icon,
                 List<Bonus> bonuses, List<TrackNode> nodes, List<TrackPassive> passives, boolean combat) {
        this(id, nameKey, icon, bonuses, nodes, passives, combat, List.of());
    }

    public Track {
        // A null trainer list becomes empty, and any other list is copied with List.copyOf. Later
        // edits to the caller's list do not reach the track, and a null trainer element throws.
        trainers = trainers == null ? List.of() : List.copyOf(trainers);
        // A null description key becomes empty, which summary treats as "use the default key".
        descriptionKey = descriptionKey == null ? "" : descriptionKey;
    }

    public String defaultDescriptionKey() {
        // Appends .desc to the name key, giving summary a key to fall back on when descriptionKey
        // is empty.
        return nameKey + ".desc";
    }

    /**
     * The most-specific trainer matching {@code stack}, or {@code null} when none does.
     */
    public TrackTrainer trainerFor(ItemStack stack) {
        TrackTrainer best = null;
        for (TrackTrainer trainer : trainers) {
            // The strictly-greater comparison means that among matching trainers tied on
            // specificity, the earliest in the list wins. An empty list, or one with no match,
            // returns null.
            if (trainer.matches(stack) && (best == null || trainer.specificity() > best.specificity())) {
                best = trainer;
            }
        }
        return best;
    }

    /** A copy with the trainers replaced. */
    public Track withTrainers(List<TrackTrainer> newTrainers) {
        // Goes through the canonical constructor, so the new list is null-normalised and copied
        // like any other.
        return new Track(id, nameKey, icon, bonuses, nodes, passives, combat, newTrainers, descriptionKey, web);
    }

    public record Bonus(String labelKey, double perLevel, boolean percent,
                        ResourceLocation attributeId, double cap) {
        public Bonus(String labelKey, double perLevel, boolean percent, ResourceLocation attributeId) {
            this(labelKey, perLevel, percent, attributeId, 0.0);
        }

        public Bonus {
            // Negative caps are clamped to 0, and a cap of 0 means uncapped in at and cappedAt.
            cap = Math.max(0.0, cap);
        }

        /** The effective bonus at {@code level}: {@code perLevel × level}, clamped to {@link #cap} when one is set. */
        public double at(int level) {
            double value = perLevel * level;
            // With perLevel 0.2 and cap 0.5, level 2 gives 0.4, and level 3 gives 0.6, which is
            // clamped to 0.5. Only the upper bound is clamped.
            return cap > 0.0 ? Math.min(value, cap) : value;
        }

        /**
         * The level at which this bonus stops growing (its cap divided by the
         * per-level step, rounded up) — 0 when uncapped.
         */
        public int cappedAt() {
            // A step of zero or less never grows toward the cap, so it also reports 0.
            if (cap <= 0.0 || perLevel <= 0.0) return 0;
            // Same example: ceil(0.5 / 0.2) = ceil(2.5) = 3, the first level whose raw value
            // reaches the cap.
            return (int) Math.ceil(cap / perLevel);
        }

        /** A copy with the cap replaced. */
        public Bonus withCap(double newCap) {
            return new Bonus(labelKey, perLevel, percent, attributeId, newCap);
        }

        public Attribute attribute() {
            // A null attribute id yields null without a registry lookup.
            return attributeId == null ? null : BuiltInRegistries.ATTRIBUTE.get(attributeId);
        }

        public Component label() {
            return TrackText.of(labelKey);
        }

        public String format(int level) {
            double value = at(level);
            // Output is always signed with one decimal. Percent bonuses are scaled by 100, so 0.05
            // shows as "+5.0%" and a flat 2 shows as "+2.0".
            return percent
                    ? String.format(Locale.ROOT, "%+.1f%%", value * 100.0)
                    : String.format(Locale.ROOT, "%+.1f", value);
        }
    }

    public Component title() {
        return TrackText.of(nameKey);
    }

    public Component summary() {
        // Falls back to nameKey + ".desc" when no description key was set.
        return TrackText.of(descriptionKey.isEmpty() ? defaultDescriptionKey() : descriptionKey);
    }

    public Item iconItem() {
        return TrackText.item(icon);
    }

    public List<TrackNode> roots() {
        List<TrackNode> roots = new ArrayList<>();
        for (TrackNode node : nodes) {
            // Keeps the order of nodes and builds a new list on each call, so callers may modify
            // the result.
            if (node.isRoot()) roots.add(node);
        }
        return roots;
    }

    public List<TrackNode> children(String parentId) {
        List<TrackNode> children = new ArrayList<>();
        for (TrackNode node : nodes) {
            // parentId.equals means a null argument throws NullPointerException. roots selects
            // top-level nodes through isRoot instead.
            if (parentId.equals(node.parent())) children.add(node);
        }
        return children;
    }

    public TrackNode node(String nodeId) {
        for (TrackNode node : nodes) {
            // If ids repeat, the first match wins. Returns null when no node matches.
            if (node.id().equals(nodeId)) return node;
        }
        return null;
    }

    public List<TrackPassive> unlockedPassives(int level) {
        List<TrackPassive> unlocked = new ArrayList<>();
        for (TrackPassive passive : passives) {
            // The comparison is inclusive: a passive with level 5 is unlocked at level 5.
            if (passive.level() <= level) unlocked.add(passive);
        }
        return unlocked;
    }

    public TrackPassive passive(String passiveId) {
        for (TrackPassive passive : passives) {
            if (passive.id().equals(passiveId)) return passive;
        }
        return null;
    }

    /** A copy with a custom icon and tree. */
    public Track with(ResourceLocation newIcon, List<TrackNode> newNodes, List<TrackPassive> newPassives) {
        // The new node and passive lists are copied with List.copyOf, so a null list or a null
        // element throws.
        return new Track(id, nameKey, newIcon, bonuses, List.copyOf(newNodes), List.copyOf(newPassives), combat, trainers, descriptionKey, web);
    }

    /** A copy with an overridden display name. */
    public Track withName(String newNameKey) {
        return new Track(id, newNameKey, icon, bonuses, nodes, passives, combat, trainers, descriptionKey, web);
    }

    /** A copy with the web flag replaced. */
    public Track withWeb(boolean isWeb) {
        return new Track(id, nameKey, icon, bonuses, nodes, passives, combat, trainers, descriptionKey, isWeb);
    }

    /** A copy with an overridden description. */
    public Track withDescription(String newDescriptionKey) {
        return new Track(id, nameKey, icon, bonuses, nodes, passives, combat, trainers, newDescriptionKey, web);
    }

    /** A copy with overridden allocation bonuses, everything else untouched. */
    public Track withBonuses(List<Bonus> newBonuses) {
        // The bonus list is copied with List.copyOf, so a null list or a null element throws.
        return new Track(id, nameKey, icon, List.copyOf(newBonuses), nodes, passives, combat, trainers, descriptionKey, web);
    }
}
