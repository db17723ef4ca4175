/*
 * Each constant turns two pairs of totals and a smoothness into a difference. FLAT uses only k1
 * and v1, while DIMINISHED passes the inputs through a capped exponential curve.
 */
package com.brarira.ascend.attribute;

public enum StackingFormula {
    /** Plain difference between the two totals, without any curve. */
    FLAT {
        @Override
        public double result(double k1, double k2, double v1, double v2, double smoothness) {
            return k1 - v1;
        }
    },
    /**
     * Diminished returns: total follows an asymptotic curve, so additional investment yields less.
     */
    DIMINISHED {
        @Override
        public double result(double k1, double k2, double v1, double v2, double smoothness) {
            // Totals are clamped to -1..1 and smoothness to just inside 0..1, so base stays
            // positive and the division is never by zero. For example, k1=0.5, k2=v1=v2=0 and
            // s=0.01 give 1 − 0.99^50 ≈ 1 − 0.605 = 0.395.
            double s = clampSmoothness(smoothness);
            double base = 1.0 - s;
            return (1.0 - clamp(v2)) * Math.pow(base, (clamp(v1) - clamp(v2)) / s)
                    - (1.0 - clamp(k2)) * Math.pow(base, (clamp(k1) - clamp(k2)) / s);
        }
    };

    public abstract double result(double k1, double k2, double v1, double v2, double smoothness);

    private static double clamp(double value) {
        return Math.max(-1.0, Math.min(1.0, value));
    }

    private static double clampSmoothness(double smoothness) {
        return Math.max(1.0E-6, Math.min(0.999999, smoothness));
    }
}
