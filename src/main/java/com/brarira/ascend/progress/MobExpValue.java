package com.brarira.ascend.progress;

import com.brarira.ascend.config.AscendConfig;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Mob value formula
 * <pre>
 *   value = (base + Σ attribWeight × attribValue)
 *         × (1 + bonusPerEnchantLevel × totalEnchantLevels)
 *         × mobTypeMult          // Hostile / Passive / Neutral (mutually exclusive;
 *                                //   exactly one applies - per-type config)
 *         × boss                 // multiplied on top of mob type, bosses only
 *         capped to expCap
 * </pre>
 */
public final class MobExpValue {

    private MobExpValue() {
    }

    /**
     * Computes a kill's Ascend XP from attributes, gear, category and boss status, capped at
     * expCap.
     */
    public static double of(LivingEntity victim) {
        double total = AscendConfig.expFlatBase();

        total += AscendConfig.weightMaxHealth() * attr(victim, Attributes.MAX_HEALTH);
        total += AscendConfig.weightAttackDamage() * attr(victim, Attributes.ATTACK_DAMAGE);
        total += AscendConfig.weightArmor() * attr(victim, Attributes.ARMOR);
        total += AscendConfig.weightArmorToughness() * attr(victim, Attributes.ARMOR_TOUGHNESS);
        total += AscendConfig.weightKnockbackResistance() * attr(victim, Attributes.KNOCKBACK_RESISTANCE);
        total += AscendConfig.weightMovementSpeed() * attr(victim, Attributes.MOVEMENT_SPEED);

        // Example: 0.05 per level with 10 enchant levels multiplies the base by 1.5.
        total *= 1.0 + AscendConfig.enchantBonusPerLevel() * enchantmentLevels(victim);

        total *= categoryMultiplier(victim);

        // Applied after the category multiplier, so a boss gets both.
        if (BossDetection.isBoss(victim)) total *= AscendConfig.multBoss();

        // Only an upper bound; zero or negative weights or multipliers can still give 0 or less.
        return Math.min(total, AscendConfig.expCap());
    }

    /**
     * Picks the per-category base-value multiplier for this mob, mutually exclusive:
     * {@link NeutralMob} -> neutral, else MONSTER category -> hostile, else passive (covers animals,
     * ambient/water creatures, etc.). Bosses ALSO get {@link AscendConfig#multBoss} on top of whatever the
     * category is.
     */
    private static double categoryMultiplier(LivingEntity victim) {
        // Tested before category, so a neutral mob in the MONSTER category is still neutral.
        if (victim instanceof NeutralMob) return AscendConfig.multNeutral();
        return victim.getType().getCategory() == MobCategory.MONSTER
                ? AscendConfig.multHostile()
                : AscendConfig.multPassive();
    }

    /**
     * Sums the level of every enchantment on the mob's equipped stacks. Stored enchantments (e.g. on books)
     * are not counted.
     */
    private static int enchantmentLevels(LivingEntity victim) {
        int levels = 0;
        for (ItemStack stack : victim.getAllSlots()) {
            if (stack.isEmpty() || !stack.isEnchanted()) continue;
            for (var entry : stack.getTagEnchantments().entrySet()) {
                // Adds levels, not enchantment counts: one stack with Sharpness V adds 5.
                levels += entry.getIntValue();
            }
        }
        return levels;
    }

    /**
     * Reads an attribute, returning 0.0 if the entity doesn't advertise it. Negative readings are floored
     * to 0 so a contrived negative-armour debuff can't drag the base toward zero.
     */
    private static double attr(LivingEntity e, Holder<Attribute> attr) {
        AttributeInstance inst = e.getAttribute(attr);
        // Reads the final value with modifiers; missing attributes count as 0 rather than failing.
        return inst == null ? 0.0 : Math.max(0.0, inst.getValue());
    }
}
