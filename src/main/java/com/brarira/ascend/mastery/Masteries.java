/*
 * Builds the three built-in combat mastery tracks (melee, ranged and strength) as Track values.
 * Each builder appends TrackNode collections from TrackBuilder in a fixed order: a path per root,
 * then a deepen and a descend for each root. It hands the frozen node list, two bonus entries and
 * ten stat-gated passives to the Track constructor. Later calls refer back to earlier nodes only
 * through their string ids. combatDefaults is the entry point and returns the tracks in the same
 * order as COMBAT_IDS; the builders share nothing but constants.
 */
package com.brarira.ascend.mastery;

import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackBuilder;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;

/**
 * The default mastery tracks for the three combat styles: per-level bonuses,
 * node trees built from paths, deepenings and descents, and passives gated
 * behind character stats.
 */
public final class Masteries {

    /**
     * Private constructor, since the class only holds constants and static builders.
     */
    private Masteries() {}

    /**
     * Track ids, each passed as the first Track argument by its builder and listed in COMBAT_IDS,
     * so renaming one changes both the track's id and what isCombatId accepts.
     */
    public static final String MELEE = "melee";
    public static final String RANGED = "ranged";
    public static final String STRENGTH = "strength";

    /**
     * Level of the first passive in every track. Other passive levels are literals, even where
     * they equal BRANCH_LEVEL (10), TIER_THREE_LEVEL (18) or TIER_FOUR_LEVEL (24). Changing one of
     * these constants therefore moves only the passives that name it: ROOT_LEVEL moves finisher,
     * steady_aim and stagger, and BRANCH_LEVEL moves last_stand alone.
     */
    private static final int ROOT_LEVEL = 5;
    private static final int BRANCH_LEVEL = 10;
    private static final int TIER_THREE_LEVEL = 18;
    private static final int TIER_FOUR_LEVEL = 24;
    private static final int CROWN_LEVEL = 32;

    private static final String SEPARATOR = "/";

    /**
     * Listed in the same order as combatDefaults builds its tracks, so position i in each names
     * the same style.
     */
    public static final List<String> COMBAT_IDS = List.of(MELEE, RANGED, STRENGTH);

    /**
     * Exact, case-sensitive match against the three ids; for example "melee" is accepted but
     * "Melee" is not.
     */
    public static boolean isCombatId(String id) {
        return COMBAT_IDS.contains(id);
    }

    /**
     * Calls each builder afresh, so every call constructs new tracks, node lists and passive lists
     * rather than returning a cached set.
     */
    public static List<Track> combatDefaults() {
        return List.of(meleeDefault(), rangedDefault(), strengthDefault());
    }

