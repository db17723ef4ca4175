/*
 * Declares every setting as one NeoForge ModConfigSpec, built once in the static initializer, and
 * gives each setting a typed static accessor. The builder walks nested sections in a fixed push
 * and pop order. Each field's key in the file is therefore its section path plus its own leaf
 * name, so leaf names such as maxLevel, enabled or blacklist can repeat without clashing. Each
 * setting pairs a D_ constant, used as the builder's default, with an accessor that reads through
 * safe with that same constant. Three private validators check list entries as the spec loads:
 * bare ids or regexes, id=level rules, and block=amount overrides. ATTRIBUTE_MAX is filled from
 * AscendAttributes.primaries() in the same initializer and read back through attributeMax.
 */
package com.brarira.ascend.config;

import com.brarira.ascend.progress.CurveType;
import com.brarira.ascend.progress.XpSource;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.PassiveTuning;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds only static state and cannot be instantiated. Every public ConfigValue field is static
 * final and is assigned nowhere but the static block below. A new setting therefore needs a field,
 * a D_ default, a define call inside the right section, and an accessor. Leaving out the
 * assignment fails to compile, because Java requires each static final field to be definitely
 * assigned by the end of the initializer.
 */
public final class AscendConfig {

    // Defaults. The accessors below also fall back to these while the config is not loaded yet.
    private static final int D_MAX_LEVEL = 100;
    /**
     * Each D_ constant is used twice: as the default handed to the builder, and as the fallback
     * the matching accessor gives safe. Editing one keeps a freshly written file and pre-load
     * reads in agreement. A config file that already holds a value keeps it, because the spec only
     * substitutes the default for an entry that is absent or fails its check.
     */
    private static final int D_POINTS_PER_LEVEL = 1;
    /**
     * A CurveType constant rather than text, so the spec stores it through defineEnum. A file
     * value naming no CurveType constant fails the spec's check instead of reaching curve().
     */
    private static final CurveType D_CURVE = CurveType.EXPONENTIAL;
    private static final double D_CURVE_BASE = 40.0;
    private static final double D_CURVE_GROWTH = 1.08;
    private static final double D_CURVE_STEP = 110.0;
    /**
     * Held as plain text. The define call that uses it has no validator of its own beyond the
     * value being a string, so nothing in this class parses the expression or rejects one that
     * will not evaluate.
     */
    private static final String D_LEVEL_FORMULA = "10*x^1.6";
    /**
     * Also stored verbatim and never parsed here. It is a call to stairs with x and five numbers,
     * written in the argument order the levelFormula description gives.
     */
    private static final String D_VANILLA_FORMULA = "stairs(x,0.2,2.4,17,10,25)";
    private static final boolean D_RESET_ON_DEATH = false;
    private static final int D_KEEP_ON_DEATH = 100;
    private static final double D_EXP_FLAT = 1.0;
    private static final double D_W_MAX_HEALTH = 0.5;
    private static final double D_W_ATTACK_DAMAGE = 2.0;
    private static final double D_W_ARMOR = 1.0;
    private static final double D_W_TOUGHNESS = 1.5;
    private static final double D_W_KNOCKBACK = 5.0;
    private static final double D_W_SPEED = 10.0;
    private static final double D_ENCHANT_BONUS = 0.04;
    /**
     * Paired with an EXP_CAP range whose floor is 1.0, so neither this default nor any value the
     * spec accepts can be zero or negative.
     */
    private static final double D_EXP_CAP = 20000.0;
    private static final double D_MULT_PASSIVE = 0.5;
    private static final double D_MULT_NEUTRAL = 0.75;
    private static final double D_MULT_HOSTILE = 1.0;
    private static final double D_MULT_BOSS = 1.2;
    private static final boolean D_SPLIT_BY_DAMAGE = true;
    private static final boolean D_COUNT_NON_PLAYER_DAMAGE = false;
    private static final boolean D_CREDIT_PET_OWNERS = true;
    private static final double D_KILL_BLOW_BONUS = 0.0;
    private static final boolean D_ANTI_FARM = true;
    private static final double D_ANTI_FARM_SOFT_CAP = 5000.0;
    private static final double D_ANTI_FARM_DRAIN = 400.0;
    private static final double D_ANTI_FARM_CLUSTER_RADIUS = 24.0;
    private static final int D_ANTI_FARM_CLUSTER_SAMPLES = 8;
    private static final int D_ANTI_FARM_CLUSTER_MEMORY = 24;
    /**
     * A count of ticks, not seconds. The spec further down bounds it between 20 and 432,000 ticks,
     * and antiFarmClusterWindow returns it unconverted.
     */
    private static final int D_ANTI_FARM_CLUSTER_WINDOW = 6000;
    private static final double D_ANTI_FARM_FLOOR = 0.05;
    private static final double D_ANTI_FARM_EXEMPT = 300.0;
    private static final boolean D_ARMOR_CURVE = true;
    private static final double D_ARMOR_MAX_REDUCTION = 0.95;
    private static final double D_ARMOR_CURVE_SCALE = 40.0;
    private static final boolean D_HIT_COOLDOWN_CURVE = true;
    /**
     * An int in ticks. The hitCooldownFloor range below runs 0 to 20, so the default sits at the
     * bottom of what the spec allows.
     */
    private static final int D_HIT_COOLDOWN_FLOOR = 0;
    private static final boolean D_LIFESTEAL_ON_KILL = true;
    private static final double D_BREAKING_SPEED_CAP = 5.0;
    private static final double D_MAGIC_PROTECTION_PER_POINT = 0.04;
    private static final double D_MAGIC_PROTECTION_CAP = 0.8;
    private static final double D_AIR_REFUND_CAP = 0.9;
    private static final double D_SKILL_TRAVEL_PAYOUT = 4.0;
    private static final boolean D_ALLOW_REFUND = false;
    private static final double D_ASCEND_XP_CAP = 2.0;
    private static final double D_VANILLA_XP_CAP = 1.5;
    private static final double D_EXP_MINING = 0.0;
    /**
     * Entries use the namespace:block=amount form that validBlockExp checks. Take
     * "minecraft:ancient_debris=25": the first '=' sits right after the id, the id parses as a
     * ResourceLocation, and "25" parses as 25.0, which is not negative, so the entry passes.
     * List.of makes the list immutable, and blockExpOverrides can return it unchanged before load,
     * so callers must treat the result as read-only.
     */
    private static final List<String> D_BLOCK_EXP = List.of(
            "minecraft:diamond_ore=15", "minecraft:deepslate_diamond_ore=15",
            "minecraft:ancient_debris=25",
            "minecraft:emerald_ore=12", "minecraft:deepslate_emerald_ore=12");
    private static final XpSource D_XP_SOURCE = XpSource.ASCEND;
    /**
     * One default shared by every primary attribute. The loop in the attributes section defines
     * each primary with it, and attributeMax passes it to safe for any primary whose configured
     * value cannot be read yet.
     */
    private static final int D_ATTRIBUTE_MAX = 100;
    private static final int D_MASTERY_MAX_LEVEL = 40;
    private static final double D_MASTERY_EXP_BASE = 90.0;
    private static final double D_MASTERY_EXP_GROWTH = 1.12;
    private static final double D_MASTERY_XP_PER_DAMAGE = 1.0;
    private static final double D_MASTERY_KILL_BONUS = 0.25;
    private static final int D_MASTERY_LEVELS_PER_POINT = 5;
    private static final int D_MASTERY_POINTS_PER_AWARD = 2;
    private static final int D_MASTERY_UNLOCK_LEVEL = 0;
    private static final boolean D_BRANCH_LOCK = true;
    private static final boolean D_MASTERY_PASSIVES_MATCH = true;
    private static final boolean D_SKILL_PASSIVES_MATCH = true;
    private static final boolean D_TITLES = true;
    private static final boolean D_TITLE_STATS = true;
    private static final boolean D_TITLE_ANNOUNCE = true;
    private static final boolean D_TITLE_EFFECTS = true;
    private static final boolean D_TITLE_BROADCAST = true;
    private static final boolean D_TITLE_CHAT = true;
    private static final boolean D_TITLE_TABLIST = true;
    private static final boolean D_SKILLS = true;
    private static final double D_SKILL_FARMING = 15.0;
    private static final double D_SKILL_MINING = 8.0;
    private static final double D_SKILL_ORE_BONUS = 4.0;
    private static final double D_SKILL_WOODCUTTING = 8.0;
    private static final double D_SKILL_FISHING = 120.0;
    private static final double D_SKILL_COOKING = 25.0;
    private static final double D_SKILL_ALCHEMY = 150.0;
    private static final double D_SKILL_BARTERING = 200.0;
    private static final double D_SKILL_AGILITY = 0.5;
    private static final double D_SKILL_SMITHING = 200.0;
    private static final int D_SKILL_UNLOCK_LEVEL = 0;
    private static final int D_SKILL_LEVELS_PER_POINT = 5;
    private static final int D_SKILL_POINTS_PER_AWARD = 2;
    private static final boolean D_MOB_SCALING = true;
    private static final double D_MOB_RADIUS = 128.0;
    private static final String D_MOB_FORMULA = "x";
    private static final int D_MOB_VARIANCE = 2;
    private static final int D_MOB_MIN_LEVEL = 0;
    private static final int D_MOB_MAX_LEVEL = 100;
    private static final double D_MOB_HEALTH_PERCENT = 0.04;
    private static final double D_MOB_DAMAGE_PERCENT = 0.02;
    private static final double D_MOB_ARMOR_PERCENT = 0.015;
    private static final double D_MOB_ARMOR_BASELINE = 4.0;
    private static final double D_MOB_EXPERIENCE_PERCENT = 0.05;
    private static final double D_MOB_STRUCTURE_RADIUS = 64.0;
    /**
     * Exact ids only. Each one parses as a ResourceLocation, so validPattern accepts it on the
     * first test and never reaches the regex compile. A regex entry such as minecraft:.*_golem
     * fails that parse because '*' is not a legal path character, and is accepted only when
     * Pattern.compile succeeds on it.
     */
    private static final List<String> D_MOB_BLACKLIST = List.of(
            "minecraft:armor_stand", "minecraft:villager", "minecraft:wandering_trader",
            "minecraft:iron_golem", "minecraft:snow_golem");
    private static final boolean D_MOB_GROWTH = false;
    private static final double D_MOB_GROWTH_PER_MOB = 0.25;
    private static final double D_MOB_GROWTH_PER_PLAYER = 1.0;
    private static final int D_MOB_GROWTH_MAX_GAINED = 20;
    private static final boolean D_MOB_GROWTH_HEAL = true;
    /**
     * Rules checked by validLevelRule. Take "minecraft:wither=25": it splits at its last '=',
     * leaving the key minecraft:wither, which passes validPattern, and "25", which parses as a
     * non-negative int.
     */
    private static final List<String> D_MOB_ENTITY_MIN = List.of(
            "minecraft:wither=25", "minecraft:ender_dragon=40");
    private static final List<String> D_MOB_ENTITY_MAX = List.of(
            "minecraft:bat=1");
    private static final List<String> D_MOB_DIMENSION_MIN = List.of(
            "minecraft:the_nether=10", "minecraft:the_end=25");
    /**
     * Empty by default. Every rule list is defined with defineListAllowEmpty, so an empty list
     * counts as a valid value in the file and is left empty rather than refilled with defaults.
     */
    private static final List<String> D_MOB_DIMENSION_MAX = List.of();
    private static final List<String> D_MOB_BIOME_MIN = List.of(
            "minecraft:soul_sand_valley=15", "minecraft:deep_dark=30");
    private static final List<String> D_MOB_BIOME_MAX = List.of();
    private static final List<String> D_MOB_STRUCTURE_MIN = List.of(
            "minecraft:ancient_city=35", "minecraft:fortress=20");
    private static final List<String> D_MOB_STRUCTURE_MAX = List.of();
    private static final boolean D_RELEVANCE = true;
    private static final int D_RELEVANCE_GRACE = 10;
    private static final int D_RELEVANCE_FALLOFF = 20;
    private static final double D_RELEVANCE_FLOOR = 0.05;
    private static final boolean D_RELEVANCE_EXEMPT_BOSSES = true;
    private static final boolean D_ASCENSION = true;
    private static final int D_ASCENSION_MAX = 0;
    private static final double D_ASCENSION_EXP_BASE = 50000.0;
    private static final double D_ASCENSION_EXP_GROWTH = 1.15;
    private static final int D_ASCENSION_POINTS = 1;
    private static final boolean D_ITEM_LEVELING = true;
    private static final int D_ITEM_MAX_LEVEL = 10;
    private static final double D_ITEM_EXP_BASE = 250.0;
    private static final double D_ITEM_EXP_GROWTH = 1.35;
    private static final double D_ITEM_XP_PER_DAMAGE = 1.0;
    private static final double D_ITEM_XP_PER_BLOCK = 1.0;
    private static final double D_ITEM_BONUS_PER_LEVEL = 0.05;
    private static final boolean D_ITEM_NAME_SUFFIX = true;
    private static final List<String> D_ITEM_WHITELIST = List.of();
    private static final List<String> D_ITEM_BLACKLIST = List.of();
    private static final boolean D_AFFIXES = true;
    private static final double D_AFFIX_CHANCE = 0.02;
    private static final double D_AFFIX_CHANCE_PER_LEVEL = 0.002;
    private static final double D_AFFIX_CHANCE_CAP = 0.25;
    private static final int D_AFFIX_MIN_LEVEL = 5;
    private static final int D_AFFIX_MAX_COUNT = 2;
    private static final double D_AFFIX_SECOND_CHANCE = 0.25;
    private static final List<String> D_AFFIX_BLACKLIST = List.of();
    // Extra rolls rather than richer ones: every drop table in every other mod still
    // decides what falls out.
    private static final boolean D_MOB_LOOT = true;
    private static final double D_MOB_LOOT_PER_LEVEL = 0.01;
    private static final int D_MOB_LOOT_MAX_ROLLS = 3;
    private static final int D_MOB_LOOT_ELITE_ROLLS = 1;

