/*
 * Builds the fixed set of configuration screen pages as plain data: each page is a ConfigPage
 * holding Tabs, and each Tab holds an ordered list of blocks (headings, value cards, table cards,
 * section cards and one preview). byId maps a page id string to one of five builder methods, and
 * every builder constructs a new page tree on each call, so nothing is cached or shared between
 * calls. Two predicates sort section names into a mob group and a player group, and leaves four
 * names in neither. collectSections and collectPaths walk an already built page and add the
 * section names or entry paths it displays to a set the caller supplies.
 */
package com.brarira.ascend.client.config;

import com.brarira.ascend.client.config.ConfigPage.Block;
import com.brarira.ascend.client.config.ConfigPage.Heading;
import com.brarira.ascend.client.config.ConfigPage.Parent;
import com.brarira.ascend.client.config.ConfigPage.Preview;
import com.brarira.ascend.client.config.ConfigPage.SectionCards;
import com.brarira.ascend.client.config.ConfigPage.Tab;
import com.brarira.ascend.client.config.ConfigPage.TableCards;
import com.brarira.ascend.client.config.ConfigPage.ValueCard;
import com.brarira.ascend.client.render.Icons;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The concrete page set.
 */
public final class ConfigPages {

    /** Sections belonging to the Mobs page. */
    public static final List<String> MOB_SECTIONS =
            List.of("mob", "mobScaling", "mobPlacement", "mobGrowth", "affixes", "mobLoot");

    /**
     * Every member is static, so the private constructor stops anyone from creating an instance.
     */
    private ConfigPages() {
    }

    /**
     * Sections shown elsewhere than the Players page, so they are excluded
     * from its catch-all tabs.
     */
    private static final List<String> OWN_PAGE_SECTIONS =
            List.of("mastery", "skills", "titles", "passives");

    /**
     * Player-side sections for the Players page: everything that is neither a
     * mob section nor one of the own-page sections.
     */
    public static Predicate<String> playerSections() {
        // Sections are tested against both lists each time the predicate runs. For example
        // "attributes" is in neither list and passes, "mobLoot" fails through MOB_SECTIONS, and
        // "passives" fails through OWN_PAGE_SECTIONS. Any section this accepts is rejected by
        // mobSections(), so the two predicates never both accept a name, while the four
        // OWN_PAGE_SECTIONS names are accepted by neither.
        return section -> !MOB_SECTIONS.contains(section) && !OWN_PAGE_SECTIONS.contains(section);
    }

    /** Sections claimed by the Mobs page. */
    public static Predicate<String> mobSections() {
        // The method reference checks against the same immutable list that playerSections()
        // excludes, so adding a section to MOB_SECTIONS moves it from one predicate to the other
        // without any further edit.
        return MOB_SECTIONS::contains;
    }

    /** Resolve a page by the id it is registered under, defaulting to Players. */
    public static ConfigPage byId(String id) {
        // The switch on a String matches case-sensitively, so "Mobs" or any unknown id falls
        // through to players(). A null id makes the String switch throw NullPointerException
        // before any case is tested.
        return switch (id) {
            // Each case label is the same string its builder passes as the first ConfigPage
            // argument, so renaming a page id means changing both places or byId will quietly
            // return the Players page instead.
            case "mobs" -> mobs();
            case "mastery" -> mastery();
            case "skills" -> skills();
            case "titles" -> titles();
            // "players" itself has no case and relies on this default, so byId("players") and byId
            // with an unrecognised id give the same result.
            default -> players();
        };
    }

