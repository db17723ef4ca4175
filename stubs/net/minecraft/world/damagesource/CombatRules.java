// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.damagesource;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;

    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float armorToughness) {
        float toughness = 2.0F + armorToughness / 4.0F;
        float raw = armor - damage / toughness;
        float effective = raw < armor * 0.2F ? armor * 0.2F : Math.min(raw, MAX_ARMOR);
        float reduction = effective / ARMOR_PROTECTION_DIVIDER;
        ItemStack weapon = source.getWeaponItem();
        float scale;
        if (weapon != null && entity.level() instanceof ServerLevel level) {
            scale = Math.max(0.0F, Math.min(1.0F, EnchantmentHelper.modifyArmorEffectiveness(level, weapon, entity, source, reduction)));
        } else {
            scale = reduction;
        }
        return damage * (1.0F - scale);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float f = Math.max(0.0F, Math.min(20.0F, protection));
        return damage * (1.0F - f / 25.0F);
    }
}
