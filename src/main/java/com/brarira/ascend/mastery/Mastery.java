package com.brarira.ascend.mastery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A mastery tree: its name key, icon, per-level bonuses, tree nodes and
 * passives. Icons are stored as item ids.
 */
public record Mastery(String id, String nameKey, ResourceLocation icon, List<Bonus> bonuses, List<MasteryNode> nodes, List<MasteryPassive> passives) {

    /**
     * A bonus that grows linearly with mastery level; percent marks perLevel as a fraction, so
     * 0.05 reads as 5% per level.
     */
    public record Bonus(String labelKey, double perLevel, boolean percent, ResourceLocation attributeId) {
        public double at(int level) {
            // No cap or floor: level 0 gives 0 and a negative level gives a negative bonus, e.g.
            // 0.5 per level at level 4 is 2.0.
            return perLevel * level;
        }

        /**
         * The linked attribute, or {@code null} if none is set. Resolved from
         * the registry at call time rather than stored.
         */
        public Attribute attribute() {
            return attributeId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        }

        /**
         * The value with its sign, as a string ready to sit next to the
         * label ({@code +1.0}, {@code +5.0%}).
         */
        public String format(int level) {
            double v = at(level);
            // Locale.ROOT keeps the decimal point a dot in every locale; a percent value is scaled
            // by 100, so 0.05 at level 3 prints +15.0%.
            return percent ? String.format(Locale.ROOT, "%+.1f%%", v * 100.0) : String.format(Locale.ROOT, "%+.1f", v);
        }
    }

    public Component title() {
        return Component.m_237115_(nameKey);
    }

    public Item iconItem() {
        return MasteryText.item(icon);
    }

    /**
     * Roots in list order; a tree with no blank-parent node yields an empty list.
     */
    public List<MasteryNode> roots() {
        List<MasteryNode> out = new ArrayList<>();
        for (MasteryNode node : nodes) {
            if (node.isRoot()) {
                out.add(node);
            }
        }
        return out;
    }

    /**
     * Direct children only, in list order; parentId must not be null or this throws.
     */
    public List<MasteryNode> children(String parentId) {
        List<MasteryNode> out = new ArrayList<>();
        for (MasteryNode node : nodes) {
            if (parentId.equals(node.parent())) {
                out.add(node);
            }
        }
        return out;
    }

    /**
     * First match wins, so a repeated id only ever returns its earliest node; null when absent.
     */
    public MasteryNode node(String nodeId) {
        for (MasteryNode node : nodes) {
            if (node.id().equals(nodeId)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Passives whose level requirement is at or below {@code level}, in list
     * order.
     */
    public List<MasteryPassive> unlockedPassives(int level) {
        List<MasteryPassive> out = new ArrayList<>();
        for (MasteryPassive passive : passives) {
            // Inclusive bound: a passive at level 10 is unlocked at level 10.
            if (passive.level() <= level) {
                out.add(passive);
            }
        }
        return out;
    }

    public MasteryPassive passive(String passiveId) {
        for (MasteryPassive passive : passives) {
            if (passive.id().equals(passiveId)) {
                return passive;
            }
        }
        return null;
    }

    /**
     * A copy carrying a new icon, nodes and passives; id, name key and bonuses
     * are kept.
     */
    public Mastery with(ResourceLocation newIcon, List<MasteryNode> newNodes, List<MasteryPassive> newPassives) {
        // The new lists are copied into unmodifiable lists, so later edits to the caller's lists
        // do not reach this tree; List.copyOf throws on a null list or element.
        return new Mastery(id, nameKey, newIcon, bonuses, List.copyOf(newNodes), List.copyOf(newPassives));
    }

}
