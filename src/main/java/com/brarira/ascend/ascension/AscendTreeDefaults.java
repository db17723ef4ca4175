package com.brarira.ascend.ascension;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The shipped ascension tree: a single core node, five named arms fanning
 * outward, each three tiers deep, and a weave node between each pair of
 * adjacent arms.
 */
public final class AscendTreeDefaults {
    /** Ring where an arm's opening nodes sit. */
    private static final int INNER_RING = 1;
    /** Ring where an arm's middle nodes sit. */
    private static final int OUTER_RING = 2;
    /** Ring where the crossing weaves between adjacent arms sit. */
    private static final int WEAVE_RING = 2;

    /** Gap between two adjacent arms around the ring, in degrees. */
    private static final float ARM = 360.0F / 5;
    /** Gap between an arm and the weave node next to it. */
    private static final float HALF_ARM = ARM / 2.0F;

    private AscendTreeDefaults() {}

    public static AscendTree build() {
        List<AscendNode> nodes = new ArrayList<>();
        // The core is the only node at ring 0 and every arm's head requires it, so it is the
        // single root.
        nodes.add(new AscendNode("core", List.of(), 1,
                key("core"), key("core") + ".desc", item(Items.NETHER_STAR),
                List.of(flat(AscendAttributes.HEALTH_REGENERATION.getId(), 0.5D),
                        percent(AscendAttributes.DROPPED_EXPERIENCE.getId(), 0.05D)), "", 0, 0.0F));

        arm(nodes, 0, "might", Items.NETHERITE_SWORD,
                List.of(percent(vanilla("attack_damage"), 0.04D)),
                List.of(flat(AscendAttributes.MELEE_CRIT_DAMAGE.getId(), 0.15D)),
                List.of(flat(AscendAttributes.MELEE_CRIT_CHANCE.getId(), 0.05D),
                        percent(vanilla("attack_damage"), 0.06D)));
        arm(nodes, 1, "precision", Items.NETHERITE_AXE,
                List.of(flat(AscendAttributes.RANGED_DAMAGE.getId(), 0.08D)),
                List.of(flat(AscendAttributes.DRAW_SPEED.getId(), 0.2D)),
                List.of(flat(AscendAttributes.RANGED_CRIT_CHANCE.getId(), 0.05D),
                        flat(AscendAttributes.RANGED_CRIT_DAMAGE.getId(), 0.15D)));
        arm(nodes, 2, "vitality", Items.ENCHANTED_GOLDEN_APPLE,
                List.of(flat(vanilla("max_health"), 4.0D)),
                List.of(flat(AscendAttributes.HEALTH_REGENERATION.getId(), 0.75D)),
                List.of(flat(AscendAttributes.HEAL_AMPLIFICATION.getId(), 0.1D),
                        flat(vanilla("armor"), 2.0D)));
        arm(nodes, 3, "insight", Items.ENCHANTED_BOOK,
                List.of(percent(AscendAttributes.DROPPED_EXPERIENCE.getId(), 0.1D)),
                List.of(percent(AscendAttributes.SKILL_EXPERIENCE.getId(), 0.1D)),
                List.of(percent(AscendAttributes.DROPPED_EXPERIENCE.getId(), 0.15D),
                        percent(AscendAttributes.SKILL_EXPERIENCE.getId(), 0.15D)));
        arm(nodes, 4, "fortune", Items.GOLD_INGOT,
                List.of(flat(AscendAttributes.GATHER_FORTUNE.getId(), 0.15D)),
                List.of(percent(AscendAttributes.BREAKING_SPEED.getId(), 0.15D)),
                List.of(flat(AscendAttributes.GATHER_FORTUNE.getId(), 0.25D),
                        flat(vanilla("luck"), 1.0D)));

        crossings(nodes);
        return new AscendTree(nodes);
    }

    /**
     * One arm: three chained nodes outward at the arm's own angle, the first
     * requiring {@code core}.
     */
    private static void arm(List<AscendNode> nodes, int index, String id, Item icon,
            List<TrackNode.Grant> head, List<TrackNode.Grant> body, List<TrackNode.Grant> capstone) {
        // Ids derive from the arm id: "might", "might_deep", "might_apex". Weave ids and lang keys
        // depend on these names.
        float angle = ARM * index;
        String headId = id;
        String bodyId = id + "_deep";
        String capId = id + "_apex";
        nodes.add(new AscendNode(headId, List.of("core"), 1,
                key(headId), key(headId) + ".desc", item(icon), head, "", INNER_RING, angle));
        // Costs rise 1, 2, 3 along the arm, so one full arm costs 6 points.
        nodes.add(new AscendNode(bodyId, List.of(headId), 2,
                key(bodyId), key(bodyId) + ".desc", item(icon), body, "", OUTER_RING, angle));
        // The capstone sits one ring beyond OUTER_RING, at ring 3, which makes the default tree's
        // radius 3.
        nodes.add(new AscendNode(capId, List.of(bodyId), 3,
                key(capId), key(capId) + ".desc", item(icon), capstone, "", OUTER_RING + 1, angle));
    }

    /** Weave nodes threading the gap between each pair of adjacent arms, cross-gating two arms. */
    private static void crossings(List<AscendNode> nodes) {
        // This order must match the arm indices used in build(), since weave i is placed between
        // arm i and arm i+1.
        String[] arms = {"might", "precision", "vitality", "insight", "fortune"};
        // One crossing stat per gap.
        ResourceLocation[] grants = {AscendAttributes.EVASION.getId(),
                AscendAttributes.LIFESTEAL.getId(),
                AscendAttributes.MAGIC_PROTECTION.getId(),
                AscendAttributes.LUNG_CAPACITY.getId(),
                AscendAttributes.FALL_CUSHION.getId()};
        // Parallel to grants, where index i pairs with arm gap i; both arrays must stay the same
        // length as arms.
        double[] amounts = {0.03D, 0.03D, 2.0D, 4.0D, 0.1D};
        for (int i = 0; i < arms.length; i++) {
            // Wraps around, so the last weave joins fortune back to might and closes the ring with
            // five weaves.
            String next = arms[(i + 1) % arms.length];
            String id = "weave_" + arms[i] + "_" + next;
            // A weave requires both neighbouring arm heads.
            nodes.add(new AscendNode(id, List.of(arms[i], next), 2,
                    key(id), key(id) + ".desc", item(Items.AMETHYST_SHARD),
                    List.of(flat(grants[i], amounts[i])), "", WEAVE_RING, ARM * i + HALF_ARM));
        }
    }

    /** Lang key for a default ascension node's name or summary. */
    private static String key(String id) {
        return "screen." + AscendMod.MODID + ".ascension.node." + id;
    }

    /** Registry id of the item depicting a default node, falling back to the nether star. */
    private static ResourceLocation item(Item icon) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(icon);
        // Falls back to the nether star if the item has no registry key.
        return id == null ? BuiltInRegistries.ITEM.getKey(Items.NETHER_STAR) : id;
    }

    /** A vanilla {@code generic} attribute by name. */
    private static ResourceLocation vanilla(String path) {
        // Builds ids such as minecraft:generic.attack_damage.
        return ResourceLocation.withDefaultNamespace("generic." + path);
    }

    private static TrackNode.Grant flat(ResourceLocation attribute, double amount) {
        return TrackNode.flat(attribute, amount);
    }

    private static TrackNode.Grant percent(ResourceLocation attribute, double fraction) {
        return TrackNode.percent(attribute, fraction);
    }
}
