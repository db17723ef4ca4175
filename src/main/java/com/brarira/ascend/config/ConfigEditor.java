/*
 * Exposes the mod's config values as a flat list of text-edited entries, so they can be listed,
 * read, changed from strings and carried in an NBT tag. build fills a lazily created static list
 * of Entry records, each pairing a dotted path and a Kind with a ModConfigSpec value. read and
 * defaultText turn values into text, and apply parses text back according to the Kind. write and
 * applyAll move every entry through a CompoundTag keyed by entry path. List values travel as
 * newline-joined text, and applyAll invalidates the LevelCurve and MobConfig caches once any value
 * actually changes.
 */
package com.brarira.ascend.config;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.mob.MobConfig;
import com.brarira.ascend.progress.LevelCurve;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigEditor {

    /**
     * Used both to join list items in text and to split edited text in split, so a list item
     * containing a newline would come back as two items.
     */
    private static final String LIST_SEPARATOR = "\n";

    /**
     * Chooses the parser in apply; in text only LIST is formatted differently, while every other
     * kind goes through String.valueOf.
     */
    public enum Kind {BOOL, INT, DOUBLE, STRING, ENUM, LIST}

    /**
     * path is the editor's own key, used for labels, sections and tag keys, and need not match the
     * spec path that comment looks up. options is filled only for ENUM entries; apply parses
     * against the enum class of the current value, not against this array.
     */
    public record Entry(String path, Kind kind, ModConfigSpec.ConfigValue<?> value, String[] options) {

        /**
         * Takes the text after the last dot, so "leveling.maxLevel" gives "maxLevel"; with no dot,
         * lastIndexOf returns -1 and the whole path is returned.
         */
        public String label() {
            return path.substring(path.lastIndexOf('.') + 1);
        }

        /**
         * Takes the text before the first dot, so "mobGrowth.enabled" gives "mobGrowth"; a path
         * without a dot yields an empty section.
         */
        public String section() {
            int split = path.indexOf('.');
            return split < 0 ? "" : path.substring(0, split);
        }
    }

    /**
     * Empty until the first entries() call; its add order is the iteration order that write and
     * applyAll follow.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private ConfigEditor() {}

    /**
     * Emptiness doubles as the not-yet-built flag, so build runs on the first call. Callers
     * receive the live list itself, not a copy.
     */
    public static List<Entry> entries() {
        if (ENTRIES.isEmpty()) build();
        return ENTRIES;
    }

    /**
     * Registers one entry per editable value, grouped by path prefix. Each Kind must match the
     * value's real type, because apply casts and sets a value of that type.
     */
    private static void build() {
        add("leveling.maxLevel", Kind.INT, AscendConfig.MAX_LEVEL);
        add("leveling.skillPointsPerLevel", Kind.INT, AscendConfig.POINTS_PER_LEVEL);
        // Option order is kept as written and passed through to Entry.options unchanged.
        addEnum("leveling.curve", AscendConfig.CURVE, "EXPONENTIAL", "LINEAR", "CUSTOM");
        add("leveling.curveBase", Kind.DOUBLE, AscendConfig.CURVE_BASE);
        add("leveling.curveGrowth", Kind.DOUBLE, AscendConfig.CURVE_GROWTH);
        add("leveling.curveStep", Kind.DOUBLE, AscendConfig.CURVE_STEP);
        add("leveling.levelFormula", Kind.STRING, AscendConfig.LEVEL_FORMULA);
        add("leveling.vanillaLevelFormula", Kind.STRING, AscendConfig.VANILLA_LEVEL_FORMULA);
        add("leveling.resetOnDeath", Kind.BOOL, AscendConfig.RESET_ON_DEATH);
        add("leveling.keepOnDeathPercent", Kind.INT, AscendConfig.KEEP_ON_DEATH_PERCENT);
        add("leveling.allowRefund", Kind.BOOL, AscendConfig.ALLOW_REFUND);
        add("leveling.breakingSpeedCap", Kind.DOUBLE, AscendConfig.BREAKING_SPEED_CAP);

        add("experience.expFlatBase", Kind.DOUBLE, AscendConfig.EXP_FLAT_BASE);
        add("experience.weightMaxHealth", Kind.DOUBLE, AscendConfig.WEIGHT_MAX_HEALTH);
        add("experience.weightAttackDamage", Kind.DOUBLE, AscendConfig.WEIGHT_ATTACK_DAMAGE);
        add("experience.weightArmor", Kind.DOUBLE, AscendConfig.WEIGHT_ARMOR);
        add("experience.weightArmorToughness", Kind.DOUBLE, AscendConfig.WEIGHT_ARMOR_TOUGHNESS);
        add("experience.weightKnockbackResistance", Kind.DOUBLE, AscendConfig.WEIGHT_KNOCKBACK_RESISTANCE);
        add("experience.weightMovementSpeed", Kind.DOUBLE, AscendConfig.WEIGHT_MOVEMENT_SPEED);
        add("experience.enchantBonusPerLevel", Kind.DOUBLE, AscendConfig.ENCHANT_BONUS_PER_LEVEL);
        add("experience.expCap", Kind.DOUBLE, AscendConfig.EXP_CAP);
        add("experience.ascendXpCap", Kind.DOUBLE, AscendConfig.ASCEND_XP_CAP);
        add("experience.vanillaXpCap", Kind.DOUBLE, AscendConfig.VANILLA_XP_CAP);
        add("experience.expMining", Kind.DOUBLE, AscendConfig.EXP_MINING);

        add("multiplier.passive", Kind.DOUBLE, AscendConfig.MULT_PASSIVE);
        add("multiplier.neutral", Kind.DOUBLE, AscendConfig.MULT_NEUTRAL);
        add("multiplier.hostile", Kind.DOUBLE, AscendConfig.MULT_HOSTILE);
        add("multiplier.boss", Kind.DOUBLE, AscendConfig.MULT_BOSS);

        add("credit.splitByDamage", Kind.BOOL, AscendConfig.SPLIT_BY_DAMAGE);
        add("credit.countNonPlayerDamage", Kind.BOOL, AscendConfig.COUNT_NON_PLAYER_DAMAGE);
        add("credit.creditPetOwners", Kind.BOOL, AscendConfig.CREDIT_PET_OWNERS);
        add("credit.killBlowBonus", Kind.DOUBLE, AscendConfig.KILL_BLOW_BONUS);

        add("antiFarm.enabled", Kind.BOOL, AscendConfig.ANTI_FARM);
        add("antiFarm.softCap", Kind.DOUBLE, AscendConfig.ANTI_FARM_SOFT_CAP);
        add("antiFarm.drainPerMinute", Kind.DOUBLE, AscendConfig.ANTI_FARM_DRAIN);
        add("antiFarm.minMultiplier", Kind.DOUBLE, AscendConfig.ANTI_FARM_FLOOR);
        add("antiFarm.exemptValue", Kind.DOUBLE, AscendConfig.ANTI_FARM_EXEMPT);
        add("antiFarm.clusterRadius", Kind.DOUBLE, AscendConfig.ANTI_FARM_CLUSTER_RADIUS);
        add("antiFarm.clusterSamples", Kind.INT, AscendConfig.ANTI_FARM_CLUSTER_SAMPLES);
        add("antiFarm.clusterMemory", Kind.INT, AscendConfig.ANTI_FARM_CLUSTER_MEMORY);
        add("antiFarm.clusterWindowTicks", Kind.INT, AscendConfig.ANTI_FARM_CLUSTER_WINDOW);

        add("combat.lifestealOnKill", Kind.BOOL, AscendConfig.LIFESTEAL_ON_KILL);
        add("combat.armorCurve", Kind.BOOL, AscendConfig.ARMOR_CURVE);
        add("combat.armorMaximumReduction", Kind.DOUBLE, AscendConfig.ARMOR_MAX_REDUCTION);
        add("combat.armorCurveScale", Kind.DOUBLE, AscendConfig.ARMOR_CURVE_SCALE);
        add("combat.hitCooldownCurve", Kind.BOOL, AscendConfig.HIT_COOLDOWN_CURVE);
        add("combat.hitCooldownFloor", Kind.INT, AscendConfig.HIT_COOLDOWN_FLOOR);
        add("combat.magicProtectionPerPoint", Kind.DOUBLE, AscendConfig.MAGIC_PROTECTION_PER_POINT);
        add("combat.magicProtectionCap", Kind.DOUBLE, AscendConfig.MAGIC_PROTECTION_CAP);
        add("combat.airRefundCap", Kind.DOUBLE, AscendConfig.AIR_REFUND_CAP);

        add("mob.enabled", Kind.BOOL, AscendConfig.MOB_SCALING);
        add("mob.playerRadius", Kind.DOUBLE, AscendConfig.MOB_RADIUS);
        add("mob.levelFormula", Kind.STRING, AscendConfig.MOB_FORMULA);
        add("mob.randomVariance", Kind.INT, AscendConfig.MOB_VARIANCE);
        add("mob.minimumLevel", Kind.INT, AscendConfig.MOB_MIN_LEVEL);
        add("mob.maximumLevel", Kind.INT, AscendConfig.MOB_MAX_LEVEL);
        addList("mob.blacklist", AscendConfig.MOB_BLACKLIST);
        addList("passives.tuning", AscendConfig.PASSIVE_TUNING);

        add("mobGrowth.enabled", Kind.BOOL, AscendConfig.MOB_GROWTH);
        add("mobGrowth.levelsPerMobKill", Kind.DOUBLE, AscendConfig.MOB_GROWTH_PER_MOB);
        add("mobGrowth.levelsPerPlayerKill", Kind.DOUBLE, AscendConfig.MOB_GROWTH_PER_PLAYER);
        add("mobGrowth.maximumGained", Kind.INT, AscendConfig.MOB_GROWTH_MAX_GAINED);
        add("mobGrowth.healOnLevelUp", Kind.BOOL, AscendConfig.MOB_GROWTH_HEAL);
        add("mobScaling.healthPercentage", Kind.DOUBLE, AscendConfig.MOB_HEALTH_PERCENT);
        add("mobScaling.damagePercentage", Kind.DOUBLE, AscendConfig.MOB_DAMAGE_PERCENT);
        add("mobScaling.armorPercentage", Kind.DOUBLE, AscendConfig.MOB_ARMOR_PERCENT);
        add("mobScaling.armorBaseline", Kind.DOUBLE, AscendConfig.MOB_ARMOR_BASELINE);
        add("mobScaling.experiencePercentage", Kind.DOUBLE, AscendConfig.MOB_EXPERIENCE_PERCENT);
        addList("mobScaling.entityStartingLevels", AscendConfig.MOB_ENTITY_MIN);
        addList("mobScaling.entityMaximumLevels", AscendConfig.MOB_ENTITY_MAX);
        add("mobPlacement.structureRadius", Kind.DOUBLE, AscendConfig.MOB_STRUCTURE_RADIUS);
        addList("mobPlacement.dimensionStartingLevels", AscendConfig.MOB_DIMENSION_MIN);
        addList("mobPlacement.dimensionMaximumLevels", AscendConfig.MOB_DIMENSION_MAX);
        addList("mobPlacement.biomeStartingLevels", AscendConfig.MOB_BIOME_MIN);
        addList("mobPlacement.biomeMaximumLevels", AscendConfig.MOB_BIOME_MAX);
        addList("mobPlacement.structureStartingLevels", AscendConfig.MOB_STRUCTURE_MIN);
        addList("mobPlacement.structureMaximumLevels", AscendConfig.MOB_STRUCTURE_MAX);

        add("mastery.maxLevel", Kind.INT, AscendConfig.MASTERY_MAX_LEVEL);
        add("mastery.expBase", Kind.DOUBLE, AscendConfig.MASTERY_EXP_BASE);
        add("mastery.expGrowth", Kind.DOUBLE, AscendConfig.MASTERY_EXP_GROWTH);
        add("mastery.xpPerDamage", Kind.DOUBLE, AscendConfig.MASTERY_XP_PER_DAMAGE);
        add("mastery.killBonus", Kind.DOUBLE, AscendConfig.MASTERY_KILL_BONUS);
        add("mastery.levelsPerPoint", Kind.INT, AscendConfig.MASTERY_LEVELS_PER_POINT);
        add("mastery.pointsPerAward", Kind.INT, AscendConfig.MASTERY_POINTS_PER_AWARD);
        add("mastery.unlockLevel", Kind.INT, AscendConfig.MASTERY_UNLOCK_LEVEL);
        add("mastery.branchLock", Kind.BOOL, AscendConfig.BRANCH_LOCK);
        add("mastery.passivesMatchWeapon", Kind.BOOL, AscendConfig.MASTERY_PASSIVES_MATCH);

        add("titles.enabled", Kind.BOOL, AscendConfig.TITLES);
        add("titles.grantStats", Kind.BOOL, AscendConfig.TITLE_STATS);
        add("titles.announceUnlock", Kind.BOOL, AscendConfig.TITLE_ANNOUNCE);
        add("titles.allowEffects", Kind.BOOL, AscendConfig.TITLE_EFFECTS);
        add("titles.broadcastRareUnlocks", Kind.BOOL, AscendConfig.TITLE_BROADCAST);
        add("titles.showInChat", Kind.BOOL, AscendConfig.TITLE_CHAT);
        add("titles.showInTabList", Kind.BOOL, AscendConfig.TITLE_TABLIST);

        add("skills.enabled", Kind.BOOL, AscendConfig.SKILLS);
        add("skills.unlockLevel", Kind.INT, AscendConfig.SKILL_UNLOCK_LEVEL);
        add("skills.levelsPerPoint", Kind.INT, AscendConfig.SKILL_LEVELS_PER_POINT);
        add("skills.pointsPerAward", Kind.INT, AscendConfig.SKILL_POINTS_PER_AWARD);
        add("skills.passivesMatchTool", Kind.BOOL, AscendConfig.SKILL_PASSIVES_MATCH);
        add("skills.farmingPerCrop", Kind.DOUBLE, AscendConfig.SKILL_FARMING);
        add("skills.miningPerBlock", Kind.DOUBLE, AscendConfig.SKILL_MINING);
        add("skills.miningOreBonus", Kind.DOUBLE, AscendConfig.SKILL_ORE_BONUS);
        add("skills.woodcuttingPerLog", Kind.DOUBLE, AscendConfig.SKILL_WOODCUTTING);
        add("skills.fishingPerCatch", Kind.DOUBLE, AscendConfig.SKILL_FISHING);
        add("skills.cookingPerItem", Kind.DOUBLE, AscendConfig.SKILL_COOKING);
        add("skills.alchemyPerBrew", Kind.DOUBLE, AscendConfig.SKILL_ALCHEMY);
        add("skills.barteringPerTrade", Kind.DOUBLE, AscendConfig.SKILL_BARTERING);
        add("skills.agilityPerBlock", Kind.DOUBLE, AscendConfig.SKILL_AGILITY);
        add("skills.agilityPayoutBlocks", Kind.DOUBLE, AscendConfig.SKILL_TRAVEL_PAYOUT);
        add("skills.smithingPerRepair", Kind.DOUBLE, AscendConfig.SKILL_SMITHING);

        add("relevance.enabled", Kind.BOOL, AscendConfig.RELEVANCE);
        add("relevance.graceLevels", Kind.INT, AscendConfig.RELEVANCE_GRACE);
        add("relevance.falloffLevels", Kind.INT, AscendConfig.RELEVANCE_FALLOFF);
        add("relevance.minMultiplier", Kind.DOUBLE, AscendConfig.RELEVANCE_FLOOR);
        add("relevance.exemptBosses", Kind.BOOL, AscendConfig.RELEVANCE_EXEMPT_BOSSES);

        add("ascension.enabled", Kind.BOOL, AscendConfig.ASCENSION);
        add("ascension.maxLevel", Kind.INT, AscendConfig.ASCENSION_MAX);
        add("ascension.expBase", Kind.DOUBLE, AscendConfig.ASCENSION_EXP_BASE);
        add("ascension.expGrowth", Kind.DOUBLE, AscendConfig.ASCENSION_EXP_GROWTH);
        add("ascension.pointsPerLevel", Kind.INT, AscendConfig.ASCENSION_POINTS);

        add("itemLeveling.enabled", Kind.BOOL, AscendConfig.ITEM_LEVELING);
        add("itemLeveling.maxLevel", Kind.INT, AscendConfig.ITEM_MAX_LEVEL);
        add("itemLeveling.expBase", Kind.DOUBLE, AscendConfig.ITEM_EXP_BASE);
        add("itemLeveling.expGrowth", Kind.DOUBLE, AscendConfig.ITEM_EXP_GROWTH);
        add("itemLeveling.xpPerDamage", Kind.DOUBLE, AscendConfig.ITEM_XP_PER_DAMAGE);
        add("itemLeveling.xpPerBlock", Kind.DOUBLE, AscendConfig.ITEM_XP_PER_BLOCK);
        add("itemLeveling.bonusPerLevel", Kind.DOUBLE, AscendConfig.ITEM_BONUS_PER_LEVEL);
        add("itemLeveling.showLevelInName", Kind.BOOL, AscendConfig.ITEM_NAME_SUFFIX);
        addList("itemLeveling.whitelist", AscendConfig.ITEM_WHITELIST);
        addList("itemLeveling.blacklist", AscendConfig.ITEM_BLACKLIST);
        add("affixes.enabled", Kind.BOOL, AscendConfig.AFFIXES);
        add("affixes.baseChance", Kind.DOUBLE, AscendConfig.AFFIX_CHANCE);
        add("affixes.chancePerLevel", Kind.DOUBLE, AscendConfig.AFFIX_CHANCE_PER_LEVEL);
        add("affixes.maximumChance", Kind.DOUBLE, AscendConfig.AFFIX_CHANCE_CAP);
        add("affixes.minimumLevel", Kind.INT, AscendConfig.AFFIX_MIN_LEVEL);
        add("affixes.maximumAffixes", Kind.INT, AscendConfig.AFFIX_MAX_COUNT);
        add("affixes.extraAffixChance", Kind.DOUBLE, AscendConfig.AFFIX_SECOND_CHANCE);
        addList("affixes.blacklist", AscendConfig.AFFIX_BLACKLIST);

        add("mobLoot.enabled", Kind.BOOL, AscendConfig.MOB_LOOT);
        add("mobLoot.bonusPerLevel", Kind.DOUBLE, AscendConfig.MOB_LOOT_PER_LEVEL);
        add("mobLoot.maximumExtraRolls", Kind.INT, AscendConfig.MOB_LOOT_MAX_ROLLS);
        add("mobLoot.eliteExtraRolls", Kind.INT, AscendConfig.MOB_LOOT_ELITE_ROLLS);

        // Adds one INT entry per attribute map entry, in the map's iteration order. Only
        // id.getPath() is used, so the namespace is dropped; two ids with the same path would give
        // two entries sharing one tag key.
        AscendConfig.ATTRIBUTE_MAX.forEach((id, value) ->
                add("attributes." + id.getPath(), Kind.INT, value));

        // The options array lists the accepted names for the XP source setting.
        addEnum("source.xpSource", AscendConfig.XP_SOURCE, "ASCEND", "VANILLA");
    }

    /**
     * Non-enum entries get an empty options array rather than null, so callers can read
     * options.length without a null check.
     */
    private static void add(String path, Kind kind, ModConfigSpec.ConfigValue<?> value) {
        ENTRIES.add(new Entry(path, kind, value, new String[0]));
    }

    private static void addList(String path, ModConfigSpec.ConfigValue<?> value) {
        ENTRIES.add(new Entry(path, Kind.LIST, value, new String[0]));
    }

    /**
     * The varargs become the entry's options array directly.
     */
    private static void addEnum(String path, ModConfigSpec.ConfigValue<?> value, String... options) {
        ENTRIES.add(new Entry(path, Kind.ENUM, value, options));
    }

    /**
     * Looks up the ValueSpec by the value's own spec path and splits its comment into lines. A
     * missing spec, a null comment or any RuntimeException during lookup all yield an empty list.
     */
    public static List<String> comment(Entry entry) {
        try {
            Object spec = AscendConfig.SPEC.getSpec().get(entry.value().getPath());
            if (spec instanceof ModConfigSpec.ValueSpec valueSpec && valueSpec.getComment() != null) {
                return List.of(valueSpec.getComment().split("\n"));
            }
        } catch (RuntimeException ignored) {
        }
        return List.of();
    }

    /**
     * Returns the current value as text. An IllegalStateException from get, named here as the
     * not-loaded case, becomes "", which applyAll then treats as differing from any non-empty tag
     * text.
     */
    public static String read(Entry entry) {
        try {
            return text(entry, entry.value().get());
        } catch (IllegalStateException notLoaded) {
            return "";
        }
    }

    /**
     * Same formatting as read but from the spec default, with no exception handling.
     */
    public static String defaultText(Entry entry) {
        return text(entry, entry.value().getDefault());
    }

    /**
     * For LIST, each element goes through String.valueOf and is joined with newlines, so [a, b]
     * becomes "a\nb". A LIST whose value is not a List, or any null value, gives "".
     */
    private static String text(Entry entry, Object current) {
        if (entry.kind() == Kind.LIST) {
            return current instanceof List<?> list ? list.stream().map(String::valueOf)
                    .collect(Collectors.joining(LIST_SEPARATOR)) : "";
        }
        return current == null ? "" : String.valueOf(current);
    }

    /**
     * Splits on "\n" only, but trim also removes a trailing "\r", so Windows line endings still
     * parse. Blank lines are dropped, so "a\n\n  b " gives [a, b], and an empty string gives an
     * empty list.
     */
    public static List<String> split(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split(LIST_SEPARATOR)) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) lines.add(trimmed);
        }
        return lines;
    }

    /**
     * Joins with the same separator split uses, so split(join(x)) returns x whenever the items are
     * already trimmed, non-empty and free of newlines.
     */
    public static String join(List<String> lines) {
        return String.join(LIST_SEPARATOR, lines);
    }

    /**
     * Parses text by Kind and sets the value. Any RuntimeException, such as NumberFormatException,
     * the IllegalArgumentException from Enum.valueOf or a failure inside set, is logged and
     * reported as false rather than thrown.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean apply(Entry entry, String text) {
        try {
            switch (entry.kind()) {
                // Boolean.parseBoolean never throws and is not trimmed here, so only "true" in any
                // case gives true; " true" or "yes" sets false.
                case BOOL -> ((ModConfigSpec.ConfigValue) entry.value()).set(Boolean.parseBoolean(text));
                // INT and DOUBLE trim first, so " 42 " parses to 42, while "4.5" for an INT throws
                // and lands in the catch.
                case INT -> ((ModConfigSpec.ConfigValue) entry.value()).set(Integer.parseInt(text.trim()));
                case DOUBLE -> ((ModConfigSpec.ConfigValue) entry.value()).set(Double.parseDouble(text.trim()));
                // STRING values are stored exactly as given, surrounding whitespace included.
                case STRING -> ((ModConfigSpec.ConfigValue) entry.value()).set(text);
                case ENUM -> {
                    ModConfigSpec.EnumValue enumValue = (ModConfigSpec.EnumValue) entry.value();
                    // The enum type comes from the current value, and the text is trimmed and
                    // upper-cased with Locale.ROOT, so " linear" resolves to LINEAR; an unknown
                    // name throws IllegalArgumentException.
                    Object parsed = Enum.valueOf(((Enum) enumValue.get()).getClass(),
                            text.trim().toUpperCase(Locale.ROOT));
                    enumValue.set(parsed);
                }
                // The list is rebuilt from trimmed, non-blank lines, so blank lines in edited text
                // never become empty items.
                case LIST -> ((ModConfigSpec.ConfigValue) entry.value()).set(split(text));
            }
            // Reached only when parsing and set both returned without throwing.
            return true;
        } catch (RuntimeException malformed) {
            AscendMod.LOGGER.warn("Ascend ignored config value '{}' for {}", text, entry.path());
            return false;
        }
    }

    /**
     * Writes every entry's current text under its path, including "" for values that read reports
     * as unloaded, and returns the same tag so calls can be chained.
     */
    public static CompoundTag write(CompoundTag tag) {
        for (Entry entry : entries()) tag.putString(entry.path(), read(entry));
        return tag;
    }

    /**
     * Applies only tag entries whose text differs from the current text and returns how many
     * applied without error. For example, a tag holding one unchanged value, one malformed number
     * and one new value returns 1.
     */
    public static int applyAll(CompoundTag tag) {
        int changed = 0;
        for (Entry entry : entries()) {
            // Entries absent from the tag keep their current value, so a partial tag updates only
            // what it names.
            if (!tag.contains(entry.path())) continue;
            String text = tag.getString(entry.path());
            // Comparison is textual: "1.0" for a double 1.0 is skipped, but "1" differs and is
            // applied as 1.0 and counted as a change.
            if (text.equals(read(entry))) continue;
            if (apply(entry, text)) changed++;
        }
        // Failed or skipped entries never count, so caches are dropped only when at least one
        // value was really set.
        if (changed > 0) {
            // cached values derived from the config must be rebuilt
            LevelCurve.invalidate();
            MobConfig.invalidate();
        }
        return changed;
    }
}
