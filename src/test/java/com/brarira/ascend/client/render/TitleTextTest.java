/*
 * Checks the title-text helpers and the rarity enum they rely on. TitleText.of builds a component
 * whose style insertion carries a mark string, and TitleText.mark parses such a string back into a
 * Mark of rarity and run length. The rarity's colorAt gives the colour for one animation frame,
 * and ChatTitles.animate recolours a whole chat line's character sequence using those marks. The
 * tests cover malformed marks, how static and animated titles are built, the colour range of
 * frames, gradients restarting at each title, and rarity lookup.
 */
package com.brarira.ascend.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.GameTestBase;
import com.brarira.ascend.title.TitleRarity;
import com.brarira.ascend.title.TitleText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.Test;

/** The rules under animated titles: the insertion marks, the rarity frames and the per-title gradient runs. */
class TitleTextTest extends GameTestBase {

    @Test
    void onlyWellFormedMarksOfAnimatedRaritiesAreRead() {
        // Building an animated title stores a mark on its own style insertion, and reading it back
        // gives MYTHIC with length 4, the letter count of "Doom".
        Component built = TitleText.of("Doom", TitleRarity.MYTHIC);
        assertEquals(new TitleText.Mark(TitleRarity.MYTHIC, 4), TitleText.mark(built.getStyle().getInsertion()));
        // The rarity part is matched regardless of case, since "Eternal" reads back as ETERNAL.
        assertEquals(new TitleText.Mark(TitleRarity.ETERNAL, 3), TitleText.mark("ascend:Eternal:3"));

        assertNull(TitleText.mark("other:mythic:4"), "foreign insertion");
        assertNull(TitleText.mark("ascend:mythic"), "no length");
        assertNull(TitleText.mark("ascend:mythic:four"), "length not a number");
        // A zero length is refused, so any mark that is read covers at least one character.
        assertNull(TitleText.mark("ascend:mythic:0"), "empty run");
        assertNull(TitleText.mark("ascend:common:4"), "static rarity");
        assertNull(TitleText.mark("ascend:nonsense:4"), "unknown rarity reads as COMMON, which is static");
        assertNull(TitleText.mark(null));
    }

    @Test
    void aStaticTitleIsOneRunInItsColourAndAnAnimatedOneALetterPerPart() {
        // A static rarity yields a single literal with no siblings and no insertion, so mark has
        // nothing to find on it.
        Component plain = TitleText.of("Newcomer", TitleRarity.COMMON);
        assertEquals(List.of(), plain.getSiblings());
        assertNull(plain.getStyle().getInsertion());
        // Both sides are masked to the low 24 bits, so the check ignores any alpha byte that
        // color() carries.
        assertEquals(TitleRarity.COMMON.color() & 0xFFFFFF, plain.getStyle().getColor().getValue());
        assertEquals(TitleRarity.COMMON.color() & 0xFFFFFF,
                TitleText.of("x", null).getStyle().getColor().getValue(), "no rarity reads as COMMON");

        Component animated = TitleText.of("Doom", TitleRarity.MYTHIC);
        // An animated title is split into one sibling per letter, four for "Doom", while getString
        // still joins them back into the text.
        assertEquals(4, animated.getSiblings().size());
        assertEquals("Doom", animated.getString());
        // An empty name gives an empty string rather than failing.
        assertEquals("", TitleText.of("", TitleRarity.MYTHIC).getString());
    }

    @Test
    void framesStayOnTheRaritysColourRamp() {
        // Each i from 0 to 39 is checked with the same second argument, 40.
        for (int i = 0; i < 40; i++) {
            assertEquals(TitleRarity.RARE.color(), TitleRarity.RARE.colorAt(i, 40), "static rarities never move");

            // MYTHIC pulses between its second colour and its colour, channel by channel.
            int pulse = TitleRarity.MYTHIC.colorAt(i, 40);
            int from = 0xFF2A0808, to = TitleRarity.MYTHIC.color();
            // Shifts 0, 8 and 16 select blue, green and red. Each channel must lie between the
            // matching channels of the two end colours, which any linear blend of them satisfies.
            for (int shift = 0; shift <= 16; shift += 8) {
                int c = pulse >> shift & 255, a = from >> shift & 255, b = to >> shift & 255;
                assertTrue(c >= Math.min(a, b) && c <= Math.max(a, b), Integer.toHexString(pulse));
            }
            // Alpha is checked on its own: every frame must stay fully opaque.
            assertEquals(0xFF, pulse >>> 24);

            // LEGENDARY cycles through fully saturated hues.
            int hue = TitleRarity.LEGENDARY.colorAt(i, 40);
            int r = hue >> 16 & 255, g = hue >> 8 & 255, b = hue & 255;
            // A fully saturated hue has one channel at 255 and one at 0. For example, 0xFF8000
            // passes both checks, while grey 0x808080 fails both.
            assertEquals(255, Math.max(r, Math.max(g, b)), Integer.toHexString(hue));
            assertEquals(0, Math.min(r, Math.min(g, b)), Integer.toHexString(hue));
        }
    }

    @Test
    void eachTitleInAChatLineStartsItsGradientAtItsFirstLetter() {
        // Characters 0 and 1 are the first title, 2 to 4 are " - ", and 5 and 6 are the second
        // title.
        Component line = Component.empty()
                .append(TitleText.of("Ab", TitleRarity.MYTHIC))
                .append(Component.literal(" - "))
                .append(TitleText.of("Ab", TitleRarity.MYTHIC));
        // The frame colour follows the wall clock, so a try only counts when the whole line was
        // read within one millisecond. Up to 50 tries are made.
        for (int attempt = 0; attempt < 50; attempt++) {
            List<Integer> colours = new ArrayList<>();
            FormattedCharSequence animated = ChatTitles.animate(line.getVisualOrderText());
            long now = System.currentTimeMillis();
            // Uncoloured characters are recorded as -1, so plain text can be told apart from any
            // real colour.
            animated.accept((index, style, codePoint) -> colours.add(style.getColor() == null ? -1 : style.getColor().getValue()));
            if (System.currentTimeMillis() != now) continue;
            // Index 5 is the second title's first letter. Its colour matching index 0 shows that
            // each title's gradient starts at its own first letter instead of running on along the
            // line.
            assertEquals(colours.get(0), colours.get(5), colours.toString());
            assertEquals(colours.get(1), colours.get(6), colours.toString());
            assertEquals(-1, colours.get(3), "plain text keeps its (absent) colour");
            return;
        }
        throw new AssertionError("no line drawn within one millisecond");
    }

    @Test
    void rarityNamesAreReadLooselyAndTheOrderWraps() {
        // Lookup ignores case, and an unknown name or null falls back to COMMON.
        assertEquals(TitleRarity.DIVINE, TitleRarity.of("dIvInE"));
        assertEquals(TitleRarity.COMMON, TitleRarity.of("shiny"));
        assertEquals(TitleRarity.COMMON, TitleRarity.of(null));
        // next() from UNKNOWN goes back round to COMMON.
        assertEquals(TitleRarity.COMMON, TitleRarity.UNKNOWN.next());
        // Only these two rarities are checked here: MYTHIC is announced and LEGENDARY is not.
        assertTrue(TitleRarity.MYTHIC.worthAnnouncing() && !TitleRarity.LEGENDARY.worthAnnouncing());
    }
}
