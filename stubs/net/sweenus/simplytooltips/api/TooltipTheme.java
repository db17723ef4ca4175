// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

public class TooltipTheme {
    public static final TooltipTheme DEFAULT = new TooltipTheme("default", 0xF0100010, 0x505000FF);

    public final String key;
    public final int background;
    public final int border;

    public TooltipTheme(String key, int background, int border) {
        this.key = key;
        this.background = background;
        this.border = border;
    }
}
