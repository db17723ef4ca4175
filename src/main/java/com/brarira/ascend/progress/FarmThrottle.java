package com.brarira.ascend.progress;

import com.brarira.ascend.config.AscendConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Server-global anti-farm diminishing returns (the "payout throttle"): curbs Ascend-combat EXP when a
 * player racks up kills faster than any honest (even mob-swarming) playthrough.
 * <p>
 * Two multipliers compound on a kill's payout:
 * <ul>
 *   <li><strong>Rate factor</strong> ({@code rateMult}): a decaying per-player kill-debt cost. Each settled
 *       kill adds its raw value to the debt; the debt drains at a fixed rate. While the debt sits under the
 *       soft cap, rewards are full; once it overflows, the factor decays toward a floor, so clearing a
 *       mob stack by the hundred returns progressively less. Kills ruled {@link #exempt} are meant to
 *       neither pay less nor feed the debt.</li>
 *   <li><strong>Clustering severity</strong> ({@code clusterSev}): how many of the recent killing-spot
 *       samples sit within a small radius of this kill, inside the configured window. A player
 *       parked on one spot looks uniform (~1.0) and caps the loss; one roaming the world (isolated spots)
 *       stays near 0. It scales only the severity beyond the floor, so roaming is unthrottled and any throttling
 *       is clamped at parked severity.</li>
 * </ul>
 * The applied multiplier is {@code 1 - (1 - rateMult) × clusterSev}, bottoming at {@link AscendConfig#antiFarmFloor}.
 * <p>
 * <strong>Threading:</strong> server thread only.
 */
public final class FarmThrottle {

    /**
     * Per-player debt, lazy-drained as a linear decay. Entries are swept once fully settled ({@link #settle}).
     */
    private static final Map<UUID, Double> DEBT = new HashMap<>();

    /**
     * Game tick of each player's last rate-drain step
     */
    private static final Map<UUID, Integer> TOUCHED = new HashMap<>();

    /**
     * One recent kill, used as a killing-spot memory
     */
    private record Kill(ResourceKey<Level> dim, double x, double y, double z, int tick) {
    }

    /**
     * Recent kills per player, oldest first. Pruned by window on read and capped by record count here.
     */
    private static final Map<UUID, Deque<Kill>> RECENT = new HashMap<>();

    /**
     * Game ticks per minute (the drain rate is configured per minute).
     */
    private static final int TICKS_PER_MINUTE = 1200;

    private FarmThrottle() {
    }

    /**
     * {@code true} when {@code victim} bypasses the throttle entirely: a boss (always), or a kill whose
     * Ascend exp value is at/above {@link AscendConfig#antiFarmExemptValue} (a tough fight).
     * <p>
     * <strong>Thread-safety: <span style="color:red">Runs ONLY on the server thread</span>.</strong>
     */
    public static boolean exempt(LivingEntity victim, double value) {
        return BossDetection.isBoss(victim) || value >= AscendConfig.antiFarmExemptValue();
    }

    /**
     * Charges {@code victim}'s {@code value} against {@code player}'s debt and returns the multiplier to
     * apply to this kill's reward. Call exactly once per settled kill, after {@linkplain #exempt
     * the exemption test} rules it unthrottled. Returns {@code 1.0} (no throttling) when the system is
     * disabled, {@code value} is non-positive, or the server is unavailable.
     */
    public static double take(ServerPlayer player, double value, LivingEntity victim) {
        if (!AscendConfig.antiFarmEnabled() || value <= 0.0) return 1.0;

        MinecraftServer server = player.getServer();
        if (server == null) return 1.0;
        int now = server.getTickCount();

        // Priced before charging, so the first kill over the cap is judged on the debt before its
        // own value is added.
        double multiplier = priced(player, victim, now);
        // Charge the debt
        DEBT.merge(player.getUUID(), value, Double::sum);
        remember(player, victim, now);
        return multiplier;
    }

    /**
     * Returns the multiplier a kill would receive right now without charging the kill or recording a kill
     * sample (the debt is still drained up to now and stale samples pruned). Returns {@code 1.0} when the
     * system is disabled, the server is unavailable, or the player is unthrottled.
     */
    public static double peek(ServerPlayer player, LivingEntity victim) {
        if (!AscendConfig.antiFarmEnabled()) return 1.0;
        MinecraftServer server = player.getServer();
        if (server == null) return 1.0;
        return priced(player, victim, server.getTickCount());
    }

    /**
     * The two multipliers combined for this kill at {@code now}. Always drains the debt up to {@code now};
     * stale kill samples are dropped only when a penalty may apply.
     */
    private static double priced(ServerPlayer player, LivingEntity victim, int now) {
        double rateMult = rateMultiplier(player, now);
        // Under the soft cap the clustering pass is skipped, so stale samples stay until a penalty
        // might apply.
        if (rateMult >= 1.0) return 1.0; // debt under the soft cap -> no penalty
        double clusterSev = clustering(player, victim, now);
        // Example: rateMult 0.4 and clusterSev 0.5 give 1 - 0.6 × 0.5 = 0.7; clusterSev 0 gives
        // full reward.
        return 1.0 - (1.0 - rateMult) * clusterSev;
    }

    /**
     * Rate multiplier from the decayed debt. Drains the debt for the ticks elapsed since the player was last
     * touched, then returns 1.0 while under the soft cap, else soft-cap/debt floored at the floor.
     */
    private static double rateMultiplier(ServerPlayer player, int now) {
        UUID id = player.getUUID();
        // Updates the touch tick on every call, peeks included, so drain is never counted twice
        // for the same ticks.
        Integer last = TOUCHED.put(id, now);
        double debt = DEBT.getOrDefault(id, 0.0);
        // Skipped on first sight and when the tick counter has not moved, so no drain for zero or
        // negative time.
        if (last != null && now > last) {
            // Example: 600 ticks is 0.5 minute; at 100 per minute the debt drops by 50, never
            // below 0.
            double minutes = (now - last) / (double) TICKS_PER_MINUTE;
            debt = Math.max(0.0, debt - AscendConfig.antiFarmDrainPerMinute() * minutes);
        }
        DEBT.put(id, debt);

        double soft = AscendConfig.antiFarmSoftCap();
        if (debt <= soft) return 1.0;
        // Example: soft cap 100 and debt 250 gives 0.4, raised to the floor if the floor is
        // higher.
        return Math.max(AscendConfig.antiFarmFloor(), soft / debt);
    }

    /**
     * Clustering severity in {@code [0, 1]}: the fraction of recent killing-spot samples within the
     * cluster radius and still inside the window. ~1.0 for a parked farmer, ~0 for a roamer. Prunes older
     * kill memories for this player and skips samples in a different dimension than {@code victim}'s.
     */
    private static double clustering(ServerPlayer player, LivingEntity victim, int now) {
        Deque<Kill> recent = RECENT.get(player.getUUID());
        if (recent == null) return 0.0;
        // Samples are oldest first, so pruning from the front stops at the first one still inside
        // the window.
        while (!recent.isEmpty() && now - recent.peekFirst().tick() > AscendConfig.antiFarmClusterWindow()) {
            recent.removeFirst();
        }
        if (recent.isEmpty()) return 0.0;

        ResourceKey<Level> dim = victim.level().dimension();
        double radius = AscendConfig.antiFarmClusterRadius();
        double radiusSq = radius * radius;
        int nearby = 0;
        for (Kill k : recent) {
            // Samples from other dimensions stay in the denominator but never count as nearby.
            if (!k.dim().equals(dim)) continue;
            if (distanceSqr(k, victim) <= radiusSq) nearby++;
        }
        // Denominate over at least the configured sample count so a few kills can't read as a full cluster.
        int samples = Math.max(recent.size(), AscendConfig.antiFarmClusterSamples());
        // Example: 3 nearby kills against a minimum of 10 samples give 0.3, not 1.0.
        return nearby / (double) samples;
    }

    /**
     * Squared distance from a remembered kill to the new victim.
     */
    private static double distanceSqr(Kill kill, LivingEntity victim) {
        double dx = kill.x() - victim.getX();
        double dy = kill.y() - victim.getY();
        double dz = kill.z() - victim.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Remembers this kill's location for later clustering, bounded to the configured memory size.
     */
    private static void remember(ServerPlayer player, LivingEntity victim, int now) {
        Deque<Kill> recent = RECENT.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        recent.addLast(new Kill(victim.level().dimension(), victim.getX(), victim.getY(), victim.getZ(), now));
        // Trims the oldest samples once the list passes the memory size.
        while (recent.size() > AscendConfig.antiFarmClusterMemory()) {
            recent.removeFirst();
        }
    }

    /**
     * Settles the player's decay to "now" and forgets them once their debt has fully cleared.
     */
    public static void settle(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server != null) rateMultiplier(player, server.getTickCount());
        UUID id = player.getUUID();
        // Player state is dropped only once the debt has drained to zero, so leaving while in debt
        // keeps the penalty.
        if (DEBT.getOrDefault(id, 0.0) <= 0.0) {
            DEBT.remove(id);
            TOUCHED.remove(id);
            RECENT.remove(id);
        }
    }

    /**
     * Wipes all throttle state
     */
    public static void clear() {
        DEBT.clear();
        TOUCHED.clear();
        RECENT.clear();
    }
}
