package com.brarira.ascend.client.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.GameTestBase;
import com.brarira.ascend.client.AscendLayout;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** The single-line text field the editors type into. */
class TextInputTest extends GameTestBase {

    /** A field 5 glyphs wide (36 px less the 3 px insets), focused by a click at its left edge. */
    private static TextInput field(String allowed) {
        TextInput input = new TextInput(allowed);
        input.setBounds(new AscendLayout.Rect(10, 10, 36, 12));
        assertTrue(input.mouseClicked(13, 15, client().font));
        return input;
    }

    private static void type(TextInput input, String text) {
        for (char c : text.toCharArray()) input.charTyped(c);
    }

    private static List<String> drawn(TextInput input, String placeholder) {
        GuiGraphics g = new GuiGraphics(client(), 427, 240);
        input.render(g, client().font, placeholder, true);
        return g.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void editingKeysMoveTheCaretAndDeleteAroundIt() {
        TextInput input = field(null);
        type(input, "abcd");
        input.keyPressed(InputConstants.KEY_LEFT);
        input.keyPressed(InputConstants.KEY_BACKSPACE);
        assertEquals("abd", input.text());
        input.keyPressed(InputConstants.KEY_HOME);
        input.keyPressed(InputConstants.KEY_DELETE);
        input.keyPressed(InputConstants.KEY_BACKSPACE);
        assertEquals("bd", input.text());
        input.keyPressed(InputConstants.KEY_END);
        input.keyPressed(InputConstants.KEY_RIGHT);
        type(input, "e");
        assertEquals("bde", input.text());
        assertTrue(input.keyPressed(InputConstants.KEY_RETURN) && input.submitted(InputConstants.KEY_RETURN));
    }

    @Test
    void aClickPlacesTheCaretAndAClickOutsideStopsTyping() {
        TextInput input = field(null);
        type(input, "hello");
        // Past the second glyph (x 13 + 12), before the third.
        input.mouseClicked(13 + 12 + 2, 15, client().font);
        type(input, "X");
        assertEquals("heXllo", input.text());

        assertFalse(input.mouseClicked(100, 100, client().font));
        assertFalse(input.charTyped('y'));
        assertFalse(input.keyPressed(InputConstants.KEY_BACKSPACE));
        assertEquals("heXllo", input.text());
    }

    @Test
    void restrictedFieldsFoldCaseAndDropOtherCharactersAndLengthIsCapped() {
        TextInput id = field("abc_");
        type(id, "A-b C_");
        assertEquals("abc_", id.text());
        id.paste("cXa\u0007");
        assertEquals("abc_ca", id.text());

        TextInput free = field(null);
        type(free, "a\tb");
        assertEquals("ab", free.text());
        free.paste("x".repeat(200));
        assertEquals(128, free.text().length());
        assertFalse(free.charTyped('z'));
    }

    @Test
    void longTextScrollsToKeepTheCaretInView() {
        TextInput input = field(null);
        assertEquals(List.of(), drawn(input, "name"), "focused: no placeholder");
        type(input, "abcdefgh");
        assertEquals(List.of("defgh"), drawn(input, "name"));
        input.keyPressed(InputConstants.KEY_HOME);
        assertEquals(List.of("abcde"), drawn(input, "name"));

        TextInput empty = new TextInput();
        empty.setBounds(new AscendLayout.Rect(10, 10, 36, 12));
        assertEquals(List.of("name"), drawn(empty, "name"));
    }
}
