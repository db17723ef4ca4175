package com.brarira.ascend.track;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

//<p>Each builder returns a few nodes at once. Child ids are the root id, a "/" and
// the child's own id; name and description keys are built from the child's own id.
public final class TrackBuilder {

    //<p>Level requirements of the nodes the builders create.
    public static final int ROOT_LEVEL = 5;
    public static final int BRANCH_LEVEL = 10;
    public static final int TIER_THREE_LEVEL = 18;
    public static final int TIER_FOUR_LEVEL = 24;
    public static final int CROWN_LEVEL = 32;
    public static final int DEEP_LEVEL = 36;
    public static final int CAPSTONE_LEVEL = 40;

    public static final String SEPARATOR = "/";

    private TrackBuilder() {
    }

    //<p>Two late nodes: a deep node under the crown and a capstone under a branch.
    public static List<TrackNode> descend(String rootId, String crownId, String deepId,
                                          Item deepIcon, List<TrackNode.Grant> deepGrants,
                                          String branchId,
                                          String capstoneId, Item capstoneIcon,
                                          List<TrackNode.Grant> capstoneGrants) {
        // The deep node's parent is the crown's full id, so crownId must be the same child id
        // given to deepen as crown; a mismatch leaves the deep node pointing at an id
        // no builder made.
        return List.of(
                new TrackNode(rootId + SEPARATOR + deepId, rootId + SEPARATOR + crownId,
                        DEEP_LEVEL, nodeName(deepId), nodeDescription(deepId),
                        itemId(deepIcon), deepGrants),
                new TrackNode(rootId + SEPARATOR + capstoneId, rootId + SEPARATOR + branchId,
                        CAPSTONE_LEVEL, nodeName(capstoneId), nodeDescription(capstoneId),
                        itemId(capstoneIcon), capstoneGrants));
    }

    //<p>A root with two forks off it.
    public static List<TrackNode> path(String rootId, Item rootIcon,
                                       List<TrackNode.Grant> rootGrants,
                                       String forkLeft, Item leftIcon,
                                       List<TrackNode.Grant> leftGrants,
                                       String forkRight, Item rightIcon,
                                       List<TrackNode.Grant> rightGrants) {
        // The root keeps its bare id while both forks get "rootId/fork" ids, so a root "mining"
        // with fork "veins" yields "mining/veins" whose parent is "mining".
        return List.of(
                TrackNode.root(rootId, ROOT_LEVEL, nodeName(rootId), nodeDescription(rootId),
                        itemId(rootIcon), rootGrants),
                new TrackNode(rootId + SEPARATOR + forkLeft, rootId, BRANCH_LEVEL,
                        nodeName(forkLeft), nodeDescription(forkLeft), itemId(leftIcon), leftGrants),
                new TrackNode(rootId + SEPARATOR + forkRight, rootId, BRANCH_LEVEL,
                        nodeName(forkRight), nodeDescription(forkRight), itemId(rightIcon),
                        rightGrants));
    }

    //<p>Three more nodes further down a tree: one under each fork, and a crown under
    // the node below the left fork.
    public static List<TrackNode> deepen(String rootId,
                                         String forkLeft, String forkRight,
                                         String belowLeft, Item belowLeftIcon,
                                         List<TrackNode.Grant> belowLeftGrants,
                                         String belowRight, Item belowRightIcon,
                                         List<TrackNode.Grant> belowRightGrants,
                                         String crown, Item crownIcon,
                                         List<TrackNode.Grant> crownGrants) {
        // These rebuild the ids path gave the forks, so the same rootId and fork ids must be
        // passed to both builders or the new nodes hang off ids that were never made.
        String left = rootId + SEPARATOR + forkLeft;
        String right = rootId + SEPARATOR + forkRight;
        String belowLeftId = rootId + SEPARATOR + belowLeft;
        // The crown's parent is the full id of the node below the left fork, the same string made
        // for that node here, which keeps the crown and that node linked.
        return List.of(
                new TrackNode(belowLeftId, left, TIER_THREE_LEVEL,
                        nodeName(belowLeft), nodeDescription(belowLeft),
                        itemId(belowLeftIcon), belowLeftGrants),
                new TrackNode(rootId + SEPARATOR + belowRight, right, TIER_FOUR_LEVEL,
                        nodeName(belowRight), nodeDescription(belowRight),
                        itemId(belowRightIcon), belowRightGrants),
                new TrackNode(rootId + SEPARATOR + crown, belowLeftId, CROWN_LEVEL,
                        nodeName(crown),
                        nodeDescription(crown), itemId(crownIcon), crownGrants));
    }

