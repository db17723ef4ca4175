/*
 * Drives the titles screen, opened from the inventory's title tab. Titles are granted or equipped
 * by command, and a card is picked by scrolling the list until its icon is in view. Clicks on the
 * effect and tint chips and on Wear and Take Off are then checked against the player's TitleData.
 * Cases cover a locked title, an effect chosen on a title that is not worn, and the layout when
 * titles are turned off in config.
 */
package com.brarira.ascend.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.client.widget.AscendTreeTabButton;
import com.brarira.ascend.client.widget.TitleTabButton;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleTint;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.Test;

/** Job 19: the titles screen from the inventory's title tab: view, wear with an effect and tint, take off. */
class TitlesScreenTest extends ClientTestBase {

    /**
     * Reads the title data from the player's attached progress, where Wear, tint and Take Off take
     * effect.
     */
    private static TitleData serverTitles() {
        return AscendAttachments.progress(player()).titles();
    }

    private void openFromInventoryTab() {
        InventoryScreen inventory = openInventory();
        AbstractWidget tab = (AbstractWidget) inventory.children().stream()
                .filter(c -> c instanceof TitleTabButton).findFirst().orElseThrow();
        // Hovering first shows the "Titles" tooltip, then a click opens the screen.
        client().moveMouse(tab.getX() + 10, tab.getY() + 10);
        assertTrue(shows("Titles"), frame.dump());
        client().click(tab.getX() + 10, tab.getY() + 10);
        assertInstanceOf(TitlesScreen.class, client().screen);
    }

    /** Scrolls the title list until the card with this icon shows, then clicks it. */
    private void pick(String icon) {
        // Scrolls one notch down at (100, 100), up to 150 times, and stops once the icon is drawn
        // with y at most 150.
        for (int i = 0; i < 150 && (item(icon) == null || item(icon).y() > 150); i++) client().scroll(100, 100, -1);
        clickItem(icon);
    }

    @Test
    void aTitleIsWornWithItsEffectAndTintAndTakenOff() {
        command("/ascend title grant Dev worldeater");
        openFromInventoryTab();
        pick("minecraft:wither_skeleton_skull");
        // The granted worldeater title shows on the skull's card as MYTHIC and earned.
        assertTrue(shows("MYTHIC  EARNED"), frame.dump());

        // Spiral is picked before Wear, so wearing carries that effect with it.
        click("Spiral");
        click("Wear");
        assertEquals("worldeater", serverTitles().equippedId());
        assertEquals(TitleEffect.SPIRAL, serverTitles().equippedEffect());
        assertTrue(shows("Wearing: "), frame.dump());

        // On the worn title a tint applies at once.
        click("Dark");
        assertEquals(TitleTint.DARK, serverTitles().equippedTint());

        click("Take Off");
        // Taking the title off leaves an empty id.
        assertEquals("", serverTitles().equippedId());
        assertTrue(shows("Not wearing a title"), frame.dump());
        click("Back");
        // Back returns to the inventory screen the titles screen came from.
        assertInstanceOf(InventoryScreen.class, client().screen);
    }

    @Test
    void aLockedTitleCannotBeWornAndItsChipsDoNothing() {
        openFromInventoryTab();
        pick("minecraft:wither_skeleton_skull");
        // Without a grant the card reads locked, and neither the chip nor Wear changes the
        // equipped id.
        assertTrue(shows("MYTHIC  LOCKED"), frame.dump());
        click("Spiral");
        click("Wear");
        assertEquals("", serverTitles().equippedId());
        assertTrue(shows("Not wearing a title"), frame.dump());
    }

    @Test
    void anEffectPickedOnAnUnwornTitleWaitsForWear() {
        command("/ascend title grant Dev worldeater");
        command("/ascend title grant Dev newcomer");
        command("/ascend title equip Dev newcomer");
        openFromInventoryTab();
        pick("minecraft:wither_skeleton_skull");
        click("Spiral");
        // While newcomer is worn, the effect picked on worldeater is not stored, so it stays NONE
        // and newcomer stays equipped.
        assertEquals(TitleEffect.NONE, serverTitles().effect("worldeater"));
        assertEquals("newcomer", serverTitles().equippedId());
    }

    @Test
    void withTitlesOffThereIsNoTitleTabNorTitlesButtonAndTheTreeTabMovesUp() {
        set(AscendConfig.TITLES, false);
        command("/ascend ascension level add Dev 1");
        InventoryScreen inventory = openInventory();
        assertTrue(inventory.children().stream().noneMatch(c -> c instanceof TitleTabButton));
        AbstractWidget tree = (AbstractWidget) inventory.children().stream()
                .filter(c -> c instanceof AscendTreeTabButton).findFirst().orElseThrow();
        // With no title tab, the tree tab moves up to the GUI top.
        assertEquals(inventory.getGuiTop(), tree.getY());

        client().setScreen(null);
        openAscendScreen();
        // The character screen also drops its Titles button.
        assertFalse(shows("Titles"), frame.dump());
    }
}