    /**
     * Builds the Players page with eight tabs in this order: leveling, experience, credit,
     * anti-farm, attributes, relevance, ascension and item leveling. Each call allocates a new
     * tree.
     */
    public static ConfigPage players() {
        // List.of fixes the tab order as written and gives an unmodifiable list. Some heading
        // keys, such as the curve heading, and some icons, such as BARS, appear in more than one
        // tab, so neither is unique within the page.
        return new ConfigPage("players", "screen.ascend.config.menu.players_title", Parent.LEVELING, List.of(
                new Tab("screen.ascend.cfg.tab.leveling", Icons.ARROW_UP, List.of(
                        new Heading("screen.ascend.cfg.group.progression"),
                        new ValueCard("leveling.maxLevel", 5.0),
                        new ValueCard("leveling.skillPointsPerLevel"),
                        new ValueCard("source.xpSource"),
                        new Heading("screen.ascend.cfg.group.curve"),
                        new ValueCard("leveling.curve"),
                        new ValueCard("leveling.curveBase"),
                        new ValueCard("leveling.curveGrowth"),
                        new ValueCard("leveling.curveStep"),
                        new ValueCard("leveling.levelFormula"),
                        new ValueCard("leveling.vanillaLevelFormula"),
                        new Heading("screen.ascend.cfg.group.death"),
                        new ValueCard("leveling.resetOnDeath"),
                        new ValueCard("leveling.keepOnDeathPercent", 5.0),
                        new ValueCard("leveling.allowRefund"))),

                new Tab("screen.ascend.cfg.tab.experience", Icons.LIST, List.of(
                        new Heading("screen.ascend.cfg.group.worth"),
                        new ValueCard("experience.expFlatBase"),
                        new ValueCard("experience.weightMaxHealth"),
                        new ValueCard("experience.weightAttackDamage"),
                        new ValueCard("experience.weightArmor"),
                        new ValueCard("experience.weightArmorToughness"),
                        new ValueCard("experience.weightKnockbackResistance"),
                        new ValueCard("experience.weightMovementSpeed"),
                        new ValueCard("experience.enchantBonusPerLevel"),
                        new Heading("screen.ascend.cfg.group.caps"),
                        new ValueCard("experience.expCap"),
                        new ValueCard("experience.ascendXpCap"),
                        new ValueCard("experience.vanillaXpCap"),
                        new Heading("screen.ascend.cfg.group.otherSources"),
                        new ValueCard("experience.expMining", 0.1))),

                new Tab("screen.ascend.cfg.tab.credit", Icons.SWORD, List.of(
                        new Heading("screen.ascend.cfg.group.byTarget"),
                        new ValueCard("multiplier.passive"),
                        new ValueCard("multiplier.neutral"),
                        new ValueCard("multiplier.hostile"),
                        new ValueCard("multiplier.boss"),
                        new Heading("screen.ascend.cfg.group.whoEarns"),
                        new ValueCard("credit.splitByDamage"),
                        new ValueCard("credit.countNonPlayerDamage"),
                        new ValueCard("credit.creditPetOwners"),
                        new ValueCard("credit.killBlowBonus"),
                        new Heading("screen.ascend.cfg.group.combat"),
                        new ValueCard("combat.lifestealOnKill"),
                        new Heading("screen.ascend.cfg.group.armor"),
                        new ValueCard("combat.armorCurve"),
                        new ValueCard("combat.armorMaximumReduction"),
                        new ValueCard("combat.armorCurveScale"),
                        new Heading("screen.ascend.cfg.group.attackSpeed"),
                        new ValueCard("combat.hitCooldownCurve"),
                        new ValueCard("combat.magicProtectionPerPoint"),
                        new ValueCard("combat.magicProtectionCap"),
                        new ValueCard("combat.airRefundCap"),
                        new ValueCard("combat.hitCooldownFloor"))),

                new Tab("screen.ascend.cfg.tab.antiFarm", Icons.BARS, List.of(
                        new Heading("screen.ascend.cfg.group.antiFarm"),
                        new ValueCard("antiFarm.enabled"),
                        new ValueCard("antiFarm.softCap"),
                        new ValueCard("antiFarm.drainPerMinute"),
                        new ValueCard("antiFarm.minMultiplier"),
                        new ValueCard("antiFarm.exemptValue"),
                        new Heading("screen.ascend.cfg.group.clustering"),
                        new ValueCard("antiFarm.clusterRadius"),
                        new ValueCard("antiFarm.clusterSamples"),
                        new ValueCard("antiFarm.clusterMemory"),
                        new ValueCard("antiFarm.clusterWindowTicks", 100.0))),

                new Tab("screen.ascend.cfg.tab.attributes", Icons.TOOL, List.of(
                        new Heading("screen.ascend.cfg.group.pointCaps"),
                        new SectionCards("attributes"),
                        new Heading("screen.ascend.cfg.group.limits"),
                        new ValueCard("leveling.breakingSpeedCap"))),

                new Tab("screen.ascend.cfg.tab.relevance", Icons.BARS, List.of(
                        new Heading("screen.ascend.cfg.group.relevance"),
                        new ValueCard("relevance.enabled"),
                        new ValueCard("relevance.graceLevels", 1.0),
                        new ValueCard("relevance.falloffLevels", 1.0),
                        new ValueCard("relevance.minMultiplier", 0.01),
                        new ValueCard("relevance.exemptBosses"))),

                new Tab("screen.ascend.cfg.tab.ascension", Icons.STAR, List.of(
                        new Heading("screen.ascend.cfg.group.ascension"),
                        new ValueCard("ascension.enabled"),
                        new ValueCard("ascension.maxLevel", 1.0),
                        new ValueCard("ascension.pointsPerLevel"),
                        new Heading("screen.ascend.cfg.group.curve"),
                        new ValueCard("ascension.expBase", 1000.0),
                        new ValueCard("ascension.expGrowth", 0.01))),

                new Tab("screen.ascend.cfg.tab.itemLeveling", Icons.SWORD, List.of(
                        new Heading("screen.ascend.cfg.group.itemLeveling"),
                        new ValueCard("itemLeveling.enabled"),
                        new ValueCard("itemLeveling.maxLevel", 1.0),
                        new ValueCard("itemLeveling.bonusPerLevel", 0.01),
                        new ValueCard("itemLeveling.showLevelInName"),
                        new Heading("screen.ascend.cfg.group.curve"),
                        new ValueCard("itemLeveling.expBase", 25.0),
                        new ValueCard("itemLeveling.expGrowth", 0.01),
                        new Heading("screen.ascend.cfg.group.itemEarning"),
                        new ValueCard("itemLeveling.xpPerDamage"),
                        new ValueCard("itemLeveling.xpPerBlock"),
                        new Heading("screen.ascend.cfg.group.excluded"),
                        new TableCards("itemLeveling.whitelist", "itemLeveling.blacklist")))));
    }

