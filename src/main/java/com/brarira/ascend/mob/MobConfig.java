package com.brarira.ascend.mob;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.progress.Expression;

/**
 * The resolved, memoised view of the mob-leveling configuration.
 *
 * <p>Every accessor here notices a reload automatically, by comparing the
 * entry it was parsed from with the entry the config is holding now.
 */
public final class MobConfig {
    /**
     * The weighing formula a missing or unusable one falls back to: the
     * player's own level, read from the {@code x} terminal alone.
     */
    private static final Expression IDENTITY = Expression.compile("x");

    /**
     * Bare-key memo: blacklist entries carry no level, so every match stores zero and only
     * presence counts.
     */
    private static final MobRules.Memo BLACKLIST = MobRules.Memo.keys();
    private static final MobRules.Memo ENTITY_MIN = MobRules.Memo.levels();
    private static final MobRules.Memo ENTITY_MAX = MobRules.Memo.levels();

    private static final MobRules.Memo DIMENSION_MIN = MobRules.Memo.levels();
    private static final MobRules.Memo DIMENSION_MAX = MobRules.Memo.levels();

    private static final MobRules.Memo BIOME_MIN = MobRules.Memo.levels();
    private static final MobRules.Memo BIOME_MAX = MobRules.Memo.levels();

    private static final MobRules.Memo STRUCTURE_MIN = MobRules.Memo.levels();
    private static final MobRules.Memo STRUCTURE_MAX = MobRules.Memo.levels();

    /**
     * Starts as the identity so a weighing before any config read still yields the player's level.
     */
    private static Expression formula = IDENTITY;
    /**
     * Null until the first compile, so the first call to expression() always compiles.
     */
    private static String formulaSource;

    private MobConfig() {}

    /** The blacklist: entries are exact ids or regular expressions. */
    public static MobRules blacklist() {
        return BLACKLIST.of(AscendConfig.mobBlacklist());
    }

    public static MobRules entityMinimums() {
        return ENTITY_MIN.of(AscendConfig.mobEntityMinimums());
    }

    public static MobRules entityMaximums() {
        return ENTITY_MAX.of(AscendConfig.mobEntityMaximums());
    }

    public static MobRules dimensionMinimums() {
        return DIMENSION_MIN.of(AscendConfig.mobDimensionMinimums());
    }

    public static MobRules dimensionMaximums() {
        return DIMENSION_MAX.of(AscendConfig.mobDimensionMaximums());
    }

    public static MobRules biomeMinimums() {
        return BIOME_MIN.of(AscendConfig.mobBiomeMinimums());
    }

    public static MobRules biomeMaximums() {
        return BIOME_MAX.of(AscendConfig.mobBiomeMaximums());
    }

    public static MobRules structureMinimums() {
        return STRUCTURE_MIN.of(AscendConfig.mobStructureMinimums());
    }

    public static MobRules structureMaximums() {
        return STRUCTURE_MAX.of(AscendConfig.mobStructureMaximums());
    }

    /**
     * Whether any structure rule exists at all: {@link MobStructures#nearest}
     * is not asked unless the answer is yes, so that worlds making no use of
     * the rule pay no structure scan for it.
     */
    public static boolean usesStructures() {
        // The maximum memo is consulted even when the minimums are present, so both lists are
        // reparsed on a reload.
        return !structureMinimums().isEmpty() || !structureMaximums().isEmpty();
    }

    /**
     * The level the formula presents for a player, memoised by source.
     *
     * <p>A formula that fails at a level, producing infinity, NaN, or throwing
     * outright, weighs as the level it was given. Negative results weigh as
     * zero.
     */
    public static double weigh(int playerLevel) {
        try {
            // A formula that compiled can still throw while evaluating, hence the second catch
            // around evaluation.
            double result = expression().evaluate(playerLevel);
            // Example: with formula "x - 5" at level 3, the result -2 weighs as 0.0; an infinite
            // result at level 3 weighs as 3.
            return Double.isFinite(result) ? Math.max(0.0, result) : playerLevel;
        } catch (RuntimeException malformed) {
            return playerLevel;
        }
    }

    /** Discards every memoised parse. */
    public static synchronized void invalidate() {
        // Resetting the source to null forces the next expression() call to recompile even if the
        // text is unchanged.
        formula = IDENTITY;
        formulaSource = null;

        BLACKLIST.invalidate();

        ENTITY_MIN.invalidate();
        ENTITY_MAX.invalidate();

        DIMENSION_MIN.invalidate();
        DIMENSION_MAX.invalidate();

        BIOME_MIN.invalidate();
        BIOME_MAX.invalidate();

        STRUCTURE_MIN.invalidate();
        STRUCTURE_MAX.invalidate();
    }

    private static synchronized Expression expression() {
        String source = AscendConfig.mobFormula();
        // Compared by content, unlike the rule lists, which the memo compares by instance.
        if (!source.equals(formulaSource)) {
            formula = compile(source);
            // The source is recorded even when compile fell back to the identity, so a bad formula
            // is logged once per change rather than on every spawn.
            formulaSource = source;
        }
        return formula;
    }

    private static Expression compile(String source) {
        try {
            return Expression.compile(source);
        } catch (RuntimeException malformed) {
            AscendMod.LOGGER.error(
                    "Ascend mob level formula '{}' is not a valid expression; falling back to the player's level as it stands",
                    source, malformed);
            return IDENTITY;
        }
    }
}
