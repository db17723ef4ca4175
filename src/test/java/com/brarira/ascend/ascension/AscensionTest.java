/*
 * Drives ascension through the same paths a player uses: commands set levels and points, breaking
 * a block or the exp command pays EXP, and unlocks arrive as client packets handled after one
 * tick. Each test starts from reset progress through FeatureTestBase, and config values changed
 * with set are restored afterwards. Server state is read through progress(), and ClientProgress
 * shows what was synced to the client.
 */
package com.brarira.ascend.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SUnlockAscendNodePacket;
import com.brarira.ascend.progress.LevelCurve;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 9: ascension EXP, levels and points, the notice and advancement, and the ascension tree. */
class AscensionTest extends FeatureTestBase {

    /**
     * Sent from the client like the tree screen, with one tick so the server has handled it before
     * the test checks anything.
     */
    private static void unlock(String node) {
        AscendNetwork.toServer(new C2SUnlockAscendNodePacket(node));
        tick(1);
    }

    @Test
    void expEarnedAtTheLevelCapAscendsAndTheTreeGrantsItsBonus() {
        set(AscendConfig.ASCENSION_EXP_BASE, 10.0);
        command("/ascend level set Dev " + AscendConfig.maxLevel());
        // Drops the level command's own replies, so later checks see only what the block break
        // produced.
        messages();

        // A diamond ore pays 15 EXP (its block override); at the cap that all goes to ascension.
        assertTrue(breakBlock(Blocks.DIAMOND_ORE));
        AscendData ascension = progress().ascension();
        // With the base cost at 10, the 15 EXP buys the first ascension level and 15 - 10 = 5
        // remains.
        assertEquals(1, ascension.level());
        assertEquals(5.0, ascension.exp(), 1e-9);
        List<String> seen = messages();
        assertTrue(seen.contains("You have begun to ascend!"), seen::toString);
        assertTrue(seen.contains("Ascension level 1 reached  1 ascension points to spend"), seen::toString);
        assertTrue(hasAscensionAdvancement());

        // Read before the unlock, so the check is the 0.5 the core node adds rather than a fixed
        // total.
        double regeneration = attribute(AscendAttributes.HEALTH_REGENERATION);
        unlock("core");
        tick(1);
        assertTrue(messages().contains("Ascension node unlocked: Core"));
        assertEquals(regeneration + 0.5, attribute(AscendAttributes.HEALTH_REGENERATION), 1e-9);
        // The client copy showing the node and zero points confirms the change was synced back.
        assertTrue(ClientProgress.get().ascension().isUnlocked("core"));
        assertEquals(0, ClientProgress.get().ascension().availablePoints());
    }

    @Test
    void aNodeNeedsItsPrerequisitePointsAndAscensionSwitchedOn() {
        command("/ascend ascension points add Dev 1");
        AscendData ascension = progress().ascension();

        unlock("might");                    // needs core first
        // An unknown node id changes nothing.
        unlock("no_such_node");
        // The AscendData fetched before the unlocks is read again afterwards, so these checks rely
        // on it being updated in place.
        assertTrue(ascension.unlocked().isEmpty());
        unlock("core");
        assertEquals(Set.of("core"), ascension.unlocked());
        unlock("might");                    // the one point is spent
        assertFalse(ascension.isUnlocked("might"));

        command("/ascend ascension points add Dev 1");
        set(AscendConfig.ASCENSION, false);
        // A point is available here, so only the disabled switch can block the unlock.
        unlock("might");
        assertFalse(ascension.isUnlocked("might"));
        set(AscendConfig.ASCENSION, true);
        unlock("might");
        assertTrue(ascension.isUnlocked("might"));
        assertEquals(0, ascension.availablePoints());
        assertTrue(messages().contains("Ascension node unlocked: Might"));
    }

    @Test
    void overflowPastTheCapAscendsWithRisingCostsUpToTheAscensionCap() {
        set(AscendConfig.ASCENSION_EXP_BASE, 10.0);
        set(AscendConfig.ASCENSION_EXP_GROWTH, 2.0);
        set(AscendConfig.ASCENSION_MAX, 2);
        int cap = AscendConfig.maxLevel();
        // One level below the cap, so the next grant crosses the last level and spills into
        // ascension.
        command("/ascend level set Dev " + (cap - 1));
        AscendData ascension = progress().ascension();

        // The last level takes what it costs; the 12 left over build ascension instead of being lost.
        command("/ascend exp add Dev " + (LevelCurve.expForLevel(cap) + 12));
        assertEquals(cap, progress().level());
        assertEquals(1, ascension.level());
        // The first ascension level costs 10, so 12 - 10 = 2 remains.
        assertEquals(2.0, ascension.exp(), 1e-6);

        // The second ascension level costs 10 * 2; past the ascension cap the rest is dropped.
        command("/ascend exp add Dev 100");
        // Level 2 costs 20 of the 100; once the cap of 2 is reached the other 82 is dropped,
        // leaving 0 EXP and one point per level.
        assertEquals(2, ascension.level());
        assertEquals(0.0, ascension.exp());
        assertEquals(2, ascension.availablePoints());

        command("/ascend ascension level set Dev 0");
        set(AscendConfig.ASCENSION, false);
        command("/ascend exp add Dev 100");
        // At the cap with ascension off, the 100 EXP adds neither levels nor EXP.
        assertEquals(0, ascension.level());
        assertEquals(0.0, ascension.exp());
    }
}
