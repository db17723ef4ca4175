// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface TooltipProvider {
    boolean supports(ItemStack stack);

    ModernTooltipModel build(ItemStack stack, List<Component> rawLines, boolean advanced);
}
