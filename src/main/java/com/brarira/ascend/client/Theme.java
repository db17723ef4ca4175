/*
 * Holds the client UI palette as mutable static ARGB ints, plus fixed layout sizes, and rewrites
 * the whole palette in place when a preset is chosen. The field initializers hold the same values
 * as applyGold, so the palette matches GOLD until apply is first called. Every private preset
 * method assigns all of the colour fields, so switching presets leaves no colour from the previous
 * one behind. The colours are plain statics rather than constants, so code that reads a field
 * after apply returns sees the new preset. text converts one of these ints into a chat Style.
 */
package com.brarira.ascend.client;

import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class Theme {

    /**
     * Has only static members; the private constructor blocks instantiation.
     */
    private Theme() {}

    /**
     * Colours are packed as 0xAARRGGBB, with alpha in the top byte. 0xE8 is 232 of 255, so the
     * panel background is slightly translucent.
     */
    public static int PANEL_BG = 0xE81C1B19;
    public static int PANEL_BG_RAISED = 0xF0262421;
    public static int PANEL_INNER = 0x99131211;
    public static int HEADER_BG = 0xF0232120;

    /**
     * BORDER has alpha 0xFF and is fully opaque. BORDER_LIGHT has alpha 0x3C, which is 60 of 255,
     * so it is mostly see-through in every preset except STONE.
     */
    public static int BORDER = 0xFF0D0C0B;
    public static int BORDER_LIGHT = 0x3C8A6E3C;

    public static int BUTTON_BG = 0xFF2A2825;
    public static int BUTTON_HOVER = 0xFF3A362F;
    public static int BUTTON_DISABLED = 0xFF1E1D1B;

    public static int TAB_ACTIVE = 0xFF302C25;
    public static int TAB_INACTIVE = 0xFF1A1917;
    public static int TAB_HOVER = 0xFF272521;

    /**
     * BAR_EXP copies MARKER in every preset, so the experience bar always matches the marker
     * colour.
     */
    public static int MARKER = 0xFFB08D3F;
    public static int MARKER_DIM = 0x60705A28;
    /**
     * Alpha 0x33 is 51 of 255, a faint overlay; its RGB is black except in DUSK and ARCTIC.
     */
    public static int TITLE_HATCH = 0x33000000;

    public static int TOOLTIP_BG = 0xF2141312;
    public static int TOOLTIP_BORDER = 0xFF3A342A;

    public static int BAR_TRACK = 0xFF121110;
    public static int BAR_EXP = 0xFFB08D3F;
    public static int BAR_HEALTH = 0xFF9C4A4A;
    public static int BAR_AIR = 0xFF4A7392;

    /**
     * ACCENT_PENDING and ACCENT_GOOD share one value in seven presets but differ in SLATE and
     * ARCTIC, so the two fields cannot be merged without changing those presets.
     */
    public static int ACCENT_PENDING = 0xFF7FA85C;
    public static int ACCENT_GOOD = 0xFF7FA85C;
    public static int ACCENT_BAD = 0xFFA85C5C;
    public static int ACCENT_READY = 0xFFB07B3C;
    public static int ACCENT_HIGHLIGHT = 0xFFC9A227;

    public static int TEXT_HEADER = 0xFFDCD6C8;
    public static int TEXT_PRIMARY = 0xFFB6B1A6;
    public static int TEXT_SECONDARY = 0xFF7E7A72;
    public static int TEXT_MUTED = 0xFF56534E;
    /**
     * TEXT_VALUE equals ACCENT_HIGHLIGHT in every preset except STONE.
     */
    public static int TEXT_VALUE = 0xFFC9A227;

    /**
     * Alpha 0x40 over black, which is 64 of 255; every preset assigns this same value.
     */
    public static int SCROLL_TRACK = 0x40000000;
    public static int SCROLL_THUMB = 0xFF4A453C;

    /**
     * Alpha 0xC0 is 192 of 255, so the dim layer covers about three quarters of what lies beneath
     * it. DUSK and ARCTIC add a small RGB tint.
     */
    public static int MODAL_DIM = 0xC0000000;

    /**
     * These are final and no preset touches them, so sizes stay the same across themes.
     */
    public static final int TITLE_H = 17;
    public static final int TAB_H = 14;
    public static final int ROW_H = 15;
    public static final int PAD = 4;
    public static final int PANEL_GAP = 4;
    public static final int SCROLLBAR_W = 3;

    /**
     * TextColor.fromRgb takes only RGB, so the mask drops the alpha byte: 0xFFC9A227 & 0xFFFFFF
     * gives 0xC9A227, and any translucency in the field is lost for text. The Style captures the
     * int passed at call time, so a Style built before apply keeps the old colour.
     */
    public static Style text(int argb) {
        return Style.EMPTY.withColor(TextColor.fromRgb(argb & 0xFFFFFF));
    }

    /**
     * Overwrites the current colour fields with the chosen preset's values. A null preset throws
     * NullPointerException when the switch evaluates it.
     */
    public static void apply(Preset preset) {
        // This is a switch statement over constants, so Java does not require it to cover every
        // case. A new Preset constant without a case here compiles but changes nothing. Adding a
        // preset needs both a case and a method that assigns every colour field.
        switch (preset) {
            case GOLD   -> applyGold();
            case STONE  -> applyStone();
            case LINEN  -> applyLinen();
            case ASH    -> applyAsh();
            case CLAY   -> applyClay();
            case MOSS   -> applyMoss();
            case DUSK   -> applyDusk();
            case SLATE  -> applySlate();
            case ARCTIC -> applyArctic();
        }
    }

    /**
     * Repeats the field initializers, so apply(GOLD) restores the palette the class starts with.
     */
    private static void applyGold() {
        PANEL_BG = 0xE81C1B19;
        PANEL_BG_RAISED = 0xF0262421;
        PANEL_INNER = 0x99131211;

        HEADER_BG = 0xF0232120;

        BORDER = 0xFF0D0C0B;
        BORDER_LIGHT = 0x3C8A6E3C;

        BUTTON_BG = 0xFF2A2825;
        BUTTON_HOVER = 0xFF3A362F;
        BUTTON_DISABLED = 0xFF1E1D1B;

        TAB_ACTIVE = 0xFF302C25;
        TAB_INACTIVE = 0xFF1A1917;
        TAB_HOVER = 0xFF272521;

        MARKER = 0xFFB08D3F;
        MARKER_DIM = 0x60705A28;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2141312;
        TOOLTIP_BORDER = 0xFF3A342A;

        BAR_TRACK = 0xFF121110;
        BAR_EXP = 0xFFB08D3F;
        BAR_HEALTH = 0xFF9C4A4A;
        BAR_AIR = 0xFF4A7392;

        ACCENT_PENDING = 0xFF7FA85C;
        ACCENT_GOOD = 0xFF7FA85C;
        ACCENT_BAD = 0xFFA85C5C;
        ACCENT_READY = 0xFFB07B3C;
        ACCENT_HIGHLIGHT = 0xFFC9A227;

        TEXT_HEADER = 0xFFDCD6C8;
        TEXT_PRIMARY = 0xFFB6B1A6;
        TEXT_SECONDARY = 0xFF7E7A72;
        TEXT_MUTED = 0xFF56534E;
        TEXT_VALUE = 0xFFC9A227;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF4A453C;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * Unlike the other presets, STONE makes PANEL_INNER, BORDER_LIGHT and MARKER_DIM fully opaque
     * (alpha 0xFF instead of 0x99, 0x3C and 0x60). It is also the one preset where TEXT_VALUE
     * differs from ACCENT_HIGHLIGHT.
     */
    private static void applyStone() {
        PANEL_BG = 0xE84F473C;
        PANEL_BG_RAISED = 0xF0675D4E;
        PANEL_INNER = 0xFF37322A;

        HEADER_BG = 0xF037322A;

        BORDER = 0xFF000000;
        BORDER_LIGHT = 0xFF675D4E;

        BUTTON_BG = 0xFF4F473C;
        BUTTON_HOVER = 0xFF675D4E;
        BUTTON_DISABLED = 0xFF37322A;

        TAB_ACTIVE = 0xFF4F473C;
        TAB_INACTIVE = 0xFF221E19;
        TAB_HOVER = 0xFF37322A;

        MARKER = 0xFFBD862B;
        MARKER_DIM = 0xFF8C6420;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2221E19;
        TOOLTIP_BORDER = 0xFF675D4E;

        BAR_TRACK = 0xFF151310;
        BAR_EXP = 0xFFBD862B;
        BAR_HEALTH = 0xFF9C5A52;
        BAR_AIR = 0xFF5A7E92;

        ACCENT_PENDING = 0xFF88A06A;
        ACCENT_GOOD = 0xFF88A06A;
        ACCENT_BAD = 0xFFA86257;
        ACCENT_READY = 0xFFB4813E;
        ACCENT_HIGHLIGHT = 0xFFE0B230;

        TEXT_HEADER = 0xFFE8E0D2;
        TEXT_PRIMARY = 0xFFC6BCA8;
        TEXT_SECONDARY = 0xFF9A8F7C;
        TEXT_MUTED = 0xFF675D4E;
        TEXT_VALUE = 0xFFD8CFBC;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF675D4E;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * Keeps the same alpha pattern as GOLD (0xE8, 0xF0, 0x99, 0x3C, 0x60, 0xF2) and changes only
     * the RGB parts.
     */
    private static void applyLinen() {
        PANEL_BG = 0xE81E1D1B;
        PANEL_BG_RAISED = 0xF0282624;
        PANEL_INNER = 0x99151413;

        HEADER_BG = 0xF0252321;

        BORDER = 0xFF100F0E;
        BORDER_LIGHT = 0x3C9A8E74;

        BUTTON_BG = 0xFF2C2A27;
        BUTTON_HOVER = 0xFF3A3733;
        BUTTON_DISABLED = 0xFF201F1D;

        TAB_ACTIVE = 0xFF322F2A;
        TAB_INACTIVE = 0xFF1C1B19;
        TAB_HOVER = 0xFF282623;

        MARKER = 0xFFAA9E86;
        MARKER_DIM = 0x606A6252;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2161514;
        TOOLTIP_BORDER = 0xFF3A3630;

        BAR_TRACK = 0xFF141312;
        BAR_EXP = 0xFFAA9E86;
        BAR_HEALTH = 0xFF9A6060;
        BAR_AIR = 0xFF6486A0;

        ACCENT_PENDING = 0xFF8AA378;
        ACCENT_GOOD = 0xFF8AA378;
        ACCENT_BAD = 0xFF9E6E6E;
        ACCENT_READY = 0xFFB08A62;
        ACCENT_HIGHLIGHT = 0xFFCBBEA2;

        TEXT_HEADER = 0xFFDAD4C8;
        TEXT_PRIMARY = 0xFFB3ADA2;
        TEXT_SECONDARY = 0xFF807B72;
        TEXT_MUTED = 0xFF585450;
        TEXT_VALUE = 0xFFCBBEA2;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF4A4640;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * The panel, border, button, tab, scroll and text colours here all have equal R, G and B
     * bytes, so they are neutral greys. Only the bars and accents carry a hue.
     */
    private static void applyAsh() {
        PANEL_BG = 0xE81C1C1C;
        PANEL_BG_RAISED = 0xF0262626;
        PANEL_INNER = 0x99141414;

        HEADER_BG = 0xF0222222;

        BORDER = 0xFF0E0E0E;
        BORDER_LIGHT = 0x3C8A8A8A;

        BUTTON_BG = 0xFF2A2A2A;
        BUTTON_HOVER = 0xFF383838;
        BUTTON_DISABLED = 0xFF1E1E1E;

        TAB_ACTIVE = 0xFF303030;
        TAB_INACTIVE = 0xFF1A1A1A;
        TAB_HOVER = 0xFF262626;

        MARKER = 0xFF9A9A9A;
        MARKER_DIM = 0x60646464;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2141414;
        TOOLTIP_BORDER = 0xFF383838;

        BAR_TRACK = 0xFF121212;
        BAR_EXP = 0xFF9A9A9A;
        BAR_HEALTH = 0xFF8E6A6A;
        BAR_AIR = 0xFF6A7E8E;

        ACCENT_PENDING = 0xFF88A088;
        ACCENT_GOOD = 0xFF88A088;
        ACCENT_BAD = 0xFF9E7272;
        ACCENT_READY = 0xFFA08466;
        ACCENT_HIGHLIGHT = 0xFFC4C4C4;

        TEXT_HEADER = 0xFFD8D8D8;
        TEXT_PRIMARY = 0xFFACACAC;
        TEXT_SECONDARY = 0xFF7C7C7C;
        TEXT_MUTED = 0xFF555555;
        TEXT_VALUE = 0xFFC4C4C4;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF464646;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * Follows the common rule that BAR_EXP equals MARKER and TEXT_VALUE equals ACCENT_HIGHLIGHT,
     * with the GOLD alpha pattern.
     */
    private static void applyClay() {
        PANEL_BG = 0xE8201A19;
        PANEL_BG_RAISED = 0xF02B2422;
        PANEL_INNER = 0x99171312;

        HEADER_BG = 0xF0262020;

        BORDER = 0xFF110D0C;
        BORDER_LIGHT = 0x3C9E6E64;

        BUTTON_BG = 0xFF2E2624;
        BUTTON_HOVER = 0xFF3D3330;
        BUTTON_DISABLED = 0xFF221C1B;

        TAB_ACTIVE = 0xFF352B28;
        TAB_INACTIVE = 0xFF1D1817;
        TAB_HOVER = 0xFF2A2321;

        MARKER = 0xFFB07C70;
        MARKER_DIM = 0x60704E46;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2181312;
        TOOLTIP_BORDER = 0xFF3E312D;

        BAR_TRACK = 0xFF15100F;
        BAR_EXP = 0xFFB07C70;
        BAR_HEALTH = 0xFF97575C;
        BAR_AIR = 0xFF6A8296;

        ACCENT_PENDING = 0xFF8AA37E;
        ACCENT_GOOD = 0xFF8AA37E;
        ACCENT_BAD = 0xFFA8635C;
        ACCENT_READY = 0xFFB4844F;
        ACCENT_HIGHLIGHT = 0xFFD09A8C;

        TEXT_HEADER = 0xFFE0D2CC;
        TEXT_PRIMARY = 0xFFB8A9A4;
        TEXT_SECONDARY = 0xFF847773;
        TEXT_MUTED = 0xFF5C5250;
        TEXT_VALUE = 0xFFD09A8C;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF4C403D;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * ACCENT_PENDING, ACCENT_GOOD, ACCENT_HIGHLIGHT and TEXT_VALUE all get 0xFFB2C69C, so in this
     * preset those four states cannot be told apart by colour.
     */
    private static void applyMoss() {
        PANEL_BG = 0xE81A1D19;
        PANEL_BG_RAISED = 0xF0242822;
        PANEL_INNER = 0x99131512;

        HEADER_BG = 0xF01F2320;

        BORDER = 0xFF0D0F0C;
        BORDER_LIGHT = 0x3C7E9A6E;

        BUTTON_BG = 0xFF272B25;
        BUTTON_HOVER = 0xFF343A30;
        BUTTON_DISABLED = 0xFF1C1F1A;

        TAB_ACTIVE = 0xFF2C3128;
        TAB_INACTIVE = 0xFF181A16;
        TAB_HOVER = 0xFF232720;

        MARKER = 0xFF8CA379;
        MARKER_DIM = 0x605A6A4C;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2121410;
        TOOLTIP_BORDER = 0xFF333A2E;

        BAR_TRACK = 0xFF111310;
        BAR_EXP = 0xFF8CA379;
        BAR_HEALTH = 0xFF9A6060;
        BAR_AIR = 0xFF6486A0;

        ACCENT_PENDING = 0xFFB2C69C;
        ACCENT_GOOD = 0xFFB2C69C;
        ACCENT_BAD = 0xFF9E6E6E;
        ACCENT_READY = 0xFFB49660;
        ACCENT_HIGHLIGHT = 0xFFB2C69C;

        TEXT_HEADER = 0xFFD6DCCE;
        TEXT_PRIMARY = 0xFFAEB4A6;
        TEXT_SECONDARY = 0xFF7B8074;
        TEXT_MUTED = 0xFF555A50;
        TEXT_VALUE = 0xFFB2C69C;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF454A3F;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * TITLE_HATCH and MODAL_DIM keep the usual alphas 0x33 and 0xC0 but carry a small non-zero RGB
     * instead of pure black, which tints the overlays.
     */
    private static void applyDusk() {
        PANEL_BG = 0xE81D1A20;
        PANEL_BG_RAISED = 0xF027232B;
        PANEL_INNER = 0x99151318;

        HEADER_BG = 0xF0231F28;

        BORDER = 0xFF0E0C11;
        BORDER_LIGHT = 0x3C8A7A9E;

        BUTTON_BG = 0xFF2A2630;
        BUTTON_HOVER = 0xFF383040;
        BUTTON_DISABLED = 0xFF1F1C24;

        TAB_ACTIVE = 0xFF302A38;
        TAB_INACTIVE = 0xFF1A1720;
        TAB_HOVER = 0xFF262230;

        MARKER = 0xFF9A88AE;
        MARKER_DIM = 0x6062566E;
        // RGB 0x020008 instead of black, at the same 0x33 alpha as other presets.
        TITLE_HATCH = 0x33020008;

        TOOLTIP_BG = 0xF2141118;
        TOOLTIP_BORDER = 0xFF383040;

        BAR_TRACK = 0xFF131018;
        BAR_EXP = 0xFF9A88AE;
        BAR_HEALTH = 0xFF9A6068;
        BAR_AIR = 0xFF6A80A6;

        ACCENT_PENDING = 0xFF84A386;
        ACCENT_GOOD = 0xFF84A386;
        ACCENT_BAD = 0xFFA06670;
        ACCENT_READY = 0xFFA88056;
        ACCENT_HIGHLIGHT = 0xFFC0AED2;

        TEXT_HEADER = 0xFFDAD4E0;
        TEXT_PRIMARY = 0xFFB0A9B8;
        TEXT_SECONDARY = 0xFF7D7686;
        TEXT_MUTED = 0xFF57515E;
        TEXT_VALUE = 0xFFC0AED2;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF443E4E;

        MODAL_DIM = 0xC0020008;
    }

    /**
     * ACCENT_GOOD here takes the MARKER value rather than ACCENT_PENDING's, so good and pending
     * draw differently.
     */
    private static void applySlate() {
        PANEL_BG = 0xE8191C1E;
        PANEL_BG_RAISED = 0xF0232729;
        PANEL_INNER = 0x99111315;

        HEADER_BG = 0xF01F2325;

        BORDER = 0xFF0B0D0E;
        BORDER_LIGHT = 0x3C4A8A80;

        BUTTON_BG = 0xFF262A2C;
        BUTTON_HOVER = 0xFF343A3D;
        BUTTON_DISABLED = 0xFF1B1E20;

        TAB_ACTIVE = 0xFF283032;
        TAB_INACTIVE = 0xFF171A1B;
        TAB_HOVER = 0xFF222628;

        MARKER = 0xFF4A9A8E;
        MARKER_DIM = 0x602E6660;
        TITLE_HATCH = 0x33000000;

        TOOLTIP_BG = 0xF2101314;
        TOOLTIP_BORDER = 0xFF2E3638;

        BAR_TRACK = 0xFF101314;
        BAR_EXP = 0xFF4A9A8E;
        BAR_HEALTH = 0xFF9C4A4A;
        BAR_AIR = 0xFF4A7392;

        ACCENT_PENDING = 0xFF6FA87F;
        ACCENT_GOOD = 0xFF4A9A8E;
        ACCENT_BAD = 0xFFA85C5C;
        ACCENT_READY = 0xFFAA8248;
        ACCENT_HIGHLIGHT = 0xFF6FC0B2;

        TEXT_HEADER = 0xFFD4D9DA;
        TEXT_PRIMARY = 0xFFA9B0B2;
        TEXT_SECONDARY = 0xFF757C7E;
        TEXT_MUTED = 0xFF4F5456;
        TEXT_VALUE = 0xFF6FC0B2;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF3C4244;

        MODAL_DIM = 0xC0000000;
    }

    /**
     * Like DUSK, ARCTIC tints TITLE_HATCH and MODAL_DIM with a small RGB part. Like SLATE, it
     * gives ACCENT_GOOD and ACCENT_PENDING different values.
     */
    private static void applyArctic() {
        PANEL_BG = 0xE81B2028;
        PANEL_BG_RAISED = 0xF0252C36;
        PANEL_INNER = 0x9912171D;

        HEADER_BG = 0xF0212832;

        BORDER = 0xFF0A0D11;
        BORDER_LIGHT = 0x3C7E9AB4;

        BUTTON_BG = 0xFF283039;
        BUTTON_HOVER = 0xFF36414D;
        BUTTON_DISABLED = 0xFF1C222A;

        TAB_ACTIVE = 0xFF2C3641;
        TAB_INACTIVE = 0xFF181D24;
        TAB_HOVER = 0xFF242B34;

        MARKER = 0xFF7E9AB4;
        MARKER_DIM = 0x60506878;
        TITLE_HATCH = 0x33000208;

        TOOLTIP_BG = 0xF20E1218;
        TOOLTIP_BORDER = 0xFF2A323E;

        BAR_TRACK = 0xFF0E1216;
        BAR_EXP = 0xFF7E9AB4;
        BAR_HEALTH = 0xFF9C4A4A;
        BAR_AIR = 0xFF5A8AAE;

        ACCENT_PENDING = 0xFF6FA87F;
        ACCENT_GOOD = 0xFF6FA8A0;
        ACCENT_BAD = 0xFFA85C5C;
        ACCENT_READY = 0xFFB0834A;
        ACCENT_HIGHLIGHT = 0xFFA8C2D8;

        TEXT_HEADER = 0xFFD8E0E8;
        TEXT_PRIMARY = 0xFFAAB6C0;
        TEXT_SECONDARY = 0xFF74828E;
        TEXT_MUTED = 0xFF4E5964;
        TEXT_VALUE = 0xFFA8C2D8;

        SCROLL_TRACK = 0x40000000;
        SCROLL_THUMB = 0xFF3A434E;

        // Alpha 0xC0 matches the other presets; only the low RGB bytes differ.
        MODAL_DIM = 0xC000030A;
    }

    /**
     * Each constant has exactly one case in apply, which calls its matching private method.
     */
    public enum Preset {
        GOLD, STONE, LINEN, ASH, CLAY, MOSS, DUSK, SLATE, ARCTIC
    }
}
