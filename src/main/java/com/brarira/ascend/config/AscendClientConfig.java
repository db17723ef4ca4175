/*
 * Builds a NeoForge client config spec in three TOML sections (style, hud, nameplates) and exposes
 * typed getters for each value. Every getter reads through safe(), so it returns the matching
 * default whenever the config is not loaded yet or yields null. The two color settings are checked
 * on load by validColor and turned into ARGB ints by color(). Blacklist entries must compile as
 * regular expressions. applyToRuntime() hands the chosen theme preset to Theme.
 */
package com.brarira.ascend.config;

import com.brarira.ascend.client.Theme;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side display settings.
 */
public final class AscendClientConfig {
    /**
     * Each default is a constant because it is used twice: as the spec's default in the static
     * block and as the fallback in the matching getter.
     */
    private static final Theme.Preset D_THEME = Theme.Preset.GOLD;
    private static final boolean D_LEVEL_ON_NAMEPLATE = true;
    private static final boolean D_TITLE_ON_NAMEPLATE = true;
    private static final boolean D_TITLE_EFFECTS = true;
    private static final double D_UI_VOLUME = 1.0;
    private static final boolean D_TOOLTIP_BONUS = true;
    private static final int D_COMPACT_HEALTH_ROWS = 3;
    private static final boolean D_MOB_NAMEPLATES = true;
    private static final boolean D_MOB_HOSTILE_ONLY = false;
    private static final boolean D_MOB_HEALTH_BAR = true;
    private static final boolean D_MOB_HEALTH_TEXT = false;
    private static final double D_MOB_NAMEPLATE_DISTANCE = 24.0;
    private static final double D_MOB_NAMEPLATE_OFFSET = 0.4;
    private static final double D_MOB_NAMEPLATE_SCALE = 1.0;
    private static final String D_MOB_NAMEPLATE_TEXT = "FFD8A020";
    private static final String D_MOB_NAMEPLATE_BACKGROUND = "40000000";
    private static final List<String> D_MOB_NAMEPLATE_BLACKLIST = List.of("minecraft:armor_stand");