    /**
     * Produced by b.build() as the last step of the static block, after every define and every
     * pop. It therefore covers every section listed there. The typed fields below belong to this
     * spec, and their get() only returns data once the spec has been loaded, which is why the
     * accessors go through safe.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue MAX_LEVEL;
    public static final ModConfigSpec.IntValue POINTS_PER_LEVEL;

    /**
     * Enum entries, this one and XP_SOURCE, hand back the constant itself, so callers can compare
     * with == as usesOwnExp does.
     */
    public static final ModConfigSpec.EnumValue<CurveType> CURVE;
    public static final ModConfigSpec.DoubleValue CURVE_BASE;
    public static final ModConfigSpec.DoubleValue CURVE_GROWTH;
    public static final ModConfigSpec.DoubleValue CURVE_STEP;
    /**
     * Two unrelated expression strings share the leaf name levelFormula. This one is written as
     * leveling.levelFormula, and MOB_FORMULA as mob.levelFormula; the sections keep them apart.
     */
    public static final ModConfigSpec.ConfigValue<String> LEVEL_FORMULA;
    public static final ModConfigSpec.ConfigValue<String> VANILLA_LEVEL_FORMULA;

    public static final ModConfigSpec.BooleanValue RESET_ON_DEATH;
    public static final ModConfigSpec.IntValue KEEP_ON_DEATH_PERCENT;

    public static final ModConfigSpec.DoubleValue EXP_FLAT_BASE;
    public static final ModConfigSpec.DoubleValue WEIGHT_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue WEIGHT_ATTACK_DAMAGE;
    public static final ModConfigSpec.DoubleValue WEIGHT_ARMOR;
    public static final ModConfigSpec.DoubleValue WEIGHT_ARMOR_TOUGHNESS;
    public static final ModConfigSpec.DoubleValue WEIGHT_KNOCKBACK_RESISTANCE;
    public static final ModConfigSpec.DoubleValue WEIGHT_MOVEMENT_SPEED;
    public static final ModConfigSpec.DoubleValue ENCHANT_BONUS_PER_LEVEL;
    /**
     * Like every DoubleValue here, bounded by the range its defineInRange call gives. The floor of
     * 1.0 keeps any accepted per-kill ceiling positive.
     */
    public static final ModConfigSpec.DoubleValue EXP_CAP;

    public static final ModConfigSpec.DoubleValue MULT_PASSIVE;
    public static final ModConfigSpec.DoubleValue MULT_NEUTRAL;
    public static final ModConfigSpec.DoubleValue MULT_HOSTILE;
    public static final ModConfigSpec.DoubleValue MULT_BOSS;

    public static final ModConfigSpec.BooleanValue SPLIT_BY_DAMAGE;
    public static final ModConfigSpec.BooleanValue COUNT_NON_PLAYER_DAMAGE;
    public static final ModConfigSpec.BooleanValue CREDIT_PET_OWNERS;
    public static final ModConfigSpec.DoubleValue KILL_BLOW_BONUS;

    public static final ModConfigSpec.BooleanValue ANTI_FARM;
    public static final ModConfigSpec.DoubleValue ANTI_FARM_SOFT_CAP;
    public static final ModConfigSpec.DoubleValue ANTI_FARM_DRAIN;
    public static final ModConfigSpec.DoubleValue ANTI_FARM_FLOOR;
    public static final ModConfigSpec.DoubleValue ANTI_FARM_EXEMPT;
    public static final ModConfigSpec.DoubleValue ANTI_FARM_CLUSTER_RADIUS;
    /**
     * The three int settings of the same-place check each carry their own range. Samples run 1 to
     * 64, memory 1 to 256, and the window 20 to 432,000 ticks. Each range is checked on its own.
     */
    public static final ModConfigSpec.IntValue ANTI_FARM_CLUSTER_SAMPLES;
    public static final ModConfigSpec.IntValue ANTI_FARM_CLUSTER_MEMORY;
    public static final ModConfigSpec.IntValue ANTI_FARM_CLUSTER_WINDOW;

    public static final ModConfigSpec.BooleanValue LIFESTEAL_ON_KILL;

    public static final ModConfigSpec.BooleanValue ARMOR_CURVE;
    public static final ModConfigSpec.DoubleValue MAGIC_PROTECTION_PER_POINT;
    public static final ModConfigSpec.DoubleValue MAGIC_PROTECTION_CAP;
    public static final ModConfigSpec.DoubleValue AIR_REFUND_CAP;
    /**
     * Declared beside the combat settings but defined inside the skills section, so its key in the
     * file is skills.agilityPayoutBlocks.
     */
    public static final ModConfigSpec.DoubleValue SKILL_TRAVEL_PAYOUT;
    public static final ModConfigSpec.DoubleValue ARMOR_MAX_REDUCTION;
    public static final ModConfigSpec.DoubleValue ARMOR_CURVE_SCALE;
    public static final ModConfigSpec.BooleanValue HIT_COOLDOWN_CURVE;
    public static final ModConfigSpec.IntValue HIT_COOLDOWN_FLOOR;

    /**
     * Defined while the leveling section is open, so it is written as leveling.breakingSpeedCap
     * rather than under combat.
     */
    public static final ModConfigSpec.DoubleValue BREAKING_SPEED_CAP;

    /**
     * Also defined inside leveling, giving the key leveling.allowRefund.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_REFUND;

    /**
     * Both caps live directly in the experience section, as experience.ascendXpCap and
     * experience.vanillaXpCap. xpMultiplierCap returns one of them, chosen by the current
     * xpSource.
     */
    public static final ModConfigSpec.DoubleValue ASCEND_XP_CAP;
    public static final ModConfigSpec.DoubleValue VANILLA_XP_CAP;
    public static final ModConfigSpec.DoubleValue EXP_MINING;
    /**
     * The type defineListAllowEmpty returns. The wildcard lets callers read elements as String,
     * but Java does not let them add to the list through this type.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCK_EXP_OVERRIDES;

    /**
     * Defined last of all, in a section of its own, so its key is source.xpSource.
     */
    public static final ModConfigSpec.EnumValue<XpSource> XP_SOURCE;

    public static final ModConfigSpec.IntValue MASTERY_MAX_LEVEL;
    public static final ModConfigSpec.DoubleValue MASTERY_EXP_BASE;
    public static final ModConfigSpec.DoubleValue MASTERY_EXP_GROWTH;
    public static final ModConfigSpec.DoubleValue MASTERY_XP_PER_DAMAGE;
    public static final ModConfigSpec.DoubleValue MASTERY_KILL_BONUS;
    public static final ModConfigSpec.IntValue MASTERY_LEVELS_PER_POINT;
    public static final ModConfigSpec.IntValue MASTERY_POINTS_PER_AWARD;
    public static final ModConfigSpec.IntValue MASTERY_UNLOCK_LEVEL;
    /**
     * Defined inside the mastery section as mastery.branchLock, beside the two mastery point
     * settings it is declared with.
     */
    public static final ModConfigSpec.BooleanValue BRANCH_LOCK;
    // On, mastery passives only fire while a weapon that trains them is in the main hand, so
    // a choice made in a tree changes what the player does rather than just a number.
    public static final ModConfigSpec.BooleanValue MASTERY_PASSIVES_MATCH;

    // The skill tracks earn from their work rather than from a level.
    public static final ModConfigSpec.IntValue SKILL_UNLOCK_LEVEL;
    public static final ModConfigSpec.IntValue SKILL_LEVELS_PER_POINT;
    public static final ModConfigSpec.IntValue SKILL_POINTS_PER_AWARD;
    // On, skill passives only fire while holding a tool that trains them. The five skills
    // with no fixed tool (Cooking, Alchemy, Bartering, Smithing, Agility) are exempt, since
    // they answer to workstations and travel rather than to an item in hand.
    public static final ModConfigSpec.BooleanValue SKILL_PASSIVES_MATCH;

    public static final ModConfigSpec.BooleanValue TITLES;
    public static final ModConfigSpec.BooleanValue TITLE_STATS;
    public static final ModConfigSpec.BooleanValue TITLE_ANNOUNCE;
    public static final ModConfigSpec.BooleanValue TITLE_EFFECTS;
    public static final ModConfigSpec.BooleanValue TITLE_BROADCAST;
    public static final ModConfigSpec.BooleanValue TITLE_CHAT;
    public static final ModConfigSpec.BooleanValue TITLE_TABLIST;

    /**
     * Key skills.enabled. The per-action amounts that follow are defined in the same section, as
     * skills.farmingPerCrop and so on.
     */
    public static final ModConfigSpec.BooleanValue SKILLS;
    public static final ModConfigSpec.DoubleValue SKILL_FARMING;
    public static final ModConfigSpec.DoubleValue SKILL_MINING;
    public static final ModConfigSpec.DoubleValue SKILL_ORE_BONUS;
    public static final ModConfigSpec.DoubleValue SKILL_WOODCUTTING;
    public static final ModConfigSpec.DoubleValue SKILL_FISHING;
    public static final ModConfigSpec.DoubleValue SKILL_COOKING;
    public static final ModConfigSpec.DoubleValue SKILL_ALCHEMY;
    public static final ModConfigSpec.DoubleValue SKILL_BARTERING;
    public static final ModConfigSpec.DoubleValue SKILL_AGILITY;
    public static final ModConfigSpec.DoubleValue SKILL_SMITHING;

    public static final ModConfigSpec.BooleanValue MOB_SCALING;
    public static final ModConfigSpec.DoubleValue MOB_RADIUS;
    public static final ModConfigSpec.ConfigValue<String> MOB_FORMULA;
    public static final ModConfigSpec.IntValue MOB_VARIANCE;
    public static final ModConfigSpec.IntValue MOB_MIN_LEVEL;
    public static final ModConfigSpec.IntValue MOB_MAX_LEVEL;
    public static final ModConfigSpec.DoubleValue MOB_HEALTH_PERCENT;
    public static final ModConfigSpec.DoubleValue MOB_DAMAGE_PERCENT;
    public static final ModConfigSpec.DoubleValue MOB_ARMOR_PERCENT;
    public static final ModConfigSpec.DoubleValue MOB_ARMOR_BASELINE;
    public static final ModConfigSpec.DoubleValue MOB_EXPERIENCE_PERCENT;
    public static final ModConfigSpec.DoubleValue MOB_STRUCTURE_RADIUS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_BLACKLIST;
    /**
     * Declared among the mob fields but defined in the passives section as passives.tuning. Its
     * default list comes from PassiveTuning::defaults, and PassiveTuning::valid checks each line.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PASSIVE_TUNING;
    public static final ModConfigSpec.BooleanValue MOB_GROWTH;
    public static final ModConfigSpec.DoubleValue MOB_GROWTH_PER_MOB;
    public static final ModConfigSpec.DoubleValue MOB_GROWTH_PER_PLAYER;
    public static final ModConfigSpec.IntValue MOB_GROWTH_MAX_GAINED;
    public static final ModConfigSpec.BooleanValue MOB_GROWTH_HEAL;
    /**
     * Eight id=level lists, one floor and one ceiling each for entity, dimension, biome and
     * structure. All eight are checked by validLevelRule. The entity pair is defined in mobScaling
     * and the other six in mobPlacement, which changes their key paths.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_ENTITY_MIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_ENTITY_MAX;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_DIMENSION_MIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_DIMENSION_MAX;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_BIOME_MIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_BIOME_MAX;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_STRUCTURE_MIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_STRUCTURE_MAX;

    public static final ModConfigSpec.BooleanValue RELEVANCE;
    public static final ModConfigSpec.IntValue RELEVANCE_GRACE;
    public static final ModConfigSpec.IntValue RELEVANCE_FALLOFF;
    public static final ModConfigSpec.DoubleValue RELEVANCE_FLOOR;
    public static final ModConfigSpec.BooleanValue RELEVANCE_EXEMPT_BOSSES;

    public static final ModConfigSpec.BooleanValue ASCENSION;
    /**
     * An int from 0 to 100,000 under ascension.maxLevel. 0 is inside the range, unlike the
     * leveling and mastery caps, whose floor is 1.
     */
    public static final ModConfigSpec.IntValue ASCENSION_MAX;
    public static final ModConfigSpec.DoubleValue ASCENSION_EXP_BASE;
    public static final ModConfigSpec.DoubleValue ASCENSION_EXP_GROWTH;
    public static final ModConfigSpec.IntValue ASCENSION_POINTS;

