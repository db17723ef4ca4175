package com.brarira.ascend.client.widget;

import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.attribute.StatFormat;
import com.brarira.ascend.client.ClientFunctions;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Builds the hover tooltips shown over an attribute row: the attribute name,
 * the invested rank, and one line of granted stats per function.
 *
 * <p>The stat values are read from the live player attribute plus any
 * uncommitted points, so the tooltip follows the player's current state.</p>
 */
public final class AttributeTooltip {

    private AttributeTooltip() {}

    /**
     * Builds the hover tooltip for clicking one more step on this attribute: the
     * name, the {@code current -> next} ranks, and the stat delta that step
     * grants (each granted attribute's value before and after).
     */
    public static List<Component> buildStep(Attribute parent, boolean increase, int points) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(parent.getDescriptionId()).withStyle(Theme.text(Theme.MARKER)));

        // At least one point per step, so a zero or negative count still previews a single step.
        int pts = Math.max(1, points);
        int current = ClientProgress.previewInvestment(parent);
        // Not clamped to 0 or the cap; the shown next rank can go past either bound.
        int next = increase ? current + pts : current - pts;
        lines.add(Component.translatable("tooltip.ascend.step", current, next)
                .withStyle(Theme.text(increase ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD)));

        List<AttributeFunctions.Function> functions = ClientFunctions.of(parent);
        if (functions.isEmpty()) {
            lines.add(Component.translatable("tooltip.ascend.no_effects").withStyle(Theme.text(Theme.TEXT_MUTED)));
            return lines;
        }

        lines.add(Component.empty());
        lines.add(Component.translatable(increase ? "tooltip.ascend.step.gain" : "tooltip.ascend.step.lose")
                .withStyle(Theme.text(Theme.TEXT_MUTED)));

        // The parent's current value plus your uncommitted point delta - the
        // numbers move with the buffer as you adjust ranks.
        double parentValue = totalOf(parent, current);
        for (AttributeFunctions.Function function : functions) {
            lines.add(describeStep(function, parentValue, increase, pts));
        }
        return lines;
    }

    /**
     * The per-function line for a step preview:
     * {@code <child> current -> after  +delta}.
     */
    private static Component describeStep(AttributeFunctions.Function function,
                                          double parentValue, boolean increase, int points) {
        Attribute child = function.child();
        // Child id not resolved to a loaded attribute: only the raw id is shown, with no numbers.
        if (child == null) {
            return Component.literal(" ")
                    .append(Component.literal(function.childId().toString()).withStyle(Theme.text(Theme.TEXT_MUTED)));
        }
        boolean multiply = function.op() == AttributeFunctions.Op.MULTIPLY;
        double sign = increase ? 1.0 : -1.0;
        // Linear in the parent value, so one step's change is value × points whatever the current
        // total, e.g. 0.5 × 2 = +1.0.
        double delta = function.value() * points * sign;
        String before = amount(child, function.value() * parentValue, multiply);
        // Equals before + delta, since each amount is the coefficient times the parent value.
        String after = amount(child, function.value() * (parentValue + points * sign), multiply);
        String change = amount(child, delta, multiply);

        return Component.literal(" ")
                .append(Component.translatable(child.getDescriptionId()).copy().withStyle(Theme.text(Theme.TEXT_PRIMARY)))
                .append(Component.literal("  "))
                .append(Component.literal(before).withStyle(Theme.text(Theme.TEXT_MUTED)))
                .append(Component.literal(" > ").withStyle(Theme.text(Theme.TEXT_MUTED)))
                .append(Component.literal(after).withStyle(Theme.text(Theme.TEXT_VALUE)))
                .append(Component.literal("  "))
                .append(Component.literal(change).withStyle(Theme.text(increase ? Theme.ACCENT_GOOD : Theme.ACCENT_BAD)));
    }

    /** Builds the tooltip lines for one attribute row. */
    public static List<Component> build(Attribute parent) {
        List<Component> lines = new ArrayList<>();

        lines.add(Component.translatable(parent.getDescriptionId())
                .withStyle(Theme.text(Theme.MARKER)));

        // Current invested rank, out of the attribute's investment cap.
        int invested = ClientProgress.previewInvestment(parent);
        int cap = com.brarira.ascend.capability.PlayerProgress.maxInvestment(parent);
        lines.add(Component.translatable("tooltip.ascend.rank", invested, cap)
                .withStyle(Theme.text(Theme.TEXT_PRIMARY)));

        List<AttributeFunctions.Function> functions = ClientFunctions.of(parent);
        if (functions.isEmpty()) {
            lines.add(Component.translatable("tooltip.ascend.no_effects")
                    .withStyle(Theme.text(Theme.TEXT_MUTED)));
            return lines;
        }

        lines.add(Component.empty());
        lines.add(Component.translatable("tooltip.ascend.grants")
                .withStyle(Theme.text(Theme.TEXT_MUTED)));

        // The live value already holds committed points; invested is only the fallback when there
        // is no player or instance.
        double total = totalOf(parent, invested);
        for (AttributeFunctions.Function function : functions) {
            lines.add(describe(function, total));
        }
        return lines;
    }

    /** One function line: `<total> <child-name>  (+each/pt) [mode]`. */
    private static Component describe(AttributeFunctions.Function function, double total) {
        Attribute child = function.child();
        if (child == null) {
            // An id that doesn't resolve to a loaded attribute.
            return Component.literal(" ")
                    .append(Component.literal(function.childId().toString())
                            .withStyle(Theme.text(Theme.TEXT_MUTED)));
        }

        boolean multiply = function.op() == AttributeFunctions.Op.MULTIPLY;
        // Per-point is the function's coefficient; the total scales it by the parent's value.
        String perPoint = amount(child, function.value(), multiply);
        String totalText = amount(child, function.value() * total, multiply);
        Component name = Component.translatable(child.getDescriptionId());
        // How this stat combines with the rest.
        Component mode = Component.translatable(multiply ? "tooltip.ascend.mode.multiplied" : "tooltip.ascend.mode.additive");

        return Component.literal(" ")
                .append(Component.literal(totalText).withStyle(Theme.text(Theme.TEXT_VALUE)))
                .append(Component.literal(" ").append(name).withStyle(Theme.text(Theme.TEXT_PRIMARY)))
                .append(Component.literal("  "))
                .append(Component.translatable("tooltip.ascend.per_point", perPoint)
                        .withStyle(Theme.text(Theme.TEXT_MUTED)))
                .append(Component.literal(" "))
                .append(mode.copy().withStyle(Theme.text(Theme.TEXT_MUTED)));
    }

    /** Formats one amount via the child attribute's own {@link StatFormat}. */
    private static String amount(Attribute child, double value, boolean multiply) {
        if (multiply) {
            // Multiply amounts are fractions shown as signed percent, e.g. 0.05 becomes "+5.00%".
            return String.format(java.util.Locale.ROOT, "%+.2f%%", value * 100.0); // fraction -> percent
        }
        StatFormat format = AttributeOverrides.get(child).format();
        // Formats the magnitude and adds the sign itself, so the child format never sees a
        // negative and zero shows as "+".
        String magnitude = format.format(Math.abs(value));
        return (value < 0 ? "-" : "+") + magnitude;
    }

    /**
     * The parent's live attribute value plus any uncommitted point buffer, so
     * the numbers move as you buffer ranks up/down. Falls back to the invested
     * rank when there is no player or attribute instance.
     */
    private static double totalOf(Attribute parent, int invested) {
        net.minecraft.client.player.LocalPlayer player = Minecraft.getInstance().player;
        // With no player or instance the rank stands in for the value and the pending buffer is
        // not added.
        if (player == null) return invested;
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst = player.getAttribute(
                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.wrapAsHolder(parent));
        if (inst == null) return invested;
        // Include uncommitted points so the hover matches the GUI preview.
        return inst.getValue() + ClientProgress.pendingDelta(parent);
    }
}
