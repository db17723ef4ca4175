/*
 * Adds two rows to item tooltips on the client, only when item leveling and the name suffix are
 * both enabled: the item's level out of the maximum, then either experience toward the next level
 * or a max-level line.
 */
package com.brarira.ascend.client;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.item.ItemLevel;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Tooltip level row for item leveling. */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ItemLevelTooltip {
    private ItemLevelTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!AscendConfig.itemLeveling() || !AscendConfig.itemNameSuffix()) return;
        ItemStack stack = event.getItemStack();
        // Items that already carry a level keep showing it even when
        // they are not eligible.
        if (!ItemLevel.eligible(stack) && !ItemLevel.has(stack)) return;

        int level = ItemLevel.of(stack);
        List<Component> tooltip = event.getToolTip();
        // Index 1 puts the rows under the first line; on an empty tooltip Math.min gives 0, so the
        // rows come first.
        int at = Math.min(1, tooltip.size());

        tooltip.add(at, Component.translatable("tooltip.ascend.item_level", level, ItemLevel.maxLevel())
                .withStyle(Theme.text(Theme.MARKER)));
        double required = ItemLevel.expToNext(stack);
        // A requirement of zero or less means there is no next level, so the max line replaces the
        // progress numbers.
        Component progress = required <= 0
                ? Component.translatable("tooltip.ascend.item_level.max")
                : Component.translatable("tooltip.ascend.item_level.progress", format(ItemLevel.exp(stack)),
                        format(required));
        tooltip.add(at + 1, progress.copy().withStyle(Theme.text(Theme.TEXT_MUTED)));
    }

    /**
     * Rounds to a whole number, e.g. 12.6 becomes "13"; Locale.ROOT keeps the digits the same in
     * every language.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
