/*
 * Kills one zombie under a CUSTOM curve whose level cost is x^2. It then checks the Ascend level,
 * the banked EXP, the skill points, the recent-EXP source, the level-up message and the client's
 * copy that follow from the kill.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** Job 3: earning Ascend EXP and levels from kills, with a CUSTOM curve read through Expression. */
class EarnExpTest extends CoreGameTest {

    @Test
    void job3_killPaysMobValueAndLevelsUpOnACustomCurve() {
        set(AscendConfig.CURVE, CurveType.CUSTOM);
        set(AscendConfig.LEVEL_FORMULA, "x^2");
        Zombie zombie = spawn(EntityType.ZOMBIE);
        // The value is read before the kill, because the later asserts subtract the cost of the
        // levels from it.
        double value = MobExpValue.of(zombie);
        assertTrue(value > 14 && value < 30, "a zombie is worth about 21: " + value);

        finish(zombie);
        tick(1);

        // Levels cost 1, 4 and 9: three levels, the rest banked towards level 4.
        assertEquals(3, progress().level());
        // The 14 is 1 + 4 + 9, the cost of the three levels gained.
        assertEquals(value - 14, progress().exp(), 1e-6);
        // The player gets one skill point for each level gained.
        assertEquals(3, progress().skillPoints());
        assertEquals("Zombie", progress().recentXp().get(0).source());
        assertTrue(messages().contains("Level up! You are now level 3"));
        // The client's progress shows the same level after the tick.
        assertEquals(3, ClientProgress.get().level());
    }
}
