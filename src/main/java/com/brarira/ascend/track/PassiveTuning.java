/*
 * Holds a table of named numeric defaults for skill passives and rank effects, lets the config
 * list of key=value strings override any of them, and turns selected values into text for effect
 * descriptions. Game code calls get, getFloat, getInt or rolls, and each of these goes through
 * parsed, which rebuilds the override map only when the config hands back a different list
 * instance than last time. effectArguments maps a passive id to its placeholder specs and formats
 * each spec from those same live values. defaults and valid serve the config side: the first
 * produces the shipped key=value lines, and the second checks that an entry has that shape.
 */
package com.brarira.ascend.track;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * The tunable numbers behind the skill passives — every chance, range, duration and
 * step the conditional passives and the rank effects roll on. Keys are namespaced by
 * the passive or effect they belong to (<code>bloodthirst.ticks</code>,
 * <code>finisher.threshold</code>), and read through the <code>passiveTuning</code>
 * list in the main config, so a modpack can retune a whole skill line from one place
 * without a code change.
 *
 * <p>Reads cache against the live config list and reparse only when the reference
 * changes, so the hot paths do a hash lookup, not a parse.
 */
public final class PassiveTuning {

    /** Every key this build reads, with its default. Order is the config file's order. */
    private static final Map<String, Double> DEFAULTS = new LinkedHashMap<>();

    /**
     * The config list instance that the current overlay was built from. It stays null until the
     * first parse, and parsed compares it by reference, not by content.
     */
    private static List<? extends String> source;
    /**
     * Immutable key-to-value overrides parsed from source. The map starts empty, so a lookup that
     * finds nothing here falls through to DEFAULTS.
     */
    private static Map<String, Double> overlay = Map.of();

