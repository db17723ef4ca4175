// Stand-in for the Simply Tooltips mod (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.client.render;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplytooltips.api.ModernTooltipModel;
import net.sweenus.simplytooltips.api.TooltipProviderRegistry;

/** Simply Tooltips' item tooltip: the chosen provider's model, drawn as its title, header hint and body lines. */
public final class ModernTooltipRenderer {
    private ModernTooltipRenderer() {}

    /** False when no provider takes the stack, which leaves the vanilla tooltip. */
    public static boolean render(GuiGraphics g, Font font, ItemStack stack, List<Component> lines, int mouseX, int mouseY) {
        ModernTooltipModel model = TooltipProviderRegistry.build(stack, lines, false);
        if (model == null) return false;
        List<Component> drawn = new ArrayList<>(List.of(Component.literal(model.title())));
        if (model.hint() != null) drawn.add(model.hint());
        for (String line : model.bodyLines()) drawn.add(Component.literal(line));
        g.renderComponentTooltip(font, drawn, mouseX, mouseY);
        return true;
    }
}
