/*
 * Compiles formula strings with Expression.compile and evaluates them at a given x. The tests
 * cover operator precedence, associativity, unary minus, functions, exponent notation and upper
 * case, and check that malformed input throws IllegalArgumentException when it is compiled. The
 * last test walks the stairs function across levels 1 to 200.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The formula language of levelFormula, vanillaLevelFormula and the mob formula. */
class ExpressionTest {

    @ParameterizedTest(name = "{0} at x=3 is {1}")
    @CsvSource(delimiter = ';', value = {
            "2+3*4; 14",              // * before +
            "(2+3)*4; 20",            // parentheses
            "2^3^2; 512",             // ^ is right-associative
            "-x^2; -9",               // unary minus binds looser than ^
            "2^-1; 0.5",              // unary minus in an exponent
            "10-4-3; 3",              // - is left-associative
            "12/2/3; 2",              // / is left-associative
            "max(x, 5) + sqrt(16) * pow(x, 2); 41",
            "2E1 + X; 23"})           // exponent notation, upper case
    void evaluates(String formula, double expected) {
        // Every formula is evaluated at x = 3. For example, max(3, 5) + 4 * 9 = 41, and 20 + 3 =
        // 23.
        assertEquals(expected, Expression.compile(formula).evaluate(3), 1e-9);
    }

    @ParameterizedTest(name = "\"{0}\"")
    @ValueSource(strings = {"2+", "min(1)", "(1", "1 2", "1..2"})
    void malformedFormulaThrows(String formula) {
        // Compiling alone throws, so a broken formula is rejected before it is ever evaluated.
        assertThrows(IllegalArgumentException.class, () -> Expression.compile(formula));
    }

    @Test
    void defaultVanillaStairsArePositiveRisingAndCappedAtTwentyFive() {
        Expression stairs = Expression.compile("stairs(x,0.2,2.4,17,10,25)");
        // Level 17 costs exactly 10, and from level 92 on the cost holds at 25.
        assertEquals(10.0, stairs.evaluate(17), 1e-9);
        assertEquals(25.0, stairs.evaluate(92), 1e-9);
        assertEquals(25.0, stairs.evaluate(500), 1e-9);
        double previous = 0;
        for (int level = 1; level <= 200; level++) {
            double cost = stairs.evaluate(level);
            // Each cost must be positive, no lower than the cost before it, and at most 25.
            assertTrue(cost > 0 && cost >= previous && cost <= 25, "level " + level + " costs " + cost);
            previous = cost;
        }
        // Level 1 costs about 7, within half a level either way.
        assertEquals(7.0, stairs.evaluate(1), 0.5);
    }
}