    static {
        // Conditional mastery passives.
        define("cleave.range", 2.0);
        // Each define call appends to a LinkedHashMap, so the order written here is the order
        // defaults() emits lines in a generated config.
        define("cleave.share", 0.15);
        define("cleave.maxTargets", 3.0);
        define("finisher.threshold", 0.30);
        define("finisher.bonus", 0.10);
        // effectArguments shows tick counts like this one through the sec transform, which divides
        // by 20, so 80 displays as 4.
        define("bloodthirst.ticks", 80.0);
        define("battle_focus.window", 80.0);
        define("battle_focus.maxStacks", 3.0);
        define("battle_focus.step", 0.02);
        define("riposte.share", 0.15);
        define("resolve.ticks", 80.0);
        define("overpower.bonus", 0.10);
        define("overpower.healthRatio", 1.5);
        define("momentum.window", 100.0);
        define("momentum.maxStacks", 5.0);
        define("momentum.step", 0.02);
        define("rally.threshold", 0.30);
        define("rally.heal", 0.15);
        // With the sec transform this displays as 1200 / 20 = 60.
        define("rally.cooldown", 1200.0);
        define("deathblow.threshold", 0.15);
        define("deathblow.bonus", 0.25);

        define("steady_aim.bonus", 0.08);
        define("steady_aim.speed", 0.01);
        define("long_shot.range", 12.0);
        define("long_shot.bonus", 0.08);
        define("pinning_shot.ticks", 40.0);
        define("piercing_focus.bonus", 0.06);
        define("salvage.chance", 0.35);
        define("opening_shot.bonus", 0.10);
        define("heartseeker.threshold", 0.30);
        define("heartseeker.bonus", 0.12);
        define("quickdraw.rest", 60.0);
        define("quickdraw.bonus", 0.10);
        define("windage.range", 24.0);
        define("windage.bonus", 0.10);
        define("sharpshooter.bonus", 0.10);
        define("stagger.chance", 0.20);
        define("stagger.ticks", 60.0);

        define("last_stand.threshold", 0.35);
        define("last_stand.bonus", 0.15);
        define("groundbreaker.knockback", 0.35);
        define("sturdy.reduction", 0.30);
        define("ironhide.reduction", 0.07);
        define("bulwark_stance.reduction", 0.12);

        define("adrenaline.threshold", 0.30);
        define("adrenaline.ticks", 80.0);
        define("adrenaline.cooldown", 1800.0);
        define("unbreakable.threshold", 0.50);
        define("unbreakable.reduction", 0.08);
        define("titanic.knockback", 0.25);
        define("titanic.resistance", 0.15);
        define("unyielding.step", 0.05);
        define("unyielding.cap", 0.15);
        define("limit.hitMultiplier", 1.5);
        define("limit.damageReduction", 0.25);
        // A chance of 1.0 makes rolls succeed on every call, because nextDouble never returns 1.
        define("replanter.chance", 1.0);

        // Several defines share a line from here on; they still insert left to right, top to
        // bottom.
        define("bountiful_harvest.chance", 0.25); define("nourishing.saturation", 2.0);
        define("rich_soil.chance", 0.15); define("harvest_moon.chance", 0.25);
        define("prospector.chance", 0.25); define("deep_delver.speed", 1.2);
        // Both the deep_delver and tunnel_rat description arguments read this key.
        define("deep_delver.depth", 0.0);
        define("sturdy_tools.chance", 0.25); define("ore_sense.chance", 0.15);
        define("tunnel_rat.speed", 1.1); define("motherlode.chance", 0.05);
        define("motherlode.extra", 2.0); define("timberjack.chance", 0.25);
        define("sap_tapper.chance", 0.15); define("keen_axe.speed", 1.25);
        define("lumber_stack.chance", 0.15); define("bark_stripper.chance", 0.15);
        define("evergreen.chance", 0.20); define("deep_caster.chance", 0.20);
        define("patient_angler.chance", 0.30); define("lure_master.ticks", 60.0);
        define("big_haul.chance", 0.15); define("sea_legs.chance", 0.25);
        define("seasoned_cook.chance", 0.20); define("hearty_meal.heal", 2.0);
        define("feast.ticks", 60.0); define("batch_cook.chance", 0.15);
        define("preserved_rations.saturation", 1.0); define("efficient_brew.chance", 0.25);
        define("concentrated.factor", 1.2); define("cleansing_draught.factor", 0.75);
        define("potent_mix.factor", 0.10); define("purifier.factor", 0.10);
        define("bottler.chance", 0.20); define("haggler.chance", 0.20);
        define("restocker.chance", 0.15); define("tycoon.chance", 0.20);
        define("bulk_deal.chance", 0.10); define("market_eye.chance", 0.10);
        define("guild_ties.chance", 0.10); define("light_step.reduction", 0.25);
        define("nimble.speed", 0.08); define("windrunner.height", 5.0);
        define("feather_fall.reduction", 0.15); define("swift_recovery.speed", 0.04);
        define("skyrunner.height", 8.0); define("reforger.chance", 0.30);
        define("masterwork_repair.amount", 0.10); define("anvil_master.chance", 0.20);
        define("hardened_gear.repair", 0.10); define("smiths_luck.chance", 0.25);
    }

    private PassiveTuning() {}

    /**
     * Registers a key with its default. A repeated key replaces the value but keeps the position
     * where it was first inserted, as LinkedHashMap does.
     */
    private static void define(String key, double defaultValue) {
        DEFAULTS.put(key, defaultValue);
    }

