/*
 * Builds the fixed catalog of earnable titles, each pairing an id, an icon item, a rarity tier, a
 * list of requirements and a list of attribute grants. defaults() creates one list and hands it to
 * a helper per tier in turn, common through eternal and then spine(), and each helper only
 * appends, so list order follows tier order. Every entry passes through the private title()
 * helper, which converts the icon Item with TrackBuilder.itemId before calling Title.of.
 * Requirements come from TitleRequirement factories and grants from TrackBuilder.flat or
 * TrackBuilder.percent; the only shared state is the three count constants that spine() reads.
 */
package com.brarira.ascend.title;

import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.TrackBuilder;
import com.brarira.ascend.track.TrackNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Has only static members and a private constructor, so it serves as a holder for the defaults()
 * factory and is never instantiated.
 */
public final class Titles {
    /**
     * These three counts are what spine() passes to masteriesMaxed, skillsMaxed and tracksMaxed
     * for the titles that ask for all masteries, all skills or all tracks. If the number of
     * masteries, skills or tracks changes, update these fields, or the top titles will ask for
     * more or fewer than exist.
     */
    private static final int MASTERY_COUNT = 3;
    /**
     * Nine is also the number of distinct names that rare() passes to TitleRequirement.maxed,
     * mining through smithing. The literal skillsMaxed calls elsewhere do not follow this field:
     * runekeeper asks for 8, and polymath and oathbound ask for 7. If this field dropped below 8,
     * those titles would demand more than grandmaster does.
     */
    private static final int SKILL_COUNT = 9;
    /**
     * Only the_nameless reads this. Every other tracksMaxed call takes a literal, from 4 in
     * ghostwalker up to 11 in worldsend, so lowering this field below 11 would make worldsend
     * demand more maxed tracks than the_nameless.
     */
    private static final int TRACK_COUNT = 12;

    /**
     * Private and empty, so the only way to use this code is the static defaults().
     */
    private Titles() {
    }

    /**
     * Returns a new mutable ArrayList on each call, so a caller that adds or removes entries
     * changes only its own list. The helpers below append 56 titles, and no id is used twice.
     */
    public static List<Title> defaults() {
        List<Title> titles = new ArrayList<>();
        // No helper reads what an earlier one added. Swapping two calls reorders the resulting
        // list but leaves every title unchanged.
        common(titles);
        uncommon(titles);
        rare(titles);
        epic(titles);
        legendary(titles);
        mythic(titles);
        ancient(titles);
        divine(titles);
        transcendent(titles);
        eternal(titles);
        // Runs last, so the titles built on SKILL_COUNT, MASTERY_COUNT and TRACK_COUNT sit at the
        // end of the list, after eternal.
        spine(titles);
        return titles;
    }

    // --- Common: easy milestones ---

    private static void common(List<Title> titles) {
        // Passes two empty immutable lists from List.of(), so this title is built with no
        // requirement and no grant.
        titles.add(title("newcomer", Items.LEATHER_BOOTS, TitleRarity.COMMON, List.of(), List.of()));
        // The damage thresholds climb from this 250 to 10_000_000 on the_nameless. The underscores
        // in those literals are only Java digit separators.
        titles.add(title("first_blood", Items.WOODEN_SWORD, TitleRarity.COMMON,
                List.of(TitleRequirement.damage(250)), List.of()));
        // At 30, this is the smallest value passed to TitleRequirement.alive. The largest is
        // 1_440, on the_nameless.
        titles.add(title("still_here", Items.BREAD, TitleRarity.COMMON,
                List.of(TitleRequirement.alive(30)), List.of()));
        // Node thresholds run from this 3 up to 180 on the_nameless, and they are reused across
        // tiers, for example 15 in undying and 20 in pathfinder.
        titles.add(title("initiate", Items.STONE_PICKAXE, TitleRarity.COMMON,
                List.of(TitleRequirement.nodes(3)), List.of()));
        // Lifetime experience thresholds rise from 500 here to 4_000_000 on worldsend.
        titles.add(title("student", Items.BOOK, TitleRarity.COMMON,
                List.of(TitleRequirement.lifetimeExp(500)), List.of()));
    }