    public static final ModConfigSpec.BooleanValue ITEM_LEVELING;
    public static final ModConfigSpec.IntValue ITEM_MAX_LEVEL;
    public static final ModConfigSpec.DoubleValue ITEM_EXP_BASE;
    public static final ModConfigSpec.DoubleValue ITEM_EXP_GROWTH;
    public static final ModConfigSpec.DoubleValue ITEM_XP_PER_DAMAGE;
    public static final ModConfigSpec.DoubleValue ITEM_XP_PER_BLOCK;
    public static final ModConfigSpec.DoubleValue ITEM_BONUS_PER_LEVEL;
    public static final ModConfigSpec.BooleanValue ITEM_NAME_SUFFIX;
    /**
     * Both item lists are checked by validPattern, so each entry may be an exact item id or a
     * regex over ids.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_WHITELIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_BLACKLIST;

    public static final ModConfigSpec.BooleanValue AFFIXES;
    public static final ModConfigSpec.DoubleValue AFFIX_CHANCE;
    public static final ModConfigSpec.DoubleValue AFFIX_CHANCE_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue AFFIX_CHANCE_CAP;
    public static final ModConfigSpec.IntValue AFFIX_MIN_LEVEL;
    public static final ModConfigSpec.IntValue AFFIX_MAX_COUNT;
    public static final ModConfigSpec.DoubleValue AFFIX_SECOND_CHANCE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> AFFIX_BLACKLIST;

    public static final ModConfigSpec.BooleanValue MOB_LOOT;
    public static final ModConfigSpec.DoubleValue MOB_LOOT_PER_LEVEL;
    public static final ModConfigSpec.IntValue MOB_LOOT_MAX_ROLLS;
    public static final ModConfigSpec.IntValue MOB_LOOT_ELITE_ROLLS;

    // One entry per primary, keyed by attribute id.
    public static final Map<ResourceLocation, ModConfigSpec.IntValue> ATTRIBUTE_MAX = new LinkedHashMap<>();

    static {
        // One builder for the whole spec. Every push must be closed by a matching pop before
        // build. Each key is resolved against whatever sections are open when it is defined, so
        // moving a define across a push or pop renames its key in the file, and existing files no
        // longer find the old value.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Opens the top-level leveling section, which stays open until the pop after
        // breakingSpeedCap.
        b.push("leveling");
        // Accepts 1 to 1,000,000, so once loaded, maxLevel() never returns zero or a negative cap.
        MAX_LEVEL = b.comment("Highest Ascend level a player can reach.",
                "The curve keeps its shape, so a higher cap means a longer climb.")
                .defineInRange("maxLevel", D_MAX_LEVEL, 1, 1_000_000);
        POINTS_PER_LEVEL = b.comment("Skill points granted per level.")
                .defineInRange("skillPointsPerLevel", D_POINTS_PER_LEVEL, 0, 64);
        // defineEnum writes the constant's name into the file. A value naming none of CurveType's
        // constants fails the spec's check, so curve() only ever returns a real constant.
        CURVE = b.comment("Shape of the level cost curve.",
                "EXPONENTIAL: each level costs curveGrowth times the last.",
                "LINEAR: each level costs curveStep more than the last.",
                "CUSTOM: cost comes from levelFormula.")
                .defineEnum("curve", D_CURVE);
        CURVE_BASE = b.comment("Cost of the first level. Used by EXPONENTIAL and LINEAR.")
                .defineInRange("curveBase", D_CURVE_BASE, 1.0, 1_000_000.0);
        // The lower bound 1.0001 keeps the factor strictly above 1; a file holding exactly 1.0
        // falls outside the range. The mastery, ascension and item growth factors below use the
        // same 1.0001 to 4.0 range.
        CURVE_GROWTH = b.comment("EXPONENTIAL only. Cost multiplier per level. 1.08 adds 8% to every level.")
                .defineInRange("curveGrowth", D_CURVE_GROWTH, 1.0001, 4.0);
        CURVE_STEP = b.comment("LINEAR only. EXP added to the cost of each successive level.")
                .defineInRange("curveStep", D_CURVE_STEP, 0.0, 1_000_000.0);
        // A define with a String default only checks that the value is a string. Any text,
        // including an expression that will not evaluate, is accepted as leveling.levelFormula.
        LEVEL_FORMULA = b.comment("CUSTOM only. Ascend EXP needed for level x, as an expression in x.",
                "Supports the usual maths functions plus stairs(x, stretch, steepness, xOffset, yOffset, yLimit).",
                "The default 10*x^1.6 costs about 618K EXP to reach level 100.")
                .define("levelFormula", D_LEVEL_FORMULA);
        VANILLA_LEVEL_FORMULA = b.comment("Price of level x in vanilla experience levels.",
                "Used only when xpSource is VANILLA.")
                .define("vanillaLevelFormula", D_VANILLA_FORMULA);
        RESET_ON_DEATH = b.comment("Wipe level, EXP, points and invested stats on death.",
                "Overrides keepOnDeathPercent.")
                .define("resetOnDeath", D_RESET_ON_DEATH);
        // An int from 0 to 100, read back unchanged by keepOnDeathPercent.
        KEEP_ON_DEATH_PERCENT = b.comment("Percent of levels, points and invested stats kept on death. 100 keeps everything.",
                "Ignored when resetOnDeath is true.")
                .defineInRange("keepOnDeathPercent", D_KEEP_ON_DEATH, 0, 100);
        // Defined under leveling rather than in a section of its own, so a file must place it
        // there as leveling.allowRefund.
        ALLOW_REFUND = b.comment("Let players take points back out of an attribute after confirming them.",
                "The minus button still cancels unconfirmed points, and /ascend refund works either way.")
                .define("allowRefund", D_ALLOW_REFUND);
        // Also under leveling. The range floor of 1.0 keeps the ceiling from ever going below 1.
        BREAKING_SPEED_CAP = b.comment("Ceiling on the mining speed multiplier from Strength. 1.0 is vanilla speed.")
                .defineInRange("breakingSpeedCap", D_BREAKING_SPEED_CAP, 1.0, 1000.0);
        // Closes leveling; the next entries open experience at the top level.
        b.pop();

        // This comment attaches to the experience section itself, because the call that follows
        // comment is push rather than a define.
        b.comment("EXP awards. Only used when xpSource is ASCEND.",
                "A kill is priced from the victim's own combat stats, read at the moment of death,",
                "so there is no per mob list to maintain.")
                .push("experience");
        // Key experience.expFlatBase. The floor of 0 allows the flat amount to be turned off
        // entirely.
        EXP_FLAT_BASE = b.comment("Added to every kill, so a statless entity is still worth something.")
                .defineInRange("expFlatBase", D_EXP_FLAT, 0.0, 10000.0);
        // Each of the six stat weights below shares the range 0 to 1000.
        WEIGHT_MAX_HEALTH = b.comment("EXP per point of max health. A cow has 10, a zombie 20, a wither 300.")
                .defineInRange("weightMaxHealth", D_W_MAX_HEALTH, 0.0, 1000.0);
        WEIGHT_ATTACK_DAMAGE = b.comment("EXP per point of attack damage, held weapon included.")
                .defineInRange("weightAttackDamage", D_W_ATTACK_DAMAGE, 0.0, 1000.0);
        WEIGHT_ARMOR = b.comment("EXP per point of armor, worn armor included.")
                .defineInRange("weightArmor", D_W_ARMOR, 0.0, 1000.0);
        WEIGHT_ARMOR_TOUGHNESS = b.comment("EXP per point of armor toughness.")
                .defineInRange("weightArmorToughness", D_W_TOUGHNESS, 0.0, 1000.0);
        WEIGHT_KNOCKBACK_RESISTANCE = b.comment("EXP per full point of knockback resistance, which runs 0 to 1.")
                .defineInRange("weightKnockbackResistance", D_W_KNOCKBACK, 0.0, 1000.0);
        WEIGHT_MOVEMENT_SPEED = b.comment("EXP per point of movement speed. Most mobs sit near 0.25.")
                .defineInRange("weightMovementSpeed", D_W_SPEED, 0.0, 1000.0);
        // A fraction from 0 to 10, read by enchantBonusPerLevel.
        ENCHANT_BONUS_PER_LEVEL = b.comment("Extra fraction of the total per enchantment level on the victim's gear.",
                "At 0.04 a full set of Protection IV is worth +64%.")
                .defineInRange("enchantBonusPerLevel", D_ENCHANT_BONUS, 0.0, 10.0);
        // Accepts 1 to 10,000,000.
        EXP_CAP = b.comment("Ceiling on a single kill, so one huge modded boss cannot hand over the level cap.")
                .defineInRange("expCap", D_EXP_CAP, 1.0, 10_000_000.0);
        // Pushed while experience is still open, so these keys nest as
        // experience.categoryMultiplier.passive, neutral, hostile and boss.
        b.comment("Multipliers on the stat derived total, picked from what the entity is.",
                "Neutral is tested first and means any mob that only fights once provoked.",
                "Everything else falls to its own MobCategory, so modded mobs need no setup.")
                .push("categoryMultiplier");
        // Passive and hostile carry no comment, since a builder comment applies only to the next
        // define or push. Any entry here that needs a description must call comment itself.
        MULT_PASSIVE = b.defineInRange("passive", D_MULT_PASSIVE, 0.0, 1000.0);
        MULT_NEUTRAL = b.comment("Mobs that retaliate but do not hunt. Checked before hostile.")
                .defineInRange("neutral", D_MULT_NEUTRAL, 0.0, 1000.0);
        MULT_HOSTILE = b.defineInRange("hostile", D_MULT_HOSTILE, 0.0, 1000.0);
        // Accepts 0 to 1000 like the other three multipliers, so 0 is an accepted value.
        MULT_BOSS = b.comment("Applied on top of the other multipliers to anything showing a boss bar.",
                "Add an entity to the #ascend:bosses tag to force it on.")
                .defineInRange("boss", D_MULT_BOSS, 0.0, 1000.0);
        // Closes categoryMultiplier; experience is still open.
        b.pop();

        // Another section nested under experience, giving experience.credit.splitByDamage and its
        // three siblings.
        b.comment("Who a kill pays out to when more than one thing hurt the victim.")
                .push("credit");
        SPLIT_BY_DAMAGE = b.comment("Divide a kill's EXP between players by damage done, instead of paying the finisher.")
                .define("splitByDamage", D_SPLIT_BY_DAMAGE);
        COUNT_NON_PLAYER_DAMAGE = b.comment("Count mob, fall and environment damage in the total shares are measured against.",
                "Off means a zombie helping out does not cut the player's payout.")
                .define("countNonPlayerDamage", D_COUNT_NON_PLAYER_DAMAGE);
        CREDIT_PET_OWNERS = b.comment("Credit a tamed wolf's damage to whoever owns it.")
                .define("creditPetOwners", D_CREDIT_PET_OWNERS);
        // Bounded to a fraction from 0 to 1.
        KILL_BLOW_BONUS = b.comment("Fraction of a kill reserved for the final blow before the rest is split by damage.",
                "0 pays purely by damage done.")
                .defineInRange("killBlowBonus", D_KILL_BLOW_BONUS, 0.0, 1.0);
        // Closes credit; experience remains open for antiFarm.
        b.pop();

        // The third section nested in experience. Its keys read experience.antiFarm.enabled,
        // experience.antiFarm.softCap and so on.
        b.comment("Diminishing returns on kills arriving faster than anyone could fight for them.",
                "Kill EXP fills a budget that drains continuously. Inside the budget everything pays in",
                "full, past it payouts taper along a curve. Bosses are exempt and mining is untouched.")
                .push("antiFarm");
        // Key experience.antiFarm.enabled, read through antiFarmEnabled.
        ANTI_FARM = b.comment("Turn the throttle off and let kill EXP always pay in full.")
                .define("enabled", D_ANTI_FARM);
        // Accepts 1 to 10,000,000, so the burst allowance can never be set to zero.
        ANTI_FARM_SOFT_CAP = b.comment("EXP that can be banked in one burst before payouts taper.",
                "This is the burst allowance, and it is what protects a real fight. Size it to the",
                "biggest legitimate fight on the server, because that is the only thing it decides:",
                "a burst ends and the budget refills, so a farm never benefits from a larger one.",
                "For scale, a zombie prices near 21 and an enderman near 28, so 5000 is about 160",
                "zombies at full pay - a dungeon, a raid or a bad cave, none of which come up twice",
                "in a row without a walk in between.")
                .defineInRange("softCap", D_ANTI_FARM_SOFT_CAP, 1.0, 10_000_000.0);
        // Floor of 1.0 per minute. The accessor returns the per-minute figure unconverted, so any
        // per-tick rate is derived elsewhere.
        ANTI_FARM_DRAIN = b.comment("EXP per minute the budget refills at, the rate a player can sustain at full value.",
                "This is the wage, and it is the real anti-farm lever: a farm producing under it is",
                "never throttled at all, and no player can beat it over a long enough session however",
                "they space their killing. Read it as EXP per hour and against the level curve.",
                "400 is 24,000 an hour, which on the default curve is a bit over a day of pure",
                "farming to the level cap and leaves every ordinary fight paying full.")
                .defineInRange("drainPerMinute", D_ANTI_FARM_DRAIN, 1.0, 10_000_000.0);
        // A fraction between 0 and 1, read by antiFarmFloor.
        ANTI_FARM_FLOOR = b.comment("Least a kill can pay once the budget is gone, as a fraction.",
                "0 makes sustained farming eventually worthless.")
                .defineInRange("minMultiplier", D_ANTI_FARM_FLOOR, 0.0, 1.0);
        // Accepts 1 to 10,000,000, read by antiFarmExemptValue.
        ANTI_FARM_EXEMPT = b.comment("A kill worth at least this much pays in full and never charges the budget.",
                "Catches modded elites with no boss bar. Vanilla bosses are already exempt.")
                .defineInRange("exemptValue", D_ANTI_FARM_EXEMPT, 1.0, 10_000_000.0);
        // In blocks, from 1 to 512.
        ANTI_FARM_CLUSTER_RADIUS = b.comment("How close two kills must be to count as the same place.",
                "Kills over the rate are only reduced in proportion to how much recent killing shares",
                "ground with them, so a player crossing the world is never touched.")
                .defineInRange("clusterRadius", D_ANTI_FARM_CLUSTER_RADIUS, 1.0, 512.0);
        ANTI_FARM_CLUSTER_SAMPLES = b.comment("Fewest recent kills before the same place check can read as fully settled.")
                .defineInRange("clusterSamples", D_ANTI_FARM_CLUSTER_SAMPLES, 1, 64);
        ANTI_FARM_CLUSTER_MEMORY = b.comment("How many recent kills the same place check looks back over.")
                .defineInRange("clusterMemory", D_ANTI_FARM_CLUSTER_MEMORY, 1, 256);
        // The range runs from 20 ticks, one second at the game's 20 ticks a second, up to 432,000
        // ticks, which is six hours.
        ANTI_FARM_CLUSTER_WINDOW = b.comment("How far back in time the same place check looks, in ticks. 6000 is five minutes.",
                "This is also how long a player has to stop killing before the check forgets they were",
                "ever in one spot, so raising it is what closes the gap for someone farming in bursts",
                "and walking away between them.")
                .defineInRange("clusterWindowTicks", D_ANTI_FARM_CLUSTER_WINDOW, 20, 432_000);
        // Closes antiFarm. Experience stays open for the four entries that follow, which therefore
        // sit directly under experience.
        b.pop();

        // Still inside experience, so the key is experience.ascendXpCap. It and vanillaXpCap share
        // a floor of 1.0, so whichever one xpMultiplierCap picks is at least 1.
        ASCEND_XP_CAP = b.comment("Ceiling on the XP Gain multiplier from Intelligence while xpSource is ASCEND.")
                .defineInRange("ascendXpCap", D_ASCEND_XP_CAP, 1.0, 100.0);
        VANILLA_XP_CAP = b.comment("Ceiling on the XP Gain multiplier while xpSource is VANILLA, where it scales orbs.")
                .defineInRange("vanillaXpCap", D_VANILLA_XP_CAP, 1.0, 100.0);
        // experience.expMining, from 0 to 100,000.
        EXP_MINING = b.comment("EXP per block broken. 0 disables mining EXP, which is the default: combat is",
                "what Ascend levels are meant to come from, and a block does not fight back.",
                "Blocks named in expBlockOverrides still pay out whatever that list gives them.")
                .defineInRange("expMining", D_EXP_MINING, 0.0, 100_000.0);
        // Each entry must satisfy validBlockExp. defineListAllowEmpty lets the whole list be
        // emptied, and the default list comes from D_BLOCK_EXP.
        BLOCK_EXP_OVERRIDES = b.comment("Per block EXP overrides, as namespace:block=amount.",
                "Anything unlisted awards expMining.")
                .defineListAllowEmpty("blockExpOverrides", D_BLOCK_EXP, AscendConfig::validBlockExp);
        // Closes experience; the combat section opens next at the top level.
        b.pop();

        // A top-level section with no description of its own, since no comment call precedes this
        // push.
        b.push("combat");
        LIFESTEAL_ON_KILL = b.comment("Pay lifesteal out on the kill rather than on every hit. The total healed is the same.",
                "False heals a little on each hit instead.")
                .define("lifestealOnKill", D_LIFESTEAL_ON_KILL);
        // Key combat.armorCurve, read by armorCurve.
        ARMOR_CURVE = b.comment("Replace vanilla's armor formula above 20 armor points.",
                        "Vanilla clamps effective armor between armor * 0.2 and 20. Past 100 armor the lower",
                        "bound overtakes the upper one, and at 125 it reaches 25 of 25 - total immunity, reached",
                        "by hitting harder rather than by wearing more. Ascend raises the armor ceiling to 1024,",
                        "so that range is reachable. This keeps vanilla's numbers exactly up to 20 effective",
                        "points and continues them on a curve that approaches armorMaximumReduction and never 1.")
                .define("armorCurve", D_ARMOR_CURVE);
        // The range is 0.5 to 0.99, so 1.0 cannot be written here.
        ARMOR_MAX_REDUCTION = b.comment("The most damage armor alone can ever absorb, as a fraction.",
                        "Only reached in the limit; 1.0 is not offered, because nothing should be unkillable by armor.")
                .defineInRange("armorMaximumReduction", D_ARMOR_MAX_REDUCTION, 0.5, 0.99);
        // Accepts 1 to 1000, so the scale can never be zero.
        ARMOR_CURVE_SCALE = b.comment("Effective armor points past 20 that buy roughly two thirds of what is left.",
                        "Smaller is a steeper climb toward the ceiling; larger makes heavy armor matter for longer.")
                .defineInRange("armorCurveScale", D_ARMOR_CURVE_SCALE, 1.0, 1000.0);
        HIT_COOLDOWN_CURVE = b.comment("Let a weapon faster than 2.0 attack speed actually land every swing.",
                        "After a hit, vanilla makes the victim immune for 20 ticks and ignores outright any hit",
                        "in the first 10 of them that is not strictly harder than the one before. A weapon at 2.0",
                        "attack speed swings exactly every 10 ticks, so every point of speed past that buys swings",
                        "that deal nothing at all - the same shape as the armor bug, where more of the stat is",
                        "worse than less. This shortens the victim's immunity to the attacker's own swing cooldown,",
                        "never past 10 ticks, and only for a fully charged swing. Below 2.0 attack speed nothing",
                        "changes, so everything a vanilla player can hold behaves exactly as it always has.")
                .define("hitCooldownCurve", D_HIT_COOLDOWN_CURVE);
        // Both the per-point fraction and its cap below are bounded between 0 and 1.
        MAGIC_PROTECTION_PER_POINT = b.comment("Damage taken off per point of Magic Protection, as a fraction, against sources armor",
                        "does not answer: potions, wither, dragon breath and the like.")
                .defineInRange("magicProtectionPerPoint", D_MAGIC_PROTECTION_PER_POINT, 0.0, 1.0);
        MAGIC_PROTECTION_CAP = b.comment("Most Magic Protection can ever take off, as a fraction.",
                        "Kept below 1 so no amount of it makes a player immune to a damage type outright.")
                .defineInRange("magicProtectionCap", D_MAGIC_PROTECTION_CAP, 0.0, 1.0);
        // A fraction from 0 to 1, read by airRefundCap.
        AIR_REFUND_CAP = b.comment("Most Lung Capacity can ever do, as the chance a tick underwater costs no air.",
                        "Kept below 1 for the same reason: drowning should stay possible.")
                .defineInRange("airRefundCap", D_AIR_REFUND_CAP, 0.0, 1.0);
        // An int from 0 to 20 ticks, read by hitCooldownFloor.
        HIT_COOLDOWN_FLOOR = b.comment("Fewest ticks that must pass before a fast weapon may land again, 20 ticks to the second.",
                        "0 follows the weapon: a build that bought 8.0 attack speed lands all 8 hits a second.",
                        "Raise it to keep a ceiling on how fast any weapon can connect, however much speed is stacked.")
                .defineInRange("hitCooldownFloor", D_HIT_COOLDOWN_FLOOR, 0, 20);
        // Closes combat.
        b.pop();

        // The comment attaches to the attributes section; the entries inside it are generated by
        // the loop rather than written out.
        b.comment("How many points each attribute can hold.",
                        "Raising one also widens the attribute's own registered range.")
                .push("attributes");
        // primaries() is read once, while this class initialises, so the set of per-attribute
        // entries is fixed from then on. Only ids are read, and a DeferredHolder knows its id from
        // creation, so the attributes need not be registered yet.
        for (DeferredHolder<Attribute, Attribute> holder : AscendAttributes.primaries()) {
            // The file key is only the id's path, while the map key is the full id, so each
            // primary must have a path distinct from every other primary's. Each value accepts 1
            // to 1,000,000,000, and insertion order follows primaries() because the map is a
            // LinkedHashMap.
            ATTRIBUTE_MAX.put(holder.getId(), b.defineInRange(holder.getId().getPath(), D_ATTRIBUTE_MAX, 1, 1_000_000_000));
        }
        // Closes attributes.
        b.pop();

        // Opens mastery; the comment attaches to the section.
        b.comment("The three combat masteries level from what the player swings.",
                        "A sword or axe trains Melee, a bow, crossbow or trident trains Ranged, and an empty",
                        "hand or anything that is not a weapon trains Strength.")
                .push("mastery");
        // mastery.maxLevel, a separate key from leveling.maxLevel and from the ascension and item
        // caps that share the leaf name.
        MASTERY_MAX_LEVEL = b.comment("Highest level a mastery or skill track can reach.")
                .defineInRange("maxLevel", D_MASTERY_MAX_LEVEL, 1, 1_000_000);
        // Accepts 1 to 1,000,000, so the first-level cost is always at least 1.
        MASTERY_EXP_BASE = b.comment("Mastery EXP the first level costs, and with it the pace of the whole track.",
                        "Every level costs this times the growth to its own power, so this one number scales the",
                        "entire climb: raising it slows every level by the same factor rather than only the",
                        "early ones. Preferred over cutting xpPerDamage for that reason - what a hit is worth",
                        "should stay a statement about the hit, not a place to hide the pacing.")
                .defineInRange("expBase", D_MASTERY_EXP_BASE, 1.0, 1_000_000.0);
        MASTERY_EXP_GROWTH = b.comment("Cost multiplier per level. 1.12 against the default base puts the whole 40 level climb near 69k track EXP.")
                .defineInRange("expGrowth", D_MASTERY_EXP_GROWTH, 1.0001, 4.0);
        // Both per-damage and kill-bonus settings have a floor of 0.
        MASTERY_XP_PER_DAMAGE = b.comment("Mastery EXP per point of damage dealt. Overkill does not count.")
                .defineInRange("xpPerDamage", D_MASTERY_XP_PER_DAMAGE, 0.0, 1000.0);
        MASTERY_KILL_BONUS = b.comment("Fraction of a kill's EXP value paid into the mastery that landed the final blow.")
                .defineInRange("killBonus", D_MASTERY_KILL_BONUS, 0.0, 100.0);
        // The floor of 1 keeps the interval between awards positive.
        MASTERY_LEVELS_PER_POINT = b.comment("Levels between point awards. Each track keeps its own pool.")
                .defineInRange("levelsPerPoint", D_MASTERY_LEVELS_PER_POINT, 1, 100);
        MASTERY_POINTS_PER_AWARD = b.comment("Points handed over each time a track reaches levelsPerPoint.",
                        "At the defaults a track pays 1 point every 5 levels, so 8 across the climb to 40.")
                .defineInRange("pointsPerAward", D_MASTERY_POINTS_PER_AWARD, 1, 100);
        // mastery.unlockLevel, 0 to 10,000; skills has its own unlockLevel.
        MASTERY_UNLOCK_LEVEL = b.comment("Ascend level a player needs before the masteries earn anything.",
                        "0 leaves them open from the start.")
                .defineInRange("unlockLevel", D_MASTERY_UNLOCK_LEVEL, 0, 10_000);
        // mastery.branchLock, read by branchLock.
        BRANCH_LOCK = b.comment("Taking a node locks the branches beside it, so each fork in a tree is a choice",
                        "rather than a checklist. Roots stay open, so every path can still be started.",
                        "Off lets a player take every node they can afford.")
                .define("branchLock", D_BRANCH_LOCK);
        // mastery.passivesMatchWeapon, read by masteryPassivesMatch.
        MASTERY_PASSIVES_MATCH = b.comment("A mastery's passives only fire while holding a weapon that trains it.",
                        "On, a Melee passive waits for a sword and a Ranged one waits for a bow, so what a",
                        "passive does matches what earned it. Strength answers for an empty hand and for",
                        "anything that is not a weapon, which is what it trains, so its passives run there.",
                        "A track that names its own trainers in the editor is matched on those instead.",
                        "Off restores the old behavior, where every earned passive is always on.")
                .define("passivesMatchWeapon", D_MASTERY_PASSIVES_MATCH);
        // Closes mastery.
        b.pop();

        // Opens skills; the comment attaches to the section.
        b.comment("The nine skill tracks level from the work they name rather than from damage.",
                        "Each value is the EXP one action pays, measured against the same curve the",
                        "masteries use, so mastery.expBase and mastery.expGrowth price these too.")
                .push("skills");
        // skills.enabled, read by skillsEnabled.
        SKILLS = b.comment("Turn skill EXP off. The tracks and their trees stay, they simply stop leveling.")
                .define("enabled", D_SKILLS);
        // skills.unlockLevel, independent of mastery.unlockLevel, with the same 0 to 10,000 range.
        SKILL_UNLOCK_LEVEL = b.comment("Ascend level a player needs before the skills earn anything.",
                        "0 leaves them open from the start.")
                .defineInRange("unlockLevel", D_SKILL_UNLOCK_LEVEL, 0, 10_000);
        // Same 1 to 100 ranges as the mastery pair, under separate keys.
        SKILL_LEVELS_PER_POINT = b.comment("Levels between point awards. Each track keeps its own pool.")
                .defineInRange("levelsPerPoint", D_SKILL_LEVELS_PER_POINT, 1, 100);
        SKILL_POINTS_PER_AWARD = b.comment("Points handed over each time a track reaches levelsPerPoint.",
                        "Separate from the mastery pair above, so a skill tree can be priced differently",
                        "to a combat one without the two dragging each other around.")
                .defineInRange("pointsPerAward", D_SKILL_POINTS_PER_AWARD, 1, 100);
        // skills.passivesMatchTool, read by skillPassivesMatch.
        SKILL_PASSIVES_MATCH = b.comment("A skill's passives only fire while holding a tool that trains it.",
                        "On, Mining passives want a pickaxe, Farming a hoe, Woodcutting an axe and Fishing a rod.",
                        "The other five skills have no tool to hold - Cooking happens at a furnace, Alchemy at a",
                        "brewing stand, Bartering in a trade, Smithing at an anvil, Agility on your feet - so this",
                        "never gates them; a track nothing can correspond to would otherwise be switched off for good.",
                        "A track that names its own trainers in the editor is matched on those instead.",
                        "Off restores the old behavior, where every earned passive is always on.")
                .define("passivesMatchTool", D_SKILL_PASSIVES_MATCH);
        // Every per-action amount from here to smithing accepts 0 to 100,000.
        SKILL_FARMING = b.comment("EXP per fully grown crop harvested.")
                .defineInRange("farmingPerCrop", D_SKILL_FARMING, 0.0, 100_000.0);
        SKILL_MINING = b.comment("EXP per block mined with a pickaxe.")
                .defineInRange("miningPerBlock", D_SKILL_MINING, 0.0, 100_000.0);
        // A multiplier with a floor of 1.0, so it can never reduce the base amount.
        SKILL_ORE_BONUS = b.comment("Multiplier on that when the block is an ore.")
                .defineInRange("miningOreBonus", D_SKILL_ORE_BONUS, 1.0, 1000.0);
        SKILL_WOODCUTTING = b.comment("EXP per log chopped.")
                .defineInRange("woodcuttingPerLog", D_SKILL_WOODCUTTING, 0.0, 100_000.0);
        SKILL_FISHING = b.comment("EXP per catch reeled in.")
                .defineInRange("fishingPerCatch", D_SKILL_FISHING, 0.0, 100_000.0);
        SKILL_COOKING = b.comment("EXP per item taken out of a furnace or smoker.")
                .defineInRange("cookingPerItem", D_SKILL_COOKING, 0.0, 100_000.0);
        SKILL_ALCHEMY = b.comment("EXP per potion brewed.")
                .defineInRange("alchemyPerBrew", D_SKILL_ALCHEMY, 0.0, 100_000.0);
        SKILL_BARTERING = b.comment("EXP per villager trade.")
                .defineInRange("barteringPerTrade", D_SKILL_BARTERING, 0.0, 100_000.0);
        SKILL_AGILITY = b.comment("EXP per block traveled on foot while sprinting, swimming or climbing.")
                .defineInRange("agilityPerBlock", D_SKILL_AGILITY, 0.0, 100_000.0);
        // Accepts 0.1 to 1000 blocks, so the threshold can never be zero.
        SKILL_TRAVEL_PAYOUT = b.comment("Blocks travelled that have to bank up before Agility is paid out at all.",
                        "Distance is measured every tick and is a fraction of a block each time; paying that",
                        "out as it arrives would be a capability write per tick per player. Raising this makes",
                        "the payouts rarer and larger, and changes nothing about what a journey is worth.")
                .defineInRange("agilityPayoutBlocks", D_SKILL_TRAVEL_PAYOUT, 0.1, 1000.0);
        SKILL_SMITHING = b.comment("EXP per anvil repair or smithing table upgrade.")
                .defineInRange("smithingPerRepair", D_SKILL_SMITHING, 0.0, 100_000.0);
        // Closes skills.
        b.pop();

        // Opens titles; the comment attaches to the section.
        b.comment("Titles are worn rather than bought: meeting what one asks for earns it outright, and the",
                        "player picks which of the earned ones to show. Most are earned by taking a track all the",
                        "way to its cap rather than by passing a level on the way up. A title is drawn in the color",
                        "of its rarity, and the top rarities also offer a visual effect. What each grants, and what",
                        "it takes to earn, is defined in config/ascend/titles.json.")
                .push("titles");
        // titles.enabled; the other five title switches live beside it in the same section.
        TITLES = b.comment("Turn titles off entirely. The screen and its buttons go with them.")
                .define("enabled", D_TITLES);
        TITLE_STATS = b.comment("Let the equipped title apply the stats it lists.",
                        "Off keeps titles as something to show rather than something to build around.")
                .define("grantStats", D_TITLE_STATS);
        TITLE_ANNOUNCE = b.comment("Say so in chat when a title is earned.")
                .define("announceUnlock", D_TITLE_ANNOUNCE);
        TITLE_BROADCAST = b.comment("Tell the whole server when someone earns a Mythic or better title.",
                        "Anything below that is only ever said to the player who earned it.")
                .define("broadcastRareUnlocks", D_TITLE_BROADCAST);
        // titles.showInChat, read by titleInChat.
        TITLE_CHAT = b.comment("Show the worn title in front of a player's chat messages.",
                        "This rewrites the chat line, which makes it a system message rather than a signed one.",
                        "Turn it off if something else on the server owns the chat format.")
                .define("showInChat", D_TITLE_CHAT);
        TITLE_TABLIST = b.comment("Show the worn title beside a player's name in the tab list.")
                .define("showInTabList", D_TITLE_TABLIST);
        TITLE_EFFECTS = b.comment("Let the highest rarities play a visual effect around the player wearing them.",
                        "Cosmetic only. Off leaves the titles themselves untouched.")
                .define("allowEffects", D_TITLE_EFFECTS);
        // Closes titles.
        b.pop();

        // Opens passives; the multi-line comment attaches to the section, and its empty strings
        // become blank comment lines.
        b.comment("Every number the passives behave by, as key=value, one line per number.",
                        "The key is the passive's id, a dot, and the thing being tuned, so cleave.share is the",
                        "share of a blow cleave passes on. What a passive does is code and is not editable;",
                        "what it is worth is all here.",
                        "",
                        "Two keys are not a passive. limit.hitMultiplier is the most any one line's bonuses may",
                        "multiply a single hit by, and limit.damageReduction is the most they may take off one",
                        "taken. Each bonus is small alone, but a well-taken shot answers yes to most of the",
                        "ranged conditions at once; these bound the total rather than the parts.",
                        "",
                        "A line removed falls back to the built-in default, so deleting the file is safe.")
                .push("passives");
        // The path is passed as a one-element list, so the key is passives.tuning. The default
        // comes from a supplier rather than a fixed list, and each line must satisfy
        // PassiveTuning::valid.
        PASSIVE_TUNING = b.comment("One line per tunable number, as key=value.")
                .defineListAllowEmpty(List.of("tuning"), PassiveTuning::defaults, PassiveTuning::valid);
        // Closes passives.
        b.pop();

        // Opens mob; the comment attaches to the section.
        b.comment("Mobs carry a level of their own, taken from the Ascend levels of the players around them",
                        "and then clamped by where the mob is standing. The level scales its health, damage,",
                        "armor and the experience it pays out, so the same zombie is a different fight in the",
                        "Nether than it is outside a village.")
                .push("mob");
        // mob.enabled, read by mobScaling.
        MOB_SCALING = b.comment("Turn mob leveling off entirely. Mobs that already have a level keep it but stop being scaled.")
                .define("enabled", D_MOB_SCALING);
        // In blocks, 1 to 1024.
        MOB_RADIUS = b.comment("How far a mob looks for players when it is first leveled, in blocks.",
                        "Every player inside this radius contributes their level to the average.")
                .defineInRange("playerRadius", D_MOB_RADIUS, 1.0, 1024.0);
        // mob.levelFormula, stored as text and not parsed by this class.
        MOB_FORMULA = b.comment("Applied to each nearby player's Ascend level before the levels are averaged, as an expression in x.",
                        "The default x uses the level as it stands. 0.5*x halves the pressure a high-level player",
                        "puts on the world around them, sqrt(x)*4 flattens out the late game.")
                .define("levelFormula", D_MOB_FORMULA);
        // An int from 0 to 100.
        MOB_VARIANCE = b.comment("Random spread applied to the averaged level, plus or minus, so a pack of mobs is not uniform.",
                        "0 makes every mob in one place exactly the same level.")
                .defineInRange("randomVariance", D_MOB_VARIANCE, 0, 100);
        // The floor accepts 0 to 10,000 and the ceiling below accepts 0 to 1,000,000; each is
        // range-checked on its own.
        MOB_MIN_LEVEL = b.comment("Floor no mob can fall below, whatever the dimension, biome or structure rules say.")
                .defineInRange("minimumLevel", D_MOB_MIN_LEVEL, 0, 10_000);
        MOB_MAX_LEVEL = b.comment("Ceiling no mob can rise above, whatever the dimension, biome or structure rules say.")
                .defineInRange("maximumLevel", D_MOB_MAX_LEVEL, 0, 1_000_000);
        // mob.blacklist; the default is supplied by a lambda returning the immutable
        // D_MOB_BLACKLIST, and each entry must pass validPattern.
        MOB_BLACKLIST = b.comment("Entities that are never leveled or scaled. Either an exact id or a regex over ids,",
                        "so minecraft:.*_golem covers both golems.")
                .defineListAllowEmpty(List.of("blacklist"), () -> D_MOB_BLACKLIST, AscendConfig::validPattern);
        // Closes mob.
        b.pop();

        // Opens mobGrowth; the comment attaches to the section, with a blank line from the empty
        // string.
        b.comment("A mob's level is otherwise decided once, on the tick it first loads, and never moves again.",
                        "This lets a mob earn levels the way a player does, by killing things. It applies to any",
                        "leveled mob, which includes a tamed wolf fighting alongside its owner: a pet that has",
                        "been through a hundred fights ends up measurably better at them than one bought yesterday.",
                        "",
                        "Off by default, because it changes what an old world's mobs are worth without warning.")
                .push("mobGrowth");
        // mobGrowth.enabled, read by mobGrowth.
        MOB_GROWTH = b.comment("Let mobs gain levels from their own kills.")
                .define("enabled", D_MOB_GROWTH);
        // A double from 0 to 100, so fractional values are accepted.
        MOB_GROWTH_PER_MOB = b.comment("Levels earned for killing another mob. Fractions accumulate and are kept with the mob,",
                        "so 0.25 is a level every four kills rather than nothing at all.")
                .defineInRange("levelsPerMobKill", D_MOB_GROWTH_PER_MOB, 0.0, 100.0);
        MOB_GROWTH_PER_PLAYER = b.comment("Levels earned for killing a player. Priced higher than a mob kill because it is a rarer",
                        "thing to have done, and because the mob that did it is the one the player is coming back for.")
                .defineInRange("levelsPerPlayerKill", D_MOB_GROWTH_PER_PLAYER, 0.0, 100.0);
        // An int from 0 to 10,000.
        MOB_GROWTH_MAX_GAINED = b.comment("Most levels one mob can earn above the level it spawned at.",
                        "This is what stops a mob farm's survivor from quietly becoming unkillable. The global",
                        "maximumLevel still applies on top of it; the placement ceilings do not, since a mob that",
                        "earned its levels has left the argument about where it was standing behind.")
                .defineInRange("maximumGained", D_MOB_GROWTH_MAX_GAINED, 0, 10_000);
        MOB_GROWTH_HEAL = b.comment("Heal the mob by the health the new level just gave it, so leveling up reads as a reward",
                        "rather than as the health bar dropping to a smaller fraction of a bigger pool.")
                .define("healOnLevelUp", D_MOB_GROWTH_HEAL);
        // Closes mobGrowth.
        b.pop();

        // Opens mobScaling; the comment attaches to the section.
        b.comment("What one mob level is worth. Health, damage and armor are read as a fraction of the mob's own",
                        "base value per level, so a tougher mob gains more from the same level than a weaker one does.",
                        "",
                        "The defaults are set against what a player of the same level can actually have bought. At",
                        "level 100 a player holds 100 points, and spending every one of them on a single primary is",
                        "worth 3.5 times the health or 3 times the damage they started with; a player who splits",
                        "them the usual way lands nearer 1.9 and 1.7. A mob's numbers are pitched just under that,",
                        "so leveling up is felt as ground gained rather than as running to stand still.")
                .push("mobScaling");
        // The health, damage, armor and experience fractions each accept 0 to 100.
        MOB_HEALTH_PERCENT = b.comment("Extra max health per level, as a fraction of the mob's base health.",
                        "0.025 leaves a level 100 mob with 3.5 times its usual pool, which is exactly what a player",
                        "who poured everything into Constitution has. Read it together with armorPercentage: the two",
                        "multiply into how long a mob takes to kill, so raising both is worth more than it looks.")
                .defineInRange("healthPercentage", D_MOB_HEALTH_PERCENT, 0.0, 100.0);
        MOB_DAMAGE_PERCENT = b.comment("Extra outgoing damage per level, as a fraction of the damage the mob would have dealt.",
                        "Applied to the hit rather than to the attribute, so a creeper's blast and a skeleton's",
                        "arrow scale with it as well as a melee swing.",
                        "The stat to be careful with. A player's health pool grows more slowly than their damage",
                        "does, so this is measured against health rather than against damage: 0.01 doubles a level",
                        "100 mob's hits, against the 1.9 times health a normally split player is carrying. Push it",
                        "much past that and every level makes the player more fragile than the one before.")
                .defineInRange("damagePercentage", D_MOB_DAMAGE_PERCENT, 0.0, 100.0);
        MOB_ARMOR_PERCENT = b.comment("Extra armor per level, as a fraction of the mob's base armor.",
                        "0.015 against the default baseline is 6 armor at level 100, which takes roughly a tenth",
                        "off a heavy hit and a quarter off a light one. It stays small because armor compounds",
                        "with health rather than adding to it.")
                .defineInRange("armorPercentage", D_MOB_ARMOR_PERCENT, 0.0, 100.0);
        // Accepts 0 to 30.
        MOB_ARMOR_BASELINE = b.comment("Armor value stood in for mobs whose own base armor is zero, which is most of them.",
                        "Without it armorPercentage would be a fraction of nothing and no mob would ever get tougher.")
                .defineInRange("armorBaseline", D_MOB_ARMOR_BASELINE, 0.0, 30.0);
        MOB_EXPERIENCE_PERCENT = b.comment("Extra vanilla experience per level, as a fraction of the orbs the kill already drops.",
                        "Vanilla orbs are a flat number per mob type, so without this a level 100 zombie would pay",
                        "exactly what a level 1 one does.",
                        "Vanilla orbs drop in both modes, so this is felt in both: as levels in VANILLA mode and as",
                        "enchanting fuel in ASCEND mode.",
                        "It deliberately leaves Ascend's own EXP pool alone. Ascend prices a kill from the victim's",
                        "health and armor as they stand, so a leveled mob is already worth about two and a half",
                        "times a fresh one there; charging this on top would pay for the same level twice.")
                .defineInRange("experiencePercentage", D_MOB_EXPERIENCE_PERCENT, 0.0, 100.0);
        // The entity pair is defined here, as mobScaling.entityStartingLevels and
        // mobScaling.entityMaximumLevels, not under mobPlacement with the other six rule lists.
        MOB_ENTITY_MIN = b.comment("Per-entity floor, as id=level. The key is an exact id or a regex over ids.",
                        "Use it to keep a boss dangerous in a world of level 1 players.")
                .defineListAllowEmpty(List.of("entityStartingLevels"), () -> D_MOB_ENTITY_MIN, AscendConfig::validLevelRule);
        MOB_ENTITY_MAX = b.comment("Per-entity ceiling, as id=level. Use it to stop something harmless becoming a threat.")
                .defineListAllowEmpty(List.of("entityMaximumLevels"), () -> D_MOB_ENTITY_MAX, AscendConfig::validLevelRule);
        // Closes mobScaling.
        b.pop();

        // Opens mobPlacement; the comment attaches to the section.
        b.comment("Where a mob is standing decides how far its level is allowed to move. A rule only ever narrows",
                        "the range: the floors are taken together at their highest and the ceilings at their lowest.")
                .push("mobPlacement");
        MOB_DIMENSION_MIN = b.comment("Per-dimension floor, as id=level.")
                .defineListAllowEmpty(List.of("dimensionStartingLevels"), () -> D_MOB_DIMENSION_MIN, AscendConfig::validLevelRule);
        MOB_DIMENSION_MAX = b.comment("Per-dimension ceiling, as id=level.")
                .defineListAllowEmpty(List.of("dimensionMaximumLevels"), () -> D_MOB_DIMENSION_MAX, AscendConfig::validLevelRule);
        MOB_BIOME_MIN = b.comment("Per-biome floor, as id=level.")
                .defineListAllowEmpty(List.of("biomeStartingLevels"), () -> D_MOB_BIOME_MIN, AscendConfig::validLevelRule);
        MOB_BIOME_MAX = b.comment("Per-biome ceiling, as id=level.")
                .defineListAllowEmpty(List.of("biomeMaximumLevels"), () -> D_MOB_BIOME_MAX, AscendConfig::validLevelRule);
        // Defined between the biome and structure lists inside mobPlacement, as
        // mobPlacement.structureRadius, from 0 to 256 blocks.
        MOB_STRUCTURE_RADIUS = b.comment("How far outside a structure's own bounds its rules still reach, in blocks.",
                        "0 means a mob has to be standing inside the structure to count.")
                .defineInRange("structureRadius", D_MOB_STRUCTURE_RADIUS, 0.0, 256.0);
        MOB_STRUCTURE_MIN = b.comment("Per-structure floor, as id=level. The nearest configured structure in reach wins.")
                .defineListAllowEmpty(List.of("structureStartingLevels"), () -> D_MOB_STRUCTURE_MIN, AscendConfig::validLevelRule);
        MOB_STRUCTURE_MAX = b.comment("Per-structure ceiling, as id=level.")
                .defineListAllowEmpty(List.of("structureMaximumLevels"), () -> D_MOB_STRUCTURE_MAX, AscendConfig::validLevelRule);
        // Closes mobPlacement.
        b.pop();

        // Opens relevance; the comment attaches to the section.
        b.comment("How much a kill is still worth once the player has outgrown it.",
                        "Ascend prices a kill from the victim's own stats, which says how hard it was to kill but",
                        "nothing about whether it was worth killing. Anti-farm gates how fast kills arrive and",
                        "expCap gates how large one can be. This is the third gate, on relevance.")
                .push("relevance");
        RELEVANCE = b.comment("Pay less for mobs far below the player's own level.",
                        "Off pays full price for a level 1 zombie at level 90.")
                .define("enabled", D_RELEVANCE);
        // An int from 0 to 10,000.
        RELEVANCE_GRACE = b.comment("Levels a mob may sit below the player before it starts paying less.",
                        "Inside this gap a kill is worth full price.")
                .defineInRange("graceLevels", D_RELEVANCE_GRACE, 0, 10_000);
        // The floor of 1 keeps the falloff span positive.
        RELEVANCE_FALLOFF = b.comment("Levels the payout takes to fall from full price to minMultiplier,",
                        "measured from the end of the grace gap.")
                .defineInRange("falloffLevels", D_RELEVANCE_FALLOFF, 1, 10_000);
        // A fraction from 0 to 1.
        RELEVANCE_FLOOR = b.comment("Smallest fraction of a kill's value a hopelessly outleveled mob still pays.",
                        "Not zero by default: a kill that pays literally nothing reads as a bug.")
                .defineInRange("minMultiplier", D_RELEVANCE_FLOOR, 0.0, 1.0);
        RELEVANCE_EXEMPT_BOSSES = b.comment("Bosses always pay full price, however far below the player they are.")
                .define("exemptBosses", D_RELEVANCE_EXEMPT_BOSSES);
        // Closes relevance.
        b.pop();

        // Opens ascension; the comment attaches to the section.
        b.comment("What happens after the level cap. Ascension is a second climb that runs on the EXP a capped",
                        "player would otherwise throw away, and it spends into a tree of its own rather than into",
                        "the six primaries, so it opens something new instead of raising a number that already has",
                        "a ceiling.")
                .push("ascension");
        ASCENSION = b.comment("Bank EXP earned at the level cap into ascension levels.",
                        "Off discards it, which is what Ascend did before.")
                .define("enabled", D_ASCENSION);
        // An int from 0 to 100,000; ascensionMax returns 0 unchanged.
        ASCENSION_MAX = b.comment("Highest ascension level. 0 is unlimited.")
                .defineInRange("maxLevel", D_ASCENSION_MAX, 0, 100_000);
        // Accepts 1 to 1,000,000,000.
        ASCENSION_EXP_BASE = b.comment("EXP the first ascension level costs.",
                        "The default is a little over what the last few ordinary levels cost put together.")
                .defineInRange("expBase", D_ASCENSION_EXP_BASE, 1.0, 1_000_000_000.0);
        ASCENSION_EXP_GROWTH = b.comment("Cost multiplier per ascension level.")
                .defineInRange("expGrowth", D_ASCENSION_EXP_GROWTH, 1.0001, 4.0);
        // An int from 0 to 64.
        ASCENSION_POINTS = b.comment("Ascension points granted per ascension level.",
                        "These are spent in the Ascend tree and nowhere else.")
                .defineInRange("pointsPerLevel", D_ASCENSION_POINTS, 0, 64);
        // Closes ascension.
        b.pop();

        // Opens itemLeveling; the comment attaches to the section.
        b.comment("Weapons and tools level from being used. An item's level is worth attribute modifiers, and they",
                        "are real modifiers on the stack, so they show in the vanilla tooltip, answer to /attribute",
                        "and are read by anything else that asks the item what it is worth.",
                        "",
                        "Only items that do not stack are leveled. Anything stackable would split and merge its",
                        "progress incoherently, and there is no honest answer to what two half-trained stacks make.")
                .push("itemLeveling");
        ITEM_LEVELING = b.comment("Turn weapon and tool leveling off.",
                        "Items that already carry a level keep it but stop earning.")
                .define("enabled", D_ITEM_LEVELING);
        // itemLeveling.maxLevel, 1 to 1,000,000.
        ITEM_MAX_LEVEL = b.comment("Highest level one item can reach.")
                .defineInRange("maxLevel", D_ITEM_MAX_LEVEL, 1, 1_000_000);
        ITEM_EXP_BASE = b.comment("Item EXP the first item level costs.")
                .defineInRange("expBase", D_ITEM_EXP_BASE, 1.0, 10_000_000.0);
        ITEM_EXP_GROWTH = b.comment("Cost multiplier per item level. 1.35 puts the whole ten level climb near 7.4k.")
                .defineInRange("expGrowth", D_ITEM_EXP_GROWTH, 1.0001, 4.0);
        ITEM_XP_PER_DAMAGE = b.comment("Item EXP per point of damage dealt with the item held. Overkill does not count.")
                .defineInRange("xpPerDamage", D_ITEM_XP_PER_DAMAGE, 0.0, 1000.0);
        ITEM_XP_PER_BLOCK = b.comment("Item EXP per block broken with the item held. Instant-break blocks pay nothing.")
                .defineInRange("xpPerBlock", D_ITEM_XP_PER_BLOCK, 0.0, 1000.0);
        ITEM_BONUS_PER_LEVEL = b.comment("What one item level is worth, as a fraction of what the item already declares.",
                        "A level 10 netherite sword at the default 0.05 hits half again as hard, and a level 10",
                        "iron one gains half of what an iron one is worth - so the bonus is measured against the",
                        "item rather than against a number Ascend picked, and a modded weapon is scaled sensibly",
                        "without anyone writing an entry for it.")
                .defineInRange("bonusPerLevel", D_ITEM_BONUS_PER_LEVEL, 0.0, 100.0);
        ITEM_NAME_SUFFIX = b.comment("Show the item's level on the first line of its tooltip.")
                .define("showLevelInName", D_ITEM_NAME_SUFFIX);
        // itemLeveling.whitelist; each entry must pass validPattern.
        ITEM_WHITELIST = b.comment("Items that may level, as exact ids or regexes over ids.",
                        "Empty means the built-in test is used instead: anything with a tier, or anything that",
                        "declares attack damage in the main hand.")
                .defineListAllowEmpty(List.of("whitelist"), () -> D_ITEM_WHITELIST, AscendConfig::validPattern);
        // itemLeveling.blacklist. It shares its leaf name with mob.blacklist and
        // affixes.blacklist; the sections keep the three apart.
        ITEM_BLACKLIST = b.comment("Items that never level, checked after the whitelist.")
                .defineListAllowEmpty(List.of("blacklist"), () -> D_ITEM_BLACKLIST, AscendConfig::validPattern);
        // Closes itemLeveling.
        b.pop();

        // Opens affixes; the comment attaches to the section.
        b.comment("Elites: leveled mobs that also carry one or two affixes from affixes.json. An affix is a set",
                        "of attribute modifiers and, where the id names one, a behavior.",
                        "",
                        "An elite is worth more EXP without anything here saying so. Ascend prices a kill from the",
                        "victim's live attributes, and an affix is a real modifier on those attributes, so the extra",
                        "value falls out of the pricing that already exists.")
                .push("affixes");
        AFFIXES = b.comment("Turn elites off.",
                        "Mobs that already carry affixes keep them but stop being scaled by them.")
                .define("enabled", D_AFFIXES);
        // The base, per-level and cap chances are each bounded between 0 and 1.
        AFFIX_CHANCE = b.comment("Base chance a mob eligible for an affix gets one.")
                .defineInRange("baseChance", D_AFFIX_CHANCE, 0.0, 1.0);
        AFFIX_CHANCE_PER_LEVEL = b.comment("Added to the chance per level of the mob, so deeper places are more dangerous.")
                .defineInRange("chancePerLevel", D_AFFIX_CHANCE_PER_LEVEL, 0.0, 1.0);
        AFFIX_CHANCE_CAP = b.comment("Ceiling on the rolled chance, whatever the mob's level.")
                .defineInRange("maximumChance", D_AFFIX_CHANCE_CAP, 0.0, 1.0);
        AFFIX_MIN_LEVEL = b.comment("Level a mob needs before it can be an elite at all.")
                .defineInRange("minimumLevel", D_AFFIX_MIN_LEVEL, 0, 10_000);
        // An int from 1 to 8.
        AFFIX_MAX_COUNT = b.comment("Most affixes one mob can carry.")
                .defineInRange("maximumAffixes", D_AFFIX_MAX_COUNT, 1, 8);
        AFFIX_SECOND_CHANCE = b.comment("Chance an elite rolls another affix, applied again for each one after the first.")
                .defineInRange("extraAffixChance", D_AFFIX_SECOND_CHANCE, 0.0, 1.0);
        // affixes.blacklist; each entry must pass validPattern.
        AFFIX_BLACKLIST = b.comment("Entities that are never elites, as exact ids or regexes over ids.",
                        "The mob blacklist already applies. This is for things that may be leveled but not affixed.")
                .defineListAllowEmpty(List.of("blacklist"), () -> D_AFFIX_BLACKLIST, AscendConfig::validPattern);
        // Closes affixes.
        b.pop();

        // Opens mobLoot; the comment attaches to the section.
        b.comment("What a leveled mob drops. A multiplier over the drops the mob already has rather than a loot",
                        "system of its own, so datapacks and other mods keep deciding what falls out and this only",
                        "decides how often.")
                .push("mobLoot");
        MOB_LOOT = b.comment("Roll extra drops for leveled mobs.")
                .define("enabled", D_MOB_LOOT);
        // Accepts 0 to 10, so the per-level value itself may exceed 1.
        MOB_LOOT_PER_LEVEL = b.comment("Chance of one extra roll of the mob's drops, per level.",
                        "0.01 gives a level 50 mob an even chance of dropping twice.")
                .defineInRange("bonusPerLevel", D_MOB_LOOT_PER_LEVEL, 0.0, 10.0);
        // The maximum and elite roll counts are each 0 to 64.
        MOB_LOOT_MAX_ROLLS = b.comment("Most extra rolls one kill can produce, however high the level.")
                .defineInRange("maximumExtraRolls", D_MOB_LOOT_MAX_ROLLS, 0, 64);
        MOB_LOOT_ELITE_ROLLS = b.comment("Extra rolls an elite gets outright, before the per-level chance is counted.")
                .defineInRange("eliteExtraRolls", D_MOB_LOOT_ELITE_ROLLS, 0, 64);
        // Closes mobLoot.
        b.pop();

        // Opens source, the last section; no sections remain open once it closes.
        b.push("source");
        // source.xpSource, stored through defineEnum like curve.
        XP_SOURCE = b.comment("Where levels come from.",
                        "ASCEND: Ascend tracks its own EXP from kills and mining and levels you up. Vanilla",
                        "experience is untouched, so enchanting works as normal.",
                        "VANILLA: levels are bought with vanilla experience levels, priced by vanillaLevelFormula.")
                .defineEnum("xpSource", D_XP_SOURCE);
        // Closes source. Every push above now has its pop, which build requires.
        b.pop();

        // Assigns SPEC from everything defined above; every public ConfigValue field has been
        // assigned by this point.
        SPEC = b.build();
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private AscendConfig() {}

    /** The configured ceiling for an attribute, or -1 if the attribute is not a primary. */
    public static int attributeMax(ResourceLocation id) {
        // Looks up by the full id. An id that is not a primary has no entry and yields null.
        ModConfigSpec.IntValue value = ATTRIBUTE_MAX.get(id);
        // -1 marks an id that is not a primary. A primary whose value cannot be read yet gets
        // D_ATTRIBUTE_MAX. A primary set to 250 in the file returns 250, as long as no non-null
        // mirrored value takes precedence.
        return value == null ? -1 : safe(value, D_ATTRIBUTE_MAX);
    }