    /** Which tuning values each effect's description placeholders show, in order ({@code key} or {@code key:transform}). */
    private static final Map<String, List<String>> EFFECT_ARGS = new LinkedHashMap<>();
    static {
        // EFFECT_ARGS is declared above this block, so its initializer has already run before
        // these calls. Moving the field below the block would leave it null here.
        args("adrenaline", "adrenaline.threshold:pct", "adrenaline.ticks:sec", "adrenaline.cooldown:sec");
        args("anvil_master", "anvil_master.chance:pct");
        args("bark_stripper", "bark_stripper.chance:pct");
        args("batch_cook", "batch_cook.chance:pct");
        // A spec joined by * multiplies its keys before the transform is applied, so the third
        // argument is step times maxStacks, which is the full stacked bonus, shown as a percent.
        args("battle_focus", "battle_focus.step:pct", "battle_focus.window:sec", "battle_focus.step*battle_focus.maxStacks:pct");
        args("big_haul", "big_haul.chance:pct");
        args("bloodthirst", "bloodthirst.ticks:sec");
        args("bottler", "bottler.chance:pct");
        args("bountiful_harvest", "bountiful_harvest.chance:pct");
        args("bulk_deal", "bulk_deal.chance:pct");
        args("bulwark_stance", "bulwark_stance.reduction:pct");
        // pctdown shows how much a factor below 1 cuts: 0.75 becomes (1 - 0.75) × 100 = "25".
        args("cleansing_draught", "cleansing_draught.factor:pctdown");
        args("cleave", "cleave.share:pct", "cleave.maxTargets:num", "cleave.range:num");
        args("concentrated", "concentrated.factor:pctup");
        args("deathblow", "deathblow.bonus:pct", "deathblow.threshold:pct");
        args("deep_caster", "deep_caster.chance:pct");
        args("deep_delver", "deep_delver.speed:pctup", "deep_delver.depth:num");
        args("efficient_brew", "efficient_brew.chance:pct");
        args("evergreen", "evergreen.chance:pct");
        args("feast", "feast.ticks:sec");
        args("feather_fall", "feather_fall.reduction:pct");
        args("finisher", "finisher.bonus:pct", "finisher.threshold:pct");
        args("guild_ties", "guild_ties.chance:pct");
        args("haggler", "haggler.chance:pct");
        args("hardened_gear", "hardened_gear.repair:pct");
        args("harvest_moon", "harvest_moon.chance:pct");
        args("heartseeker", "heartseeker.bonus:pct", "heartseeker.threshold:pct");
        args("ironhide", "ironhide.reduction:pct");
        args("keen_axe", "keen_axe.speed:pctup");
        args("last_stand", "last_stand.bonus:pct", "last_stand.threshold:pct");
        args("light_step", "light_step.reduction:pct");
        args("long_shot", "long_shot.bonus:pct", "long_shot.range:num");
        args("lumber_stack", "lumber_stack.chance:pct");
        args("market_eye", "market_eye.chance:pct");
        args("masterwork_repair", "masterwork_repair.amount:pct");
        args("momentum", "momentum.step:pct", "momentum.step*momentum.maxStacks:pct");
        args("motherlode", "motherlode.chance:pct");
        args("nimble", "nimble.speed:pct");
        args("nourishing", "nourishing.saturation:num");
        args("opening_shot", "opening_shot.bonus:pct");
        args("ore_sense", "ore_sense.chance:pct");
        args("overpower", "overpower.bonus:pct", "overpower.healthRatio:num");
        args("patient_angler", "patient_angler.chance:pct");
        args("piercing_focus", "piercing_focus.bonus:pct");
        args("pinning_shot", "pinning_shot.ticks:sec");
        args("potent_mix", "potent_mix.factor:pct");
        args("preserved_rations", "preserved_rations.saturation:num");
        args("prospector", "prospector.chance:pct");
        args("purifier", "purifier.factor:pct");
        args("quickdraw", "quickdraw.bonus:pct", "quickdraw.rest:sec");
        args("rally", "rally.threshold:pct", "rally.heal:pct", "rally.cooldown:sec");
        args("reforger", "reforger.chance:pct");
        args("resolve", "resolve.ticks:sec");
        args("restocker", "restocker.chance:pct");
        args("rich_soil", "rich_soil.chance:pct");
        args("riposte", "riposte.share:pct");
        args("salvage", "salvage.chance:pct");
        args("sap_tapper", "sap_tapper.chance:pct");
        args("sea_legs", "sea_legs.chance:pct");
        args("seasoned_cook", "seasoned_cook.chance:pct");
        args("sharpshooter", "sharpshooter.bonus:pct");
        args("skyrunner", "skyrunner.height:num");
        args("smiths_luck", "smiths_luck.chance:pct");
        args("stagger", "stagger.chance:pct", "stagger.ticks:sec");
        args("steady_aim", "steady_aim.bonus:pct");
        args("sturdy", "sturdy.reduction:pct");
        args("sturdy_tools", "sturdy_tools.chance:pct");
        args("swift_recovery", "swift_recovery.speed:pct");
        args("timberjack", "timberjack.chance:pct");
        args("titanic", "titanic.resistance:pct");
        // tunnel_rat reuses the deep_delver.depth key, so retuning that key changes both
        // descriptions.
        args("tunnel_rat", "tunnel_rat.speed:pctup", "deep_delver.depth:num");
        args("tycoon", "tycoon.chance:pct");
        args("unbreakable", "unbreakable.reduction:pct", "unbreakable.threshold:pct");
        args("unyielding", "unyielding.step:pct", "unyielding.cap:pct");
        args("windage", "windage.bonus:pct", "windage.range:num");
        args("windrunner", "windrunner.height:num");
    }

