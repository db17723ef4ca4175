/*
 * Changes shared attribute objects in place and records how chosen attributes stack and are
 * displayed. bootstrap widens vanilla min/max bounds through accessor interfaces, caps primary
 * attributes at their configured maximum and marks four vanilla attributes syncable. It then fills
 * an identity map of Override records. get returns DEFAULT, a flat formula with 0.01 smoothness
 * shown as a whole number, for any attribute not in that map.
 */
package com.brarira.ascend.attribute;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mixin.AttributeAccessor;
import com.brarira.ascend.mixin.RangedAttributeAccessor;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class AttributeOverrides {

    /**
     * Pairs a StackingFormula with the smoothness that is passed to it and the StatFormat used for
     * display.
     */
    public record Override(StackingFormula formula, double smoothness, StatFormat format) {
    }

    private static final Override DEFAULT = new Override(StackingFormula.FLAT, 0.01, StatFormat.WHOLE);
    /**
     * CHANCE_SMOOTHNESS is used for chances, resistances and the percentage entries, and
     * MAGNITUDE_SMOOTHNESS for heal amplification and lifesteal.
     */
    private static final double CHANCE_SMOOTHNESS = 0.01;
    private static final double MAGNITUDE_SMOOTHNESS = 0.001;

    /**
     * Keyed by instance identity, so a lookup needs the very Attribute object that bootstrap
     * stored, not an equal one.
     */
    private static final Map<Attribute, Override> OVERRIDES = new IdentityHashMap<>();

    private AttributeOverrides() {
    }

    public static void bootstrap() {
        widenVanillaBounds();
        // applyInvestmentCaps is also public and can be called again to reapply the configured
        // maxima.
        applyInvestmentCaps();
        syncVanillaAttributes();

        diminished(AscendAttributes.MELEE_CRIT_CHANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.RANGED_CRIT_CHANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.EVASION, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.FIRE_RESISTANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.FREEZE_RESISTANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.LIGHTNING_RESISTANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.POISON_RESISTANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.WITHER_RESISTANCE, CHANCE_SMOOTHNESS);
        diminished(AscendAttributes.HEAL_AMPLIFICATION, MAGNITUDE_SMOOTHNESS);
        diminished(AscendAttributes.LIFESTEAL, MAGNITUDE_SMOOTHNESS);

        percentage(AscendAttributes.MELEE_CRIT_DAMAGE);
        percentage(AscendAttributes.RANGED_CRIT_DAMAGE);
        percentage(AscendAttributes.RANGED_DAMAGE);
        percentage(AscendAttributes.DRAW_SPEED);
        percentage(AscendAttributes.DROPPED_EXPERIENCE);
        // Knockback resistance, bounded to 0..1 above, is the one vanilla attribute given the
        // diminishing curve.
        put(vanilla(Attributes.KNOCKBACK_RESISTANCE),
                new Override(StackingFormula.DIMINISHED, CHANCE_SMOOTHNESS, StatFormat.PERCENTAGE));

        AscendMod.LOGGER.debug("Ascend registered {} attribute overrides", OVERRIDES.size());
    }

    public static Override get(Attribute attribute) {
        return OVERRIDES.getOrDefault(attribute, DEFAULT);
    }

    public static boolean isDiminished(Attribute attribute) {
        return get(attribute).formula() == StackingFormula.DIMINISHED;
    }

    /**
     * Applies the configured invested-point maximum as the upper bound of every bound primary attribute.
     */
    public static void applyInvestmentCaps() {
        for (DeferredHolder<Attribute, Attribute> object : AscendAttributes.primaries()) {
            // A configured max of zero or below leaves the bounds unchanged. Unbound holders are
            // skipped because get() on them would throw.
            int max = AscendConfig.attributeMax(object.getId());
            if (max <= 0 || !object.isBound()) {
                continue;
            }
            // For example, a configured max of 50 bounds the attribute to 0..50 and clamps its
            // default into that range.
            setBounds(object.get(), 0.0, max);
        }
    }

    private static void widenVanillaBounds() {
        setBounds(vanilla(Attributes.ARMOR), 0.0, 1_000_000.0);
        setBounds(vanilla(Attributes.ARMOR_TOUGHNESS), 0.0, 1_000_000.0);
        setBounds(vanilla(Attributes.MAX_HEALTH), 1.0, 1_000_000_000.0);
        setBounds(vanilla(Attributes.ATTACK_DAMAGE), 0.0, 1_000_000_000.0);
        setBounds(vanilla(Attributes.ATTACK_SPEED), 0.0, 1024.0);
        setBounds(vanilla(Attributes.KNOCKBACK_RESISTANCE), 0.0, 1.0);
        setBounds(vanilla(Attributes.LUCK), -1024.0, 1024.0);
        setBounds(vanilla(Attributes.MOVEMENT_SPEED), 0.0, 1024.0);
    }

    private static void syncVanillaAttributes() {
        vanilla(Attributes.ATTACK_DAMAGE).setSyncable(true);
        vanilla(Attributes.KNOCKBACK_RESISTANCE).setSyncable(true);
        vanilla(Attributes.ATTACK_KNOCKBACK).setSyncable(true);
        vanilla(Attributes.FOLLOW_RANGE).setSyncable(true);
    }

    private static void setBounds(Attribute attribute, double min, double max) {
        // Attributes that aren't RangedAttribute are left untouched.
        if (attribute instanceof RangedAttribute ranged) {
            // The cast through Object lets the compiler accept a cast to an interface the class
            // doesn't declare.
            RangedAttributeAccessor accessor = (RangedAttributeAccessor) (Object) ranged;
            accessor.ascend$setMinValue(min);
            accessor.ascend$setMaxValue(max);
            AttributeAccessor base = (AttributeAccessor) attribute;
            // The default is clamped into the new range; a default of 20 with bounds 1..10 would
            // become 10, while max health's default of 20 within 1..1e9 stays 20.
            base.ascend$setDefaultValue(Math.max(min, Math.min(max, attribute.getDefaultValue())));
        }
    }

    private static void percentage(Supplier<Attribute> attribute) {
        // Percentage display with flat stacking; FLAT ignores the smoothness value it is given.
        put(attribute.get(), new Override(StackingFormula.FLAT, CHANCE_SMOOTHNESS, StatFormat.PERCENTAGE));
    }

    private static void diminished(Supplier<Attribute> attribute, double smoothness) {
        put(attribute.get(), new Override(StackingFormula.DIMINISHED, smoothness, StatFormat.PERCENTAGE));
    }

    private static void put(Attribute attribute, Override override) {
        OVERRIDES.put(attribute, override);
    }

    private static Attribute vanilla(Holder<Attribute> holder) {
        return holder.value();
    }
}