    // Accessors read through safe(): a server-mirrored value first, then the loaded config,
    // and the default while the config is not loaded yet.
    public static boolean titlesEnabled() { return safe(TITLES, D_TITLES); }
    /**
     * Each title switch reads its own key under titles, with the matching D_ constant as fallback.
     */
    public static boolean titleStats() { return safe(TITLE_STATS, D_TITLE_STATS); }
    public static boolean titleAnnounce() { return safe(TITLE_ANNOUNCE, D_TITLE_ANNOUNCE); }
    public static boolean titleEffects() { return safe(TITLE_EFFECTS, D_TITLE_EFFECTS); }
    public static boolean titleBroadcast() { return safe(TITLE_BROADCAST, D_TITLE_BROADCAST); }
    public static boolean titleInChat() { return safe(TITLE_CHAT, D_TITLE_CHAT); }
    public static boolean titleInTabList() { return safe(TITLE_TABLIST, D_TITLE_TABLIST); }

    /**
     * The skill accessors return the raw per-action amounts, which are doubles within 0 to
     * 100,000, except the ore bonus, whose floor is 1.
     */
    public static boolean skillsEnabled() { return safe(SKILLS, D_SKILLS); }
    public static double skillFarming() { return safe(SKILL_FARMING, D_SKILL_FARMING); }
    public static double skillMining() { return safe(SKILL_MINING, D_SKILL_MINING); }
    public static double skillOreBonus() { return safe(SKILL_ORE_BONUS, D_SKILL_ORE_BONUS); }
    public static double skillWoodcutting() { return safe(SKILL_WOODCUTTING, D_SKILL_WOODCUTTING); }
    public static double skillFishing() { return safe(SKILL_FISHING, D_SKILL_FISHING); }
    public static double skillCooking() { return safe(SKILL_COOKING, D_SKILL_COOKING); }
    public static double skillAlchemy() { return safe(SKILL_ALCHEMY, D_SKILL_ALCHEMY); }
    public static double skillBartering() { return safe(SKILL_BARTERING, D_SKILL_BARTERING); }
    public static double skillAgility() { return safe(SKILL_AGILITY, D_SKILL_AGILITY); }
    public static double skillSmithing() { return safe(SKILL_SMITHING, D_SKILL_SMITHING); }

