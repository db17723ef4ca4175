package com.brarira.ascend.client.config;

import com.brarira.ascend.client.render.Icons;

import java.util.List;

/**
 * Declarative description of a config screen page: its title key, parent page and tabs of body blocks.
 */
public record ConfigPage(String id, String titleKey, Parent parent, List<Tab> tabs) {

    /** The page this one belongs under. */
    public enum Parent {ROOT, LEVELING}

    /** One tab: a title component key, an icon glyph, and its body blocks. */
    public record Tab(String titleKey, Icons.Glyph icon, List<Block> blocks) {
    }

    /** A body block of a tab. */
    public interface Block {
        /** Render height in pixels. */
        int height();
    }

    /** Section heading with component {@code titleKey}. */
    public record Heading(String titleKey) implements Block {
        @Override
        public int height() {
            // Heights here drive page layout; changing one constant shifts every block below it.
            return HEADING_H;
        }
    }

    /**
     * A value card for the config entry at {@code path}; {@code step} is its adjustment granularity, 0 when unset.
     */
    public record ValueCard(String path, double step) implements Block {
        /** Plain card with no step. */
        public ValueCard(String path) {
            // A step of 0 means no granularity was set for this card.
            this(path, 0);
        }

        @Override
        public int height() {
            return CARD_H;
        }
    }

    /** Cards generated for a whole config section. */
    public record SectionCards(String section) implements Block {
        @Override
        public int height() {
            // A section counts as one card height here regardless of how many cards it produces.
            return CARD_H;
        }
    }

    /** A row pairing a left and a right entry. */
    public record TableCards(String left, String right) implements Block {
        @Override
        public int height() {
            // Both entries share a single row, so the pair takes one card height.
            return CARD_H;
        }
    }

    /** Preview frame of the given kind. */
    public record Preview(Kind kind) implements Block {
        public enum Kind {MOB_SCALING}

        @Override
        public int height() {
            return PREVIEW_H;
        }
    }

    /**
     * Shared by value, section and table cards so rows line up across tabs.
     */
    public static final int CARD_H = 26;
    public static final int HEADING_H = 15;
    public static final int PREVIEW_H = 52;
    /**
     * Vertical spacing between consecutive blocks, added on top of each block's own height.
     */
    public static final int BLOCK_GAP = 4;
}
