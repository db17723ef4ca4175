package com.brarira.ascend.mixin;

import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.attribute.StackingFormula;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For attributes whose override asks for it, replaces the summed {@code ADD_VALUE}
 * modifiers with a diminishing return, then stacks the multipliers on top in the
 * same order vanilla's own formula uses.
 */
@Mixin(AttributeInstance.class)
public abstract class AttributeInstanceMixin {

    @Inject(method = "calculateValue", at = @At("HEAD"), cancellable = true)
    private void ascend$diminishingReturns(CallbackInfoReturnable<Double> cir) {
        // Double cast is needed because the compiler does not know the mixin class is merged into
        // AttributeInstance.
        AttributeInstance self = (AttributeInstance) (Object) this;
        Attribute attribute = self.getAttribute().value();

        // Only DIMINISHED overrides take this path; returning without setting a value lets
        // vanilla's calculation run unchanged.
        AttributeOverrides.Override override = AttributeOverrides.get(attribute);
        if (override.formula() != StackingFormula.DIMINISHED) {
            return;
        }

        // First, add up every ADD_VALUE modifier (the stacking pieces).
        // sum is the total raw bonus; sumNegatives is the debuff portion only.
        // Multiplicative modifiers are skipped here; they get applied later,
        // once we know the raw total.
        double sum = 0.0D;
        // Negatives are tracked apart so the formula can treat debuffs differently from buffs,
        // which are only in sum.
        double sumNegatives = 0.0D;
        for (AttributeModifier modifier : self.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                double amount = modifier.amount();
                sum += amount;
                if (amount < 0.0D) {
                    sumNegatives += amount; // pure debuff total
                }
            }
        }

        // Collapse that total into a single number using diminishing returns and
        // add it to the base value.
        double baseValue = self.getBaseValue();
        // The two zeros fill the formula's unused multiplier slots, since multipliers are applied
        // below instead. Smoothness comes from the attribute's override.
        double balanced = baseValue
                + StackingFormula.DIMINISHED.result(sum, sumNegatives, 0.0D, 0.0D, override.smoothness());

        // Then apply multipliers, two ways:
        //   ADD_MULTIPLIED_BASE adds a slice of the balanced value (balanced * amount).
        //   ADD_MULTIPLIED_TOTAL multiplies the running total, so each one
        //       compounds on the last, and a negative amount drags it down.
        double total = balanced;
        // ADD_MULTIPLIED_BASE slices are all taken from balanced, not the running total, so they
        // add linearly: balanced 10 with +0.5 and +0.5 gives 20.
        for (AttributeModifier modifier : self.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                total += balanced * modifier.amount();
            }
        }
        // Runs after every base multiplier, matching vanilla order; 20 with two +0.5 totals gives
        // 20 * 1.5 * 1.5 = 45.
        for (AttributeModifier modifier : self.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                total *= (1.0D + modifier.amount());
            }
        }

        // Setting the return value cancels the vanilla method; sanitizeValue applies the
        // attribute's own clamp.
        cir.setReturnValue(attribute.sanitizeValue(total));
    }
}
