package com.brarira.ascend.progress;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendConfig;

public final class LevelCurve {

    /**
     * Last-resort per-level cost when a level formula cannot yield a valid value. Reached only if the configured
     * formula fails to compile / evaluate at runtime, or an evaluation returns a non finite or non positive value.
     * Flat {@code 25} means a broken formula stalls leveling at a predictable rate instead of zeroing or erroring.*/
    private static final double FALLBACK_PER_LEVEL = 25.0;

    /* Compiled formula cache -> rebuilt only when the source string changes, so the expression isn't parsed on
     every call. The Ascend and vanilla slots are cached independently. */
    private static Expression ascendCurve, vanillaCurve;
    private static String ascendSource, vanillaSource;

    private LevelCurve() {
    }

    /**
     * XP required to advance from {@code level - 1} to {@code level}. Levels must be ≥ 1.
     */
    public static double expForLevel(int level) {
        // Non-positive levels cost nothing, so expBetween over an empty or reversed range adds 0.
        if (level <= 0) return 0;
        return switch (AscendConfig.curve()) {
            // Example: base 100, growth 1.5, level 3 gives 100 × 2.25 = 225.
            case EXPONENTIAL -> AscendConfig.curveBase() * Math.pow(AscendConfig.curveGrowth(), level - 1);
            // Example: base 100, step 20, level 3 gives 140.
            case LINEAR -> AscendConfig.curveBase() + AscendConfig.curveStep() * (level - 1);
            // Only CUSTOM applies the fallback; EXPONENTIAL and LINEAR return raw config values
            // even if zero or negative.
            case CUSTOM -> evaluate(ascendExpression(), level, AscendConfig.levelFormula());
        };
    }

    /**
     * Vanilla experience levels required to advance from {@code level - 1} to {@code level}, using
     * {@link AscendConfig#vanillaLevelFormula()} rounded up to whole levels, so 2.1 costs 3.
     */
    public static double vanillaCostForLevel(int level) {
        return Math.ceil(evaluate(vanillaExpression(), level, AscendConfig.vanillaLevelFormula()));
    }

    /**
     * Evaluates {@code expr} at {@code level} with {@code fallbackRaw} for the fallback log line. A null expression
     * (the source failed to compile), a non finite / non positive result or an evaluation error all yield
     * {@link #FALLBACK_PER_LEVEL}. {@code level <= 0} yields 0.
     */
    private static double evaluate(Expression expr, int level, String fallbackRaw) {
        if (level <= 0) return 0;
        if (expr == null) return FALLBACK_PER_LEVEL;
        try {
            double value = expr.evaluate(level);
            // NaN, infinities, zero and negatives all become 25 per level so progress never stalls
            // or runs backwards.
            return Double.isFinite(value) && value > 0 ? value : FALLBACK_PER_LEVEL;
        } catch (RuntimeException badFormula) {
            AscendMod.LOGGER.warn("Ascend level formula '{}' failed to evaluate at x={}", fallbackRaw, level, badFormula);
            return FALLBACK_PER_LEVEL;
        }
    }

    /**
     * Total XP for advancing from {@code fromLevel} to {@code toLevel}.
     */
    public static double expBetween(int fromLevel, int toLevel) {
        double sum = 0;
        // Sums levels fromLevel+1 through toLevel; equal or reversed bounds give 0.
        for (int l = fromLevel + 1; l <= toLevel; l++) sum += expForLevel(l);
        return sum;
    }

    /**
     * Drop the compiled-expression cache (both slots).
     */
    public static synchronized void invalidate() {
        ascendCurve = null;
        ascendSource = null;
        vanillaCurve = null;
        vanillaSource = null;
    }

    /**
     * Returns the compiled Ascend curve, rebuilding it only if {@link AscendConfig#levelFormula()} changed since the last call.
     * May return null: a source that fails to compile is cached as null so the parse error isn't re-attempted and re-logged on every call.
     */
    private static synchronized Expression ascendExpression() {
        String raw = AscendConfig.levelFormula();
        // Compares by content, so an unchanged string keeps the compiled form, including a cached
        // null from a failed compile.
        if (!raw.equals(ascendSource)) {
            ascendCurve = compile(raw);
            ascendSource = raw;
        }
        return ascendCurve;
    }

    /**
     * See {@link #ascendExpression()}: the vanilla-curve twin, read from {@link AscendConfig#vanillaLevelFormula()}
     */
    private static synchronized Expression vanillaExpression() {
        String raw = AscendConfig.vanillaLevelFormula();
        if (!raw.equals(vanillaSource)) {
            vanillaCurve = compile(raw);
            vanillaSource = raw;
        }
        return vanillaCurve;
    }

    /**
     * Compiles a formula source, logging (and returning null) on a syntax error. Shared by both curve slots.
     */
    private static Expression compile(String raw) {
        try {
            return Expression.compile(raw);
        } catch (RuntimeException badFormula) {
            AscendMod.LOGGER.error("Ascend level formula '{}' is not a valid expression; falling back to a flat {} per level", raw, FALLBACK_PER_LEVEL, badFormula);
            return null;
        }
    }
}