    /**
     * The unlock levels are ints, boxed as Integer inside safe and unboxed on return. The fallback
     * constants are autoboxed on the way in, so a null is never unboxed.
     */
    public static int masteryUnlockLevel() { return safe(MASTERY_UNLOCK_LEVEL, D_MASTERY_UNLOCK_LEVEL); }
    public static int skillUnlockLevel() { return safe(SKILL_UNLOCK_LEVEL, D_SKILL_UNLOCK_LEVEL); }
    public static int skillLevelsPerPoint() { return safe(SKILL_LEVELS_PER_POINT, D_SKILL_LEVELS_PER_POINT); }
    public static int skillPointsPerAward() { return safe(SKILL_POINTS_PER_AWARD, D_SKILL_POINTS_PER_AWARD); }
    public static boolean branchLock() { return safe(BRANCH_LOCK, D_BRANCH_LOCK); }
    public static int masteryPointsPerAward() { return safe(MASTERY_POINTS_PER_AWARD, D_MASTERY_POINTS_PER_AWARD); }

    /**
     * maxLevel returns at least 1 once the spec is loaded, and D_MAX_LEVEL before that.
     */
    public static int maxLevel() { return safe(MAX_LEVEL, D_MAX_LEVEL); }
    public static int pointsPerLevel() { return safe(POINTS_PER_LEVEL, D_POINTS_PER_LEVEL); }
    /**
     * Returns a CurveType constant, never its name.
     */
    public static CurveType curve() { return safe(CURVE, D_CURVE); }
    public static double curveBase() { return safe(CURVE_BASE, D_CURVE_BASE); }
    public static double curveGrowth() { return safe(CURVE_GROWTH, D_CURVE_GROWTH); }
    public static double curveStep() { return safe(CURVE_STEP, D_CURVE_STEP); }
    /**
     * Returns the expression as raw text; no parsing happens here.
     */
    public static String levelFormula() { return safe(LEVEL_FORMULA, D_LEVEL_FORMULA); }
    public static String vanillaLevelFormula() { return safe(VANILLA_LEVEL_FORMULA, D_VANILLA_FORMULA); }

