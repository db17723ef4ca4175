/*
 * Drives the /ascend operator command and checks both its reply text and the progress it leaves
 * behind. Edits need the target online. Resets and refunds for an offline player are queued and
 * applied once at their next login, and resetall reaches online players at once and the others
 * later. One test builds the same progress before each reset scope and compares a six-number
 * snapshot against an expected table.
 */
package com.brarira.ascend.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.ResetScope;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 13: the /ascend command for operators, its reset scopes and the offline queue. */
class AscendCommandTest extends FeatureTestBase {

    @Test
    void operatorsEditProgressTracksTitlesAndAscensionAndSeeWhatChanged() {
        // Adding 5 levels also added 5 points. The remove below leaves points at 5, since each
        // reply lists only the values that changed.
        assertEquals(List.of("Dev  Level 0 > 5  Points 0 > 5"), command("/ascend level add Dev 5"));
        assertEquals(List.of("Dev  Level 5 > 3"), command("/ascend level remove Dev 2"));
        assertEquals(List.of("Dev  Points 5 > 7"), command("/ascend points set Dev 7"));
        assertEquals(List.of("Dev  EXP 0 > 10"), command("/ascend exp add Dev 10"));
        // A track id as the last argument edits that track's mastery level instead of the player
        // level; MELEE here and melee further down both resolve.
        assertEquals(List.of("Dev  Melee  Level 0 > 3"), command("/ascend level set Dev 3 MELEE"));
        assertEquals(List.of("Unknown track: nosuch"), command("/ascend level add Dev 1 nosuch"));
        // The results are read through ClientProgress, not from the server's attached progress, so
        // the edits must have reached it.
        assertEquals(3, ClientProgress.get().level());
        assertEquals(3, ClientProgress.get().mastery().level(TrackDefinitions.byId("melee")));

        // Equipping a title not yet held grants it as well, which is why the grant that follows
        // reports nothing changed.
        assertEquals(List.of("Dev now wears the title Ascendant"), command("/ascend title equip Dev ascendant"));
        assertEquals(List.of("Dev: nothing changed"), command("/ascend title grant Dev ascendant"));
        assertEquals(List.of("Unknown title: nope"), command("/ascend title grant Dev nope"));
        command("/ascend title grantall Dev");
        assertEquals(TitleDefinitions.count(), ClientProgress.get().titles().unlockedCount());
        command("/ascend title clear Dev");
        assertEquals("", ClientProgress.get().titles().equippedId());

        command("/ascend ascension level add Dev 2");
        command("/ascend ascension points set Dev 5");
        assertEquals(2, ClientProgress.get().ascension().level());
        assertEquals(5, ClientProgress.get().ascension().availablePoints());

        // query changes nothing, so each value reads as old > new with both sides equal; level 3
        // and points 7 are what the edits above left, since the MELEE edit touched only the track.
        assertTrue(command("/ascend query Dev").get(0).startsWith("Dev  Level 3 > 3  Points 7 > 7"));
        // With one player online and no scope given, resetall uses the Everything scope and leaves
        // a reset for offline players to receive at login.
        assertEquals(List.of("Reset 1 online players: Everything; offline players are reset on their next login"),
                command("/ascend resetall"));
        assertEquals(0, ClientProgress.get().level());
        assertEquals(0, ClientProgress.get().ascension().level());
    }

    @Test
    void ascensionEditsReplyWithWhatChanged() {
        assertEquals(List.of("Dev  Ascension level 0 > 2  Ascension points 0 > 2"),
                command("/ascend ascension level add Dev 2"));
    }

    /** What each scope may clear: level, invested, melee, mining, the granted title, ascension. */
    private static int[] parts(PlayerProgress progress) {
        return new int[] {progress.level(), progress.totalInvested(),
                progress.mastery().level(TrackDefinitions.byId("melee")),
                progress.mastery().level(TrackDefinitions.byId("mining")),
                progress.titles().has("ascendant") ? 1 : 0, progress.ascension().level()};
    }

