/*
 * Checks the tooltip for levelling bonuses and item level. Five Strength points give 5 × 2% = +10%
 * attack damage, so a diamond sword's 7 shows "(+0.7)". Item level and EXP rows come right after
 * the name. A Simply Tooltips provider supplies a header hint, checked both in a built model and
 * in an inventory hover. With no bonus, or with the bonus option off, no bracket or hint appears.
 * Items that cannot level get no level rows.
 */
package com.brarira.ascend.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.client.compat.SimplyTooltipsCompat;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.sweenus.simplytooltips.api.ModernTooltipModel;
import net.sweenus.simplytooltips.api.TooltipProviderRegistry;

import org.junit.jupiter.api.Test;

/** Job 22: the bonus in brackets, the item level rows, and the Simply Tooltips header. */
class TooltipTest extends ClientTestBase {

    /**
     * Tooltip lines as plain strings, built for the client player with an empty context and the
     * normal flag.
     */
    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, client().player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    /** Five points in Strength: +10% attack damage from the attribute functions. */
    private static void investStrength() {
        // Grants and spends directly on the server-side progress, without a packet. One tick
        // follows so the client sees the points.
        PlayerProgress progress = AscendAttachments.progress(player());
        progress.grantPoints(5);
        progress.spend(AscendAttributes.STRENGTH.get(), 5);
        tick(1);
    }

    @Test
    void aSwordTooltipShowsTheLevellingBonusItsLevelAndTheSimplyTooltipsHeader() {
        investStrength();
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        List<String> lines = tooltip(sword);
        // 7 base damage × 10% gives the bracketed +0.7.
        assertTrue(lines.contains(" 7 Attack Damage (+0.7)"), lines.toString());
        assertTrue(lines.contains(" 1.6 Attack Speed"), lines.toString());
        // Index 0 is the item name, so the level and EXP rows sit straight under it.
        assertTrue(lines.get(1).startsWith("Item Level 0 / "), lines.toString());
        assertTrue(lines.get(2).startsWith("Item EXP: 0 / "), lines.toString());

        ModernTooltipModel model = TooltipProviderRegistry.build(sword, sword.getTooltipLines(
                Item.TooltipContext.EMPTY, client().player, TooltipFlag.NORMAL), false);
        assertTrue(TooltipProviderRegistry.find(sword) instanceof SimplyTooltipsCompat);
        // The header hint puts the damage with its bonus and the attack speed on one line.
        assertEquals("\uD83D\uDDE1 7 (+0.7)   \u231B 1.6", model.hint().getString());
    }

    @Test
    void theInventoryShowsTheHoveredSwordsTooltipWithItsBonusAndHeader() {
        investStrength();
        // The sword in the main hand shows up in the inventory's hotbar row. The hand is emptied
        // after the test.
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        afterTest(() -> player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY));
        openInventory();
        GuiGraphics.Item slot = item("minecraft:diamond_sword");
        // Hovers the centre of the 16 px item icon, offset 8 from its corner.
        client().moveMouse(slot.x() + 8, slot.y() + 8);
        assertTrue(shows("\uD83D\uDDE1 7 (+0.7)   \u231B 1.6"), frame.dump());
        assertTrue(shows(" 7 Attack Damage (+0.7)"), frame.dump());
    }

    @Test
    void withoutABonusOrWithTheOptionOffNothingIsAddedOrClaimed() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // With no points invested the damage line has no bracket.
        assertTrue(tooltip(sword).contains(" 7 Attack Damage"), tooltip(sword).toString());
        assertFalse(TooltipProviderRegistry.find(sword) instanceof SimplyTooltipsCompat);

        investStrength();
        set(AscendClientConfig.TOOLTIP_BONUS, false);
        assertTrue(tooltip(sword).contains(" 7 Attack Damage"), tooltip(sword).toString());
        // With the option off even a built model gets no hint, although Strength still gives a
        // bonus.
        assertNull(TooltipProviderRegistry.build(sword, List.of(), false).hint());
    }

    @Test
    void itemsThatCannotLevelGetNoLevelRows() {
        // Bread's tooltip is its name alone.
        List<String> lines = tooltip(new ItemStack(Items.BREAD));
        assertEquals(List.of("Bread"), lines);
    }
}