    /**
     * Maps a passive id to its placeholder specs, in the order the description consumes them.
     * List.of rejects a null spec, and a repeated id overwrites the earlier list.
     */
    private static void args(String passiveId, String... keys) {
        EFFECT_ARGS.put(passiveId, List.of(keys));
    }

    /**
     * The description placeholder arguments for a passive, read from the LIVE tuning —
     * so an edit to {@code passiveTuning} rewrites the in-game text with it. Keys are
     * config keys; a {@code *} key multiplies (for step×stacks lines) and
     * {@code :pctup} shows a multiplier as its bonus (1.2 → "20").
     */
    public static Object[] effectArguments(String id) {
        List<String> keys = EFFECT_ARGS.get(id);
        // An id with no entry, or with an empty spec list, yields an empty array, so its
        // description gets no arguments.
        if (keys == null || keys.isEmpty()) return new Object[0];
        Object[] out = new Object[keys.size()];
        // Each spec is formatted at call time through get, so a reloaded config changes the
        // returned strings on the next call.
        for (int i = 0; i < keys.size(); i++) out[i] = format(keys.get(i));
        return out;
    }

    /** One description argument: a tuning key (or a {@code *} product) and a display transform. */
    private static String format(String spec) {
        // Splitting at the last colon keeps everything before it as the key part. A spec with no
        // colon uses the plain num transform.
        int colon = spec.lastIndexOf(':');
        String transform = colon < 0 ? "num" : spec.substring(colon + 1);
        String keys = colon < 0 ? spec : spec.substring(0, colon);
        // The product starts at 1.0 and multiplies in each *-separated key, so a single key yields
        // its own value. An unknown key contributes 0 through get and zeroes the whole product.
        double value = 1.0;
        for (String key : keys.split("[*]")) value *= get(key.trim());
        // An unrecognised transform name falls to the default branch and prints the raw value.
        // With defaults, stagger.ticks:sec gives 60 / 20 = "3" and harvest_moon.chance:pct gives
        // 0.25 × 100 = "25".
        return switch (transform) {
            case "pct" -> number(value * 100);
            case "pctup" -> number((value - 1.0) * 100);
            case "pctdown" -> number((1.0 - value) * 100);
            case "sec" -> number(value / 20.0);
            default -> number(value);
        };
    }

