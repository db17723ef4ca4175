// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.client;

public final class TooltipNavigationConfig {
    public static boolean applyToVanillaItems = true;
    public static boolean applyToModItems = true;

    private TooltipNavigationConfig() {}

    public static boolean applyTooltipsToVanillaItems() { return applyToVanillaItems; }

    public static boolean applyTooltipsToModItems() { return applyToModItems; }
}