    /**
     * Builds the Mobs page with five tabs. The path prefixes used here (mob, mobGrowth,
     * mobScaling, mobPlacement, affixes, mobLoot) are exactly the six names in MOB_SECTIONS.
     */
    public static ConfigPage mobs() {
        // Two of the tables pass null as the second path: the mob blacklist and the affix
        // blacklist. collectPaths checks the right side for null, so this page adds only the left
        // path for those two tables. The Preview block is neither a value card nor a table card,
        // so neither collector picks it up.
        return new ConfigPage("mobs", "screen.ascend.cfg.page.mobs", Parent.LEVELING, List.of(
                new Tab("screen.ascend.cfg.tab.general", Icons.LIST, List.of(
                        new Heading("screen.ascend.cfg.group.leveling"),
                        new ValueCard("mob.enabled"),
                        new ValueCard("mob.minimumLevel", 1.0),
                        new ValueCard("mob.maximumLevel", 5.0),
                        new Heading("screen.ascend.cfg.group.sources"),
                        new ValueCard("mob.playerRadius", 8.0),
                        new ValueCard("mob.randomVariance", 1.0),
                        new ValueCard("mob.levelFormula"),
                        new Heading("screen.ascend.cfg.group.growth"),
                        new ValueCard("mobGrowth.enabled"),
                        new ValueCard("mobGrowth.levelsPerMobKill", 0.05),
                        new ValueCard("mobGrowth.levelsPerPlayerKill", 0.25),
                        new ValueCard("mobGrowth.maximumGained", 1.0),
                        new ValueCard("mobGrowth.healOnLevelUp"))),

                new Tab("screen.ascend.cfg.tab.scaling", Icons.SWORD, List.of(
                        new Heading("screen.ascend.cfg.group.perLevel"),
                        new ValueCard("mobScaling.healthPercentage", 0.005),
                        new ValueCard("mobScaling.damagePercentage", 0.0025),
                        new ValueCard("mobScaling.armorPercentage", 0.005),
                        new ValueCard("mobScaling.armorBaseline", 0.5),
                        new ValueCard("mobScaling.experiencePercentage", 0.01),
                        new Heading("screen.ascend.cfg.group.preview"),
                        new Preview(Preview.Kind.MOB_SCALING))),

                new Tab("screen.ascend.cfg.tab.limits", Icons.BARS, List.of(
                        new Heading("screen.ascend.cfg.group.perMob"),
                        new TableCards("mobScaling.entityStartingLevels",
                                "mobScaling.entityMaximumLevels"),
                        new Heading("screen.ascend.cfg.group.perDimension"),
                        new TableCards("mobPlacement.dimensionStartingLevels",
                                "mobPlacement.dimensionMaximumLevels"),
                        new Heading("screen.ascend.cfg.group.perBiome"),
                        new TableCards("mobPlacement.biomeStartingLevels",
                                "mobPlacement.biomeMaximumLevels"),
                        new Heading("screen.ascend.cfg.group.perStructure"),
                        new TableCards("mobPlacement.structureStartingLevels",
                                "mobPlacement.structureMaximumLevels"),
                        new ValueCard("mobPlacement.structureRadius", 4.0),
                        new Heading("screen.ascend.cfg.group.excluded"),
                        new TableCards("mob.blacklist", null))),

                new Tab("screen.ascend.cfg.tab.elites", Icons.STAR, List.of(
                        new Heading("screen.ascend.cfg.group.affixes"),
                        new ValueCard("affixes.enabled"),
                        new ValueCard("affixes.minimumLevel", 1.0),
                        new Heading("screen.ascend.cfg.group.affixChance"),
                        new ValueCard("affixes.baseChance", 0.005),
                        new ValueCard("affixes.chancePerLevel", 0.001),
                        new ValueCard("affixes.maximumChance", 0.01),
                        new Heading("screen.ascend.cfg.group.affixCount"),
                        new ValueCard("affixes.maximumAffixes"),
                        new ValueCard("affixes.extraAffixChance", 0.05),
                        new Heading("screen.ascend.cfg.group.excluded"),
                        new TableCards("affixes.blacklist", null))),

                new Tab("screen.ascend.cfg.tab.loot", Icons.LIST, List.of(
                        new Heading("screen.ascend.cfg.group.loot"),
                        new ValueCard("mobLoot.enabled"),
                        new ValueCard("mobLoot.bonusPerLevel", 0.002),
                        new ValueCard("mobLoot.maximumExtraRolls"),
                        new ValueCard("mobLoot.eliteExtraRolls")))));
    }

