/*
 * Supplies a Simply Tooltips provider that reuses the generic provider's model and replaces only
 * its hint with a damage and attack speed summary. supports gates on Ascend's tooltip setting, the
 * generic provider's support, stacks not claimed by the Simply Swords provider and the tooltip
 * mod's vanilla/mod item settings. It then requires a local player and either a significant
 * main-hand bonus or an item level above zero. build asks hint, which reads main-hand modifiers
 * through headerStat and appends bonuses from AscendTooltips. register must run for the provider
 * to be offered at priority 10.
 */
package com.brarira.ascend.client.compat;

import com.brarira.ascend.client.AscendTooltips;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.item.ItemLevel;
import com.brarira.ascend.item.ItemLevelEvents;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplytooltips.api.ModernTooltipModel;
import net.sweenus.simplytooltips.api.TooltipProvider;
import net.sweenus.simplytooltips.api.TooltipProviderRegistry;
import net.sweenus.simplytooltips.client.TooltipNavigationConfig;
import net.sweenus.simplytooltips.client.render.ItemThemeRegistry;
import net.sweenus.simplytooltips.client.tooltip.GenericTooltipProvider;
import net.sweenus.simplytooltips.client.tooltip.SimplySwordsCompatTooltipProvider;

/** Simply Tooltips integration built from Ascend's actual header stat lines. */
public final class SimplyTooltipsCompat implements TooltipProvider {

    public static final String MOD_ID = "simplytooltips";

    private static final GenericTooltipProvider GENERIC = new GenericTooltipProvider();
    private static final SimplySwordsCompatTooltipProvider SIMPLY_SWORDS = new SimplySwordsCompatTooltipProvider();
    private static final String DAMAGE_ICON = "🗡 ";
    private static final String SPEED_ICON = "⌛ ";
    private static final String SEPARATOR = "   ";
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private static final int PRIORITY = 10;

    private SimplyTooltipsCompat() {
    }

    public static void register() {
        TooltipProviderRegistry.register(new SimplyTooltipsCompat(), PRIORITY);
    }

    @Override
    public boolean supports(ItemStack stack) {
        // Stacks the Simply Swords compat provider supports are declined here.
        if (!AscendClientConfig.tooltipBonus()
                || !GENERIC.supports(stack)
                || SIMPLY_SWORDS.supports(stack)
                || !modernTooltipEnabled(stack)) return false;
        Player player = Minecraft.getInstance().player;
        // A positive item level is enough even when no bonus is significant, so levelled items
        // still get the summary.
        return player != null && (bonuses(player, stack) != null || ItemLevel.of(stack) > 0);
    }

    @Override
    public ModernTooltipModel build(ItemStack stack, List<Component> rawLines, boolean advanced) {
        ModernTooltipModel model = GENERIC.build(stack, rawLines, advanced);
        Component hint = hint(Minecraft.getInstance().player, stack);
        // Without a damage or speed header stat the generic model is returned untouched.
        if (hint == null) return model;
        // Copies every field of the generic model except the hint, which takes the new summary
        // line.
        return new ModernTooltipModel(
                model.title(), model.badges(), model.borderStyle(), model.abilityLines(), model.bodyLines(), model.extraLines(),
                model.theme(), model.upgradeSection(), model.animKeyExtra(), model.themeKey(), hint,
                model.affixLines(), model.itemFrameProgress());
    }

    private static Component hint(Player player, ItemStack stack) {
        if (player == null) return null;
        double[] bonuses = bonuses(player, stack);
        // Zeros stand in when only item level qualified, so the stats still print.
        if (bonuses == null) bonuses = new double[]{0.0D, 0.0D};

        Double damage = headerStat(stack, Attributes.ATTACK_DAMAGE);
        Double speed = headerStat(stack, Attributes.ATTACK_SPEED);
        List<String> parts = new ArrayList<>(2);
        // For example, a displayed damage of 6 with a bonus of 1.5 becomes "🗡 6 (+1.5)".
        if (damage != null) parts.add(DAMAGE_ICON + stat(damage, bonuses[0]));
        if (speed != null) parts.add(SPEED_ICON + stat(speed, bonuses[1]));
        return parts.isEmpty() ? null : Component.literal(String.join(SEPARATOR, parts));
    }

    private static String stat(double displayed, double bonus) {
        String base = FORMAT.format(displayed);
        return AscendTooltips.significant(bonus) ? base + " (" + sign(bonus) + FORMAT.format(bonus) + ")" : base;
    }

    /**
     * Negative values already carry a minus from DecimalFormat, so only positives get an explicit
     * plus.
     */
    private static String sign(double value) {
        return value > 0.0D ? "+" : "";
    }

    private static double[] bonuses(Player player, ItemStack stack) {
        double damage = AscendTooltips.mainHandBonus(player, stack, Attributes.ATTACK_DAMAGE);
        double speed = AscendTooltips.mainHandBonus(player, stack, Attributes.ATTACK_SPEED);
        // Null means neither bonus is significant, which supports and hint both treat as no bonus.
        return AscendTooltips.significant(damage) || AscendTooltips.significant(speed) ? new double[]{damage, speed} : null;
    }

    /** The main-hand header value taken from the stack's modifiers, with item level additions on additive values. */
    private static Double headerStat(ItemStack stack, Holder<Attribute> attribute) {
        // Single-element arrays let the lambda below update results, since captured locals must be
        // effectively final.
        double[] value = new double[]{0.0D};
        double[] itemLevelAdd = new double[]{0.0D};
        boolean[] additive = new boolean[]{false};
        int[] rank = new int[]{-1};

        stack.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
            if (!holder.equals(attribute)) return;
            if (ItemLevelEvents.isItemLevelModifier(modifier)) {
                itemLevelAdd[0] += modifier.amount();
                return;
            }

            // ADD_VALUE ranks above any other operation, and only a strictly higher rank replaces.
            // So the first modifier of each rank wins, and a multiplier seen before a flat add is
            // overwritten by the add.
            int priority = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? 2 : 1;
            if (priority > rank[0]) {
                value[0] = displayed(modifier, attribute);
                additive[0] = modifier.operation() == AttributeModifier.Operation.ADD_VALUE;
                rank[0] = priority;
            }
        });
        // Rank -1 means no modifier other than item-level ones matched, so item-level additions
        // alone produce no stat.
        if (rank[0] < 0) return null;
        // Item-level amounts are added only to flat values, e.g. 6 plus 2 reads 8, and are dropped
        // for percentage values.
        return additive[0] ? value[0] + itemLevelAdd[0] : value[0];
    }

    private static double displayed(AttributeModifier modifier, Holder<Attribute> attribute) {
        double amount = modifier.amount();
        if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
            // Flat values are shown including the player's base, e.g. a +5 damage modifier over
            // a base of 1 reads 6. Only hint calls this, after checking the player exists.
            return amount + Minecraft.getInstance().player.getAttributeBaseValue(attribute);
        }
        // Other operations are shown as percentages, e.g. 0.1 reads 10.
        return amount * 100.0D;
    }

    private static boolean modernTooltipEnabled(ItemStack stack) {
        // Vanilla and mod items are told apart by the namespace of the item's registry key.
        String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
        if ("minecraft".equals(namespace)) {
            return TooltipNavigationConfig.applyTooltipsToVanillaItems();
        }
        // Mod items qualify when the mod setting is on or a theme exists for this stack.
        return TooltipNavigationConfig.applyTooltipsToModItems() || ItemThemeRegistry.hasThemeForStack(stack);
    }
}
