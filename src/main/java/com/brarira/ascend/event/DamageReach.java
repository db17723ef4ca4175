/*
 * Classifies damage sources into string ids for the damage type and the direct entity, whether a
 * player's hit counts as coming from their hand, and whether damage counts as ranged. fromHand
 * builds on the id helpers, and isRanged falls back to a distance test driven by the configured
 * melee reach. Each method returns an empty string, false or zero on null input rather than
 * failing.
 */
package com.brarira.ascend.event;

import com.brarira.ascend.config.AscendConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class DamageReach {

    /**
     * Grows the victim's box on every side before the distance test, so a hit slightly past the
     * nominal reach still counts as melee.
     */
    private static final double VICTIM_ALLOWANCE = 0.5D;

    private DamageReach() {}

    /**
     * Gives the string form of the type's key when one is present, otherwise an empty string.
     */
    public static String damageTypeId(DamageSource source) {
        if (source == null) {
            return "";
        }
        return source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("");
    }

    public static String directEntityId(DamageSource source) {
        Entity direct = source == null ? null : source.m_7640_();
        // Empty when there is no direct entity or it is the same entity as the source's other
        // entity, so only a distinct direct entity yields an id.
        if (direct == null || direct == source.m_7639_()) {
            return "";
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(direct.m_6095_());
        return id == null ? "" : id.toString();
    }

    public static boolean fromHand(DamageSource source, Player attacker) {
        if (source == null || attacker == null) {
            return false;
        }
        Entity direct = source.m_7640_();
        if (direct == attacker) {
            // Direct hit by the player counts when the source matches the given type or its type
            // id lies in the minecraft namespace.
            return source.m_276093_(DamageTypes.f_268464_) || damageTypeId(source).startsWith("minecraft:");
        }
        // Otherwise the direct entity must be a Projectile whose m_19749_ result is this attacker.
        if (!(direct instanceof Projectile projectile) || projectile.m_19749_() != attacker) {
            return false;
        }
        String path = directEntityId(source);
        // An empty id or a minecraft-namespaced projectile counts without checking the held item.
        if (path.isEmpty() || path.startsWith("minecraft:")) {
            return true;
        }
        // Modded projectiles only count when they come from the same mod as the held item
        ItemStack held = attacker.m_21205_();
        ResourceLocation heldId = held.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(held.m_41720_());
        // Example: a held item in namespace foo accepts projectile id foo:bolt but not bar:bolt.
        return heldId != null && path.startsWith(heldId.m_135827_() + ":");
    }

    public static boolean isRanged(DamageSource source, Entity victim) {
        if (source == null) {
            return false;
        }
        // A tag match, a Projectile direct entity or a true m_269014_ result makes the source
        // ranged before any distance is measured.
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            return true;
        }
        if (source.m_7640_() instanceof Projectile) {
            return true;
        }
        if (source.m_269014_()) {
            return true;
        }
        return outOfReach(source.m_7639_(), victim);
    }

    private static boolean outOfReach(Entity attacker, Entity victim) {
        if (attacker == null || victim == null || attacker == victim) {
            return false;
        }
        // Entities whose m_9236_ results differ are treated as out of reach without measuring
        // distance.
        if (attacker.m_9236_() != victim.m_9236_()) {
            return true;
        }
        double reach = AscendConfig.meleeReach();
        // A non-positive configured reach disables the distance test, so nothing becomes ranged by
        // distance alone.
        if (reach <= 0) {
            return false;
        }
        AABB victimBox = victim.m_20191_().m_82400_(VICTIM_ALLOWANCE);
        double allowed = reach + widthOf(attacker);
        // The box measure is compared with allowed squared, so no square root is taken. Example:
        // reach 3.0 and a half-width of 0.3 give allowed 3.3, so values above 10.89 count as
        // ranged.
        return victimBox.m_272282_(attacker.m_146892_()) > allowed * allowed;
    }

    private static double widthOf(Entity attacker) {
        // Non-living attackers add no width; living ones add half of their m_20205_ value.
        return attacker instanceof LivingEntity living ? living.m_20205_() / 2.0D : 0.0D;
    }
}
