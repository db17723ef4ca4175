package com.brarira.ascend.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.title.TitleRarity;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Job 23: a worn title of an animated rarity is drawn letter by letter in its rarity's current
 * frame in the tab list and in chat (client mixins); a plain title keeps the colour it was sent with.
 */
class AnimatedTitlesTest extends ClientTestBase {

    /**
     * Alpha is masked off so only RGB is compared with the drawn letters.
     */
    private static int[] frames(TitleRarity rarity, int length) {
        int[] out = new int[length];
        for (int i = 0; i < length; i++) out[i] = rarity.colorAt(i, length) & 0xFFFFFF;
        return out;
    }

    /**
     * The colours of letters {@code from .. from + length} of the drawn line, checked against the
     * rarity's frames of the same millisecond (frames move every millisecond, so a frame that
     * straddles one is drawn again).
     */
    private static void assertDrawnInFrames(String line, int from, TitleRarity rarity, int length) {
        for (int attempt = 0; attempt < 50; attempt++) {
            // Starting just after a millisecond turns over gives the render the longest time
            // before frames move.
            long now = System.currentTimeMillis();
            while (System.currentTimeMillis() == now) Thread.onSpinWait();
            int[] before = frames(rarity, length);
            GuiGraphics g = client().render();
            int[] after = frames(rarity, length);
            // The frames moved during the render, so this frame can't be checked; try again.
            if (!Arrays.equals(before, after)) continue;
            GuiGraphics.Text drawn = g.texts().stream().filter(t -> t.text().equals(line)).findFirst()
                    .orElseGet(() -> fail("\"" + line + "\" not drawn:\n" + g.dump()));
            // from skips leading characters, such as the chat bracket.
            assertArrayEquals(before, Arrays.copyOfRange(drawn.charColors(), from, from + length), line);
            return;
        }
        fail("no frame drawn within one millisecond");
    }

    private void wear(String title) throws InterruptedException {
        command("/ascend title grant Dev " + title);
        command("/ascend title equip Dev " + title);
        tick(1);
        // Holding Tab keeps the player list drawn; it is released after the test.
        client().setKeyDown(GLFW.GLFW_KEY_TAB, true);
        afterTest(() -> client().setKeyDown(GLFW.GLFW_KEY_TAB, false));
        // The chat message gives the chat line that carries the title.
        player().chat("hi");
        // Long enough for the frames to move well past those the server built the lines with.
        Thread.sleep(300);
    }

    @Test
    void anAnimatedTitleIsRecolouredFrameByFrameInTheTabListAndInChat() throws InterruptedException {
        wear("worldeater");
        // "Worldeater" is 10 letters starting at 0; in chat, offset 1 skips the bracket.
        assertDrawnInFrames("Worldeater Dev", 0, TitleRarity.MYTHIC, 10);
        assertDrawnInFrames("[Worldeater] Dev: hi", 1, TitleRarity.MYTHIC, 10);
    }

    @Test
    void aPlainTitleKeepsTheColourItWasSentWith() throws InterruptedException {
        wear("newcomer");
        int common = TitleRarity.COMMON.color() & 0xFFFFFF;
        // "Newcomer" is 8 letters.
        int[] plain = new int[8];
        Arrays.fill(plain, common);
        GuiGraphics g = client().render();
        GuiGraphics.Text tab = g.texts().stream().filter(t -> t.text().equals("Newcomer Dev")).findFirst()
                .orElseGet(() -> fail(g.dump()));
        assertArrayEquals(plain, Arrays.copyOf(tab.charColors(), 8));
        GuiGraphics.Text chat = g.texts().stream().filter(t -> t.text().equals("[Newcomer] Dev: hi")).findFirst()
                .orElseGet(() -> fail(g.dump()));
        // 1..9 skips the bracket, which is checked on its own below.
        assertArrayEquals(plain, Arrays.copyOfRange(chat.charColors(), 1, 9));
        assertTrue(chat.charColors()[0] == common, "the bracket is in the rarity colour too");
    }
}
