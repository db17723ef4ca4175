package com.brarira.ascend.progress;

import com.brarira.ascend.config.AscendConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks which player dealt how much damage to a mob before death.
 * <p>
 * The share for player {@code P} = {@code totalDamageFrom(P) / totalDamageReceivedByMob(M)}.
 * <p>
 * Every hit contributes, accumulated.
 * Attribution requires an attacking {@link Player} or owned entity/pet; other damage is dropped
 * unless non-player damage counting is enabled.
 */
public final class DamageLedger {

    /**
     * Weak keys let a dead mob's entry go once the entity is collected; this map is not
     * synchronized, so access is meant for the server thread.
     */
    private static final Map<LivingEntity, Map<UUID, Float>> LEDGER = new WeakHashMap<>();

    private DamageLedger() {
    }

    /**
     * Records that {@code source} dealt {@code amount} HP to {@code victim}. Ignores non-positive
     * amounts and the client side.
     */
    public static void record(LivingEntity victim, DamageSource source, float amount) {
        // Client-side hits are skipped so damage is never counted twice on an integrated server.
        if (amount <= 0.0F || victim.level().isClientSide()) return;
        UUID responsible = responsibleFor(source);
        if (responsible == null) {
            if (!AscendConfig.countNonPlayerDamage()) return;
            // The all-zero UUID marks non-player damage; sharesFor and rawDamage rely on this
            // exact key to leave it out.
            responsible = new java.util.UUID(0L, 0L); // synthetic "non-player" bucket
        }
        // Hits add up per attacker in first-hit order, e.g. 4 then 6 from one player stores 10.
        LEDGER.computeIfAbsent(victim, k -> new LinkedHashMap<>()).merge(responsible, amount, Float::sum);
    }

    /**
     * Returns the share map for {@code victim}, each share relative to all recorded damage (the "non-player"
     * bucket counts toward the total but is left out of the result) — or empty if nothing was recorded.
     */
    public static Map<UUID, Float> sharesFor(LivingEntity victim) {
        Map<UUID, Float> shares = LEDGER.get(victim);
        if (shares == null || shares.isEmpty()) return Map.of();
        float total = 0.0F;
        // The total includes the non-player bucket, so that damage shrinks player shares: 6 player
        // plus 4 non-player gives the player 0.6.
        for (Float f : shares.values()) total += f;
        if (total <= 0.0F) return Map.of();
        Map<UUID, Float> out = new LinkedHashMap<>();
        for (Map.Entry<UUID, Float> e : shares.entrySet()) {
            if (e.getKey().getLeastSignificantBits() == 0L && e.getKey().getMostSignificantBits() == 0L) continue; // skip the "non-player" bucket
            out.put(e.getKey(), e.getValue() / total);
        }
        return out;
    }

    /**
     * Returns a copy of the raw damage per responsible player, without the "non-player" bucket.
     */
    public static Map<UUID, Float> rawDamage(LivingEntity victim) {
        Map<UUID, Float> shares = LEDGER.get(victim);
        if (shares == null || shares.isEmpty()) return Map.of();
        Map<UUID, Float> out = new LinkedHashMap<>(shares);
        // A copy is returned, so removing the bucket leaves the ledger unchanged.
        out.remove(new UUID(0L, 0L));
        return out;
    }

    /**
     * Drops all accumulated damage for {@code victim}. The map is also keyed weakly so if this is never
     * called the entry drops with the mob.
     */
    public static void forget(LivingEntity victim) {
        LEDGER.remove(victim);
    }

    /**
     * Attributes damage to a player or credited pet owner.
     * Direct {@link Player} credits outright, {@link OwnableEntity} credits the owner only when
     * {@link AscendConfig#creditPetOwners} is on and it has an owner UUID; anything else yields {@code null}.
     */
    private static UUID responsibleFor(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Player p) return p.getUUID();
        // Only an owner UUID is needed, so the owner is credited even when offline.
        if (AscendConfig.creditPetOwners() && attacker instanceof OwnableEntity ownable) {
            UUID ownerId = ownable.getOwnerUUID();
            if (ownerId != null) return ownerId;
        }
        return null;
    }
}
