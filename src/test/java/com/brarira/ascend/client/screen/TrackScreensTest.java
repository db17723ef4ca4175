/*
 * Drives the mastery screens opened from the character screen. A track card opens a menu; its Tree
 * page takes nodes and its Passives page toggles passives, each by double-clicking an item icon.
 * Track levels are granted by command, and results are read from the player's mastery data, with a
 * tick before the screen shows them. The passive case also spends attribute points on the
 * character screen to earn the passive. The last case checks that a skill card's menu goes back to
 * the Skills page.
 */
package com.brarira.ascend.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackPassive;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** Job 18: a track card opens its menu, then the tree (take nodes) and the passives (toggle). */
class TrackScreensTest extends ClientTestBase {

    /**
     * Reads the mastery data from the player's attached progress.
     */
    private static TrackData serverTracks() {
        return AscendAttachments.progress(player()).mastery();
    }

    /**
     * Counts the track's unlocked nodes, reading serverTracks() afresh for each node.
     */
    private static long takenNodes(Track track) {
        return track.nodes().stream().filter(n -> serverTracks().isUnlocked(track, n)).count();
    }

    private void openMeleeMenu() {
        openAscendScreen();
        click("Masteries");
        click("Melee");
        assertInstanceOf(MasteryMenuScreen.class, client().screen);
    }

    @Test
    void aDoubleClickedTreeNodeIsTakenOnTheServer() {
        command("/ascend level add Dev 20 melee");
        openMeleeMenu();
        click("Tree");
        assertInstanceOf(MasteryTreeScreen.class, client().screen);
        // Twenty melee levels show as 8 points in the tree header.
        assertTrue(shows("Lv 20 / 40  -  8 points"), frame.dump());

        doubleClickItem("minecraft:iron_sword");
        assertEquals(1, takenNodes(TrackDefinitions.melee()));
        tick(1);
        // After the tick, taking the node has lowered the points from 8 to 7.
        assertTrue(shows("Lv 20 / 40  -  7 points"), frame.dump());
        assertTrue(shows("Taken"), frame.dump());
    }

    @Test
    void aSingleClickOnlyOpensTheNodeAndALockedNodeIsRefused() {
        command("/ascend level add Dev 20 melee");
        openMeleeMenu();
        click("Tree");
        render();
        // The node is picked by its drawn y of 56, not by its item. Clicking 8 px in from the
        // icon's origin only selects it.
        GuiGraphics.Item onslaught = frame.items().stream().filter(i -> i.y() == 56).findFirst().orElseThrow();
        client().click(onslaught.x() + 8, onslaught.y() + 8);
        assertTrue(shows("Click to take"), frame.dump());
        // A node below an untaken one cannot be bought, however quickly it is clicked.
        doubleClickItem("minecraft:diamond_axe");
        assertEquals(0, takenNodes(TrackDefinitions.melee()));
        // The points stay at 8, so nothing was charged.
        assertTrue(shows("Lv 20 / 40  -  8 points"), frame.dump());
    }

    @Test
    void anEarnedPassiveTogglesOnTheServerAndALockedOneDoesNot() {
        Track melee = TrackDefinitions.melee();
        TrackPassive finisher = melee.passives().get(0);
        command("/ascend level add Dev 20 melee");
        openMeleeMenu();
        assertFalse(shows("7 / 10 earned"), "the level alone earns nothing that needs attribute points");
        click("Passives");
        assertInstanceOf(MasteryPassivesScreen.class, client().screen);
        doubleClickItem("minecraft:netherite_sword");
        // Before any Strength points are spent, the double-click does not grant the passive.
        assertFalse(serverTracks().hasPassive(melee, finisher), "needs 3 points in Strength");

        // Earn it: three points in Strength through the character screen.
        command("/ascend points add Dev 3");
        client().setScreen(null);
        openAscendScreen();
        click("Attributes");
        GuiGraphics.Text row = text("Strength");
        // Each click lands at x 373 on the Strength row, 5 px below its label, and together the
        // three clicks stage 3 points.
        for (int i = 0; i < 3; i++) client().click(373, row.y() + 5);
        click("Confirm");
        tick(1);

        click("Masteries");
        click("Melee");
        // After the tick, the menu counts one of ten passives as earned.
        assertTrue(shows("1 / 10 earned"), frame.dump());
        click("Passives");
        // The earned passive starts active, so the double-click switches it off.
        assertTrue(serverTracks().isPassiveActive(melee, finisher));
        doubleClickItem("minecraft:netherite_sword");
        assertFalse(serverTracks().isPassiveActive(melee, finisher));
        assertTrue(shows("Off"), frame.dump());
    }

    @Test
    void aSkillCardMenuGoesBackToTheSkillsPage() {
        openAscendScreen();
        click("Skills");
        click("Mining");
        assertInstanceOf(MasteryMenuScreen.class, client().screen);
        click("Back");
        assertInstanceOf(AscendScreen.class, client().screen);
        // Back returns to AscendScreen on the Skills page, shown by "Farming" being drawn.
        assertTrue(shows("Farming"), frame.dump());
    }
}