    /**
     * Builds the Mastery page, which hangs under Parent.ROOT rather than Parent.LEVELING. Its path
     * prefixes, mastery and passives, both appear in OWN_PAGE_SECTIONS.
     */
    public static ConfigPage mastery() {
        // The passives tab holds only a heading and one single-sided table, so collectPaths adds
        // just "passives.tuning" for that tab.
        return new ConfigPage("mastery", "screen.ascend.config.menu.mastery_title", Parent.ROOT, List.of(
                new Tab("screen.ascend.cfg.tab.progression", Icons.ARROW_UP, List.of(
                        new Heading("screen.ascend.cfg.group.track"),
                        new ValueCard("mastery.maxLevel", 5.0),
                        new ValueCard("mastery.unlockLevel"),
                        new ValueCard("mastery.branchLock"),
                        new ValueCard("mastery.passivesMatchWeapon"),
                        new Heading("screen.ascend.cfg.group.curve"),
                        new ValueCard("mastery.expBase"),
                        new ValueCard("mastery.expGrowth"))),

                new Tab("screen.ascend.cfg.tab.earning", Icons.SWORD, List.of(
                        new Heading("screen.ascend.cfg.group.masteryExp"),
                        new ValueCard("mastery.xpPerDamage"),
                        new ValueCard("mastery.killBonus"),
                        new Heading("screen.ascend.cfg.group.points"),
                        new ValueCard("mastery.levelsPerPoint"),
                        new ValueCard("mastery.pointsPerAward"))),

                new Tab("screen.ascend.cfg.tab.passives", Icons.STAR, List.of(
                        new Heading("screen.ascend.cfg.group.passiveTuning"),
                        new TableCards("passives.tuning", null)))));
    }

    /**
     * Builds the Titles page as one general tab made up of value cards grouped under three
     * headings.
     */
    public static ConfigPage titles() {
        // The general tab key used here is also used by the Mobs and Skills pages, so tab keys are
        // not unique across pages.
        return new ConfigPage("titles", "screen.ascend.config.menu.titles_title", Parent.ROOT, List.of(
                new Tab("screen.ascend.cfg.tab.general", Icons.LIST, List.of(
                        new Heading("screen.ascend.cfg.group.titles"),
                        new ValueCard("titles.enabled"),
                        new ValueCard("titles.grantStats"),
                        new Heading("screen.ascend.cfg.group.titlePresentation"),
                        new ValueCard("titles.announceUnlock"),
                        new ValueCard("titles.broadcastRareUnlocks"),
                        new ValueCard("titles.allowEffects"),
                        new Heading("screen.ascend.cfg.group.titleVisibility"),
                        new ValueCard("titles.showInChat"),
                        new ValueCard("titles.showInTabList")))));
    }