    // --- Uncommon: small grants ---

    private static void uncommon(List<Title> titles) {
        // Uncommon is the first tier with grants. Each grant is built from an attribute holder and
        // an amount, using TrackBuilder.percent or TrackBuilder.flat. Brawler uses percent on the
        // vanilla ATTACK_DAMAGE, while the rest of this tier uses flat.
        titles.add(title("brawler", Items.IRON_SWORD, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.damage(5_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.01))));
        // Grants draw on two attribute sources, vanilla Attributes and the mod's AscendAttributes.
        // HEALTH_REGENERATION comes from the latter.
        titles.add(title("enduring", Items.COOKED_BEEF, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.alive(90)),
                List.of(TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.08))));
        // A single requirement and a single grant. The invested thresholds run from 25 here to 250
        // on everlasting.
        titles.add(title("invested", Items.LAPIS_LAZULI, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.invested(25)),
                List.of(TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.08))));
        titles.add(title("scholar", Items.ENCHANTED_BOOK, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.lifetimeExp(10_000)),
                List.of(TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.07))));
        // The first title in the list with two requirements. Both go into the list unchanged, and
        // their order is only the order handed to Title.of.
        titles.add(title("undying", Items.TOTEM_OF_UNDYING, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.nodes(15), TitleRequirement.deathsBelow(8)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 1.0))));
        // The requirement uses the id of AscendAttributes.LUCK, while the grant targets the
        // vanilla Attributes.LUCK. These are different fields, so changing one leaves the other
        // untouched. Ironheart is the only other title built with TitleRequirement.attribute.
        titles.add(title("charmed", Items.RABBIT_FOOT, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.attribute(AscendAttributes.LUCK.getId(), 15)),
                List.of(TrackBuilder.flat(Attributes.LUCK, 0.75))));
        // A grant list may hold several entries. This one has two, and grandmaster has the most
        // with seven.
        titles.add(title("pathfinder", Items.FILLED_MAP, TitleRarity.UNCOMMON,
                List.of(TitleRequirement.nodes(20)),
                List.of(TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.06),
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.05))));
    }

    // --- Rare: single skill maximums ---

    private static void rare(List<Title> titles) {
        // Each rare title passes one name string to TitleRequirement.maxed. The string goes
        // through as written and nothing here checks it, so a misspelled name is not caught in
        // this class.
        titles.add(title("spelunker", Items.NETHERITE_PICKAXE, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("mining")),
                List.of(TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08))));
        titles.add(title("lumberjack", Items.NETHERITE_AXE, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("woodcutting")),
                List.of(TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.12))));
        // Farmhand and hearthkeeper carry the identical grant of flat SATURATION 0.2. Only their
        // id, icon and maxed name tell them apart.
        titles.add(title("farmhand", Items.WHEAT, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("farming")),
                List.of(TrackBuilder.flat(AscendAttributes.SATURATION, 0.2))));
        titles.add(title("angler", Items.FISHING_ROD, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("fishing")),
                List.of(TrackBuilder.flat(Attributes.LUCK, 1.5))));
        titles.add(title("hearthkeeper", Items.SMOKER, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("cooking")),
                List.of(TrackBuilder.flat(AscendAttributes.SATURATION, 0.2))));
        titles.add(title("alchemist", Items.BREWING_STAND, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("alchemy")),
                List.of(TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.12))));
        // Combines a grant from AscendAttributes with one on the vanilla LUCK attribute in the
        // same list.
        titles.add(title("haggler", Items.EMERALD, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("bartering")),
                List.of(TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.08),
                        TrackBuilder.flat(Attributes.LUCK, 0.5))));
        // Reuses LEATHER_BOOTS, newcomer's icon. NETHERITE_SWORD is also shared, by blademaster
        // and warlord, and BEACON by hallowed and omnimaster. Code that must tell titles apart has
        // to use the id, not the icon.
        titles.add(title("wayfarer", Items.LEATHER_BOOTS, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("agility")),
                List.of(TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.025),
                        TrackBuilder.flat(AscendAttributes.FALL_CUSHION, 0.08))));
        // The last of the nine maxed names in rare(). The nine names here match SKILL_COUNT only
        // by count, since that field is a separate literal.
        titles.add(title("forgemaster", Items.ANVIL, TitleRarity.RARE,
                List.of(TitleRequirement.maxed("smithing")),
                List.of(TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 1.5))));
    }

    // --- Epic: strong themed rewards ---

    private static void epic(List<Title> titles) {
        // Epic is the first tier that pairs a maxed name with another demand. The names used here,
        // melee, ranged and strength, are not among the nine in rare(). Strength returns in
        // warden, and ranged in windpiercer and farstrider.
        titles.add(title("blademaster", Items.NETHERITE_SWORD, TitleRarity.EPIC,
                List.of(TitleRequirement.maxed("melee"), TitleRequirement.damage(50_000)),
                List.of(TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.20),
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.02))));
        titles.add(title("deadeye", Items.CROSSBOW, TitleRarity.EPIC,
                List.of(TitleRequirement.maxed("ranged"), TitleRequirement.damage(50_000)),
                List.of(TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.05),
                        TrackBuilder.flat(AscendAttributes.RANGED_DAMAGE, 0.03))));
        // Three grants, two of them flat vanilla attributes. MAX_HEALTH amounts are whole numbers
        // in every title, from 1.0 in undying up to 10.0 in the_nameless.
        titles.add(title("juggernaut", Items.NETHERITE_CHESTPLATE, TitleRarity.EPIC,
                List.of(TitleRequirement.maxed("strength"), TitleRequirement.alive(180)),
                List.of(TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0),
                        TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.08),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0))));
        // Reads the requirement by CONSTITUTION's id with a threshold of 40, beside a plain
        // alive(150).
        titles.add(title("ironheart", Items.GOLDEN_APPLE, TitleRarity.EPIC,
                List.of(TitleRequirement.attribute(AscendAttributes.CONSTITUTION.getId(), 40),
                        TitleRequirement.alive(150)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.10))));
        // Mixes percent and flat grants in one list. Each builder call stays a separate grant
        // entry.
        titles.add(title("titan", Items.NETHERITE_INGOT, TitleRarity.EPIC,
                List.of(TitleRequirement.invested(120), TitleRequirement.damage(75_000)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0),
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.02),
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 1.0))));
        // skillsMaxed takes a literal count here. Partial counts such as this 3 and
        // quartermaster's 2 stay independent of SKILL_COUNT.
        titles.add(title("tradesman", Items.CRAFTING_TABLE, TitleRarity.EPIC,
                List.of(TitleRequirement.skillsMaxed(3), TitleRequirement.nodes(30)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.02),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0),
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.05))));
        // A lower skillsMaxed count, traded for a higher invested threshold of 80.
        titles.add(title("quartermaster", Items.BARREL, TitleRarity.EPIC,
                List.of(TitleRequirement.skillsMaxed(2), TitleRequirement.invested(80)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 2.0),
                        TrackBuilder.percent(Attributes.ARMOR, 0.02),
                        TrackBuilder.flat(AscendAttributes.SATURATION, 0.20),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.06))));
    }

    // --- Legendary: multi-axis demands ---

    private static void legendary(List<Title> titles) {
        // masteriesMaxed(2) is a literal, one below MASTERY_COUNT. Worldeater, oathbound and
        // stormcaller use the same 2.
        titles.add(title("warbringer", Items.DIAMOND_SWORD, TitleRarity.LEGENDARY,
                List.of(TitleRequirement.masteriesMaxed(2), TitleRequirement.damage(250_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.04),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.02))));
        // Raises the partial skill count to 5 and pairs it with a lifetime experience threshold.
        titles.add(title("artisan", Items.SMITHING_TABLE, TitleRarity.LEGENDARY,
                List.of(TitleRequirement.skillsMaxed(5), TitleRequirement.lifetimeExp(250_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.03),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0),
                        TrackBuilder.flat(AscendAttributes.SKILL_EXPERIENCE, 0.10),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.08))));
        // Combines two kinds of threshold with no maxed name or count requirement.
        titles.add(title("unbroken", Items.SHIELD, TitleRarity.LEGENDARY,
                List.of(TitleRequirement.alive(300), TitleRequirement.damage(100_000)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0),
                        TrackBuilder.percent(Attributes.ARMOR, 0.03),
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.10))));
        // Three requirements. Its skillsMaxed(2) is lower than the 5 asked in artisan from the
        // same tier, so counts do not rise strictly within a tier.
        titles.add(title("savant", Items.AMETHYST_SHARD, TitleRarity.LEGENDARY,
                List.of(TitleRequirement.nodes(75), TitleRequirement.invested(180),
                        TitleRequirement.skillsMaxed(2)),
                List.of(TrackBuilder.percent(Attributes.ARMOR, 0.04),
                        TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.02),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0))));
        // Five resistance grants of flat 0.15 each, plus percent ARMOR. At 100, its deathsBelow
        // cap is the loosest used; undying's 8 is the strictest.
        titles.add(title("warden", Items.NETHERITE_LEGGINGS, TitleRarity.LEGENDARY,
                List.of(TitleRequirement.maxed("strength"), TitleRequirement.alive(300),
                        TitleRequirement.deathsBelow(100)),
                List.of(TrackBuilder.percent(Attributes.ARMOR, 0.03),
                        TrackBuilder.flat(AscendAttributes.FIRE_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.POISON_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.WITHER_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.FREEZE_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.LIGHTNING_RESISTANCE, 0.15))));
    }

    // --- Mythic: deep, elite milestones ---

    private static void mythic(List<Title> titles) {
        // Reuses masteriesMaxed(2) and adds the largest damage and alive thresholds so far.
        titles.add(title("worldeater", Items.WITHER_SKELETON_SKULL, TitleRarity.MYTHIC,
                List.of(TitleRequirement.damage(1_000_000), TitleRequirement.masteriesMaxed(2),
                        TitleRequirement.alive(360)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.06),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.03))));
        // skillsMaxed(7) sits between artisan's 5 and runekeeper's 8.
        titles.add(title("polymath", Items.LECTERN, TitleRarity.MYTHIC,
                List.of(TitleRequirement.skillsMaxed(7), TitleRequirement.nodes(90),
                        TitleRequirement.lifetimeExp(500_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.03),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.15),
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.20),
                        TrackBuilder.flat(Attributes.LUCK, 1.0))));
        // The first title asking for maxed tracks. Its count of 5 is a literal and does not follow
        // TRACK_COUNT.
        titles.add(title("windpiercer", Items.SPECTRAL_ARROW, TitleRarity.MYTHIC,
                List.of(TitleRequirement.maxed("ranged"), TitleRequirement.damage(1_000_000),
                        TitleRequirement.tracksMaxed(5)),
                List.of(TrackBuilder.flat(AscendAttributes.RANGED_DAMAGE, 0.06),
                        TrackBuilder.flat(AscendAttributes.RANGED_CRIT_DAMAGE, 0.25),
                        TrackBuilder.flat(AscendAttributes.RANGED_CRIT_CHANCE, 0.03),
                        TrackBuilder.flat(AscendAttributes.DRAW_SPEED, 0.05))));
        // Three threshold requirements with no maxed name or count.
        titles.add(title("immortal", Items.ENCHANTED_GOLDEN_APPLE, TitleRarity.MYTHIC,
                List.of(TitleRequirement.alive(480), TitleRequirement.invested(200),
                        TitleRequirement.lifetimeExp(1_000_000)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.percent(Attributes.ARMOR, 0.05),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.15),
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.10))));
    }

    // --- Ancient: very deep milestones ---

    private static void ancient(List<Title> titles) {
        // Holds two grants on ARMOR, one flat 2.0 and one percent 0.05. They are separate entries
        // in the list and are not merged here.
        titles.add(title("stoneborn", Items.DEEPSLATE, TitleRarity.ANCIENT,
                List.of(TitleRequirement.tracksMaxed(6), TitleRequirement.alive(600),
                        TitleRequirement.damage(500_000)),
                List.of(TrackBuilder.flat(Attributes.ARMOR, 2.0),
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 2.0),
                        TrackBuilder.percent(Attributes.ARMOR, 0.05),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0))));
        // At 8, this is the highest literal skillsMaxed count, one below SKILL_COUNT.
        titles.add(title("runekeeper", Items.ENCHANTING_TABLE, TitleRarity.ANCIENT,
                List.of(TitleRequirement.nodes(120), TitleRequirement.skillsMaxed(8),
                        TitleRequirement.lifetimeExp(750_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.03),
                        TrackBuilder.percent(Attributes.ARMOR, 0.05),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 3.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.15),
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.15))));
        // tracksMaxed(4) is the lowest track count used, though this title is ancient and
        // windpiercer is mythic. Track counts do not rise strictly with tier.
        titles.add(title("ghostwalker", Items.PHANTOM_MEMBRANE, TitleRarity.ANCIENT,
                List.of(TitleRequirement.tracksMaxed(4), TitleRequirement.lifetimeExp(500_000),
                        TitleRequirement.deathsBelow(25)),
                List.of(TrackBuilder.flat(AscendAttributes.EVASION, 0.05),
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.04))));
    }

    // --- Divine: extreme requirements ---

    private static void divine(List<Title> titles) {
        // Uses BEACON, the same icon as omnimaster.
        titles.add(title("hallowed", Items.BEACON, TitleRarity.DIVINE,
                List.of(TitleRequirement.tracksMaxed(8), TitleRequirement.alive(720),
                        TitleRequirement.damage(750_000)),
                List.of(TrackBuilder.percent(Attributes.ARMOR, 0.08),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.20),
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.02),
                        TrackBuilder.flat(AscendAttributes.HEAL_AMPLIFICATION, 0.10))));
        // Joins the literal masteriesMaxed(2) with skillsMaxed(7) under a death cap of 60.
        titles.add(title("oathbound", Items.NETHERITE_HELMET, TitleRarity.DIVINE,
                List.of(TitleRequirement.masteriesMaxed(2), TitleRequirement.skillsMaxed(7),
                        TitleRequirement.deathsBelow(60)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.06),
                        TrackBuilder.percent(Attributes.ARMOR, 0.06),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.01))));
        // The only title with two maxed names, alongside a track count of 7. That gives it four
        // requirements.
        titles.add(title("farstrider", Items.TIPPED_ARROW, TitleRarity.DIVINE,
                List.of(TitleRequirement.maxed("ranged"), TitleRequirement.maxed("agility"),
                        TitleRequirement.tracksMaxed(7), TitleRequirement.damage(750_000)),
                List.of(TrackBuilder.flat(AscendAttributes.RANGED_DAMAGE, 0.07),
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.03),
                        TrackBuilder.percent(Attributes.MOVEMENT_SPEED, 0.05))));
    }

    // --- Transcendent: extreme cross-axis gauntlets ---

    private static void transcendent(List<Title> titles) {
        // A track count of 10, then one of the largest lifetime experience thresholds.
        titles.add(title("worldshaper", Items.END_CRYSTAL, TitleRarity.TRANSCENDENT,
                List.of(TitleRequirement.tracksMaxed(10), TitleRequirement.nodes(150),
                        TitleRequirement.lifetimeExp(2_000_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.08),
                        TrackBuilder.percent(Attributes.ARMOR, 0.06),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.20),
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.20))));
        // Holds the largest damage threshold below eternal. Again it uses the literal
        // masteriesMaxed(2).
        titles.add(title("stormcaller", Items.TRIDENT, TitleRarity.TRANSCENDENT,
                List.of(TitleRequirement.damage(2_500_000), TitleRequirement.masteriesMaxed(2),
                        TitleRequirement.alive(720)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.10),
                        TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.25),
                        TrackBuilder.flat(AscendAttributes.MELEE_CRIT_CHANCE, 0.04),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.01))));
        // tracksMaxed(9) is lower than worldshaper's 10 in the same tier.
        titles.add(title("bulwark", Items.NETHERITE_SCRAP, TitleRarity.TRANSCENDENT,
                List.of(TitleRequirement.tracksMaxed(9), TitleRequirement.alive(600),
                        TitleRequirement.deathsBelow(40)),
                List.of(TrackBuilder.percent(Attributes.ARMOR, 0.08),
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 4.0),
                        TrackBuilder.flat(Attributes.KNOCKBACK_RESISTANCE, 0.15),
                        TrackBuilder.flat(AscendAttributes.MAGIC_PROTECTION, 0.20))));
    }

    // --- Eternal: ultimate endurance ---

    private static void eternal(List<Title> titles) {
        // Four requirements. Only the_nameless, with five, has more.
        titles.add(title("everlasting", Items.ECHO_SHARD, TitleRarity.ETERNAL,
                List.of(TitleRequirement.alive(900), TitleRequirement.damage(3_000_000),
                        TitleRequirement.invested(250), TitleRequirement.nodes(160)),
                List.of(TrackBuilder.flat(Attributes.MAX_HEALTH, 6.0),
                        TrackBuilder.percent(Attributes.ARMOR, 0.08),
                        TrackBuilder.flat(Attributes.ARMOR_TOUGHNESS, 3.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.20),
                        TrackBuilder.flat(AscendAttributes.EVASION, 0.03))));
        // At 11, this is the highest literal track count, one below TRACK_COUNT, which
        // the_nameless uses.
        titles.add(title("worldsend", Items.DRAGON_BREATH, TitleRarity.ETERNAL,
                List.of(TitleRequirement.tracksMaxed(11), TitleRequirement.damage(4_000_000),
                        TitleRequirement.lifetimeExp(4_000_000)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.10),
                        TrackBuilder.percent(Attributes.ARMOR, 0.10),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.02))));
    }

    // --- Celestial / Primordial / Ascended / Unknown: the spine ---

    private static void spine(List<Title> titles) {
        // The spine builds from three top demands: all skills, all masteries and maxLevel(). Each
        // CELESTIAL title takes one of them. Each PRIMORDIAL title takes a pair: omnimaster takes
        // skills and masteries, enlightened takes skills and maxLevel, and conqueror takes
        // masteries and maxLevel. Apotheosis takes all three.
        titles.add(title("grandmaster", Items.NETHER_STAR, TitleRarity.CELESTIAL,
                List.of(TitleRequirement.skillsMaxed(SKILL_COUNT)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.06),
                        TrackBuilder.percent(Attributes.ARMOR, 0.06),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.25),
                        TrackBuilder.flat(AscendAttributes.BREAKING_SPEED, 0.30),
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.20),
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // Passes MASTERY_COUNT, 3, while the partial titles earlier use the literal 2. Changing
        // this field does not move those literals.
        titles.add(title("warlord", Items.NETHERITE_SWORD, TitleRarity.CELESTIAL,
                List.of(TitleRequirement.masteriesMaxed(MASTERY_COUNT)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.10),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 6.0),
                        TrackBuilder.flat(AscendAttributes.MELEE_CRIT_DAMAGE, 0.20),
                        TrackBuilder.flat(AscendAttributes.MELEE_CRIT_CHANCE, 0.04),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.02))));
        // maxLevel() takes no argument, so unlike the other two top demands it depends on no
        // constant in this class.
        titles.add(title("ascendant", Items.EXPERIENCE_BOTTLE, TitleRarity.CELESTIAL,
                List.of(TitleRequirement.maxLevel()),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.08),
                        TrackBuilder.percent(Attributes.ARMOR, 0.08),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 4.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.15),
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.15))));
        // The first PRIMORDIAL title, requiring both counted demands at once.
        titles.add(title("omnimaster", Items.BEACON, TitleRarity.PRIMORDIAL,
                List.of(TitleRequirement.skillsMaxed(SKILL_COUNT), TitleRequirement.masteriesMaxed(MASTERY_COUNT)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.12),
                        TrackBuilder.percent(Attributes.ARMOR, 0.10),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 6.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.25),
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // Joins all skills with maxLevel(). At 0.30, its DROPPED_EXPERIENCE grant is the largest
        // given.
        titles.add(title("enlightened", Items.END_ROD, TitleRarity.PRIMORDIAL,
                List.of(TitleRequirement.skillsMaxed(SKILL_COUNT), TitleRequirement.maxLevel()),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.10),
                        TrackBuilder.percent(Attributes.ARMOR, 0.08),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 6.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.30),
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.30),
                        TrackBuilder.flat(Attributes.LUCK, 2.0))));
        // Joins all masteries with maxLevel(). At 0.05, its LIFESTEAL grant is the largest given.
        titles.add(title("conqueror", Items.DRAGON_HEAD, TitleRarity.PRIMORDIAL,
                List.of(TitleRequirement.masteriesMaxed(MASTERY_COUNT), TitleRequirement.maxLevel()),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.15),
                        TrackBuilder.percent(Attributes.ARMOR, 0.12),
                        TrackBuilder.flat(AscendAttributes.LIFESTEAL, 0.05))));
        // The only ASCENDED title, requiring all three spine demands together.
        titles.add(title("apotheosis", Items.DRAGON_EGG, TitleRarity.ASCENDED,
                List.of(TitleRequirement.skillsMaxed(SKILL_COUNT), TitleRequirement.masteriesMaxed(MASTERY_COUNT),
                        TitleRequirement.maxLevel()),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.18),
                        TrackBuilder.percent(Attributes.ARMOR, 0.15),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 8.0),
                        TrackBuilder.flat(AscendAttributes.GATHER_FORTUNE, 0.30),
                        TrackBuilder.flat(AscendAttributes.DROPPED_EXPERIENCE, 0.20))));
        // The only UNKNOWN title and the only reader of TRACK_COUNT. Its five requirements are the
        // most of any title, with the highest damage, alive and nodes values in the catalog.
        titles.add(title("the_nameless", Items.STRUCTURE_VOID, TitleRarity.UNKNOWN,
                List.of(TitleRequirement.tracksMaxed(TRACK_COUNT), TitleRequirement.maxLevel(),
                        TitleRequirement.damage(10_000_000), TitleRequirement.alive(1_440),
                        TitleRequirement.nodes(180)),
                List.of(TrackBuilder.percent(Attributes.ATTACK_DAMAGE, 0.20),
                        TrackBuilder.percent(Attributes.ARMOR, 0.20),
                        TrackBuilder.flat(Attributes.MAX_HEALTH, 10.0),
                        TrackBuilder.flat(AscendAttributes.HEALTH_REGENERATION, 0.25))));
    }

    /**
     * Every title in the list is created through this helper, so the conversion below applies to
     * all 56 entries.
     */
    private static Title title(String id, Item icon, TitleRarity rarity,
                               List<TitleRequirement> requirements, List<TrackNode.Grant> grants) {
        // The Item itself is not passed to Title.of, only the value that TrackBuilder.itemId
        // returns for it. The requirement and grant lists are handed on as given.
        return Title.of(id, TrackBuilder.itemId(icon), rarity, requirements, grants);
    }
}
