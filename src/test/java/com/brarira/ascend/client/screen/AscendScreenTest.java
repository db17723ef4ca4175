/*
 * Drives the character screen through a simulated client. Commands set up the player's state,
 * openAscendScreen and click act on visible labels, and shows and frame.dump read the last drawn
 * frame. Plus and minus on an attribute row only stage changes in ClientProgress. Confirm sends
 * the batch and a tick lets it be applied, while Clear, Escape or a change to the point pool drop
 * the batch. Further cases cover the step multiplier, the page tabs, buying levels with vanilla
 * experience, the link to the titles screen and the bar at the level cap.
 */
package com.brarira.ascend.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.registry.AscendAttributes;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 17: the character screen on K, and the staging rules behind its attribute page. */
class AscendScreenTest extends ClientTestBase {

    /**
     * Reads Strength from player(), the value that only moves once a staged batch has been
     * confirmed and applied.
     */
    private double serverStrength() {
        return player().getAttributeValue(AscendAttributes.STRENGTH);
    }

    /** Clicks the + (or -) button on the row of the attribute with this label. */
    private void step(String attribute, String button) {
        // A button belongs to a row when its drawn y is within 2 px of the attribute label's y.
        // The click lands 3 px right of and 4 px below the button text's origin, so it hits the
        // glyph itself.
        GuiGraphics.Text row = text(attribute);
        for (GuiGraphics.Text t : frame.texts()) {
            if (t.text().equals(button) && Math.abs(t.y() - row.y()) <= 2) {
                client().click(t.x() + 3, t.y() + 4);
                return;
            }
        }
        throw new AssertionError("no " + button + " on the " + attribute + " row:\n" + frame.dump());
    }

    @Test
    void stagedPointsConfirmedRaiseTheAttributeOnTheServer() {
        // Dev is the test player's name. Three points allow two staged clicks with one point to
        // spare.
        command("/ascend points add Dev 3");
        openAscendScreen();
        assertTrue(shows("Points: 3"), frame.dump());

        click("Attributes");
        step("Strength", "+");
        step("Strength", "+");
        // Staging already lowers the shown pool from 3 to 1, yet the attribute on the player stays
        // at 0 until Confirm.
        assertTrue(shows("2 points pending"), frame.dump());
        assertTrue(shows("Points: 1"), frame.dump());
        assertEquals(0.0, serverStrength());

        click("Confirm");
        // One tick lets the confirmed batch be applied before the player's state is read.
        tick(1);
        assertEquals(2.0, serverStrength());
        // 3 - 2 leaves 1 point in the player's pool.
        assertEquals(1, AscendAttachments.progress(player()).skillPoints());
        assertTrue(shows("2/100"), frame.dump());
        // After the confirm, nothing remains staged.
        assertFalse(shows("2 points pending"), frame.dump());
    }

    @Test
    void stagingStopsAtThePoolAndMinusCancelsAPendingPointFirst() {
        command("/ascend points add Dev 1");
        openAscendScreen();
        click("Attributes");
        step("Strength", "+");
        step("Strength", "+");
        // With a pool of 1, the first plus stages the only point, so the second Strength plus and
        // the Luck plus are refused.
        step("Luck", "+");
        assertTrue(shows("1 points pending"), frame.dump());
        assertTrue(shows("Points: 0"), frame.dump());

        // Minus first takes back the pending point, which restores the pool to 1 and the hint
        // text.
        step("Strength", "-");
        assertTrue(shows("Click an attribute to spend points on it"), frame.dump());
        assertTrue(shows("Points: 1"), frame.dump());
        // Nothing committed and refunds off: minus has nothing left to take back.
        step("Strength", "-");
        assertTrue(shows("Points: 1"), frame.dump());
        // After the second minus, nothing is pending.
        assertFalse(ClientProgress.hasPending());
    }

    @Test
    void clearAndClosingDiscardTheStagedPoints() {
        command("/ascend points add Dev 2");
        openAscendScreen();
        click("Attributes");
        step("Dexterity", "+");
        // Clear drops the staged Dexterity point and puts it back in the shown pool.
        click("Clear");
        assertTrue(shows("Points: 2"), frame.dump());

        step("Dexterity", "+");
        // Escape closes the screen. Reopening it shows the full pool of 2 and Dexterity still at
        // 0, so closing discards the staged point instead of sending it.
        client().pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(null, client().screen);
        openAscendScreen();
        assertTrue(shows("Points: 2"), frame.dump());
        assertEquals(0.0, player().getAttributeValue(AscendAttributes.DEXTERITY));
    }

