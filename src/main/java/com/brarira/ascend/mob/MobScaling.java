package com.brarira.ascend.mob;

import com.brarira.ascend.config.AscendConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The statistics a mob's level buys: health and armour through transient
 * attribute modifiers, and multipliers for damage dealt and experience
 * dropped.
 */
public final class MobScaling {
    private static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath(
            "ascend", "mob_level/health");
    private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath(
            "ascend", "mob_level/armor");

    private MobScaling() {}

    /**
     * Applies every attribute scaling for a level, and is safe to re-run as
     * the level moves: each modifier is removed before it is added again.
     *
     * <p>A fresh mob is filled to its new maximum health; otherwise health is
     * only clamped down when it exceeds the maximum.
     */
    public static void apply(LivingEntity mob, int level, boolean fresh) {
        applyHealth(mob, level, fresh);
        applyArmor(mob, level);
    }

    /** Removes every scaling, for a mob that became ineligible. */
    public static void clear(LivingEntity mob) {
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH_ID);
            if (mob.getHealth() > mob.getMaxHealth()) mob.setHealth(mob.getMaxHealth());
        }
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(ARMOR_ID);
    }

    /**
     * The multiplier an attacker's outgoing damage takes, or 1.0 for an
     * attacker at level 0 or with scaling disabled.
     */
    public static float damageMultiplier(Entity attacker) {
        int level = levelOf(attacker);
        // Example: 0.05 per level at level 4 multiplies damage by 1.2.
        return level <= 0 ? 1.0F : (float) (1.0D + AscendConfig.mobDamagePercentage() * level);
    }

    /** The multiplier applied to the experience a victim drops. */
    public static double experienceMultiplier(Entity victim) {
        int level = levelOf(victim);
        return level <= 0 ? 1.0D : 1.0D + AscendConfig.mobExperiencePercentage() * level;
    }

    private static int levelOf(Entity entity) {
        // With scaling off every level reads zero, so both multipliers fall back to 1.0.
        if (entity == null || !AscendConfig.mobScaling()) return 0;
        // An unlevelled entity reads as NONE (-1) and counts as level zero.
        return Math.max(0, MobLevel.of(entity));
    }

    private static void applyHealth(LivingEntity mob, int level, boolean fresh) {
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;

        // Removed before re-adding so a rescale replaces the old bonus instead of stacking on it.
        health.removeModifier(HEALTH_ID);
        // Multiplied-base: each level adds a percentage of the mob's base
        // maximum health.
        double amount = AscendConfig.mobHealthPercentage() * level;
        // At level zero no modifier is added at all.
        if (amount > 0.0D) {
            health.addTransientModifier(new AttributeModifier(HEALTH_ID, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // Filled only when the level arrives at spawn; re-levels keep whatever
        // health was missing, but never exceed the new maximum.
        if (fresh) {
            mob.setHealth(mob.getMaxHealth());
        } else if (mob.getHealth() > mob.getMaxHealth()) {
            mob.setHealth(mob.getMaxHealth());
        }
    }

    private static void applyArmor(LivingEntity mob, int level) {
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor == null) return;

        armor.removeModifier(ARMOR_ID);

        // The configured baseline is a floor for the base, so a mob with no
        // base armour still gains armour with its level.
        double base = Math.max(armor.getBaseValue(), AscendConfig.mobArmorBaseline());
        // Example: base 0 with a baseline of 2 and 10% per level gives 1.0 armour at level 5.
        double amount = base * AscendConfig.mobArmorPercentage() * level;
        if (amount > 0.0D) {
            armor.addTransientModifier(new AttributeModifier(ARMOR_ID, amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
