package com.brarira.ascend.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarira.ascend.GameTestBase;
import com.brarira.ascend.client.screen.AscendScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

/**
 * The client as a player uses it: keys, clicks on what the last frame showed, and a clean game
 * after every test (no screen, progress reset, chat cleared, changed configs restored).
 */
public abstract class ClientTestBase extends GameTestBase {
    /**
     * The last drawn frame, read by the lookups below and dumped when one fails.
     */
    protected GuiGraphics frame;

    @BeforeEach
    void cleanStart() {
        // Any screen left from the last test is closed before the reset, and the tick lets the
        // reset reach the client.
        client().setScreen(null);
        command("/ascend reset Dev");
        tick(1);
        client().gui.getChat().clearMessages(false);
    }

    @AfterEach
    void cleanEnd() {
        client().setScreen(null);
        // Changed configs are restored before the reset, so it runs under the defaults.
        undoAll();
        command("/ascend reset Dev");
        tick(1);
        ClientProgress.clearPending();
        client().gui.getChat().clearMessages(false);
    }

    /** Draws one frame (without the chat lines) and keeps it for the lookups below. */
    protected GuiGraphics render() {
        // Chat lines are cleared first so a chat message can't satisfy a text lookup.
        client().gui.getChat().clearMessages(false);
        frame = client().render();
        return frame;
    }

    protected String dump() {
        return render().dump();
    }

    /** The first text of the current frame that equals {@code text}. */
    protected GuiGraphics.Text text(String text) {
        render();
        // Duplicate texts: the first one drawn wins.
        for (GuiGraphics.Text t : frame.texts()) if (t.text().equals(text)) return t;
        // fail throws, so nothing is returned; the dump shows what the frame held.
        return fail("no \"" + text + "\" on screen:\n" + frame.dump());
    }

    protected boolean shows(String text) {
        render();
        return frame.texts().stream().anyMatch(t -> t.text().equals(text));
    }

    /** Clicks the middle of a text the screen shows (a label or button face); a tick passes after. */
    protected void click(String text) {
        GuiGraphics.Text t = text(text);
        // x is the text's horizontal middle; y + 4 lands inside the line of glyphs.
        client().click(t.x() + client().font.width(t.text()) / 2.0, t.y() + 4);
        tick(1);
    }

    /** Two quick clicks (the trees' take-a-node gesture). */
    protected void doubleClick(String text) {
        GuiGraphics.Text t = text(text);
        double x = t.x() + client().font.width(t.text()) / 2.0, y = t.y() + 4;
        // No tick between the clicks, so the screen takes them as one double-click.
        client().click(x, y);
        client().click(x, y);
        tick(1);
    }

    /** The first item the current frame draws with this id, or null. */
    protected GuiGraphics.Item item(String itemId) {
        render();
        for (GuiGraphics.Item i : frame.items()) {
            if (net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(i.stack().getItem()).toString().equals(itemId)) return i;
        }
        return null;
    }

    /** Clicks the middle of an item the screen draws (a card's or a tree node's icon); a tick passes after. */
    protected void clickItem(String itemId) {
        GuiGraphics.Item i = item(itemId);
        if (i == null) fail("no " + itemId + " on screen:\n" + frame.dump());
        // Item icons are 16 px, so +8 is the centre.
        client().click(i.x() + 8, i.y() + 8);
        tick(1);
    }

    /** Two quick clicks on an item (the trees' take-a-node gesture). */
    protected void doubleClickItem(String itemId) {
        // Unlike doubleClick, each click looks the item up again and a tick passes between the
        // clicks.
        clickItem(itemId);
        clickItem(itemId);
    }

    protected AscendScreen openAscendScreen() {
        // K opens the Ascend screen; the assert fails if any other screen comes up.
        client().pressKey(GLFW.GLFW_KEY_K);
        render();
        return assertInstanceOf(AscendScreen.class, client().screen);
    }

    /** Opens the inventory with its key and draws it once, as the game does before any hover. */
    protected InventoryScreen openInventory() {
        // E is the inventory key.
        client().pressKey(GLFW.GLFW_KEY_E);
        render();
        return assertInstanceOf(InventoryScreen.class, client().screen);
    }
}
