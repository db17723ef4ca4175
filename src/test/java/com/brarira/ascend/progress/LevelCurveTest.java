/*
 * Checks LevelCurve's price for a level under each curve type, and that expBetween sums the prices
 * of the single levels. A CUSTOM formula that fails to compile, evaluates to NaN or evaluates to a
 * negative costs 25 per level. One EXP award can climb several levels but stops at the max level,
 * where the surplus is discarded.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.config.AscendConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The level curves behind Ascend levels, and the flat fallback for a broken CUSTOM formula. */
class LevelCurveTest extends CoreGameTest {

    @ParameterizedTest(name = "{0}")
    @CsvSource({"EXPONENTIAL, 225", "LINEAR, 140", "CUSTOM, 90"})
    void eachCurvePricesLevelThree(CurveType curve, double cost) {
        set(AscendConfig.CURVE, curve);
        set(AscendConfig.CURVE_BASE, 100.0);
        set(AscendConfig.CURVE_GROWTH, 1.5);
        set(AscendConfig.CURVE_STEP, 20.0);
        set(AscendConfig.LEVEL_FORMULA, "10*x^2");
        // With base 100, growth 1.5 and step 20, level 3 costs 100 * 1.5^2 = 225 on the
        // exponential curve, 100 + 2 * 20 = 140 on the linear curve, and 10 * 3^2 = 90 by the
        // formula.
        assertEquals(cost, LevelCurve.expForLevel(3), 1e-9);
        // Level 0 costs nothing on every curve.
        assertEquals(0.0, LevelCurve.expForLevel(0));
        assertEquals(LevelCurve.expForLevel(1) + LevelCurve.expForLevel(2) + cost, LevelCurve.expBetween(0, 3), 1e-9);
    }

    /** Does not compile, evaluates to NaN, evaluates to a negative: each costs 25 per level. */
    @ParameterizedTest(name = "\"{0}\"")
    @ValueSource(strings = {"10*x^", "sqrt(0-x)", "0-x"})
    void brokenCustomFormulaFallsBackToTwentyFivePerLevel(String formula) {
        set(AscendConfig.CURVE, CurveType.CUSTOM);
        set(AscendConfig.LEVEL_FORMULA, formula);
        assertEquals(25.0, LevelCurve.expForLevel(4));
        command("/ascend exp add Dev 60");
        assertEquals(2, progress().level());
        // The 60 EXP buys levels 1 and 2 at 25 each and leaves 10 banked.
        assertEquals(10.0, progress().exp(), 1e-9);
    }

    @Test
    void oneAwardCrossesSeveralLevelsAndStopsAtTheCap() {
        set(AscendConfig.CURVE, CurveType.LINEAR);
        set(AscendConfig.CURVE_BASE, 10.0);
        set(AscendConfig.CURVE_STEP, 0.0);
        set(AscendConfig.MAX_LEVEL, 3);
        set(AscendConfig.ASCENSION, false);
        command("/ascend exp add Dev 25");
        // Step 0 makes every level cost 10, so 25 EXP buys two levels and leaves 5.
        assertEquals(2, progress().level());
        assertEquals(5.0, progress().exp(), 1e-9);
        command("/ascend exp add Dev 100");
        assertEquals(3, progress().level());
        // At the cap of 3 the surplus of the 100 is gone: exp reads 0, no EXP is owed toward a
        // next level, and the skill points stay at 3.
        assertEquals(0.0, progress().exp());
        assertEquals(3, progress().skillPoints());
        assertEquals(0.0, progress().expToNextLevel());
    }
}