    /**
     * The track has three roots: onslaught, precision and bulwark. path is given a root id with
     * its modifiers, then two further id, icon and modifier triples. deepen names that root and
     * the two follow-ups, then adds three new triples. descend names the root and the deepen's
     * last id, then adds one new node and one new node paired with an existing deepen id. The
     * repeated id strings must match what earlier calls introduced letter for letter, because
     * nothing else here links them.
     */
    private static Track meleeDefault() {
        // Mutable accumulator that takes each TrackBuilder result in call order; List.copyOf
        // freezes it before it reaches Track.
        List<TrackNode> nodes = new ArrayList<>();
        // Across all three tracks, percent is used only for vanilla attack damage, attack speed
        // and movement speed. Every other attribute, including armor, health and knockback, uses
        // flat.
        nodes.addAll(TrackBuilder.path("onslaught", Items.IRON_SWORD,
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.05)),
                "executioner", Items.DIAMOND_AXE, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.25)),
                "bloodletter", Items.REDSTONE, List.of(TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.025))));
        nodes.addAll(TrackBuilder.path("precision", Items.SPYGLASS,
                List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_CHANCE, 0.04)),
                "deep_cuts", Items.FLINT, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.18)),
                "swift_strikes", Items.SUGAR, List.of(TrackBuilder.percent(Attributes.ATTACK_SPEED, 0.06))));
        // vigor carries two modifiers, max health and regeneration, so a node's list may hold more
        // than one entry.
        nodes.addAll(TrackBuilder.path("bulwark", Items.SHIELD,
                List.of(TrackBuilder.flat(Attributes.ARMOR, 1.0)),
                "ironclad", Items.IRON_CHESTPLATE, List.of(TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 1.0)),
                "vigor", Items.GOLDEN_APPLE, List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.12))));
        // The three ids after the root repeat the onslaught path's root and follow-ups. The
        // triples after them are new, and the last one, warlord, is the id the matching descend
        // call names.
        nodes.addAll(TrackBuilder.deepen("onslaught", "executioner", "bloodletter",
                "carnage", Items.NETHERITE_AXE, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.30)),
                "sanguine", Items.REDSTONE_BLOCK, List.of(TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.035)),
                "warlord", Items.NETHERITE_SWORD, List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.08))));
        // Values here are scaled from the deepen nodes: slaughterhouse 0.10 is warlord's 0.08 ×
        // 1.25, and red_harvest 0.053 is sanguine's 0.035 × 1.5 = 0.0525, rounded. All nine
        // descend calls in this class use these 1.25 and 1.5 factors to within rounding, so
        // retuning a deepen node means recomputing its descend values by hand.
        nodes.addAll(TrackBuilder.descend("onslaught", "warlord",
                "slaughterhouse", Items.NETHERITE_SWORD, List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.10)),
                "sanguine", "red_harvest", Items.REDSTONE_BLOCK, List.of(TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.053))));
        // The pattern repeats for precision: deep_cuts and swift_strikes come from the path, and
        // assassin is the last new node, so the next descend names it.
        nodes.addAll(TrackBuilder.deepen("precision", "deep_cuts", "swift_strikes",
                "pinpoint", Items.ARROW, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_CHANCE, 0.05)),
                "flurry", Items.FEATHER, List.of(TrackBuilder.percent(Attributes.ATTACK_SPEED, 0.08)),
                "assassin", Items.ECHO_SHARD, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.35))));
        // perfect_form 0.438 is assassin's 0.35 × 1.25 = 0.4375 rounded, and whirlwind 0.12 is
        // flurry's 0.08 × 1.5.
        nodes.addAll(TrackBuilder.descend("precision", "assassin",
                "perfect_form", Items.ECHO_SHARD, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.438)),
                "flurry", "whirlwind", Items.SUGAR, List.of(TrackBuilder.percent(Attributes.ATTACK_SPEED, 0.12))));
        // unbowed is the last triple and carries two modifiers, so the bulwark descend scales both
        // of them.
        nodes.addAll(TrackBuilder.deepen("bulwark", "ironclad", "vigor",
                "stalwart", Items.DIAMOND_CHESTPLATE, List.of(TrackBuilder.flat(Attributes.ARMOR, 2.0)),
                "hale", Items.ENCHANTED_GOLDEN_APPLE, List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0)),
                "unbowed", Items.NETHERITE_CHESTPLATE, List.of(TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.0))));
        // immortal_guard scales both of unbowed's modifiers by 1.25, taking 0.15 to 0.188 and 1.0
        // to 1.25; lifespring is hale's 3.0 × 1.5 = 4.5.
        nodes.addAll(TrackBuilder.descend("bulwark", "unbowed",
                "immortal_guard", Items.NETHERITE_CHESTPLATE, List.of(TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.188),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.25)),
                "hale", "lifespring", Items.ENCHANTED_GOLDEN_APPLE, List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 4.5))));
        // Track arguments in order are id, translation key, icon item id, bonus entries, frozen
        // node list and passives. The damage bonus passes the Attributes holder directly while the
        // crit bonus passes getId(), so bonus has overloads for both forms. Passive levels rise
        // strictly from ROOT_LEVEL to 36, and each passive needs one or two character stats.
        // Keeping passives sorted by level is only a convention followed by all three tracks;
        // nothing here checks it.
        return new Track(MELEE, "screen.ascend.mastery.melee", TrackBuilder.itemId(Items.IRON_SWORD),
                List.of(TrackBuilder.bonus("melee_damage", 0.005, 0.10, Attributes.ATTACK_DAMAGE),
                        TrackBuilder.bonus("melee_crit", 0.0025, 0.05, AscendAttributes.MELEE_CRIT_CHANCE.getId())),
                List.copyOf(nodes),
                List.of(TrackBuilder.passive("finisher", ROOT_LEVEL, Items.NETHERITE_SWORD,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("bloodthirst", 8, Items.ROTTEN_FLESH,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 4),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("battle_focus", 10, Items.CLOCK,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 4),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 3)),
                        TrackBuilder.passive("cleave", 14, Items.IRON_AXE,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 3)),
                        TrackBuilder.passive("riposte", 15, Items.SHIELD,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 5),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 2)),
                        TrackBuilder.passive("resolve", 18, Items.GHAST_TEAR,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 6)),
                        TrackBuilder.passive("overpower", 20, Items.NETHERITE_INGOT,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 8),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 4)),
                        TrackBuilder.passive("momentum", 24, Items.PISTON,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 9),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 5)),
                        TrackBuilder.passive("rally", 30, Items.ENCHANTED_GOLDEN_APPLE,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 12),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 6)),
                        TrackBuilder.passive("deathblow", 36, Items.NETHERITE_AXE,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 14),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 8))));

    }

    /**
     * Same three-stage layout as melee, with marksman, rapid_fire and hunter as the roots.
     */
    private static Track rangedDefault() {
        // Fresh accumulator, so nothing carries over from the melee build.
        List<TrackNode> nodes = new ArrayList<>();
        nodes.addAll(TrackBuilder.path("marksman", Items.BOW,
                List.of(TrackBuilder.flat(AscendAttributes.RANGED_DAMAGE, 0.06)),
                "deadeye", Items.SPECTRAL_ARROW, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_DAMAGE, 0.25)),
                "headhunter", Items.ARROW, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.04))));
        nodes.addAll(TrackBuilder.path("rapid_fire", Items.CROSSBOW,
                List.of(TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.08)),
                "quick_nock", Items.FEATHER, List.of(TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.10)),
                "fleetfoot", Items.RABBIT_FOOT, List.of(TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.03))));
        // keen_eye and survivalist each carry two modifiers, and both are repeated as ids in the
        // hunter deepen call below.
        nodes.addAll(TrackBuilder.path("hunter", Items.LEATHER_BOOTS,
                List.of(TrackBuilder.flat(AscendAttributes.EVASION, 0.025)),
                "keen_eye", Items.ENDER_EYE, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.025),
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 1.0)),
                "survivalist", Items.MILK_BUCKET, List.of(TrackBuilder.flat(AscendAttributes.POISON_RESISTANCE, 0.12),
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.05))));
        // sniper is the last new node here and is the id the marksman descend names.
        nodes.addAll(TrackBuilder.deepen("marksman", "deadeye", "headhunter",
                "true_shot", Items.TARGET, List.of(TrackBuilder.flat(AscendAttributes.RANGED_DAMAGE, 0.09)),
                "bullseye", Items.SPECTRAL_ARROW, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.05)),
                "sniper", Items.SPYGLASS, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_DAMAGE, 0.35))));
        // dead_center 0.438 is sniper's 0.35 × 1.25 = 0.4375 rounded, and eagle_eye 0.075 is
        // bullseye's 0.05 × 1.5.
        nodes.addAll(TrackBuilder.descend("marksman", "sniper",
                "dead_center", Items.TARGET, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_DAMAGE, 0.438)),
                "bullseye", "eagle_eye", Items.SPYGLASS, List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.075))));
        // Every node on the rapid_fire chain except the movement-speed ones adds DRAW_SPEED as
        // well, stepping 0.08, 0.10, 0.14 and 0.18.
        nodes.addAll(TrackBuilder.deepen("rapid_fire", "quick_nock", "fleetfoot",
                "snap_shot", Items.STRING, List.of(TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.14)),
                "light_tread", Items.LEATHER_BOOTS, List.of(TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04)),
                "storm_of_arrows", Items.TIPPED_ARROW, List.of(TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.18))));
        // hail_of_bolts 0.225 is storm_of_arrows' 0.18 × 1.25, and wind_walker 0.06 is
        // light_tread's 0.04 × 1.5.
        nodes.addAll(TrackBuilder.descend("rapid_fire", "storm_of_arrows",
                "hail_of_bolts", Items.CROSSBOW, List.of(TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.225)),
                "light_tread", "wind_walker", Items.FEATHER, List.of(TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.06))));
        // apex_hunter is the two-modifier last node that the hunter descend names.
        nodes.addAll(TrackBuilder.deepen("hunter", "keen_eye", "survivalist",
                "tracker", Items.COMPASS, List.of(TrackBuilder.flat(Attributes.LUCK, 1.0)),
                "field_medic", Items.GLISTERING_MELON_SLICE, List.of(TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.08)),
                "apex_hunter", Items.ENDER_EYE, List.of(TrackBuilder.flat(AscendAttributes.EVASION, 0.04),
                        TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.03))));
        // apex_predator scales both apex_hunter modifiers by 1.25: 0.04 becomes 0.05, and 0.03
        // becomes 0.0375, written as 0.037. field_surgeon 0.12 is field_medic's 0.08 × 1.5.
        nodes.addAll(TrackBuilder.descend("hunter", "apex_hunter",
                "apex_predator", Items.ENDER_EYE, List.of(TrackBuilder.flat(AscendAttributes.EVASION, 0.05),
                        TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.037)),
                "field_medic", "field_surgeon", Items.GOLDEN_CARROT, List.of(TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.12))));
        // Both ranged bonuses name custom attributes through getId(). LUCK gates salvage and
        // heartseeker, and those are the only passives in the class that use it.
        return new Track(RANGED, "screen.ascend.mastery.ranged", TrackBuilder.itemId(Items.BOW),
                List.of(TrackBuilder.bonus("ranged_damage", 0.005, 0.10, AscendAttributes.RANGED_DAMAGE.getId()),
                        TrackBuilder.bonus("draw_speed", 0.005, 0.05, AscendAttributes.DRAW_SPEED.getId())),
                List.copyOf(nodes),
                List.of(TrackBuilder.passive("steady_aim", ROOT_LEVEL, Items.SPYGLASS,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 3)),
                        TrackBuilder.passive("long_shot", 8, Items.CROSSBOW,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 4),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 2)),
                        TrackBuilder.passive("pinning_shot", 10, Items.COBWEB,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 5)),
                        TrackBuilder.passive("piercing_focus", 14, Items.TIPPED_ARROW,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 4),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 4)),
                        TrackBuilder.passive("salvage", 15, Items.ARROW,
                                TrackBuilder.needs(AscendAttributes.LUCK, 4)),
                        TrackBuilder.passive("opening_shot", 18, Items.TARGET,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 5),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 4)),
                        TrackBuilder.passive("heartseeker", 20, Items.SPECTRAL_ARROW,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 8),
                                TrackBuilder.needs(AscendAttributes.LUCK, 3)),
                        TrackBuilder.passive("quickdraw", 24, Items.BOW,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 9),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 6)),
                        TrackBuilder.passive("windage", 30, Items.FEATHER,
                                TrackBuilder.needs(AscendAttributes.FOCUS, 10),
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 8)),
                        TrackBuilder.passive("sharpshooter", 36, Items.SPYGLASS,
                                TrackBuilder.needs(AscendAttributes.DEXTERITY, 14),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 8))));

    }

    /**
     * Same layout with iron_fist, juggernaut and endurance as roots; its passives draw only on
     * strength, constitution and focus.
     */
    private static Track strengthDefault() {
        // Fresh accumulator, independent of the other two builders.
        List<TrackNode> nodes = new ArrayList<>();
        nodes.addAll(TrackBuilder.path("iron_fist", Items.IRON_INGOT,
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.06)),
                "pulverize", Items.ANVIL, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.20)),
                "titan_grip", Items.PISTON, List.of(TrackBuilder.flat(Attributes.ATTACK_KNOCKBACK, 0.5))));
        nodes.addAll(TrackBuilder.path("juggernaut", Items.NETHERITE_CHESTPLATE,
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0)),
                "thick_skin", Items.TURTLE_HELMET, List.of(TrackBuilder.flat(Attributes.ARMOR, 1.5)),
                "unstoppable", Items.OBSIDIAN, List.of(TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.15))));
        nodes.addAll(TrackBuilder.path("endurance", Items.GOLDEN_CARROT,
                List.of(TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.25)),
                "second_wind", Items.GLISTERING_MELON_SLICE, List.of(TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.08)),
                "tireless", Items.DIAMOND_PICKAXE, List.of(TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.25),
                        TrackBuilder.flat(AscendAttributes.LUNG_CAPACITY, 2.0))));
        // titans_wrath is the last new node and is the id the iron_fist descend names.
        nodes.addAll(TrackBuilder.deepen("iron_fist", "pulverize", "titan_grip",
                "crusher", Items.IRON_BLOCK, List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.28)),
                "earthshaker", Items.TNT, List.of(TrackBuilder.flat(Attributes.ATTACK_KNOCKBACK, 0.7)),
                "titans_wrath", Items.NETHERITE_BLOCK, List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.09))));
        // godhand 0.112 is titans_wrath's 0.09 × 1.25 = 0.1125 rounded, and cataclysm 1.05 is
        // earthshaker's 0.7 × 1.5.
        nodes.addAll(TrackBuilder.descend("iron_fist", "titans_wrath",
                "godhand", Items.NETHERITE_BLOCK, List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.112)),
                "earthshaker", "cataclysm", Items.TNT, List.of(TrackBuilder.flat(Attributes.ATTACK_KNOCKBACK, 1.05))));
        nodes.addAll(TrackBuilder.deepen("juggernaut", "thick_skin", "unstoppable",
                "plated", Items.DIAMOND_CHESTPLATE, List.of(TrackBuilder.flat(Attributes.ARMOR, 2.0)),
                "immovable", Items.BEDROCK, List.of(TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.20)),
                "bastion", Items.NETHERITE_HELMET, List.of(TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.0))));
        // living_wall scales both bastion modifiers by 1.25, taking 2.0 to 2.5 and 1.0 to 1.25;
        // anchored 0.30 is immovable's 0.20 × 1.5.
        nodes.addAll(TrackBuilder.descend("juggernaut", "bastion",
                "living_wall", Items.NETHERITE_HELMET, List.of(TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.5),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 1.25)),
                "immovable", "anchored", Items.BEDROCK, List.of(TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.30))));
        // everlasting is the two-modifier last node that the endurance descend names.
        nodes.addAll(TrackBuilder.deepen("endurance", "second_wind", "tireless",
                "iron_will", Items.GHAST_TEAR, List.of(TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.30)),
                "laborer", Items.NETHERITE_PICKAXE, List.of(TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.30)),
                "everlasting", Items.TOTEM_OF_UNDYING, List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.08))));
        // undying scales everlasting's 4.0 and 0.08 by 1.25 to 5.0 and 0.10, and tireless_hands
        // 0.45 is laborer's 0.30 × 1.5.
        nodes.addAll(TrackBuilder.descend("endurance", "everlasting",
                "undying", Items.TOTEM_OF_UNDYING, List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 5.0),
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.10)),
                "laborer", "tireless_hands", Items.NETHERITE_PICKAXE, List.of(TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.45))));
        // Both bonuses pass Attributes holders directly, unlike the ranged ones. last_stand is the
        // only passive here whose level comes from BRANCH_LEVEL. Strength has passives at levels
        // 12 and 16, which the other two tracks leave empty, and skips their levels 8 and 14.
        return new Track(STRENGTH, "screen.ascend.mastery.strength", TrackBuilder.itemId(Items.NETHERITE_INGOT),
                List.of(TrackBuilder.bonus("fist_damage", 0.005, 0.10, Attributes.ATTACK_DAMAGE),
                        TrackBuilder.bonus("knockback", 0.0025, 0.05, Attributes.ATTACK_KNOCKBACK)),
                List.copyOf(nodes),
                List.of(TrackBuilder.passive("stagger", ROOT_LEVEL, Items.IRON_INGOT,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("last_stand", BRANCH_LEVEL, Items.TOTEM_OF_UNDYING,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 5)),
                        TrackBuilder.passive("sturdy", 12, Items.LEATHER_BOOTS,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 5),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 3)),
                        TrackBuilder.passive("groundbreaker", 15, Items.PISTON,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 7)),
                        TrackBuilder.passive("ironhide", 16, Items.IRON_CHESTPLATE,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 7)),
                        TrackBuilder.passive("bulwark_stance", 18, Items.SHIELD,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 8),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 4)),
                        TrackBuilder.passive("adrenaline", 20, Items.GOLDEN_APPLE,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 8),
                                TrackBuilder.needs(AscendAttributes.FOCUS, 3)),
                        TrackBuilder.passive("unbreakable", 24, Items.NETHERITE_HELMET,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 10),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 6)),
                        TrackBuilder.passive("titanic", 30, Items.ANVIL,
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 12),
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 8)),
                        TrackBuilder.passive("unyielding", 36, Items.NETHERITE_BLOCK,
                                TrackBuilder.needs(AscendAttributes.CONSTITUTION, 14),
                                TrackBuilder.needs(AscendAttributes.STRENGTH, 10))));

    }
}
