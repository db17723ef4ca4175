/*
 * Defines the nine built-in skill tracks as plain data. defaults() calls one private factory per
 * skill. Each factory fills its own local ArrayList through nine TrackBuilder calls: three path
 * calls, then a deepen call followed by a descend call for each of those paths, in the same order.
 * It then passes the list, two bonus objects and a list of six passives to skill(), which wraps
 * them in a new Track. The factories share no state, and each node list is copied into its Track,
 * so every call to defaults() yields fresh Track objects.
 */
package com.brarira.ascend.skill;

import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackBuilder;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackPassive;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The default SKILLS, each described as a track: three paths of nodes,
 * their deeper and descending continuations, two level bonuses and a
 * bracket of passives unlocked at set levels.
 */
public final class Skills {

    /**
     * Each id constant has the same value as the string literal passed to skill(...) in the
     * matching factory below, for example FARMING and skill("farming", ...). The factories use the
     * literal, not the constant, so a rename has to change both places to keep them equal.
     */
    public static final String FARMING = "farming";
    public static final String MINING = "mining";
    public static final String WOODCUTTING = "woodcutting";
    public static final String FISHING = "fishing";
    public static final String COOKING = "cooking";
    public static final String ALCHEMY = "alchemy";
    public static final String BARTERING = "bartering";
    public static final String AGILITY = "agility";
    public static final String SMITHING = "smithing";

    /**
     * The class has only static members, so this empty private constructor keeps it from being
     * instantiated.
     */
    private Skills() {}

    /**
     * Nothing is cached: each call runs all nine factories again and builds new Track objects. A
     * caller that needs one shared set should keep the returned list. The order is farming,
     * mining, woodcutting, fishing, cooking, alchemy, bartering, agility and smithing, the same
     * order as the id constants above.
     */
    public static List<Track> defaults() {
        // List.of returns an unmodifiable list, so callers cannot add or remove tracks from it. It
        // would reject a null element, but each factory returns the result of new Track in
        // skill(), so no element can be null.
        return List.of(farming(), mining(), woodcutting(), fishing(), cooking(), alchemy(),
                bartering(), agility(), smithing());
    }

    // ── Farming — the raising of crops and beasts. ───────────────────

