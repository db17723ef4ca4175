package com.brarira.ascend.client;

import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.config.AscendClientConfig;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Marks the flat gear statistics an itemstack gains through the leveling system.
 * <p>
 * For each additive modifier on the item, the matching vanilla tooltip line is found by its
 * text and the bonus the player's own leveling adds is appended to it in brackets.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class AscendTooltips {

    /** Below this a bonus is noise and is not shown. */
    private static final double EPSILON = 0.005;

    private AscendTooltips() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // Tooltips can be built with no player, such as during search-tree indexing, so nothing is
        // annotated then or when the client option is off.
        Player player = event.getEntity();
        if (player == null || !AscendClientConfig.tooltipBonus()) return;

        ItemStack stack = event.getItemStack();
        // Every slot group is visited, so an item carrying the same modifier under several groups
        // may be annotated once per group; each pass appends to the first line whose text matches.
        for (EquipmentSlotGroup slot : EquipmentSlotGroup.values()) {
            stack.forEachModifier(slot, (attribute, modifier) ->
                    annotate(event.getToolTip(), player, attribute, modifier));
        }
    }

    /**
     * Appends the {@code (+N)} figure for one of the item's own modifiers to the tooltip line
     * that shows it.
     */
    private static void annotate(List<Component> tooltip, Player player,
                                 Holder<Attribute> attribute, AttributeModifier modifier) {
        // The base attack damage and speed modifiers are shown by vanilla as a total that
        // includes the player's base value.
        boolean direct = modifier.is(Item.BASE_ATTACK_DAMAGE_ID) || modifier.is(Item.BASE_ATTACK_SPEED_ID);
        double own = modifier.amount();
        if (direct) {
            Holder<Attribute> raw = modifier.is(Item.BASE_ATTACK_DAMAGE_ID)
                    ? Attributes.ATTACK_DAMAGE : Attributes.ATTACK_SPEED;
            // Vanilla shows base attack damage and speed as a total, e.g. a sword's 6 damage plus
            // the player's base of 1 is shown as 7, so that total is what gets passed to the fold
            // and rebuilt into the line.
            own += player.getAttributeBaseValue(raw);
        }
        // Only additive modifiers get a bonus figure.
        if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) return;

        // The bonus is what leveling adds on top of the item's own amount: if the fold turns 7
        // into 8.4, the line gets " (+1.4)".
        double delta = StatEngine.foldOwn(player, attribute.value(), own) - own;
        if (Math.abs(delta) < EPSILON) return;

        // Knockback resistance is displayed scaled by ten, so the bonus is scaled the same way.
        double scale = attribute.is(Attributes.KNOCKBACK_RESISTANCE) ? 10.0 : 1.0;
        // The line is matched on exact rendered text, so any change to vanilla's wording, number
        // format or leading space means no line is found and the bonus silently drops.
        String expected = line(attribute, own * scale, direct, own).getString();
        Component bonus = Component.literal(" (" + format(delta * scale) + ")")
                .withStyle(Theme.text(Theme.TEXT_VALUE));

        for (int i = 0; i < tooltip.size(); i++) {
            // Only the first matching line is extended; the return stops a second identical line
            // from also getting the bonus.
            if (tooltip.get(i).getString().equals(expected)) {
                tooltip.set(i, tooltip.get(i).copy().append(bonus));
                return;
            }
        }
        // No matching line: the bonus is not shown.
    }

    /**
     * Vanilla's own wording for the modifier, rebuilt so the line can be found by its text.
     * Totals are prefixed with a space, as vanilla shows them.
     */
    private static Component line(Holder<Attribute> attribute, double magnitude, boolean direct, double added) {
        // Totals use the "equals" key, positive additions "plus" and negative ones "take", and the
        // take form shows the magnitude as positive, as vanilla does.
        String key = direct ? "equals"
                : added > 0 ? "plus" : "take";
        String value = ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(
                direct || added > 0 ? magnitude : -magnitude);
        Component line = Component.translatable("attribute.modifier." + key + "."
                + AttributeModifier.Operation.ADD_VALUE.id(), value, Component.translatable(attribute.value().getDescriptionId()));
        // The leading space is part of the text match for totals, so leaving it off would break
        // the match for the base damage and speed lines.
        return direct ? CommonComponents.space().append(line) : line;
    }

    /**
     * The bonus the player's leveling adds to the base attack damage or attack speed of the
     * weapon in the main hand, or 0 when the item has no additive base modifier for it.
     */
    public static double mainHandBonus(Player player, ItemStack stack, Holder<Attribute> attribute) {
        FoundModifier found = new FoundModifier();
        ResourceLocation id = attribute.is(Attributes.ATTACK_SPEED)
                ? Item.BASE_ATTACK_SPEED_ID : Item.BASE_ATTACK_DAMAGE_ID;
        // The last matching modifier wins if more than one is visited.
        stack.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
            if (holder.equals(attribute) && modifier.is(id)) found.modifier = modifier;
        });
        if (found.modifier == null || found.modifier.operation() != AttributeModifier.Operation.ADD_VALUE) return 0;
        // The player's base value is added here too, so the result agrees with the bracket figure
        // the tooltip shows for the same total.
        double own = found.modifier.amount() + player.getAttributeBaseValue(attribute);
        return StatEngine.foldOwn(player, attribute.value(), own) - own;
    }

    /** A named box: a lambda cannot rebind a local, and the forEach may visit more than one modifier. */
    private static final class FoundModifier {
        private AttributeModifier modifier;
    }

    /** Whether a delta is large enough to be shown. */
    public static boolean significant(double delta) {
        // Uses the same threshold as the tooltip, so callers hide exactly the figures the tooltip
        // hides.
        return Math.abs(delta) >= EPSILON;
    }

    /**
     * A delta in vanilla's modifier number format, with a plus sign when positive.
     */
    public static String format(double value) {
        String body = ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(value);
        // Zero and negative values get no plus sign; a negative value already carries its minus
        // from the formatter.
        return value > 0 ? "+" + body : body;
    }
}