    /**
     * Kill-pricing settings, each returned unchanged within its configured range.
     */
    public static double expFlatBase() { return safe(EXP_FLAT_BASE, D_EXP_FLAT); }
    public static double weightMaxHealth() { return safe(WEIGHT_MAX_HEALTH, D_W_MAX_HEALTH); }
    public static double weightAttackDamage() { return safe(WEIGHT_ATTACK_DAMAGE, D_W_ATTACK_DAMAGE); }
    public static double weightArmor() { return safe(WEIGHT_ARMOR, D_W_ARMOR); }
    public static double weightArmorToughness() { return safe(WEIGHT_ARMOR_TOUGHNESS, D_W_TOUGHNESS); }
    public static double weightKnockbackResistance() { return safe(WEIGHT_KNOCKBACK_RESISTANCE, D_W_KNOCKBACK); }
    public static double weightMovementSpeed() { return safe(WEIGHT_MOVEMENT_SPEED, D_W_SPEED); }
    public static double enchantBonusPerLevel() { return safe(ENCHANT_BONUS_PER_LEVEL, D_ENCHANT_BONUS); }
    public static double expCap() { return safe(EXP_CAP, D_EXP_CAP); }

    /**
     * Accessors here are not ordered by section: the multipliers, credit and anti-farm reads sit
     * side by side although they live in different nested sections of experience.
     */
    public static double multPassive() { return safe(MULT_PASSIVE, D_MULT_PASSIVE); }
    public static double multNeutral() { return safe(MULT_NEUTRAL, D_MULT_NEUTRAL); }
    public static boolean splitByDamage() { return safe(SPLIT_BY_DAMAGE, D_SPLIT_BY_DAMAGE); }
    public static boolean countNonPlayerDamage() { return safe(COUNT_NON_PLAYER_DAMAGE, D_COUNT_NON_PLAYER_DAMAGE); }
    public static boolean creditPetOwners() { return safe(CREDIT_PET_OWNERS, D_CREDIT_PET_OWNERS); }
    /**
     * Anti-farm reads come straight from experience.antiFarm.*. The window stays in ticks and the
     * drain stays per minute.
     */
    public static boolean antiFarmEnabled() { return safe(ANTI_FARM, D_ANTI_FARM); }
    public static double antiFarmSoftCap() { return safe(ANTI_FARM_SOFT_CAP, D_ANTI_FARM_SOFT_CAP); }
    public static double antiFarmDrainPerMinute() { return safe(ANTI_FARM_DRAIN, D_ANTI_FARM_DRAIN); }
    public static int antiFarmClusterMemory() { return safe(ANTI_FARM_CLUSTER_MEMORY, D_ANTI_FARM_CLUSTER_MEMORY); }
    public static int antiFarmClusterWindow() { return safe(ANTI_FARM_CLUSTER_WINDOW, D_ANTI_FARM_CLUSTER_WINDOW); }
    public static double antiFarmFloor() { return safe(ANTI_FARM_FLOOR, D_ANTI_FARM_FLOOR); }
    public static double antiFarmExemptValue() { return safe(ANTI_FARM_EXEMPT, D_ANTI_FARM_EXEMPT); }
    public static double antiFarmClusterRadius() { return safe(ANTI_FARM_CLUSTER_RADIUS, D_ANTI_FARM_CLUSTER_RADIUS); }
    public static int antiFarmClusterSamples() { return safe(ANTI_FARM_CLUSTER_SAMPLES, D_ANTI_FARM_CLUSTER_SAMPLES); }
    public static double killBlowBonus() { return safe(KILL_BLOW_BONUS, D_KILL_BLOW_BONUS); }
    public static double multHostile() { return safe(MULT_HOSTILE, D_MULT_HOSTILE); }
    public static double multBoss() { return safe(MULT_BOSS, D_MULT_BOSS); }