    @Test
    void minusStagesARefundOnlyWhenRefundsAreAllowed() {
        command("/ascend points add Dev 1");
        openAscendScreen();
        click("Attributes");
        step("Strength", "+");
        // One committed Strength point gives minus something to refund.
        click("Confirm");
        tick(1);
        assertEquals(1.0, serverStrength());

        // With refunds off by default, minus on a committed point stages nothing.
        step("Strength", "-");
        assertFalse(ClientProgress.hasPending(), "refunds are off by default");

        set(AscendConfig.ALLOW_REFUND, true);
        step("Strength", "-");
        // The row shows a staged -1, and the refund already appears in the pool: 0 + 1 = 1.
        assertTrue(shows("-1"), frame.dump());
        assertTrue(shows("Points: 1"), frame.dump());
        click("Confirm");
        tick(1);
        // Once confirmed, Strength falls back to 0 and the point returns to the player's pool.
        assertEquals(0.0, serverStrength());
        assertEquals(1, AscendAttachments.progress(player()).skillPoints());
    }

    @Test
    void minusStopsOnceEveryCommittedPointOfTheAttributeIsStagedForRefund() {
        set(AscendConfig.ALLOW_REFUND, true);
        command("/ascend points add Dev 3");
        openAscendScreen();
        click("Attributes");
        // Two points go to Constitution and one to Strength, spending all three, and are then
        // confirmed.
        step("Constitution", "+");
        step("Constitution", "+");
        step("Strength", "+");
        click("Confirm");

        step("Constitution", "-");
        // After one staged refund, the hovered minus previews the next step from 1 to 0, so the
        // preview counts the pending refund.
        assertTrue(shows("Rank 1 -> 0"), frame.dump());
        step("Constitution", "-");
        // Both committed points are staged: the hovered minus is disabled and promises nothing.
        assertFalse(shows("Rank 0 -> -1"), frame.dump());
    }

    @Test
    void aConfirmedRefundAndSpendBothReachTheServer() {
        set(AscendConfig.ALLOW_REFUND, true);
        command("/ascend points add Dev 1");
        openAscendScreen();
        click("Attributes");
        step("Constitution", "+");
        click("Confirm");

        // The refund and the spend go into one batch. The pool was 0, so the point freed from
        // Constitution is what pays for Dexterity.
        step("Constitution", "-");
        step("Dexterity", "+");
        click("Confirm");
        // Both halves are read back from progress().spent by attribute id.
        assertEquals(0, progress().spent(AscendAttributes.CONSTITUTION.getId()));
        assertEquals(1, progress().spent(AscendAttributes.DEXTERITY.getId()));
    }

    @Test
    void aStagedBatchIsDroppedWhenTheServerPoolChangesUnderIt() {
        command("/ascend points add Dev 2");
        openAscendScreen();
        click("Attributes");
        step("Focus", "+");
        assertTrue(ClientProgress.hasPending());

        // Adding a point changes the pool under the staged batch. The batch is dropped and the
        // pool shows the new total, 2 + 1 = 3.
        command("/ascend points add Dev 1");
        assertFalse(ClientProgress.hasPending());
        assertTrue(shows("Points: 3"), frame.dump());
    }

    @Test
    void theStepToggleSetsHowManyPointsAClickMovesAndRightClickGoesBack() {
        // The step mode is held in ClientProgress and outlives the screen, so it is cycled back to
        // ONE after the test.
        afterTest(() -> {
            while (ClientProgress.step() != ClientProgress.Step.ONE) ClientProgress.cycleStep(true);
        });
        command("/ascend points add Dev 7");
        openAscendScreen();
        click("Attributes");
        // Clicking the x1 label advances the toggle to x2, so one plus stages 2 points.
        click("x1");
        step("Strength", "+");
        assertTrue(shows("2 points pending"), frame.dump());

        // Each click advances one mode: x2 to x5, x5 to x10, and x10 to Max.
        click("x2");
        click("x5");
        click("x10");
        // With Max, Luck takes the remaining 5 points, giving 2 + 5 = 7 pending.
        step("Luck", "+");
        // MAX takes what the pool allows.
        assertTrue(shows("7 points pending"), frame.dump());

        GuiGraphics.Text max = text("Max");
        // Mouse button 1 is the right button. Right-clicking Max steps back to x10.
        client().screen.mouseClicked(max.x() + 3, max.y() + 4, 1);
        assertTrue(shows("x10"), frame.dump());
    }

