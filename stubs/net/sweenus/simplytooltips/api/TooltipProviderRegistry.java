// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplytooltips.client.tooltip.GenericTooltipProvider;

/** Providers by priority (highest first); the generic provider answers when no registered one supports a stack. */
public final class TooltipProviderRegistry {
    private record Entry(TooltipProvider provider, int priority) {}

    private static final List<Entry> PROVIDERS = new ArrayList<>();
    private static final TooltipProvider FALLBACK = new GenericTooltipProvider();

    private TooltipProviderRegistry() {}

    public static synchronized void register(TooltipProvider provider, int priority) {
        PROVIDERS.add(new Entry(provider, priority));
        PROVIDERS.sort(Comparator.comparingInt(Entry::priority).reversed());
    }

    public static synchronized TooltipProvider find(ItemStack stack) {
        for (Entry e : PROVIDERS) if (e.provider.supports(stack)) return e.provider;
        return FALLBACK.supports(stack) ? FALLBACK : null;
    }

    /** What the tooltip renderer does for a hovered stack: the chosen provider's model, or null for a vanilla tooltip. */
    public static ModernTooltipModel build(ItemStack stack, List<Component> rawLines, boolean advanced) {
        TooltipProvider provider = find(stack);
        return provider == null ? null : provider.build(stack, rawLines, advanced);
    }
}