    /**
     * Death, refund, lifesteal and breaking-speed values from the leveling and combat sections.
     */
    public static boolean resetOnDeath() { return safe(RESET_ON_DEATH, D_RESET_ON_DEATH); }
    public static int keepOnDeathPercent() { return safe(KEEP_ON_DEATH_PERCENT, D_KEEP_ON_DEATH); }
    public static boolean allowRefund() { return safe(ALLOW_REFUND, D_ALLOW_REFUND); }
    public static boolean lifestealOnKill() { return safe(LIFESTEAL_ON_KILL, D_LIFESTEAL_ON_KILL); }
    public static double breakingSpeedCap() { return safe(BREAKING_SPEED_CAP, D_BREAKING_SPEED_CAP); }

    /**
     * Two reads through safe. usesOwnExp first reads xpSource, then the chosen cap is read. With
     * nothing configured and xpSource at ASCEND this returns 2.0, and with VANILLA it returns 1.5;
     * both caps are at least 1 within their ranges.
     */
    public static double xpMultiplierCap() {
        return usesOwnExp() ? safe(ASCEND_XP_CAP, D_ASCEND_XP_CAP) : safe(VANILLA_XP_CAP, D_VANILLA_XP_CAP);
    }

    public static double expMining() { return safe(EXP_MINING, D_EXP_MINING); }
    /**
     * Returns either the configured list or the immutable D_BLOCK_EXP, so callers must not modify
     * it.
     */
    public static List<? extends String> blockExpOverrides() { return safe(BLOCK_EXP_OVERRIDES, D_BLOCK_EXP); }

    /**
     * Mastery track pricing, returned as configured.
     */
    public static int masteryMaxLevel() { return safe(MASTERY_MAX_LEVEL, D_MASTERY_MAX_LEVEL); }
    public static double masteryExpBase() { return safe(MASTERY_EXP_BASE, D_MASTERY_EXP_BASE); }
    public static double masteryExpGrowth() { return safe(MASTERY_EXP_GROWTH, D_MASTERY_EXP_GROWTH); }
    public static double masteryXpPerDamage() { return safe(MASTERY_XP_PER_DAMAGE, D_MASTERY_XP_PER_DAMAGE); }
    public static double masteryKillBonus() { return safe(MASTERY_KILL_BONUS, D_MASTERY_KILL_BONUS); }
    public static int masteryLevelsPerPoint() { return safe(MASTERY_LEVELS_PER_POINT, D_MASTERY_LEVELS_PER_POINT); }

    /**
     * Read through safe like the rest, so usesOwnExp answers from D_XP_SOURCE, ASCEND, before the
     * config has loaded.
     */
    public static XpSource xpSource() { return safe(XP_SOURCE, D_XP_SOURCE); }
    /** True when Ascend tracks and awards its own EXP, false when it reads and spends vanilla levels. */
    public static boolean usesOwnExp() { return xpSource() == XpSource.ASCEND; }

    /**
     * Mob-level reads. mobFormula returns text that this class never evaluates.
     */
    public static boolean mobScaling() { return safe(MOB_SCALING, D_MOB_SCALING); }
    public static double mobRadius() { return safe(MOB_RADIUS, D_MOB_RADIUS); }
    public static String mobFormula() { return safe(MOB_FORMULA, D_MOB_FORMULA); }
    public static int mobVariance() { return safe(MOB_VARIANCE, D_MOB_VARIANCE); }
    public static int mobMinLevel() { return safe(MOB_MIN_LEVEL, D_MOB_MIN_LEVEL); }
    public static int mobMaxLevel() { return safe(MOB_MAX_LEVEL, D_MOB_MAX_LEVEL); }

