/*
 * Recolors a chat line as it is replayed into a sink, so that characters whose style carries a
 * recognized title insertion follow their rarity's gradient. animate wraps each downstream sink in
 * a new Wave, which tracks the current insertion run and restarts its letter index whenever the
 * insertion text changes. Characters with no insertion, or with one that TitleText.mark does not
 * recognize, pass through unchanged.
 */
package com.brarira.ascend.client.render;

import com.brarira.ascend.title.TitleRarity;
import com.brarira.ascend.title.TitleText;

import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

/** Client-side title animation, keyed on the insertion text of each styled run. */
public final class ChatTitles {
    private ChatTitles() {}

    /** Returns a copy of the line with each title letter colored in its gradient frame. */
    public static FormattedCharSequence animate(FormattedCharSequence line) {
        // A null line stays null. Each accept call builds a fresh Wave, so run and index state is
        // never shared between replays.
        return line == null ? null : sink -> line.accept(new Wave(sink));
    }

    private static final class Wave implements FormattedCharSink {
        private final FormattedCharSink sink;
        private String run;
        private TitleRarity rarity;
        private int length;
        private int index;

        Wave(FormattedCharSink sink) {
            this.sink = sink;
        }

        @Override
        public boolean accept(int position, Style style, int codePoint) {
            step(style.getInsertion());
            if (rarity == null) return sink.accept(position, style, codePoint);
            // The alpha bits are masked off before the colour is built from RGB. For a five-letter
            // run, this is called as colorAt(0, 5) through colorAt(4, 5).
            int rgb = rarity.colorAt(index++, length);
            return sink.accept(position, style.withColor(TextColor.fromRgb(rgb & 0xFFFFFF)), codePoint);
        }

        private void step(String insertion) {
            // A style with no insertion ends the current run, so the next title starts again from
            // index 0.
            if (insertion == null) {
                run = null;
                rarity = null;
                return;
            }
            // Consecutive characters with equal insertion text count as one run and keep advancing
            // index.
            if (insertion.equals(run)) return;
            run = insertion;
            TitleText.Mark mark = TitleText.mark(insertion);
            rarity = mark == null ? null : mark.rarity();
            length = mark == null ? 0 : mark.length();
            index = 0;
        }
    }
}
