/*
 * Switches the xpSource to VANILLA, gives the player vanilla experience levels and sends
 * C2SLevelUpPacket requests. Each test checks how many Ascend levels were bought and how many
 * vanilla levels remain. Prices come from the vanilla level formula, or 25 per level when the
 * formula does not compile. A purchase stops at the first level the player cannot afford, after 16
 * levels in one request, or at the max level. A request is ignored in ASCEND mode or when it asks
 * for zero levels.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SLevelUpPacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 4: buying Ascend levels with vanilla experience levels (xpSource VANILLA). */
class VanillaPurchaseTest extends CoreGameTest {

    private void vanillaMode(int vanillaLevels) {
        set(AscendConfig.XP_SOURCE, XpSource.VANILLA);
        player().experienceLevel = vanillaLevels;
    }

    @Test
    void job4_levelUpPacketSpendsVanillaLevelsAtTheDefaultStairsPrice() {
        vanillaMode(30);
        // stairs(x,0.2,2.4,17,10,25): level 1 costs 6.97 (rounded up to 7), level 2 costs 7.
        send(new C2SLevelUpPacket(2));
        assertEquals(2, progress().level());
        assertEquals(2, progress().skillPoints());
        // The player keeps 30 - 7 - 7 = 16 vanilla levels.
        assertEquals(16, player().experienceLevel);
        assertEquals(2, ClientProgress.get().level());
    }

    @Test
    void malformedVanillaFormulaCostsTwentyFivePerLevel() {
        vanillaMode(30);
        set(AscendConfig.VANILLA_LEVEL_FORMULA, "stairs(x");
        send(new C2SLevelUpPacket(1));
        assertEquals(1, progress().level());
        // The player keeps 30 - 25 = 5 vanilla levels.
        assertEquals(5, player().experienceLevel);
    }

    /**
     * First row: 10 levels buy level 1 for 7 and leave 3, too few for level 2. Second row: at a
     * flat price of 1, a request for 1000 buys only 16 and leaves 84. Third row: the max level of
     * 1 stops the purchase after one 7-level buy, leaving 23.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = ';', value = {
            "stops at the first unaffordable level; 10;    5; 100; stairs(x,0.2,2.4,17,10,25);  1;  3",
            "at most 16 levels a request;          100; 1000; 100; 1;                           16; 84",
            "stops at the max level;                30;    3;   1; stairs(x,0.2,2.4,17,10,25);  1; 23"})
    void purchaseStops(String name, int vanillaLevels, int requested, int maxLevel, String formula, int level, int left) {
        vanillaMode(vanillaLevels);
        set(AscendConfig.MAX_LEVEL, maxLevel);
        set(AscendConfig.VANILLA_LEVEL_FORMULA, formula);
        send(new C2SLevelUpPacket(requested));
        assertEquals(level, progress().level());
        assertEquals(left, player().experienceLevel);
    }

    @ParameterizedTest(name = "{0} x{1}")
    @CsvSource({"ASCEND, 1", "VANILLA, 0"})
    void requestIsIgnored(XpSource source, int requested) {
        vanillaMode(30);
        set(AscendConfig.XP_SOURCE, source);
        // The request changes neither the Ascend level nor the vanilla levels.
        send(new C2SLevelUpPacket(requested));
        assertEquals(0, progress().level());
        assertEquals(30, player().experienceLevel);
    }
}
