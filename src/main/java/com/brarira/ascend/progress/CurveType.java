package com.brarira.ascend.progress;

/**
 * Picks how expForLevel prices each level; CUSTOM alone reads the configured formula.
 */
public enum CurveType {
    /**
     * Each level requires base × growth^(level-1) experience.
     */
    EXPONENTIAL,

    /**
     * Simplest. Each level requires base + (level - 1) × step experience.
     */
    LINEAR,

    /**
     * A formula, evaluated at the level you're about to reach.
     * Build anything between linear and exponential — polynomial (x^2), logarithmic or hand-tuned.
     */
    CUSTOM
}