    //<p>A passive with no requirements.
    public static TrackPassive passive(String id, int level, Item icon) {
        // This passive has no requirements and no grants; the shorter record constructor fills
        // both with empty lists.
        return new TrackPassive(id, level, itemId(icon));
    }

    //<p>A passive that needs points spent on the listed attributes as well as a tree level.
    public static TrackPassive passive(String id, int level, Item icon,
                                       TrackPassive.Requirement... requirements) {
        // List.of rejects a null element, so every requirement passed must be non-null; passing
        // none gives an empty list.
        return new TrackPassive(id, level, itemId(icon), List.of(requirements));
    }

    //<p>One requirement row: spend at least this many points on this attribute.
    public static TrackPassive.Requirement needs(Holder<Attribute> attribute, int points) {
        // points is stored as given; the check that uses it compares points spent against it with
        // a strict less-than, so a player with exactly this many points meets it.
        return new TrackPassive.Requirement(attributeId(attribute), points);
    }

    //<p>A mastery bonus line, shown as a percent.
    public static Track.Bonus bonus(String key, double perLevel, double cap, Holder<Attribute> attribute) {
        // The mastery form keys under "screen.ascend.mastery.bonus." while percentBonus and
        // flatBonus use the skill prefix; both are shown as percents.
        return bonus(key, perLevel, cap, attributeId(attribute));
    }

    public static Track.Bonus bonus(String key, double perLevel, double cap, ResourceLocation attributeId) {
        // The true flag marks the value as a percent; cap is the last constructor argument even
        // though it is the third parameter here.
        return new Track.Bonus("screen.ascend.mastery.bonus." + key, perLevel, true, attributeId, cap);
    }

    //<p>A skill bonus line, shown as a percent.
    public static Track.Bonus percentBonus(String key, double perLevel, double cap, Holder<Attribute> attribute) {
        return new Track.Bonus("screen.ascend.skill.bonus." + key, perLevel, true, attributeId(attribute), cap);
    }

    //<p>A skill bonus line, shown as a flat amount.
    public static Track.Bonus flatBonus(String key, double perLevel, double cap, Holder<Attribute> attribute) {
        // Same key prefix as percentBonus; only the false flag makes this one show as a flat
        // amount.
        return new Track.Bonus("screen.ascend.skill.bonus." + key, perLevel, false, attributeId(attribute), cap);
    }

    //<p>A node grant that adds a flat amount to a stat.
    public static TrackNode.Grant flat(Holder<Attribute> stat, double amount) {
        return TrackNode.flat(attributeId(stat), amount);
    }

    //<p>A node grant that scales a stat as a fraction (0.10 for 10 percent).
    public static TrackNode.Grant percent(Holder<Attribute> stat, double fraction) {
        return TrackNode.percent(attributeId(stat), fraction);
    }

    //<p>A node title key: {@code screen.ascend.node.<id>}.
    public static String nodeName(String id) {
        // Only the child's own id goes into the key, so two trees with children of the same own id
        // share one title key.
        return "screen.ascend.node." + id;
    }

    //<p>A node description key: {@code nodeName(id) + ".desc"}.
    public static String nodeDescription(String id) {
        // The ".desc" ending is what TrackText.humanize checks to show an untranslated description
        // as empty.
        return "screen.ascend.node." + id + ".desc";
    }

    //<p>The registry id of an item.
    public static ResourceLocation itemId(Item item) {
        // Item ids are looked up once at build time and stored, so the node keeps a registry id
        // rather than the Item.
        return BuiltInRegistries.ITEM.getKey(item);
    }

    //<p>The registry id of an attribute.
    public static ResourceLocation attributeId(Holder<Attribute> attribute) {
        // Resolves the holder to its attribute before the lookup, so grants and requirements store
        // plain registry ids.
        return BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
    }
}