    /**
     * The fallback is an empty list rather than PassiveTuning's defaults, so before load this
     * returns no tuning lines at all.
     */
    public static List<? extends String> passiveTuning() { return safe(PASSIVE_TUNING, List.of()); }

    /**
     * Mob growth settings; the per-kill amounts are doubles and may be fractional.
     */
    public static boolean mobGrowth() { return safe(MOB_GROWTH, D_MOB_GROWTH); }
    public static double mobGrowthPerMobKill() { return safe(MOB_GROWTH_PER_MOB, D_MOB_GROWTH_PER_MOB); }
    public static double mobGrowthPerPlayerKill() { return safe(MOB_GROWTH_PER_PLAYER, D_MOB_GROWTH_PER_PLAYER); }
    public static int mobGrowthMaximumGained() { return safe(MOB_GROWTH_MAX_GAINED, D_MOB_GROWTH_MAX_GAINED); }
    public static boolean mobGrowthHeals() { return safe(MOB_GROWTH_HEAL, D_MOB_GROWTH_HEAL); }

    /**
     * Scaling fractions and the armor baseline, each within its configured range.
     */
    public static double mobHealthPercentage() { return safe(MOB_HEALTH_PERCENT, D_MOB_HEALTH_PERCENT); }
    public static double mobDamagePercentage() { return safe(MOB_DAMAGE_PERCENT, D_MOB_DAMAGE_PERCENT); }
    public static double mobArmorPercentage() { return safe(MOB_ARMOR_PERCENT, D_MOB_ARMOR_PERCENT); }
    public static double mobArmorBaseline() { return safe(MOB_ARMOR_BASELINE, D_MOB_ARMOR_BASELINE); }
    public static double mobExperiencePercentage() { return safe(MOB_EXPERIENCE_PERCENT, D_MOB_EXPERIENCE_PERCENT); }
    public static double mobStructureRadius() { return safe(MOB_STRUCTURE_RADIUS, D_MOB_STRUCTURE_RADIUS); }
    /**
     * Each list accessor returns the configured list or its immutable D_ default; callers must
     * treat both as read-only.
     */
    public static List<? extends String> mobBlacklist() { return safe(MOB_BLACKLIST, D_MOB_BLACKLIST); }
    public static List<? extends String> mobEntityMinimums() { return safe(MOB_ENTITY_MIN, D_MOB_ENTITY_MIN); }
    public static List<? extends String> mobEntityMaximums() { return safe(MOB_ENTITY_MAX, D_MOB_ENTITY_MAX); }
    public static List<? extends String> mobDimensionMinimums() { return safe(MOB_DIMENSION_MIN, D_MOB_DIMENSION_MIN); }
    public static List<? extends String> mobDimensionMaximums() { return safe(MOB_DIMENSION_MAX, D_MOB_DIMENSION_MAX); }
    public static List<? extends String> mobBiomeMinimums() { return safe(MOB_BIOME_MIN, D_MOB_BIOME_MIN); }
    public static List<? extends String> mobBiomeMaximums() { return safe(MOB_BIOME_MAX, D_MOB_BIOME_MAX); }
    public static List<? extends String> mobStructureMinimums() { return safe(MOB_STRUCTURE_MIN, D_MOB_STRUCTURE_MIN); }
    public static List<? extends String> mobStructureMaximums() { return safe(MOB_STRUCTURE_MAX, D_MOB_STRUCTURE_MAX); }

    /**
     * Accepts an entry that is either a resource id or a compilable regex. Used for the mob, item
     * and affix lists, and for the key half of every level rule.
     */
    private static boolean validPattern(Object raw) {
        // The pattern match binds s only for a String, so non-strings, empty strings and
        // whitespace-only strings are all rejected here.
        if (!(raw instanceof String s) || s.isBlank()) return false;
        // Trimmed and lowercased with Locale.ROOT, so the result does not change with the
        // machine's default locale.
        String key = s.trim().toLowerCase(Locale.ROOT);
        // A valid id is accepted outright, without compiling anything.
        if (ResourceLocation.tryParse(key) != null) return true;
        try {
            // Compiled only to see whether it parses; the Pattern is discarded. Lowercasing comes
            // first, so the check runs on the lowercased text.
            Pattern.compile(key);
            return true;
        } catch (PatternSyntaxException malformed) {
            // A malformed regex such as "[" ends here, rejected.
            return false;
        }
    }

    /**
     * Accepts key=level, where the key passes validPattern and the level is a non-negative int.
     */
    private static boolean validLevelRule(Object raw) {
        if (!(raw instanceof String s)) return false;
        // Splits at the last '=', so a regex key may itself contain '='. For "a=b=3" the key is
        // "a=b" and the value is "3".
        int split = s.lastIndexOf('=');
        // A split of -1 (no '=') or 0 (a leading '=') is rejected, as is an '=' in the last
        // position, which would leave no value. "=5", "minecraft:bat" and "minecraft:bat=" all
        // fail.
        if (split <= 0 || split == s.length() - 1) return false;
        // The key is passed untrimmed; validPattern trims and lowercases it itself.
        if (!validPattern(s.substring(0, split))) return false;
        try {
            // Trimmed before parsing, so "25" and " 25" pass. "-1" fails the >= 0 test. "2.5" and
            // an out-of-range value such as "99999999999" throw NumberFormatException and are
            // rejected below.
            return Integer.parseInt(s.substring(split + 1).trim()) >= 0;
        } catch (NumberFormatException malformed) {
            return false;
        }
    }

    /**
     * Accepts id=amount, where the id is a plain resource id and the amount a non-negative number.
     * Unlike level rules, regex keys are not allowed.
     */
    private static boolean validBlockExp(Object raw) {
        if (!(raw instanceof String s)) return false;
        // Splits at the first '='. A valid resource id cannot contain '=', so the amount is
        // everything after it.
        int split = s.indexOf('=');
        if (split <= 0 || split == s.length() - 1) return false;
        // The key is trimmed and lowercased before parsing. "Minecraft:Diamond_Ore = 15" yields
        // the key "minecraft:diamond_ore", which parses, and the amount " 15".
        if (ResourceLocation.tryParse(s.substring(0, split).trim().toLowerCase(Locale.ROOT)) == null) return false;
        try {
            // Double.parseDouble accepts "15", "0.5" and "1e3" (1000.0). "NaN" parses, but NaN >=
            // 0.0 is false, so it is rejected, as is any negative amount.
            return Double.parseDouble(s.substring(split + 1).trim()) >= 0.0;
        } catch (NumberFormatException malformed) {
            return false;
        }
    }

    /**
     * Relevance settings; falloff is always at least 1 once loaded.
     */
    public static boolean relevanceEnabled() { return safe(RELEVANCE, D_RELEVANCE); }
    public static int relevanceGrace() { return safe(RELEVANCE_GRACE, D_RELEVANCE_GRACE); }
    public static int relevanceFalloff() { return safe(RELEVANCE_FALLOFF, D_RELEVANCE_FALLOFF); }
    public static double relevanceFloor() { return safe(RELEVANCE_FLOOR, D_RELEVANCE_FLOOR); }
    public static boolean relevanceExemptBosses() { return safe(RELEVANCE_EXEMPT_BOSSES, D_RELEVANCE_EXEMPT_BOSSES); }

    /**
     * Ascension settings, returned as configured; ascensionMax may return 0.
     */
    public static boolean ascensionEnabled() { return safe(ASCENSION, D_ASCENSION); }
    public static int ascensionMax() { return safe(ASCENSION_MAX, D_ASCENSION_MAX); }
    public static double ascensionExpBase() { return safe(ASCENSION_EXP_BASE, D_ASCENSION_EXP_BASE); }
    public static double ascensionExpGrowth() { return safe(ASCENSION_EXP_GROWTH, D_ASCENSION_EXP_GROWTH); }
    public static int ascensionPoints() { return safe(ASCENSION_POINTS, D_ASCENSION_POINTS); }

    /**
     * Item leveling settings from the itemLeveling section.
     */
    public static boolean itemLeveling() { return safe(ITEM_LEVELING, D_ITEM_LEVELING); }
    public static int itemMaxLevel() { return safe(ITEM_MAX_LEVEL, D_ITEM_MAX_LEVEL); }
    public static double itemExpBase() { return safe(ITEM_EXP_BASE, D_ITEM_EXP_BASE); }
    public static double itemExpGrowth() { return safe(ITEM_EXP_GROWTH, D_ITEM_EXP_GROWTH); }
    public static double itemXpPerDamage() { return safe(ITEM_XP_PER_DAMAGE, D_ITEM_XP_PER_DAMAGE); }
    public static double itemXpPerBlock() { return safe(ITEM_XP_PER_BLOCK, D_ITEM_XP_PER_BLOCK); }
    public static double itemBonusPerLevel() { return safe(ITEM_BONUS_PER_LEVEL, D_ITEM_BONUS_PER_LEVEL); }
    public static boolean itemNameSuffix() { return safe(ITEM_NAME_SUFFIX, D_ITEM_NAME_SUFFIX); }
    /**
     * Both item lists, each either configured or the immutable empty default.
     */
    public static List<? extends String> itemWhitelist() { return safe(ITEM_WHITELIST, D_ITEM_WHITELIST); }
    public static List<? extends String> itemBlacklist() { return safe(ITEM_BLACKLIST, D_ITEM_BLACKLIST); }

    /**
     * Affix settings; the chances are fractions between 0 and 1.
     */
    public static boolean affixesEnabled() { return safe(AFFIXES, D_AFFIXES); }
    public static double affixChance() { return safe(AFFIX_CHANCE, D_AFFIX_CHANCE); }
    public static double affixChancePerLevel() { return safe(AFFIX_CHANCE_PER_LEVEL, D_AFFIX_CHANCE_PER_LEVEL); }
    public static double affixChanceCap() { return safe(AFFIX_CHANCE_CAP, D_AFFIX_CHANCE_CAP); }
    public static int affixMinLevel() { return safe(AFFIX_MIN_LEVEL, D_AFFIX_MIN_LEVEL); }
    public static int affixMaxCount() { return safe(AFFIX_MAX_COUNT, D_AFFIX_MAX_COUNT); }
    public static double affixSecondChance() { return safe(AFFIX_SECOND_CHANCE, D_AFFIX_SECOND_CHANCE); }
    public static List<? extends String> affixBlacklist() { return safe(AFFIX_BLACKLIST, D_AFFIX_BLACKLIST); }

    /**
     * Loot roll settings from mobLoot.
     */
    public static boolean mobLoot() { return safe(MOB_LOOT, D_MOB_LOOT); }
    public static double mobLootPerLevel() { return safe(MOB_LOOT_PER_LEVEL, D_MOB_LOOT_PER_LEVEL); }
    public static int mobLootMaxRolls() { return safe(MOB_LOOT_MAX_ROLLS, D_MOB_LOOT_MAX_ROLLS); }
    public static int mobLootEliteRolls() { return safe(MOB_LOOT_ELITE_ROLLS, D_MOB_LOOT_ELITE_ROLLS); }

    /**
     * Combat curve and protection settings, each returned within its configured range.
     */
    public static boolean armorCurve() { return safe(ARMOR_CURVE, D_ARMOR_CURVE); }
    public static double magicProtectionPerPoint() { return safe(MAGIC_PROTECTION_PER_POINT, D_MAGIC_PROTECTION_PER_POINT); }
    public static double magicProtectionCap() { return safe(MAGIC_PROTECTION_CAP, D_MAGIC_PROTECTION_CAP); }
    public static double airRefundCap() { return safe(AIR_REFUND_CAP, D_AIR_REFUND_CAP); }
    public static double skillTravelPayout() { return safe(SKILL_TRAVEL_PAYOUT, D_SKILL_TRAVEL_PAYOUT); }
    public static double armorMaxReduction() { return safe(ARMOR_MAX_REDUCTION, D_ARMOR_MAX_REDUCTION); }
    public static double armorCurveScale() { return safe(ARMOR_CURVE_SCALE, D_ARMOR_CURVE_SCALE); }
    public static boolean hitCooldownCurve() { return safe(HIT_COOLDOWN_CURVE, D_HIT_COOLDOWN_CURVE); }
    public static int hitCooldownFloor() { return safe(HIT_COOLDOWN_FLOOR, D_HIT_COOLDOWN_FLOOR); }

    /**
     * The two passive-gating switches from mastery and skills.
     */
    public static boolean masteryPassivesMatch() { return safe(MASTERY_PASSIVES_MATCH, D_MASTERY_PASSIVES_MATCH); }
    public static boolean skillPassivesMatch() { return safe(SKILL_PASSIVES_MATCH, D_SKILL_PASSIVES_MATCH); }

    /**
     * Generic over the value type, so one method serves ints, doubles, booleans, enums, strings
     * and lists. Int values come back as Integer and are unboxed by the callers, which is safe
     * because this never returns null.
     */
    private static <T> T safe(ModConfigSpec.ConfigValue<T> value, T fallback) {
        // Looked up by the ConfigValue object itself. A non-null answer is returned even when a
        // loaded local value exists.
        T mirrored = ServerConfigMirror.get(value);
        if (mirrored != null) return mirrored;
        try {
            // get() throws IllegalStateException while the spec is not loaded; that exception is
            // what the catch below turns into the fallback.
            T result = value.get();
            // A null from the loaded config is also replaced by the fallback.
            return result == null ? fallback : result;
        } catch (IllegalStateException notLoaded) {
            // The exception is dropped deliberately, so reads made before load return the D_
            // default instead of failing.
            return fallback;
        }
    }
}
