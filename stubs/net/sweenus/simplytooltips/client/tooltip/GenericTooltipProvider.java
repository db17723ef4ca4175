// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.client.tooltip;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplytooltips.api.ModernTooltipModel;
import net.sweenus.simplytooltips.api.TooltipProvider;
import net.sweenus.simplytooltips.api.TooltipTheme;
import net.sweenus.simplytooltips.client.render.ItemThemeRegistry;

/** Builds a model from the vanilla tooltip lines: the first line is the title, blank-free rest is the body. */
public class GenericTooltipProvider implements TooltipProvider {
    @Override
    public boolean supports(ItemStack stack) { return stack != null && !stack.isEmpty(); }

    @Override
    public ModernTooltipModel build(ItemStack stack, List<Component> rawLines, boolean advanced) {
        String title = rawLines.isEmpty() ? stack.getHoverName().getString() : rawLines.get(0).getString();
        List<String> body = new ArrayList<>();
        for (int i = 1; i < rawLines.size(); i++) {
            String line = rawLines.get(i).getString();
            if (!line.isBlank()) body.add(line);
        }
        TooltipTheme theme = ItemThemeRegistry.themeFor(stack);
        return new ModernTooltipModel(title, List.of(), 0, List.of(), List.copyOf(body), List.of(), theme, null,
                "", theme.key, null, List.of(), null);
    }
}
