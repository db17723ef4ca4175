/*
 * Checks that player progress outlives relogging, dying and respawning, and that it reaches the
 * client on login. buildProgress sets up a known state of level 7 and 5 points, with 4 spent on
 * Strength. die() kills the player and checks that player() now returns a new entity. Death cases
 * are checked against the reset and keep-percent config. They cover level, points, Strength, its
 * attribute, the client's copy and mastery track nodes.
 */
package com.brarira.ascend.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.client.ClientFunctions;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.config.ServerConfigMirror;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.network.C2SUnlockNodePacket;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import com.mojang.authlib.GameProfile;

import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 2: progress lives with the player (save and load, death rules, login sync). */
class ProgressLifecycleTest extends CoreGameTest {

    /**
     * Fixed state for the assertions: level 7, 5 points, 4 spent on Strength, so 1 point is left.
     * No tick follows the send.
     */
    private static void buildProgress() {
        command("/ascend level set Dev 7");
        command("/ascend points set Dev 5");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.STRENGTH.getId(), 4)));
    }

    private static void die() {
        ServerPlayer before = player();
        // Generic damage of 10 000 is far past default health, so the hit is fatal.
        before.hurt(before.damageSources().generic(), 10_000F);
        assertNotSame(before, player(), "the player respawned");
        tick(1);
    }

    @Test
    void job2_progressSurvivesRelogAndReachesTheClient() {
        buildProgress();
        // Forget what the client was told so far, so only the login sync can fill it again.
        ClientProgress.get().load(new CompoundTag());
        // The client's attribute function table and config mirror are emptied as well, so the
        // final checks on them can pass only through what the login sends.
        ClientFunctions.apply(new CompoundTag());
        ServerConfigMirror.forget();
        ServerPlayer old = player();
        // Removing the player and placing a new one with the same profile id and name acts as a
        // relog. The progress must come back from what was saved for that profile.
        server().getPlayerList().remove(old);
        server().getPlayerList().placeNewPlayer(new GameProfile(Main.PLAYER_UUID, "Dev"), 4, client()::connect);
        tick(1);

        assertNotSame(old, player());
        assertEquals(7, progress().level());
        assertEquals(1, progress().skillPoints());
        assertEquals(4, progress().spent(AscendAttributes.STRENGTH.getId()));
        assertEquals(4.0, player().getAttributeValue(AscendAttributes.STRENGTH), 1e-9);
        assertEquals(7, ClientProgress.get().level());
        assertEquals(4, ClientProgress.get().spent(AscendAttributes.STRENGTH.getId()));
        // The client's function table must end up with the same keys as the server's table.
        assertEquals(AttributeFunctions.table().keySet(), ClientFunctions.get().keySet());
        assertTrue(ServerConfigMirror.active());
    }

    /**
     * Columns: resetOnDeath, keep percent, then the expected level, points and Strength. Reset
     * wins over keep 100, giving all zeros. At 50% the values round down: 7 → 3, 1 → 0, 4 → 2.
     */
    @ParameterizedTest(name = "resetOnDeath={0} keep={1}%")
    @CsvSource({"true, 100, 0, 0, 0", "false, 50, 3, 0, 2", "false, 100, 7, 1, 4"})
    void deathAppliesResetOrKeepPercent(boolean reset, int keep, int level, int points, int strength) {
        set(AscendConfig.RESET_ON_DEATH, reset);
        set(AscendConfig.KEEP_ON_DEATH_PERCENT, keep);
        buildProgress();
        die();
        assertEquals(level, progress().level());
        assertEquals(points, progress().skillPoints());
        assertEquals(strength, progress().spent(AscendAttributes.STRENGTH.getId()));
        assertEquals(strength, player().getAttributeValue(AscendAttributes.STRENGTH), 1e-9);
        // The client's level matches the server's after the death, so the new value was synced.
        assertEquals(level, ClientProgress.get().level());
    }

    @Test
    void deathAtHalfScalesTracksAndDropsNodesAboveTheNewLevel() {
        set(AscendConfig.KEEP_ON_DEATH_PERCENT, 50);
        Track melee = TrackDefinitions.melee();
        // Melee track at level 10 with two nodes taken, the second below the first.
        command("/ascend level set Dev 10 melee");
        send(new C2SUnlockNodePacket("melee", "onslaught"));
        send(new C2SUnlockNodePacket("melee", "onslaught/executioner"));
        assertEquals(2, progress().mastery().spentPoints(melee));
        die();
        // Keeping 50% halves track level 10 to 5. "onslaught" survives, while
        // "onslaught/executioner" needs level 10 and is dropped.
        assertEquals(5, progress().mastery().level(melee));
        assertTrue(progress().mastery().isUnlocked(melee, melee.node("onslaught")));
        assertFalse(progress().mastery().isUnlocked(melee, melee.node("onslaught/executioner")), "needs level 10");
    }

    @Test
    void returningFromTheEndKeepsEverythingEvenWithResetOnDeath() {
        set(AscendConfig.RESET_ON_DEATH, true);
        buildProgress();
        // PlayerList.respawn with true is the respawn the game uses for a player leaving the End.
        // Progress must survive it even with RESET_ON_DEATH on.
        server().getPlayerList().respawn(player(), true);
        assertEquals(7, progress().level());
        assertEquals(4, progress().spent(AscendAttributes.STRENGTH.getId()));
    }

    @Test
    void deathIsCountedAndKeptAcrossTheRespawn() {
        // The count is read first, so the test holds however many deaths earlier tests left.
        int deaths = progress().deaths();
        die();
        assertEquals(deaths + 1, progress().deaths());
    }
}
