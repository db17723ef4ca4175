package com.brarira.ascend.mixin;

import com.brarira.ascend.config.AscendConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps the armour curve above vanilla's armour cap. Weapon armour effectiveness still
 * applies through the same enchantment helper, so enchantment behaviour is preserved.
 */
@Mixin(CombatRules.class)
public final class CombatRulesMixin {

    /**
     * Vanilla reaches its 0.8 reduction at 20 armour, the 1/25 slope below.
     */
    private static final float VANILLA_MAX_ARMOR = 20.0F;
    private static final double VANILLA_MAX_REDUCTION = 0.8D;

    @Inject(method = "getDamageAfterAbsorb", at = @At("HEAD"), cancellable = true)
    private static void ascend$absorb(LivingEntity entity, float amount, DamageSource source, float armor,
            float armorToughness, CallbackInfoReturnable<Float> cir) {
        // At or under 20 raw armour, or with the curve off, vanilla's formula runs untouched.
        if (!AscendConfig.armorCurve() || armor <= VANILLA_MAX_ARMOR) {
            return;
        }

        // Toughness still softens how much a heavy hit cuts into the armour.
        float effectiveArmor = Math.max(armor - amount / (2.0F + armorToughness / 4.0F), armor * 0.2F);

        // Up to the vanilla ceiling the reduction ramps linearly, as in vanilla;
        // past it the curve is asymptotic and the cap is approached, never reached.
        // Anchoring at VANILLA_MAX_ARMOR keeps both pieces continuous.
        double cap = AscendConfig.armorMaxReduction();
        // If the configured cap sits below 0.8, the asymptotic part starts from the cap and stays
        // flat.
        double base = Math.min(VANILLA_MAX_REDUCTION, cap);
        double reduction;
        if (effectiveArmor <= VANILLA_MAX_ARMOR) {
            // A big hit can push effective armour back under 20, so the linear piece is still
            // needed here.
            reduction = Math.min(effectiveArmor / 25.0D, cap); // vanilla's own slope
        } else {
            // Floored at 1 so a zero or negative config value cannot divide by zero or flip the
            // curve; larger values flatten the approach.
            double scale = Math.max(1.0D, AscendConfig.armorCurveScale());
            // Example with cap 0.9, scale 10, armour 30: 0.8 + 0.1 * (1 - e^-1) ≈ 0.863.
            reduction = base + (cap - base) * (1.0D - Math.exp(-(effectiveArmor - VANILLA_MAX_ARMOR) / scale));
        }

        // Weapon-side effectiveness, same hook the vanilla method fires.
        float scale = (float) Mth.clamp(reduction, 0.0D, 1.0D);
        ItemStack weapon = source.getWeaponItem();
        // The enchantment hook needs a ServerLevel, so on the client the reduction is used as
        // computed.
        if (weapon != null && entity.level() instanceof ServerLevel level) {
            scale = Mth.clamp(EnchantmentHelper.modifyArmorEffectiveness(level, weapon, entity, source, scale),
                    0.0F, 1.0F);
        }
        // Floored at zero so a reduction clamped to 1 never yields negative damage.
        cir.setReturnValue(Math.max(0.0F, amount * (1.0F - scale)));
    }
}
