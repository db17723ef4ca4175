// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.client.render;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplytooltips.api.TooltipTheme;

public final class ItemThemeRegistry {
    private static final Map<ResourceLocation, TooltipTheme> THEMES = new HashMap<>();

    private ItemThemeRegistry() {}

    public static void register(ResourceLocation item, TooltipTheme theme) { THEMES.put(item, theme); }

    public static boolean hasThemeForStack(ItemStack stack) {
        return !stack.isEmpty() && THEMES.containsKey(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static TooltipTheme themeFor(ItemStack stack) {
        return stack.isEmpty() ? TooltipTheme.DEFAULT
                : THEMES.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), TooltipTheme.DEFAULT);
    }
}