    /**
     * Assigned only after every value below has been defined on the builder, so the built spec
     * holds all of them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<Theme.Preset> THEME;
    public static final ModConfigSpec.BooleanValue LEVEL_ON_NAMEPLATE;
    public static final ModConfigSpec.BooleanValue TITLE_ON_NAMEPLATE;
    public static final ModConfigSpec.BooleanValue TITLE_EFFECTS;
    public static final ModConfigSpec.DoubleValue UI_VOLUME;
    public static final ModConfigSpec.BooleanValue TOOLTIP_BONUS;
    public static final ModConfigSpec.IntValue COMPACT_HEALTH_ROWS;

    public static final ModConfigSpec.BooleanValue MOB_NAMEPLATES;
    public static final ModConfigSpec.BooleanValue MOB_HOSTILE_ONLY;
    public static final ModConfigSpec.BooleanValue MOB_HEALTH_BAR;
    public static final ModConfigSpec.BooleanValue MOB_HEALTH_TEXT;
    public static final ModConfigSpec.DoubleValue MOB_NAMEPLATE_DISTANCE;
    public static final ModConfigSpec.DoubleValue MOB_NAMEPLATE_OFFSET;
    public static final ModConfigSpec.DoubleValue MOB_NAMEPLATE_SCALE;
    public static final ModConfigSpec.ConfigValue<String> MOB_NAMEPLATE_TEXT;
    public static final ModConfigSpec.ConfigValue<String> MOB_NAMEPLATE_BACKGROUND;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_NAMEPLATE_BLACKLIST;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push and pop nest the keys defined between them under a TOML table of that name. Each
        // section must be popped before the next is pushed, or its keys would land inside the
        // previous table.
        b.push("style");
        THEME = b.comment("Color scheme for the Ascend screen.")
                .defineEnum("theme", D_THEME);
        b.pop();

        b.push("hud");
        LEVEL_ON_NAMEPLATE = b.comment("Show a player's Ascend level next to their nameplate.")
                .define("showLevelOnNameplate", D_LEVEL_ON_NAMEPLATE);
        TITLE_ON_NAMEPLATE = b.comment("Show the title a player is wearing next to their nameplate.",
                        "One line on the end of the name rather than a label of its own.")
                .define("showTitleOnNameplate", D_TITLE_ON_NAMEPLATE);
        TITLE_EFFECTS = b.comment("Draw the visual effects the highest title rarities wear.",
                        "Your own choice of effect is still sent to everyone else; this only decides",
                        "whether you see them.")
                .define("showTitleEffects", D_TITLE_EFFECTS);
        UI_VOLUME = b.comment("Volume of the Ascend interface sounds, on top of the game's own master volume.",
                        "0 turns them off entirely.")
                .defineInRange("uiVolume", D_UI_VOLUME, 0.0, 1.0);
        TOOLTIP_BONUS = b.comment("Append your Ascend bonus to the attack lines on item tooltips, "
                        + "so a netherite sword reads 8 (+1.6).")
                .define("showTooltipBonus", D_TOOLTIP_BONUS);
        // The spec clamps this to 0..64. A value of 0 is what the comment text describes as
        // handing the hearts back to vanilla.
        COMPACT_HEALTH_ROWS = b.comment("Rows of hearts past which the health bar is drawn as a number instead.",
                        "Vanilla stacks a row of ten hearts for every 20 max health and draws each new row further",
                        "up the screen, with no ceiling: a Constitution build with a few hundred health buries the",
                        "hotbar, the chat and everything else under hearts. Past this many rows Ascend draws one",
                        "heart and the numbers instead.",
                        "0 turns this off and hands the hearts back to vanilla, however many there are.")
                .defineInRange("compactHealthRows", D_COMPACT_HEALTH_ROWS, 0, 64);
        b.pop();

        // The comment is placed before push, so it documents the nameplates table itself rather
        // than its first key.
        b.comment("The level plate Ascend draws above a mob's head. Drawn in one pass over the entities around",
                "you rather than inside any one renderer, so mobs from other mods get a plate whether they",
                "are rendered the vanilla way or by a model library such as Geckolib.").push("nameplates");
        MOB_NAMEPLATES = b.comment("Draw level plates above mobs.")
                .define("showMobNameplates", D_MOB_NAMEPLATES);
        MOB_HOSTILE_ONLY = b.comment("Only plate mobs that are out to kill you, leaving cows and villagers clean.")
                .define("hostileOnly", D_MOB_HOSTILE_ONLY);
        MOB_HEALTH_BAR = b.comment("Draw a health bar under the level text.")
                .define("showHealthBar", D_MOB_HEALTH_BAR);
        MOB_HEALTH_TEXT = b.comment("Write the current and maximum health next to the level.")
                .define("showHealthText", D_MOB_HEALTH_TEXT);
        MOB_NAMEPLATE_DISTANCE = b.comment("How far away a plate is still drawn, in blocks.")
                .defineInRange("renderDistance", D_MOB_NAMEPLATE_DISTANCE, 1.0, 128.0);
        MOB_NAMEPLATE_OFFSET = b.comment("Height above the mob's head, in blocks. Raise it for mobs whose plate sits in their model.")
                .defineInRange("heightOffset", D_MOB_NAMEPLATE_OFFSET, -4.0, 8.0);
        MOB_NAMEPLATE_SCALE = b.comment("Size of the plate, as a multiple of the size a nametag is drawn at.")
                .defineInRange("scale", D_MOB_NAMEPLATE_SCALE, 0.1, 4.0);
        // validColor runs when the file is loaded. color() still falls back on its own if a string
        // gets past it.
        MOB_NAMEPLATE_TEXT = b.comment("Color of the level text, as AARRGGBB or RRGGBB hex.")
                .define("textColor", D_MOB_NAMEPLATE_TEXT, AscendClientConfig::validColor);
        MOB_NAMEPLATE_BACKGROUND = b.comment("Color drawn behind the plate, as AARRGGBB or RRGGBB hex. An alpha of 00 removes it.")
                .define("backgroundColor", D_MOB_NAMEPLATE_BACKGROUND, AscendClientConfig::validColor);
        // Every list element is checked by validPattern. An empty list is accepted, and it means
        // no mob is excluded.
        MOB_NAMEPLATE_BLACKLIST = b.comment("Mobs that never get a plate, whatever their level. An exact id or a regex over ids.")
                .defineListAllowEmpty(List.of("blacklist"), () -> D_MOB_NAMEPLATE_BLACKLIST, AscendClientConfig::validPattern);
        b.pop();

        SPEC = b.build();
    }

    private AscendClientConfig() {}

    /**
     * All getters go through safe(), so they can be called before the config file has been read.
     */
    public static Theme.Preset theme() { return safe(THEME, D_THEME); }
    public static boolean levelOnNameplate() { return safe(LEVEL_ON_NAMEPLATE, D_LEVEL_ON_NAMEPLATE); }
    public static boolean titleOnNameplate() { return safe(TITLE_ON_NAMEPLATE, D_TITLE_ON_NAMEPLATE); }
    public static boolean titleEffects() { return safe(TITLE_EFFECTS, D_TITLE_EFFECTS); }
    public static int compactHealthRows() { return safe(COMPACT_HEALTH_ROWS, D_COMPACT_HEALTH_ROWS); }
    public static boolean tooltipBonus() { return safe(TOOLTIP_BONUS, D_TOOLTIP_BONUS); }
    /**
     * Doubles are narrowed to float only here. The spec itself keeps them as doubles.
     */
    public static float uiVolume() { return safe(UI_VOLUME, D_UI_VOLUME).floatValue(); }