    /**
     * Builds the Skills page with a general tab for unlock and point settings, and a rates tab for
     * per-action amounts grouped as gathering, crafting and living.
     */
    public static ConfigPage skills() {
        // Every block on this page is a heading or a ValueCard, so collectSections adds nothing
        // for it and collectPaths adds each skills.* path exactly once.
        return new ConfigPage("skills", "screen.ascend.config.menu.skills_title", Parent.ROOT, List.of(
                new Tab("screen.ascend.cfg.tab.general", Icons.LIST, List.of(
                        new Heading("screen.ascend.cfg.group.skills"),
                        new ValueCard("skills.enabled"),
                        new ValueCard("skills.unlockLevel"),
                        new Heading("screen.ascend.cfg.group.points"),
                        new ValueCard("skills.levelsPerPoint"),
                        new ValueCard("skills.pointsPerAward"),
                        new ValueCard("skills.passivesMatchTool"))),

                new Tab("screen.ascend.cfg.tab.rates", Icons.TOOL, List.of(
                        new Heading("screen.ascend.cfg.group.gathering"),
                        new ValueCard("skills.miningPerBlock"),
                        new ValueCard("skills.miningOreBonus"),
                        new ValueCard("skills.woodcuttingPerLog"),
                        new ValueCard("skills.farmingPerCrop"),
                        new ValueCard("skills.fishingPerCatch"),
                        new Heading("screen.ascend.cfg.group.crafting"),
                        new ValueCard("skills.cookingPerItem"),
                        new ValueCard("skills.alchemyPerBrew"),
                        new ValueCard("skills.smithingPerRepair"),
                        new Heading("screen.ascend.cfg.group.living"),
                        new ValueCard("skills.barteringPerTrade"),
                        new ValueCard("skills.agilityPerBlock"),
                        new ValueCard("skills.agilityPayoutBlocks")))));
    }

    /**
     * Adds every section the page renders as section cards. Walks the blocks
     * instead of keeping a separate list.
     */
    public static void collectSections(ConfigPage page, Set<String> into) {
        // Walks tabs in list order and looks only at each tab's direct blocks. Of the five pages
        // built here, only Players has a SectionCards block ("attributes"), so only
        // collectSections(players()) adds anything, and it adds that one name.
        for (Tab tab : page.tabs()) {
            // The caller's set must accept add. Passing an unmodifiable set such as one from
            // Set.of makes the first add throw UnsupportedOperationException.
            for (Block block : tab.blocks()) {
                // The pattern match both tests the block type and binds it, so Heading, ValueCard,
                // TableCards and Preview blocks are skipped here.
                if (block instanceof SectionCards section) {
                    // Because the target is a Set, a section shown on several tabs or collected
                    // from several pages is kept once, and nothing is ever removed from the set.
                    into.add(section.section());
                }
            }
        }
    }

    /**
     * Adds every entry path the page renders as a value card or table card.
     */
    public static void collectPaths(ConfigPage page, Set<String> into) {
        // Results accumulate in the given set, so calling this for several pages with the same set
        // gives the union of their paths. Headings, Preview and SectionCards contribute nothing
        // here.
        for (Tab tab : page.tabs()) {
            for (Block block : tab.blocks()) {
                // Value cards built with and without the extra number both match here, and only
                // the path is taken. For example, the Players leveling tab adds leveling.maxLevel
                // through leveling.allowRefund: twelve paths.
                if (block instanceof ValueCard card) {
                    into.add(card.path());
                } else if (block instanceof TableCards tables) {
                    // The left path of a TableCards is added without a null check, so every table
                    // built in this class supplies a non-null left path.
                    into.add(tables.left());
                    // The right path may be null, as with the blacklist and passives.tuning
                    // tables, and adding null is avoided so the set holds only real paths. A
                    // two-sided table such as the per-biome one adds two paths, while
                    // "mob.blacklist" adds one.
                    if (tables.right() != null) {
                        // Duplicate paths are absorbed by the set, so a path shown on two tabs
                        // still appears once in the result.
                        into.add(tables.right());
                    }
                }
            }
        }
    }
}
