package com.brarira.ascend.client;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.registry.AscendAttributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The attribute readout for a player: the attribute's value, plus the
 * Power enchant on held projectile weapons for ranged damage, and
 * dropped experience clamped to its configured cap.
 */
public final class GearStats {

    private GearStats() {}

    /** The player's current value of an attribute, as shown in the readout. */
    public static double display(Player player, Attribute attribute) {
        AttributeInstance instance =
                player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
        // A player without this attribute reads 0 and does not fail.
        double value = instance == null ? 0.0 : instance.getValue();

        if (attribute == AscendAttributes.RANGED_DAMAGE.get()) {
            // Power is added only to the displayed value; the attribute itself is left unchanged.
            return value + powerBonus(player);
        }
        // Dropped experience never reads above the configured cap.
        if (attribute == AscendAttributes.DROPPED_EXPERIENCE.get()) {
            // Clamped only for display; the attribute value itself can be higher.
            return Math.min(value, AscendConfig.xpMultiplierCap());
        }
        return value;
    }

    /** Extra ranged damage from Power on a held projectile weapon. */
    private static double powerBonus(Player player) {
        Holder<Enchantment> power = power(player);
        // Null when the world's enchantment registry has no Power entry; that case adds no bonus.
        if (power == null) return 0;
        // Either hand counts.
        int level = Math.max(powerLevel(player.getMainHandItem(), power),
                powerLevel(player.getOffhandItem(), power));
        // Without Power on either hand there is no bonus at all, rather than the flat 0.25.
        if (level <= 0) return 0;
        // (level + 1) * 0.25 extra damage.
        return level * 0.25 + 0.25;
    }

    private static Holder<Enchantment> power(Player player) {
        return player.level().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.POWER).orElse(null);
    }

    /** Only projectile weapons: the same enchantment on a sword is not
     *  ranged damage. */
    private static int powerLevel(ItemStack stack, Holder<Enchantment> power) {
        // Returns 0 for empty stacks and melee items before any enchantment is read.
        if (!(stack.getItem() instanceof ProjectileWeaponItem)) return 0;
        return stack.getEnchantmentLevel(power);
    }
}