    @Test
    void tabsSwitchPagesAndTheStepToggleOnlyAnswersOnTheAttributesPage() {
        openAscendScreen();
        click("Attributes");
        // The toggle's position is taken on the Attributes page, so a later click can aim at the
        // same spot on a page where the toggle is hidden.
        GuiGraphics.Text toggle = text("x1");
        click("Stats");
        assertTrue(shows("Vigor"), frame.dump());
        assertFalse(shows("Constitution"), frame.dump());
        assertFalse(shows("x1"), frame.dump());

        // A click where the toggle was, made on the Stats page, leaves the step at ONE.
        client().click(toggle.x() + 3, toggle.y() + 4);
        assertEquals(ClientProgress.Step.ONE, ClientProgress.step());
        click("Skills");
        assertTrue(shows("Farming"), frame.dump());
    }

    @Test
    void levelUpBuysAnAscendLevelWithVanillaLevelsInVanillaMode() {
        set(AscendConfig.XP_SOURCE, com.brarira.ascend.progress.XpSource.VANILLA);
        // The price is rounded up to whole levels, matching the figure the bar shows.
        int cost = (int) Math.ceil(AscendAttachments.progress(player()).expToNextLevel());
        afterTest(() -> player().giveExperienceLevels(-player().experienceLevel));
        openAscendScreen();
        // The bar shows the levels held over the price, 0 / cost lv.
        assertTrue(shows("0 / " + cost + " lv"), frame.dump());

        click("Level Up");
        assertEquals(0, AscendAttachments.progress(player()).level(), "not affordable yet");

        // Giving cost + 1 levels leaves exactly one level after the purchase, which is checked
        // below.
        player().giveExperienceLevels(cost + 1);
        click("Level Up");
        assertEquals(1, AscendAttachments.progress(player()).level());
        assertEquals(1, player().experienceLevel);
        assertTrue(shows("LV 1 / 100"), frame.dump());
    }

    @Test
    void aFractionalVanillaPriceIsShownAsTheWholeLevelsTheServerCharges() {
        set(AscendConfig.XP_SOURCE, com.brarira.ascend.progress.XpSource.VANILLA);
        set(AscendConfig.VANILLA_LEVEL_FORMULA, "x+0.2");
        afterTest(() -> player().giveExperienceLevels(-player().experienceLevel));
        player().giveExperienceLevels(1);
        openAscendScreen();
        GuiGraphics.Text next = text("EXP to next level");
        // The value is found by matching the y of the "EXP to next level" label, and it must read
        // 2.
        assertTrue(frame.texts().stream().anyMatch(t -> t.y() == next.y() && t.text().equals("2")), frame.dump());
        assertTrue(shows("1 / 2 lv"), frame.dump());

        click("Level Up");
        // One level held is less than the 2 charged, so Level Up buys nothing.
        assertEquals(0, AscendAttachments.progress(player()).level());
    }

    @Test
    void theTitlesButtonOpensTheTitlesScreenWhichGoesBackToThisOne() {
        AscendScreen screen = openAscendScreen();
        click("Titles");
        assertInstanceOf(TitlesScreen.class, client().screen);
        click("Back");
        // Back returns to the same AscendScreen instance, not a new one.
        assertEquals(screen, client().screen);
    }

    @Test
    void atTheLevelCapTheBarFollowsAscensionUnderOwnExpAndSaysMaxLevelInVanillaMode() {
        command("/ascend level set Dev 100");
        // At level 100 the bar shows the ascension experience set here, 250, with the ascension
        // level beside it.
        command("/ascend ascension exp set Dev 250");
        openAscendScreen();
        assertTrue(dump().contains(": 250 / "), frame.dump());
        assertTrue(frame.dump().contains(" (Ascension 0)"), frame.dump());

        // The overview says "Max level" in both modes; in vanilla mode the bar says it too.
        set(AscendConfig.XP_SOURCE, com.brarira.ascend.progress.XpSource.VANILLA);
        // render() draws a fresh frame after the mode change. The two "Max level" texts are the
        // overview's and the bar's.
        assertEquals(2, render().texts().stream().filter(t -> t.text().equals("Max level")).count(), frame.dump());
        assertFalse(frame.dump().contains("(Ascension"), frame.dump());
    }
}