    @Test
    void eachResetScopeClearsItsOwnPartAndNothingElse() {
        // Each row starts from the same setup: level 10, 2 of 10 points invested in strength,
        // melee 3, mining 4, the ascendant title and ascension level 2. LEVEL zeroes the level and
        // the ascension level, SKILLS clears mining but keeps melee, and EVERYTHING zeroes all
        // six.
        Map<ResetScope, int[]> expected = Map.of(
                ResetScope.LEVEL, new int[] {0, 2, 3, 4, 1, 0},
                ResetScope.ATTRIBUTES, new int[] {10, 0, 3, 4, 1, 2},
                ResetScope.MASTERY, new int[] {10, 2, 0, 4, 1, 2},
                ResetScope.SKILLS, new int[] {10, 2, 3, 0, 1, 2},
                ResetScope.TITLES, new int[] {10, 2, 3, 4, 0, 2},
                ResetScope.ASCENSION, new int[] {10, 2, 3, 4, 1, 0},
                ResetScope.EVERYTHING, new int[] {0, 0, 0, 0, 0, 0});
        for (ResetScope scope : ResetScope.values()) {
            // A full reset first, so one scope's leftovers cannot leak into the next row.
            command("/ascend reset Dev");
            command("/ascend level set Dev 10");
            command("/ascend points set Dev 10");
            // The 2 strength points go through the spend packet and are followed by a tick, unlike
            // the commands around it.
            AscendNetwork.toServer(new C2SSpendPointsPacket(Map.of(AscendAttributes.STRENGTH.getId(), 2)));
            tick(1);
            command("/ascend level set Dev 3 melee");
            command("/ascend level set Dev 4 mining");
            command("/ascend title grant Dev ascendant");
            command("/ascend ascension level set Dev 2");

            assertEquals(List.of("Dev  Reset: " + Component.translatable(scope.labelKey()).getString()),
                    command("/ascend reset Dev " + scope.key()));
            // Compared as strings so that a failing row prints all six numbers, with the scope
            // name as the message.
            assertEquals(Arrays.toString(expected.get(scope)), Arrays.toString(parts(progress())),
                    scope::name);
        }
    }

    @Test
    void anOfflinePlayerIsQueuedAndCaughtUpAtTheirNextLogin() {
        // The player joins and is given a level, a title and a melee mastery before leaving, so
        // the queued resets have something to clear.
        ServerPlayer away = join("Queued");
        command("/ascend level set Queued 10");
        command("/ascend title grant Queued ascendant");
        command("/ascend level set Queued 3 melee");
        leave(away);

        // Only resets are queued for an offline player; a direct edit such as level set is
        // refused.
        assertEquals(List.of("Queued  Offline: queued for their next login"), command("/ascend reset Queued level"));
        assertEquals(List.of("Queued is offline; this command needs the player online"),
                command("/ascend level set Queued 3"));
        command("/ascend resetall titles");                    // a broadcast the player also misses

        // On rejoin both queued resets have run. The level reset zeroed the level and the titles
        // broadcast took the title, while melee mastery, outside both scopes, stays at 3.
        PlayerProgress back = AscendAttachments.progress(join("Queued"));
        assertEquals(0, back.level());
        assertFalse(back.titles().has("ascendant"));
        assertEquals(3, back.mastery().level(TrackDefinitions.byId("melee")));

        // Both were applied once: a later login finds nothing left to replay.
        command("/ascend level set Queued 4");
        command("/ascend title grant Queued ascendant");
        // The rejoined player was not kept, so it is looked up by name to make it leave.
        leave(server().getPlayerList().getPlayerByName("Queued"));
        back = AscendAttachments.progress(join("Queued"));
        assertEquals(4, back.level());
        assertTrue(back.titles().has("ascendant"));
    }

    @Test
    void aQueuedRefundLeavesAQueuedScopedResetToItsScope() {
        ServerPlayer away = join("Refunded");
        command("/ascend level set Refunded 10");
        command("/ascend title grant Refunded ascendant");
        leave(away);
        // A refund and a titles reset are queued together. The level of 10 after rejoin shows the
        // refund did not widen the titles reset into a level reset.
        command("/ascend refund Refunded");
        command("/ascend reset Refunded titles");

        PlayerProgress back = AscendAttachments.progress(join("Refunded"));
        assertEquals(10, back.level());
        assertFalse(back.titles().has("ascendant"));
    }
}
