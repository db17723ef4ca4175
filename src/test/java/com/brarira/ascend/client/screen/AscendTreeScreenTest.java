/*
 * Drives the ascension tree screen, reached through a tab button on the inventory screen.
 * Ascension levels are added by command, the tab is found among the inventory's children and
 * clicked, and nodes are taken by double-clicking their item icons. The player's ascension data is
 * then checked, and a tick lets the screen catch up. Other cases check a missing prerequisite,
 * that the tab stays inactive before the first ascension, and where the title and tree tabs sit
 * beside the effect tiles.
 */
package com.brarira.ascend.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.client.widget.AscendTreeTabButton;
import com.brarira.ascend.client.widget.TitleTabButton;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Job 20: the ascension tree from the inventory's tree tab: take nodes. */
class AscendTreeScreenTest extends ClientTestBase {

    /**
     * Reads the ascension data from the player's attached progress, the data that taking a node
     * changes.
     */
    private static AscendData serverAscension() {
        return AscendAttachments.progress(player()).ascension();
    }

    /**
     * Finds the tree tab among the inventory screen's children. orElseThrow fails the test if no
     * such tab was added.
     */
    private AbstractWidget treeTab(InventoryScreen inventory) {
        return (AbstractWidget) inventory.children().stream()
                .filter(c -> c instanceof AscendTreeTabButton).findFirst().orElseThrow();
    }

    @Test
    void aDoubleClickedNodeIsTakenOnTheServer() {
        // One ascension level gives one point to spend.
        command("/ascend ascension level add Dev 1");
        AbstractWidget tab = treeTab(openInventory());
        // Hovering first shows the tab's tooltip with the point count.
        client().moveMouse(tab.getX() + 10, tab.getY() + 10);
        assertTrue(shows("1 points to spend"), frame.dump());
        client().click(tab.getX() + 10, tab.getY() + 10);
        assertInstanceOf(AscendTreeScreen.class, client().screen);
        assertTrue(shows("0 / 21 nodes taken"), frame.dump());

        doubleClickItem("minecraft:nether_star");
        // Double-clicking the nether star unlocks the node with id core.
        assertTrue(serverAscension().isUnlocked("core"), () -> serverAscension().unlocked().toString());
        // The data has changed before this tick, but the screen's counters only update after it.
        tick(1);
        assertTrue(shows("1 / 21 nodes taken"), frame.dump());
        assertTrue(shows("Ascension 1  -  0 points"), frame.dump());
    }

    @Test
    void aNodeWhosePrerequisiteIsMissingIsNotTaken() {
        command("/ascend ascension level add Dev 3");
        client().setScreen(new InventoryScreen(client().player));
        // The inventory is opened directly, and render() is called before the tab is looked up.
        render();
        AbstractWidget tab = treeTab((InventoryScreen) client().screen);
        client().click(tab.getX() + 10, tab.getY() + 10);
        doubleClickItem("minecraft:enchanted_golden_apple");
        // Even with 3 levels added, nothing is unlocked.
        assertTrue(serverAscension().unlocked().isEmpty(), () -> serverAscension().unlocked().toString());
    }

    @Test
    void theTreeTabStaysHiddenUntilTheFirstAscension() {
        AbstractWidget tab = treeTab(openInventory());
        // Before any ascension the tab is inactive, so clicking it leaves the inventory open.
        assertFalse(tab.active);
        client().click(tab.getX() + 10, tab.getY() + 10);
        assertInstanceOf(InventoryScreen.class, client().screen);

        // Ascending with the inventory open shows the tab at the next frame.
        command("/ascend ascension level add Dev 1");
        // A tick delivers the new level, and render() refreshes the tab in the still-open
        // inventory.
        tick(1);
        render();
        client().click(tab.getX() + 10, tab.getY() + 10);
        assertInstanceOf(AscendTreeScreen.class, client().screen);
    }

    @Test
    void bothTabsStackBelowTheEffectTilesAndSqueezePastFive() {
        afterTest(() -> player().removeAllEffects());
        command("/ascend ascension level add Dev 1");
        List<Holder<MobEffect>> effects = List.of(MobEffects.NIGHT_VISION, MobEffects.DIG_SPEED, MobEffects.JUMP,
                MobEffects.LUCK, MobEffects.WATER_BREATHING, MobEffects.FIRE_RESISTANCE);
        // These are the expected title-tab offsets from the GUI top, paired by index with the
        // effect counts below: 0 for no effects, 36 for one, and 166 for six, which is past five.
        int[] expected = {0, 36, 166};
        int[] counts = {0, 1, 6};
        for (int k = 0; k < counts.length; k++) {
            player().removeAllEffects();
            // Each effect lasts 600 ticks, far longer than the single tick waited here.
            for (int i = 0; i < counts[k]; i++) player().addEffect(new MobEffectInstance(effects.get(i), 600));
            tick(1);
            InventoryScreen inventory = openInventory();
            AbstractWidget titles = (AbstractWidget) inventory.children().stream()
                    .filter(c -> c instanceof TitleTabButton).findFirst().orElseThrow();
            assertEquals(inventory.getGuiTop() + expected[k], titles.getY(), counts[k] + " effects");
            // In every case checked, the tree tab sits 22 px below the title tab.
            assertEquals(titles.getY() + 22, treeTab(inventory).getY());
            // The screen is closed so the next openInventory lays out the tabs for the new effect
            // count.
            client().setScreen(null);
        }
    }
}