    /**
     * Whole finite values print without a decimal point (3.0 gives "3"). Everything else goes
     * through %.1f with the root locale, so the separator is a dot (2.5 gives "2.5").
     */
    private static String number(double value) {
        return value == Math.floor(value) && Double.isFinite(value)
                ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /** The tuned value for {@code key}, or {@code 0} for an unknown key (which logs a warning). */
    public static double get(String key) {
        // Overrides are consulted first, so a config entry wins over the default. parsed also
        // keeps entries for keys outside DEFAULTS, so such a key still returns its configured
        // value.
        var overrides = parsed();
        Double tuned = overrides.get(key);
        if (tuned != null) return tuned;
        Double fallback = DEFAULTS.get(key);
        // Only a key absent from both maps reaches here. The warning is logged on every such call,
        // not just once.
        if (fallback == null) {
            AscendMod.LOGGER.warn("Ascend passive tuning key '{}' is not one this build defines", key);
            return 0;
        }
        return fallback;
    }

    /** Like {@link #get} but as a <code>float</code>. */
    public static float getFloat(String key) {
        return (float) get(key);
    }

    /** The tuned value rounded to a whole number. */
    public static int getInt(String key) {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, before narrowing to
        // int.
        return (int) Math.round(get(key));
    }

    /** Rolls a chance-type key against the given random source. */
    public static boolean rolls(RandomSource random, String key) {
        // nextDouble draws from [0, 1), so a value of 0 or less never succeeds, 1 or more always
        // succeeds, and 0.25 succeeds on about a quarter of calls.
        return random.nextDouble() < get(key);
    }

    /**
     * Lines for the {@code passiveTuning} config default — every shipped key, in the
     * code's order, so a generated config lists the whole set.
     */
    public static List<String> defaults() {
        List<String> out = new ArrayList<>(DEFAULTS.size());
        // trim renders whole values without a fraction, so the first two lines read cleave.range=2
        // and cleave.share=0.15.
        for (var entry : DEFAULTS.entrySet()) out.add(entry.getKey() + "=" + trim(entry.getValue()));
        return List.copyOf(out);
    }

    /** True when {@code key} is one this build reads. */
    public static boolean defines(String key) {
        return DEFAULTS.containsKey(key);
    }

    /** True when {@code raw} parses as <code>key=number</code>. */
    public static boolean valid(Object raw) {
        // Accepts only a non-blank String. The shape checks mirror parsed, splitting at the last
        // '=', so the key part may itself contain '='.
        if (!(raw instanceof String spec) || spec.isBlank()) return false;
        int idx = spec.lastIndexOf('=');
        // Rejects an empty key ("=3") and a missing value ("key="). A value made only of spaces
        // passes this check but then fails parseDouble. Whether the key is one this build defines
        // is not checked here.
        if (idx <= 0 || idx == spec.length() - 1) return false;
        try {
            // Double.parseDouble also accepts forms such as NaN, Infinity and a trailing d or f,
            // so those pass.
            Double.parseDouble(spec.substring(idx + 1).trim());
            return true;
        } catch (NumberFormatException invalid) {
            return false;
        }
    }

    /** Rebuilds the override map only when the config list instance changed (i.e. on a reload). */
    private static Map<String, Double> parsed() {
        // The reference comparison keeps the common path to one check. The same list instance
        // returns the cached overlay without reparsing, even if its contents were changed in
        // place.
        List<? extends String> current = AscendConfig.passiveTuning();
        if (current == source) return overlay;
        Map<String, Double> built = new LinkedHashMap<>();
        for (String spec : current) {
            // Null and blank entries are skipped without a warning.
            if (spec == null || spec.isBlank()) continue;
            int idx = spec.lastIndexOf('=');
            if (idx <= 0 || idx == spec.length() - 1) {
                AscendMod.LOGGER.warn("Ascend passive tuning '{}' is not shaped key=value and was ignored", spec);
                continue;
            }
            // Key and value are trimmed separately, so "cleave.range = 3" sets cleave.range to 3.
            String key = spec.substring(0, idx).trim();
            double value;
            try {
                value = Double.parseDouble(spec.substring(idx + 1).trim());
            } catch (NumberFormatException invalid) {
                AscendMod.LOGGER.warn("Ascend passive tuning '{}' has no readable number and was ignored", spec);
                continue;
            }
            // Unknown keys are warned about but still stored, which is why get can return a value
            // for them.
            if (!DEFAULTS.containsKey(key)) {
                AscendMod.LOGGER.warn("Ascend passive tuning key '{}' is not one this build uses", key);
            }
            // A repeated key overwrites the earlier one, so the last occurrence in the list wins.
            built.put(key, value);
        }
        // source is updated only after the whole list is parsed. overlay becomes an immutable copy
        // of what was built.
        source = current;
        overlay = Map.copyOf(built);
        return overlay;
    }

    /**
     * Unlike number, the fractional case uses %s, which prints the full Double.toString form. So
     * 0.15 stays "0.15" instead of being cut to one decimal, and the written defaults read back as
     * the same values.
     */
    private static String trim(double value) {
        return value == Math.floor(value) && Double.isFinite(value)
                ? String.valueOf((long) value) : String.format(Locale.ROOT, "%s", value);
    }
}
