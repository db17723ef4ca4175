// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.client.tooltip;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Handles the Simply Swords mod's items (none exist here, so it supports no vanilla or Ascend stack). */
public class SimplySwordsCompatTooltipProvider extends GenericTooltipProvider {
    @Override
    public boolean supports(ItemStack stack) {
        return super.supports(stack) && "simplyswords".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }
}