    private static Track farming() {
        // The list must be mutable because nine addAll calls append to it one after another.
        // skill() copies it at the end, so this local list is not kept by the Track. Append order
        // is the three paths, then a deepen and descend pair for each path in path order.
        List<TrackNode> nodes = new ArrayList<>();
        // Each path call takes three entries, each an id, an icon item and a list of modifiers.
        // The ids cultivation, green_thumb and irrigation are repeated word for word as the
        // leading three strings of the first deepen call below, so keep them in step when
        // renaming.
        nodes.addAll(TrackBuilder.path("cultivation", Items.WHEAT_SEEDS, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.03)),
                "green_thumb", Items.BONE_MEAL, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04)),
                "irrigation", Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.05))));
        // Second path, husbandry. Its first node, husbandry, is the first string of the second
        // deepen and descend calls. shepherd raises vanilla Attributes.MAX_HEALTH by 2.0, a
        // whole-number scale, while the AscendAttributes values beside it are fractions such as
        // 0.04 and 0.1.
        nodes.addAll(TrackBuilder.path("husbandry", Items.LEAD, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.04)),
                "shepherd", Items.WHITE_WOOL, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0)),
                "beekeeper", Items.HONEY_BOTTLE, List.of(
                        TrackBuilder.flat(AscendAttributes.POISON_RESISTANCE, 0.1))));
        // Third path, granary. Its SATURATION 0.06 and GATHER_FORTUNE 0.05 sit just above the
        // first path's 0.05 and 0.04 on the same attributes.
        nodes.addAll(TrackBuilder.path("granary", Items.HAY_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.06)),
                "preserves", Items.GLASS_BOTTLE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.1)),
                "abundance", Items.GOLDEN_CARROT, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.05))));
        // The leading three strings restate the first path's ids, then three new entries follow in
        // the same id, icon, modifiers layout. Values rise along the chain: GATHER_FORTUNE goes
        // from 0.06 on terracing to 0.08 on master_grower, above the path's 0.03 and 0.04.
        nodes.addAll(TrackBuilder.deepen("cultivation", "green_thumb", "irrigation",
                "terracing", Items.FARMLAND, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.06)),
                "hydration", Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.07)),
                "master_grower", Items.GOLDEN_HOE, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08))));
        // Argument layout: the path's first id, the deepen's last new id (master_grower), one new
        // entry, then the deepen's middle id (hydration) with a second new id, icon and modifiers.
        // Every descend call in this class keeps one ratio. The first new value is 1.25 times the
        // node it names: greenwarden 0.10 = 0.08 × 1.25. The second is 1.5 times its named node:
        // flood_plain 0.105 = 0.07 × 1.5.
        nodes.addAll(TrackBuilder.descend("cultivation", "master_grower",
                "greenwarden", Items.GOLDEN_HOE, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.10)),
                "hydration", "flood_plain",
                Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.105))));
        // Deepens the husbandry path. drover's MAX_HEALTH 3.0 continues shepherd's 2.0.
        // homesteader, the last new id here, is the one the following descend call names second.
        nodes.addAll(TrackBuilder.deepen("husbandry", "shepherd", "beekeeper",
                "drover", Items.SADDLE, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0)),
                "apiarist", Items.HONEYCOMB, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.07)),
                "homesteader", Items.BREAD, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.2))));
        // Same ratio as the first descend: herdmaster's HEALTH_REGENERATION 0.25 = homesteader's
        // 0.2 × 1.25, and hive_lord's HEAL_AMPLIFICATION 0.105 = apiarist's 0.07 × 1.5.
        nodes.addAll(TrackBuilder.descend("husbandry", "homesteader",
                "herdmaster", Items.SADDLE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.25)),
                "apiarist", "hive_lord",
                Items.HONEYCOMB, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.105))));
        // harvest_lord grants SKILL_EXPERIENCE 0.08, an attribute no farming path node uses. Its
        // value is what the granary descend call scales.
        nodes.addAll(TrackBuilder.deepen("granary", "preserves", "abundance",
                "cellaring", Items.BARREL, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.07)),
                "cornucopia", Items.PUMPKIN_PIE, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08)),
                "harvest_lord", Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08))));
        // overflowing_stores 0.10 = harvest_lord's 0.08 × 1.25, and feast_hall 0.12 = cornucopia's
        // 0.08 × 1.5.
        nodes.addAll(TrackBuilder.descend("granary", "harvest_lord",
                "overflowing_stores", Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10)),
                "cornucopia", "feast_hall",
                Items.PUMPKIN_PIE, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.12))));
        // The second number of each flatBonus is 40 times the first (0.004 and 0.16 here). All
        // eighteen bonus calls in this class keep that 40:1 ratio. Passive levels are 5, 10, 15,
        // 22, 30 and 38 in every skill. Levels 5, 10 and 22 carry one needs requirement, and
        // levels 15, 30 and 38 carry two.
        return skill("farming", Items.WHEAT, nodes,
                TrackBuilder.flatBonus("crop_yield", 0.004, 0.16, AscendAttributes.GATHER_FORTUNE),
                TrackBuilder.flatBonus("growth", 0.004, 0.16, AscendAttributes.SATURATION),
                List.of(
                        TrackBuilder.passive("replanter", 5, Items.WHEAT_SEEDS,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 2)),
                        TrackBuilder.passive("bountiful_harvest", 10, Items.HAY_BLOCK,
                                TrackBuilder.needs(AscendAttributes.LUCK, 4)),
                        TrackBuilder.passive("nourishing", 15, Items.BREAD,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 4),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 3)),
                        TrackBuilder.passive("rich_soil", 22, Items.FARMLAND,
                                TrackBuilder.needs(AscendAttributes.LUCK, 6)),
                        TrackBuilder.passive("crop_rotation", 30, Items.GOLDEN_HOE,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 7),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 5)),
                        TrackBuilder.passive("harvest_moon", 38, Items.GOLDEN_APPLE,
                                TrackBuilder.needs(AscendAttributes.LUCK, 10),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 8))));
    }

    // ── Mining — striking stone and what hides in it. ────────────────

    private static Track mining() {
        // Same build order as farming(): three paths, then deepen and descend pairs in path order,
        // all appended to this one local list.
        List<TrackNode> nodes = new ArrayList<>();
        // BREAKING_SPEED steps here are larger than the GATHER_FORTUNE steps elsewhere: 0.15 and
        // 0.20 on this path, 0.28 and 0.35 after deepening. spelunker uses LUNG_CAPACITY with
        // whole numbers such as 2.0.
        nodes.addAll(TrackBuilder.path("excavation", Items.STONE_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.15)),
                "hardened_picks", Items.IRON_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.20)),
                "spelunker", Items.TORCH, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 2.0))));
        // vein_reader raises vanilla Attributes.LUCK by 1.0. That is a different constant from the
        // AscendAttributes.LUCK that the mining passives require at levels 5, 22 and 38.
        nodes.addAll(TrackBuilder.path("prospecting", Items.RAW_IRON, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04)),
                "vein_reader", Items.RAW_GOLD, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "deep_pockets", Items.DIAMOND, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.05))));
        // pitwork mixes three scales: MAX_HEALTH 2.0, FALL_CUSHION 0.10 and DROPPED_EXPERIENCE
        // 0.05. Each is continued on the same attribute by the later pitwork calls.
        nodes.addAll(TrackBuilder.path("pitwork", Items.IRON_CHESTPLATE, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0)),
                "sure_grip", Items.SCAFFOLDING, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.10)),
                "night_shift", Items.LANTERN, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.05))));
        // cave_sense keeps spelunker's LUNG_CAPACITY at 3.0. earthmover's BREAKING_SPEED 0.35 is
        // the base for landshaper.
        nodes.addAll(TrackBuilder.deepen("excavation", "hardened_picks", "spelunker",
                "power_stroke", Items.DIAMOND_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.28)),
                "cave_sense", Items.GLOW_INK_SAC, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 3.0)),
                "earthmover", Items.NETHERITE_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.35))));
        // landshaper 0.438 is earthmover's 0.35 × 1.25 = 0.4375, written to three decimals.
        // cave_born 4.5 = cave_sense's 3.0 × 1.5.
        nodes.addAll(TrackBuilder.descend("excavation", "earthmover",
                "landshaper", Items.NETHERITE_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.438)),
                "cave_sense", "cave_born",
                Items.GLOW_INK_SAC, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 4.5))));
        // assayer repeats vein_reader's Attributes.LUCK 1.0, while the other two new entries
        // continue GATHER_FORTUNE at 0.07 and 0.09.
        nodes.addAll(TrackBuilder.deepen("prospecting", "vein_reader", "deep_pockets",
                "assayer", Items.GOLD_INGOT, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "richest_seams", Items.EMERALD, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.07)),
                "motherlode_sense", Items.DIAMOND_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.09))));
        // diamond_eye 0.112 is motherlode_sense's 0.09 × 1.25 = 0.1125, written as 0.112.
        // rich_veins 0.105 = richest_seams' 0.07 × 1.5.
        nodes.addAll(TrackBuilder.descend("prospecting", "motherlode_sense",
                "diamond_eye", Items.DIAMOND_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.112)),
                "richest_seams", "rich_veins",
                Items.EMERALD, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.105))));
        // The pitwork deepen call ends on pit_master with MAX_HEALTH 4.0, double pitwork's 2.0.
        nodes.addAll(TrackBuilder.deepen("pitwork", "sure_grip", "night_shift",
                "braced", Items.CHAIN, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.14)),
                "lamplighter", Items.TORCH, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.08)),
                "pit_master", Items.NETHERITE_CHESTPLATE, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0))));
        // unshaken 5.0 = pit_master's 4.0 × 1.25, and nightwatch 0.12 = lamplighter's 0.08 × 1.5.
        nodes.addAll(TrackBuilder.descend("pitwork", "pit_master",
                "unshaken", Items.NETHERITE_CHESTPLATE, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 5.0)),
                "lamplighter", "nightwatch",
                Items.LANTERN, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.12))));
        // mining_speed runs 0.01 to 0.4, the same 40:1 ratio as every bonus. Passive requirements
        // use only LUCK, STRENGTH, FOCUS and CONSTITUTION, with STRENGTH rising from 4 to 8.
        return skill("mining", Items.IRON_PICKAXE, nodes,
                TrackBuilder.flatBonus("mining_speed", 0.01, 0.4,
                        AscendAttributes.BREAKING_SPEED),
                TrackBuilder.flatBonus("ore_yield", 0.004, 0.16,
                        AscendAttributes.GATHER_FORTUNE),
                List.of(
                        TrackBuilder.passive("prospector", 5, Items.RAW_IRON,
                                TrackBuilder.needs(AscendAttributes.LUCK, 3)),
                        TrackBuilder.passive("deep_delver", 10, Items.DEEPSLATE,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 4)),
                        TrackBuilder.passive("sturdy_tools", 15, Items.ANVIL,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 4),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 3)),
                        TrackBuilder.passive("ore_sense", 22, Items.RAW_GOLD,
                                TrackBuilder.needs(AscendAttributes.LUCK, 6)),
                        TrackBuilder.passive("tunnel_rat", 30, Items.DEEPSLATE_BRICKS,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 8),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 5)),
                        TrackBuilder.passive("motherlode", 38, Items.DIAMOND_BLOCK,
                                TrackBuilder.needs(AscendAttributes.LUCK, 10),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 8))));
    }

    // ── Woodcutting — taking the timber and learning to hurt with it. ──

    private static Track woodcutting() {
        // Built the same way as the other factories. Only the ids, icons and modifier values
        // differ.
        List<TrackNode> nodes = new ArrayList<>();
        // keen_edge uses TrackBuilder.percent on ATTACK_DAMAGE. Every ATTACK_DAMAGE and
        // MOVEMENT_SPEED modifier in this class goes through percent, or percentBonus for
        // agility's bonus; every other modifier uses flat.
        nodes.addAll(TrackBuilder.path("felling", Items.STONE_AXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.12)),
                "keen_edge", Items.FLINT, List.of(
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.03)),
                "timber_sense", Items.OAK_LOG, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04))));
        // heartwood raises Attributes.ARMOR by 1.0, and the forestry chain continues that
        // attribute up to ironwood's 3.0.
        nodes.addAll(TrackBuilder.path("forestry", Items.OAK_SAPLING, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.03)),
                "seed_eye", Items.SPRUCE_SAPLING, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "heartwood", Items.OAK_PLANKS, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 1.0))));
        // woodsman starts the movement chain with percent MOVEMENT_SPEED 0.02, which pathfinder
        // raises to 0.04.
        nodes.addAll(TrackBuilder.path("woodsman", Items.LEATHER_BOOTS, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.02)),
                "trailblazer", Items.DIRT_PATH, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.08)),
                "camp_craft", Items.CAMPFIRE, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.05))));
        // hewing continues keen_edge's percent ATTACK_DAMAGE at 0.05. feller_king's BREAKING_SPEED
        // 0.30 is the base for timber_lord.
        nodes.addAll(TrackBuilder.deepen("felling", "keen_edge", "timber_sense",
                "hewing", Items.IRON_AXE, List.of(
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.05)),
                "grain_reader", Items.STRIPPED_OAK_LOG, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.06)),
                "feller_king", Items.NETHERITE_AXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.30))));
        // timber_lord 0.375 = feller_king's 0.30 × 1.25 exactly, and true_grain 0.09 =
        // grain_reader's 0.06 × 1.5.
        nodes.addAll(TrackBuilder.descend("felling", "feller_king",
                "timber_lord", Items.NETHERITE_AXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.375)),
                "grain_reader", "true_grain",
                Items.STRIPPED_OAK_LOG, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.09))));
        nodes.addAll(TrackBuilder.deepen("forestry", "seed_eye", "heartwood",
                "nurseryman", Items.FLOWER_POT, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "ironbark", Items.DARK_OAK_LOG, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 2.0)),
                "wildwarden", Items.AZALEA, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08))));
        // Named in the usual descend order: wildwarden, the deepen's last new id, first, then
        // ironbark, its middle one. wildheart 0.10 = 0.08 × 1.25, and ironwood 3.0 = 2.0 × 1.5.
        nodes.addAll(TrackBuilder.descend("forestry", "wildwarden",
                "wildheart", Items.AZALEA, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.10)),
                "ironbark", "ironwood",
                Items.DARK_OAK_LOG, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 3.0))));
        nodes.addAll(TrackBuilder.deepen("woodsman", "trailblazer", "camp_craft",
                "pathfinder", Items.COMPASS, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04)),
                "provisioner", Items.COOKED_BEEF, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.07)),
                "forest_lord", Items.OAK_SAPLING, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08))));
        // pathmaster 0.10 = forest_lord's SKILL_EXPERIENCE 0.08 × 1.25, and full_larder 0.105 =
        // provisioner's 0.07 × 1.5.
        nodes.addAll(TrackBuilder.descend("woodsman", "forest_lord",
                "pathmaster", Items.COMPASS, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10)),
                "provisioner", "full_larder",
                Items.COOKED_BEEF, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.105))));
        // chop_speed is 0.008 and 0.32, 40:1. It sits below mining's 0.01 and 0.4 on the same
        // BREAKING_SPEED attribute. log_yield uses the same 0.004 and 0.16 as farming's
        // crop_yield.
        return skill("woodcutting", Items.IRON_AXE, nodes,
                TrackBuilder.flatBonus("chop_speed", 0.008, 0.32,
                        AscendAttributes.BREAKING_SPEED),
                TrackBuilder.flatBonus("log_yield", 0.004, 0.16,
                        AscendAttributes.GATHER_FORTUNE),
                List.of(
                        TrackBuilder.passive("timberjack", 5, Items.OAK_LOG,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("sap_tapper", 10, Items.OAK_SAPLING,
                                TrackBuilder.needs(AscendAttributes.LUCK, 3)),
                        TrackBuilder.passive("keen_axe", 15, Items.DIAMOND_AXE,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 4),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 3)),
                        TrackBuilder.passive("lumber_stack", 22, Items.OAK_WOOD,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6)),
                        TrackBuilder.passive("bark_stripper", 30, Items.STRIPPED_OAK_LOG,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 7),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6)),
                        TrackBuilder.passive("evergreen", 38, Items.AZALEA,
                                TrackBuilder.needs(AscendAttributes.LUCK, 9),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 6))));
    }

    // ── Fishing — waiting out the pull on either end of a line. ──────

    private static Track fishing() {
        // Same construction pattern. Two of the fishing paths open on vanilla Attributes.LUCK
        // nodes.
        List<TrackNode> nodes = new ArrayList<>();
        // angler's Attributes.LUCK 1.0 is what master_angler raises to 2.0 and legendary_line to
        // 2.5.
        nodes.addAll(TrackBuilder.path("angler", Items.FISHING_ROD, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "deep_line", Items.STRING, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.05)),
                "steady_hand", Items.COD, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 2.0))));
        // mariner opens with LUNG_CAPACITY 3.0, higher than angler's steady_hand at 2.0. swimmer
        // uses percent MOVEMENT_SPEED.
        nodes.addAll(TrackBuilder.path("mariner", Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 3.0)),
                "swimmer", Items.HEART_OF_THE_SEA, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.02)),
                "salt_cure", Items.COOKED_SALMON, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.05))));
        // trophy_hunter repeats angler's LUCK 1.0 and deep_line's GATHER_FORTUNE 0.05 on its first
        // two entries, and ends on HEALTH_REGENERATION 0.1.
        nodes.addAll(TrackBuilder.path("trophy_hunter", Items.NAUTILUS_SHELL, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "leviathan_lure", Items.PUFFERFISH, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.05)),
                "patient_soul", Items.LILY_PAD, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.1))));
        // still_water keeps LUNG_CAPACITY at 3.0, and master_angler doubles LUCK to 2.0.
        nodes.addAll(TrackBuilder.deepen("angler", "deep_line", "steady_hand",
                "long_cast", Items.STRING, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.07)),
                "still_water", Items.LILY_PAD, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 3.0)),
                "master_angler", Items.ENCHANTED_BOOK, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // legendary_line 2.5 = master_angler's 2.0 × 1.25, and breathless 4.5 = still_water's 3.0
        // × 1.5.
        nodes.addAll(TrackBuilder.descend("angler", "master_angler",
                "legendary_line", Items.ENCHANTED_BOOK, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.5)),
                "still_water", "breathless",
                Items.LILY_PAD, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 4.5))));
        // deep_diver's LUNG_CAPACITY 4.0 is the top of the mariner deepen chain. tide_reader is a
        // percent modifier, like swimmer.
        nodes.addAll(TrackBuilder.deepen("mariner", "swimmer", "salt_cure",
                "tide_reader", Items.PRISMARINE_SHARD, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.03)),
                "sea_rations", Items.DRIED_KELP, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.07)),
                "deep_diver", Items.CONDUIT, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 4.0))));
        // deepest_dive 5.0 = deep_diver's 4.0 × 1.25, and salted_stores 0.105 = sea_rations' 0.07
        // × 1.5.
        nodes.addAll(TrackBuilder.descend("mariner", "deep_diver",
                "deepest_dive", Items.CONDUIT, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 5.0)),
                "sea_rations", "salted_stores",
                Items.DRIED_KELP, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.105))));
        // The line break falls inside the leading three strings: patient_soul is still the third
        // restated path id, and great_catch is the first new entry.
        nodes.addAll(TrackBuilder.deepen("trophy_hunter", "leviathan_lure",
                "patient_soul", "great_catch", Items.TROPICAL_FISH, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08)),
                "serenity", Items.AMETHYST_SHARD, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.2)),
                "krakens_bane", Items.TRIDENT, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08))));
        // kraken_slayer 0.10 = krakens_bane's 0.08 × 1.25, and perfect_calm 0.3 = serenity's 0.2 ×
        // 1.5.
        nodes.addAll(TrackBuilder.descend("trophy_hunter", "krakens_bane",
                "kraken_slayer", Items.TRIDENT, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10)),
                "serenity", "perfect_calm",
                Items.AMETHYST_SHARD, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.3))));
        // bite_rate uses 0.003 and 0.12 on GATHER_FORTUNE. treasure uses 0.05 and 2.0 on vanilla
        // Attributes.LUCK, a whole-number scale like bartering's trade_price. Both keep the 40:1
        // ratio. deep_caster and sea_legs share the FISHING_ROD icon, so passive icons need not be
        // distinct.
        return skill("fishing", Items.FISHING_ROD, nodes,
                TrackBuilder.flatBonus("bite_rate", 0.003, 0.12,
                        AscendAttributes.GATHER_FORTUNE),
                TrackBuilder.flatBonus("treasure", 0.05, 2.0, Attributes.LUCK),
                List.of(
                        TrackBuilder.passive("deep_caster", 5, Items.FISHING_ROD,
                                TrackBuilder.needs(AscendAttributes.LUCK, 3)),
                        TrackBuilder.passive("patient_angler", 10, Items.LILY_PAD,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 4)),
                        TrackBuilder.passive("lure_master", 15, Items.NAUTILUS_SHELL,
                                TrackBuilder.needs(AscendAttributes.LUCK, 5),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 3)),
                        TrackBuilder.passive("big_haul", 22, Items.COD,
                                TrackBuilder.needs(AscendAttributes.LUCK, 6)),
                        TrackBuilder.passive("sea_legs", 30, Items.FISHING_ROD,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 8),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 5)),
                        TrackBuilder.passive("deep_sea", 38, Items.HEART_OF_THE_SEA,
                                TrackBuilder.needs(AscendAttributes.LUCK, 10),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 8))));
    }

    // ── Cooking — fire plus patience, or a table plus a knife. ───────

    private static Track cooking() {
        // Same construction pattern as the other skills.
        List<TrackNode> nodes = new ArrayList<>();
        // kitchen opens on SATURATION 0.06, and head_chef later lifts it to 0.09.
        nodes.addAll(TrackBuilder.path("kitchen", Items.FURNACE, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.06)),
                "seasoning", Items.BOWL, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.05)),
                "meal_prep", Items.BAKED_POTATO, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04))));
        // warm_meal adds FIRE_RESISTANCE 0.08, which slow_roast raises to 0.12. stew_pot's
        // MAX_HEALTH 2.0 leads to broths at 3.0.
        nodes.addAll(TrackBuilder.path("hearth", Items.CAMPFIRE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.12)),
                "warm_meal", Items.COOKED_CHICKEN, List.of(
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.08)),
                "stew_pot", Items.MUSHROOM_STEW, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0))));
        // banquet's last entry, gourmand, uses DROPPED_EXPERIENCE 0.05. The banquet deepen and
        // descend calls take it to 0.08 and 0.12.
        nodes.addAll(TrackBuilder.path("banquet", Items.CAKE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.06)),
                "sharing", Items.PUMPKIN_PIE, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.06)),
                "gourmand", Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.05))));
        // head_chef's SATURATION 0.09 is the value the kitchen descend call scales.
        nodes.addAll(TrackBuilder.deepen("kitchen", "seasoning", "meal_prep",
                "sauces", Items.HONEY_BOTTLE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.07)),
                "batching", Items.SMOKER, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.06)),
                "head_chef", Items.GOLDEN_CARROT, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.09))));
        // grand_kitchen 0.112 is head_chef's 0.09 × 1.25 = 0.1125, written as 0.112. mass_catering
        // 0.09 = batching's 0.06 × 1.5.
        nodes.addAll(TrackBuilder.descend("kitchen", "head_chef",
                "grand_kitchen", Items.GOLDEN_CARROT, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.112)),
                "batching", "mass_catering",
                Items.SMOKER, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.09))));
        nodes.addAll(TrackBuilder.deepen("hearth", "warm_meal", "stew_pot",
                "slow_roast", Items.SOUL_CAMPFIRE, List.of(
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.12)),
                "broths", Items.RABBIT_STEW, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0)),
                "hearthkeeper", Items.CAKE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.2))));
        // eternal_flame 0.25 = hearthkeeper's 0.2 × 1.25, and rich_broth 4.5 = broths' 3.0 × 1.5.
        nodes.addAll(TrackBuilder.descend("hearth", "hearthkeeper",
                "eternal_flame", Items.CAKE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.25)),
                "broths", "rich_broth",
                Items.RABBIT_STEW, List.of(
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.5))));
        nodes.addAll(TrackBuilder.deepen("banquet", "sharing", "gourmand",
                "catering", Items.BOWL, List.of(
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.08)),
                "epicure", Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.08)),
                "feastmaster", Items.ENCHANTED_GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08))));
        // kings_feast 0.10 = feastmaster's 0.08 × 1.25, and connoisseur 0.12 = epicure's 0.08 ×
        // 1.5.
        nodes.addAll(TrackBuilder.descend("banquet", "feastmaster",
                "kings_feast", Items.ENCHANTED_GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10)),
                "epicure", "connoisseur",
                Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.12))));
        // saturation is 0.006 and 0.24. cook_speed, at 0.002 and 0.08, feeds GATHER_FORTUNE, so
        // the bonus id string and the attribute it raises are chosen independently. The feast and
        // banquet_host passives share the CAKE icon.
        return skill("cooking", Items.COOKED_BEEF, nodes,
                TrackBuilder.flatBonus("saturation", 0.006, 0.24,
                        AscendAttributes.SATURATION),
                TrackBuilder.flatBonus("cook_speed", 0.002, 0.08,
                        AscendAttributes.GATHER_FORTUNE),
                List.of(
                        TrackBuilder.passive("seasoned_cook", 5, Items.FURNACE,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 3)),
                        TrackBuilder.passive("hearty_meal", 10, Items.MUSHROOM_STEW,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 4)),
                        TrackBuilder.passive("feast", 15, Items.CAKE,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 5),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 3)),
                        TrackBuilder.passive("batch_cook", 22, Items.SMOKER,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 6)),
                        TrackBuilder.passive("preserved_rations", 30, Items.DRIED_KELP,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 8),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 5)),
                        TrackBuilder.passive("banquet_host", 38, Items.CAKE,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 10),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 8))));
    }

    // ── Alchemy — brewing, remedies and arcane study. ────────────────

    private static Track alchemy() {
        // Same construction pattern. Alchemy is the only skill whose paths use WITHER_RESISTANCE.
        List<TrackNode> nodes = new ArrayList<>();
        // brewer's MAGIC_PROTECTION is on a whole-number scale (1.0), while distiller's
        // POISON_RESISTANCE 0.12 is a fraction.
        nodes.addAll(TrackBuilder.path("brewer", Items.BREWING_STAND, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.0)),
                "distiller", Items.GLASS_BOTTLE, List.of(
                        TrackBuilder.flat(AscendAttributes.POISON_RESISTANCE, 0.12)),
                "reagents", Items.NETHER_WART, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04))));
        // antidote adds WITHER_RESISTANCE 0.12, which panacea raises to 0.15. tonic's
        // HEALTH_REGENERATION 0.12 leads to elixir at 0.2.
        nodes.addAll(TrackBuilder.path("apothecary", Items.GLISTERING_MELON_SLICE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.06)),
                "antidote", Items.MILK_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.WITHER_RESISTANCE, 0.12)),
                "tonic", Items.HONEY_BOTTLE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.12))));
        // warding repeats brewer's MAGIC_PROTECTION 1.0, so two alchemy paths add to that one
        // attribute.
        nodes.addAll(TrackBuilder.path("arcane_study", Items.BOOK, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.06)),
                "insight", Items.ENDER_EYE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.05)),
                "warding", Items.BLAZE_POWDER, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.0))));
        // grand_alembic doubles brewer's MAGIC_PROTECTION to 2.0.
        nodes.addAll(TrackBuilder.deepen("brewer", "distiller", "reagents",
                "rectifier", Items.FERMENTED_SPIDER_EYE, List.of(
                        TrackBuilder.flat(AscendAttributes.POISON_RESISTANCE, 0.15)),
                "reagent_lore", Items.BLAZE_ROD, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.06)),
                "grand_alembic", Items.DRAGON_BREATH, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 2.0))));
        // perfect_distillate 2.5 = grand_alembic's 2.0 × 1.25, and rare_reagents 0.09 =
        // reagent_lore's 0.06 × 1.5.
        nodes.addAll(TrackBuilder.descend("brewer", "grand_alembic",
                "perfect_distillate", Items.DRAGON_BREATH, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 2.5)),
                "reagent_lore", "rare_reagents",
                Items.BLAZE_ROD, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.09))));
        nodes.addAll(TrackBuilder.deepen("apothecary", "antidote", "tonic",
                "panacea", Items.GOLDEN_APPLE, List.of(
                        TrackBuilder.flat(AscendAttributes.WITHER_RESISTANCE, 0.15)),
                "elixir", Items.POTION, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.2)),
                "healers_hand", Items.TOTEM_OF_UNDYING, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.10))));
        // life_giver 0.125 = healers_hand's 0.10 × 1.25, and true_elixir 0.3 = elixir's 0.2 × 1.5.
        nodes.addAll(TrackBuilder.descend("apothecary", "healers_hand",
                "life_giver", Items.TOTEM_OF_UNDYING, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.125)),
                "elixir", "true_elixir",
                Items.POTION, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.3))));
        nodes.addAll(TrackBuilder.deepen("arcane_study", "insight", "warding",
                "deep_study", Items.BOOKSHELF, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08)),
                "runic_guard", Items.AMETHYST_CLUSTER, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 2.0)),
                "archmagister", Items.NETHER_STAR, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.10))));
        // grand_theory 0.125 = archmagister's 0.10 × 1.25, and greater_wards 3.0 = runic_guard's
        // 2.0 × 1.5.
        nodes.addAll(TrackBuilder.descend("arcane_study", "archmagister",
                "grand_theory", Items.NETHER_STAR, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.125)),
                "runic_guard", "greater_wards",
                Items.AMETHYST_CLUSTER, List.of(
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 3.0))));
        // potion_duration feeds HEAL_AMPLIFICATION and potion_potency feeds MAGIC_PROTECTION, both
        // at 40:1. Every alchemy passive needs INTELLIGENCE, rising 3, 5, 5, 7, 9 and 12 across
        // the six levels.
        return skill("alchemy", Items.BREWING_STAND, nodes,
                TrackBuilder.flatBonus("potion_duration", 0.004, 0.16,
                        AscendAttributes.HEAL_AMPLIFICATION),
                TrackBuilder.flatBonus("potion_potency", 0.01, 0.4,
                        AscendAttributes.MAGIC_PROTECTION),
                List.of(
                        TrackBuilder.passive("efficient_brew", 5, Items.GLASS_BOTTLE,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 3)),
                        TrackBuilder.passive("concentrated", 10, Items.NETHER_WART,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 5)),
                        TrackBuilder.passive("cleansing_draught", 15, Items.MILK_BUCKET,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 5),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 4)),
                        TrackBuilder.passive("potent_mix", 22, Items.BLAZE_POWDER,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 7)),
                        TrackBuilder.passive("purifier", 30, Items.FERMENTED_SPIDER_EYE,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 9),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 6)),
                        TrackBuilder.passive("bottler", 38, Items.GLASS_BOTTLE,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 12),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 6))));
    }

    // ── Bartering — the coin pursuit: trade, caravans, renown. ───────

    private static Track bartering() {
        // Same construction pattern, with vanilla Attributes.LUCK in four of the nine calls.
        List<TrackNode> nodes = new ArrayList<>();
        // merchant gives Attributes.LUCK 1.0. ledger starts the SKILL_EXPERIENCE chain at 0.05,
        // rising through accountant to double_entry.
        nodes.addAll(TrackBuilder.path("merchant", Items.EMERALD, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "haggling", Items.GOLD_INGOT, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.03)),
                "ledger", Items.WRITABLE_BOOK, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.05))));
        // pack_mule adds vanilla KNOCKBACK_RESISTANCE 0.05. caravan is a percent MOVEMENT_SPEED
        // modifier.
        nodes.addAll(TrackBuilder.path("caravan", Items.CHEST, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.02)),
                "pack_mule", Items.SADDLE, List.of(
                        TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.05)),
                "roadwise", Items.MAP, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.08))));
        // magnate's Attributes.LUCK 1.0 matches merchant's, so two bartering paths add to LUCK.
        nodes.addAll(TrackBuilder.path("reputation", Items.BELL, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.06)),
                "diplomat", Items.PAPER, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.05)),
                "magnate", Items.EMERALD_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0))));
        nodes.addAll(TrackBuilder.deepen("merchant", "haggling", "ledger",
                "broker", Items.GOLD_NUGGET, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "accountant", Items.BOOK, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08)),
                "guildmaster", Items.EMERALD_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // trade_baron 2.5 = guildmaster's 2.0 × 1.25, and double_entry 0.12 = accountant's 0.08 ×
        // 1.5.
        nodes.addAll(TrackBuilder.descend("merchant", "guildmaster",
                "trade_baron", Items.EMERALD_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.5)),
                "accountant", "double_entry",
                Items.BOOK, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.12))));
        nodes.addAll(TrackBuilder.deepen("caravan", "pack_mule", "roadwise",
                "teamster", Items.LEAD, List.of(
                        TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.08)),
                "waymarker", Items.FILLED_MAP, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.12)),
                "caravan_lord", Items.MINECART, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04))));
        // road_king's percent 0.05 = caravan_lord's 0.04 × 1.25. The ratio holds for percent
        // modifiers too. long_hauler 0.18 = waymarker's 0.12 × 1.5.
        nodes.addAll(TrackBuilder.descend("caravan", "caravan_lord",
                "road_king", Items.MINECART, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.05)),
                "waymarker", "long_hauler",
                Items.FILLED_MAP, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.18))));
        nodes.addAll(TrackBuilder.deepen("reputation", "diplomat", "magnate",
                "envoy", Items.WRITTEN_BOOK, List.of(
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.07)),
                "financier", Items.GOLD_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.08)),
                "patrician", Items.BEACON, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // household_name 2.5 = patrician's 2.0 × 1.25, and financier_royal 0.12 = financier's 0.08
        // × 1.5.
        nodes.addAll(TrackBuilder.descend("reputation", "patrician",
                "household_name", Items.BEACON, List.of(
                        TrackBuilder.flat(Attributes.LUCK, 2.5)),
                "financier", "financier_royal",
                Items.GOLD_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.12))));
        // trade_price uses 0.04 and 1.6 on vanilla Attributes.LUCK, and restock feeds
        // SKILL_EXPERIENCE. Passive requirements mix AscendAttributes.LUCK and INTELLIGENCE only.
        return skill("bartering", Items.EMERALD, nodes,
                TrackBuilder.flatBonus("trade_price", 0.04, 1.6, Attributes.LUCK),
                TrackBuilder.flatBonus("restock", 0.004, 0.16,
                        AscendAttributes.SKILL_EXPERIENCE),
                List.of(
                        TrackBuilder.passive("haggler", 5, Items.GOLD_INGOT,
                                TrackBuilder.needs(AscendAttributes.LUCK, 3)),
                        TrackBuilder.passive("restocker", 10, Items.BELL,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 4)),
                        TrackBuilder.passive("tycoon", 15, Items.EMERALD_BLOCK,
                                TrackBuilder.needs(AscendAttributes.LUCK, 5),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 3)),
                        TrackBuilder.passive("bulk_deal", 22, Items.CHEST,
                                TrackBuilder.needs(AscendAttributes.LUCK, 6)),
                        TrackBuilder.passive("market_eye", 30, Items.SPYGLASS,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 8),
                                TrackBuilder.needs(AscendAttributes.LUCK, 6)),
                        TrackBuilder.passive("guild_ties", 38, Items.BELL,
                                TrackBuilder.needs(AscendAttributes.LUCK, 10),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 8))));
    }

    // ── Agility — pure movement. ─────────────────────────────────────

    private static Track agility() {
        // Same construction pattern. Agility leans on percent MOVEMENT_SPEED more than any other
        // skill.
        List<TrackNode> nodes = new ArrayList<>();
        // footwork and sprinter both add percent MOVEMENT_SPEED 0.03, with sure_footed's
        // FALL_CUSHION 0.12 between them.
        nodes.addAll(TrackBuilder.path("footwork", Items.LEATHER_BOOTS, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.03)),
                "sure_footed", Items.RABBIT_FOOT, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.12)),
                "sprinter", Items.SUGAR, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.03))));
        // wall_runner's EVASION 0.02 is the only EVASION path node. freerunner and untouchable
        // continue it at 0.03 and 0.045.
        nodes.addAll(TrackBuilder.path("acrobatics", Items.SLIME_BALL, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.10)),
                "tumble", Items.HAY_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.12)),
                "wall_runner", Items.LADDER, List.of(
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.02))));
        // stamina mixes LUNG_CAPACITY 2.0, HEALTH_REGENERATION 0.1 and percent MOVEMENT_SPEED 0.03
        // on its three entries.
        nodes.addAll(TrackBuilder.path("stamina", Items.GOLDEN_CARROT, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 2.0)),
                "second_breath", Items.PHANTOM_MEMBRANE, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.1)),
                "gale_step", Items.FEATHER, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.03))));
        // featherweight's FALL_CUSHION 0.18 is the top of this chain and the base for weightless.
        nodes.addAll(TrackBuilder.deepen("footwork", "sure_footed", "sprinter",
                "cat_fall", Items.PHANTOM_MEMBRANE, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.15)),
                "dash", Items.SUGAR, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04)),
                "featherweight", Items.FEATHER, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.18))));
        // weightless 0.225 = featherweight's 0.18 × 1.25, and blur 0.06 = dash's 0.04 × 1.5.
        nodes.addAll(TrackBuilder.descend("footwork", "featherweight",
                "weightless", Items.FEATHER, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.225)),
                "dash", "blur",
                Items.SUGAR, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.06))));
        nodes.addAll(TrackBuilder.deepen("acrobatics", "tumble", "wall_runner",
                "vault", Items.SCAFFOLDING, List.of(
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.14)),
                "freerunner", Items.VINE, List.of(
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.03)),
                "aerialist", Items.ELYTRA, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.05))));
        // skydancer 0.062 is aerialist's 0.05 × 1.25 = 0.0625, written as 0.062. untouchable 0.045
        // = freerunner's 0.03 × 1.5.
        nodes.addAll(TrackBuilder.descend("acrobatics", "aerialist",
                "skydancer", Items.ELYTRA, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.062)),
                "freerunner", "untouchable",
                Items.VINE, List.of(
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.045))));
        nodes.addAll(TrackBuilder.deepen("stamina", "second_breath", "gale_step",
                "deep_lungs", Items.TURTLE_HELMET, List.of(
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 3.0)),
                "tailwind", Items.FIREWORK_ROCKET, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04)),
                "marathoner", Items.GOLDEN_BOOTS, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.2))));
        // second_heart 0.25 = marathoner's 0.2 × 1.25, and storm_chaser 0.06 = tailwind's 0.04 ×
        // 1.5.
        nodes.addAll(TrackBuilder.descend("stamina", "marathoner",
                "second_heart", Items.GOLDEN_BOOTS, List.of(
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.25)),
                "tailwind", "storm_chaser",
                Items.FIREWORK_ROCKET, List.of(
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.06))));
        // move_speed is the only percentBonus in the class, at 0.002 and 0.08. Every agility
        // passive needs DEXTERITY, rising 3, 5, 6, 7, 9 and 12.
        return skill("agility", Items.FEATHER, nodes,
                TrackBuilder.percentBonus("move_speed", 0.002, 0.08,
                        Attributes.MOVEMENT_SPEED),
                TrackBuilder.flatBonus("fall_damage", 0.006, 0.24,
                        AscendAttributes.FALL_CUSHION),
                List.of(
                        TrackBuilder.passive("light_step", 5, Items.FEATHER,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 3)),
                        TrackBuilder.passive("nimble", 10, Items.SUGAR,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 5)),
                        TrackBuilder.passive("windrunner", 15, Items.RABBIT_FOOT,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 6),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 3)),
                        TrackBuilder.passive("feather_fall", 22, Items.PHANTOM_MEMBRANE,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 7)),
                        TrackBuilder.passive("swift_recovery", 30, Items.SUGAR,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 9),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 5)),
                        TrackBuilder.passive("skyrunner", 38, Items.ELYTRA,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 12),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 6))));
    }

    // ── Smithing — metalworking at the forge. ────────────────────────

    private static Track smithing() {
        // Same construction pattern. Smithing holds both nodes in the class that carry two
        // modifiers.
        List<TrackNode> nodes = new ArrayList<>();
        // tempering adds vanilla ARMOR_TOUGHNESS 1.0. hammer_work is a percent ATTACK_DAMAGE
        // modifier, like woodcutting's keen_edge.
        nodes.addAll(TrackBuilder.path("forge", Items.ANVIL, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 1.0)),
                "tempering", Items.BLAST_FURNACE, List.of(
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 1.0)),
                "hammer_work", Items.IRON_INGOT, List.of(
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.03))));
        // alloys adds ARMOR 1.5 and quenching adds FIRE_RESISTANCE 0.10. The metallurgy chain
        // continues both.
        nodes.addAll(TrackBuilder.path("metallurgy", Items.RAW_IRON, List.of(
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.04)),
                "alloys", Items.NETHERITE_SCRAP, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 1.5)),
                "quenching", Items.BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.10))));
        // toolwright's BREAKING_SPEED 0.15 equals mining's excavation. edge_craft and keen_craft
        // continue it at 0.28 and 0.42.
        nodes.addAll(TrackBuilder.path("craftsman", Items.SMITHING_TABLE, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.05)),
                "masterwork", Items.NETHERITE_INGOT, List.of(
                        TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.05)),
                "toolwright", Items.DIAMOND_PICKAXE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.15))));
        // master_forge's ARMOR 2.0 is the base for grand_forge.
        nodes.addAll(TrackBuilder.deepen("forge", "tempering", "hammer_work",
                "case_hardening", Items.IRON_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0)),
                "swage", Items.IRON_INGOT, List.of(
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.05)),
                "master_forge", Items.ANVIL, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 2.0))));
        // grand_forge 2.5 = master_forge's 2.0 × 1.25, and perfect_edge's percent 0.075 = swage's
        // 0.05 × 1.5.
        nodes.addAll(TrackBuilder.descend("forge", "master_forge",
                "grand_forge", Items.ANVIL, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 2.5)),
                "swage", "perfect_edge",
                Items.IRON_INGOT, List.of(
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.075))));
        // netherforged passes two modifiers in one list, ARMOR_TOUGHNESS 2.0 and MAGIC_PROTECTION
        // 1.0. Every other node in the class except starforged passes one.
        nodes.addAll(TrackBuilder.deepen("metallurgy", "alloys", "quenching",
                "crucible", Items.BLAST_FURNACE, List.of(
                        TrackBuilder.flat(Attributes.ARMOR, 2.0)),
                "annealing", Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.14)),
                "netherforged", Items.NETHERITE_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.0))));
        // The 1.25 ratio applies to each modifier of starforged: 2.5 = 2.0 × 1.25 and 1.25 = 1.0 ×
        // 1.25. deep_quench 0.21 = annealing's 0.14 × 1.5.
        nodes.addAll(TrackBuilder.descend("metallurgy", "netherforged",
                "starforged", Items.NETHERITE_BLOCK, List.of(
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.5),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.25)),
                "annealing", "deep_quench",
                Items.WATER_BUCKET, List.of(
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.21))));
        nodes.addAll(TrackBuilder.deepen("craftsman", "masterwork", "toolwright",
                "guild_seal", Items.GOLD_BLOCK, List.of(
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08)),
                "edge_craft", Items.GRINDSTONE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.28)),
                "grandmaster", Items.NETHERITE_INGOT, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.08))));
        // living_legend 0.10 = grandmaster's 0.08 × 1.25, and keen_craft 0.42 = edge_craft's 0.28
        // × 1.5.
        nodes.addAll(TrackBuilder.descend("craftsman", "grandmaster",
                "living_legend", Items.NETHERITE_INGOT, List.of(
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.10)),
                "edge_craft", "keen_craft",
                Items.GRINDSTONE, List.of(
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.42))));
        // durability uses 0.05 and 2.0 on vanilla Attributes.ARMOR, and repair_quality uses 0.002
        // and 0.08 on GATHER_FORTUNE, both 40:1. masterwork_repair's arguments run onto a second
        // line, but they still follow the id, level, icon, needs order.
        return skill("smithing", Items.SMITHING_TABLE, nodes,
                TrackBuilder.flatBonus("durability", 0.05, 2.0, Attributes.ARMOR),
                TrackBuilder.flatBonus("repair_quality", 0.002, 0.08,
                        AscendAttributes.GATHER_FORTUNE),
                List.of(
                        TrackBuilder.passive("tempered_anvil", 5, Items.ANVIL,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("reforger", 10, Items.SMITHING_TABLE,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 4)),
                        TrackBuilder.passive("masterwork_repair", 15,
                                Items.NETHERITE_INGOT,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 5),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 4)),
                        TrackBuilder.passive("anvil_master", 22, Items.ANVIL,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6)),
                        TrackBuilder.passive("hardened_gear", 30, Items.NETHERITE_SCRAP,
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 8),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6)),
                        TrackBuilder.passive("smiths_luck", 38, Items.GOLD_BLOCK,
                                TrackBuilder.needs(AscendAttributes.LUCK, 9),
                                TrackBuilder.needs(AscendAttributes.INTELLIGENCE, 8))));
    }

    /** Builds a skill track with the skill's own icon, its two bonuses and its passives. */
    private static Track skill(String id, Item icon, List<TrackNode> nodes,
                               Track.Bonus firstBonus, Track.Bonus secondBonus,
                               List<TrackPassive> passives) {
        // The node list is copied with List.copyOf, so the ArrayList each builder keeps adding to
        // is not shared with the Track. The bonus order is always the two parameters as given: the
        // firstBonus first, secondBonus second. The name key is the prefix plus the id, e.g.
        // "screen.ascend.skill.farming".
        return new Track(id, "screen.ascend.skill." + id, TrackBuilder.itemId(icon),
                List.of(firstBonus, secondBonus), List.copyOf(nodes), passives);
    }
}