    public static boolean mobNameplates() { return safe(MOB_NAMEPLATES, D_MOB_NAMEPLATES); }
    public static boolean mobHostileOnly() { return safe(MOB_HOSTILE_ONLY, D_MOB_HOSTILE_ONLY); }
    public static boolean mobHealthBar() { return safe(MOB_HEALTH_BAR, D_MOB_HEALTH_BAR); }
    public static boolean mobHealthText() { return safe(MOB_HEALTH_TEXT, D_MOB_HEALTH_TEXT); }
    public static double mobNameplateDistance() { return safe(MOB_NAMEPLATE_DISTANCE, D_MOB_NAMEPLATE_DISTANCE); }
    public static float mobNameplateOffset() { return safe(MOB_NAMEPLATE_OFFSET, D_MOB_NAMEPLATE_OFFSET).floatValue(); }
    public static float mobNameplateScale() { return safe(MOB_NAMEPLATE_SCALE, D_MOB_NAMEPLATE_SCALE).floatValue(); }
    /**
     * The stored string is parsed again on every call, and nothing is cached.
     */
    public static int mobNameplateTextColor() { return color(safe(MOB_NAMEPLATE_TEXT, D_MOB_NAMEPLATE_TEXT), D_MOB_NAMEPLATE_TEXT); }
    public static int mobNameplateBackgroundColor() { return color(safe(MOB_NAMEPLATE_BACKGROUND, D_MOB_NAMEPLATE_BACKGROUND), D_MOB_NAMEPLATE_BACKGROUND); }
    public static List<? extends String> mobNameplateBlacklist() { return safe(MOB_NAMEPLATE_BLACKLIST, D_MOB_NAMEPLATE_BLACKLIST); }

    /**
     * The string is trimmed and one leading '#' is removed before parsing. It is parsed as a long
     * so that 8-digit values above the int range still parse, for example FFD8A020. With six or
     * fewer digits, an opaque alpha is added: "D8A020" becomes 0xFFD8A020. With eight digits the
     * value is kept as is: "40000000" becomes 0x40000000. The final cast keeps the low 32 bits.
     */
    private static int color(String raw, String fallback) {
        String hex = raw.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            long value = Long.parseLong(hex, 16);
            return (int) (hex.length() <= 6 ? 0xFF000000L | value : value);
        } catch (NumberFormatException malformed) {
            // When parsing fails, the fallback string is parsed instead. If the raw string already
            // was the fallback, the method returns opaque white, which ends the recursion after at
            // most one retry.
            return fallback.equals(raw) ? 0xFFFFFFFF : color(fallback, fallback);
        }
    }

    /**
     * Stricter than color(): after trimming and removing the '#', the string must have exactly 6
     * or 8 hex digits. So "FFF" is rejected here even though color() would read it. Non-string
     * values are rejected as well.
     */
    private static boolean validColor(Object raw) {
        if (!(raw instanceof String entry)) {
            return false;
        }
        String hex = entry.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6 && hex.length() != 8) {
            return false;
        }
        try {
            Long.parseLong(hex, 16);
            return true;
        } catch (NumberFormatException malformed) {
            return false;
        }
    }

    /**
     * The entry is checked in its trimmed, lower-case form. Only a blank entry or a syntax error
     * rejects it, so an exact id such as the default compiles as a regex too.
     */
    private static boolean validPattern(Object raw) {
        if (!(raw instanceof String entry) || entry.isBlank()) {
            return false;
        }
        try {
            Pattern.compile(entry.trim().toLowerCase(Locale.ROOT));
            return true;
        } catch (PatternSyntaxException malformed) {
            return false;
        }
    }

    /**
     * Pushes the theme preset, or GOLD if the config is not loaded, into Theme.
     */
    public static void applyToRuntime() {
        Theme.apply(theme());
    }

    @SuppressWarnings("SameParameterValue")
    private static <T> T safe(ModConfigSpec.ConfigValue<T> value, T fallback) {
        try {
            T result = value.get();
            return result == null ? fallback : result;
        } catch (IllegalStateException notLoaded) {
            return fallback; // the config is not loaded yet
        }
    }
}
