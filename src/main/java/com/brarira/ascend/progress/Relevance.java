package com.brarira.ascend.progress;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mob.MobLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Computes the relevance multiplier applied to an Ascend-combat XP award, from the level gap between the
 * attacking {@link ServerPlayer} and the victim's effective level.
 * <pre>
 *   gap = player.level - mob.level
 *   gap <= grace    -> 1.0   (full credit inside the relevance band)
 *   gap >= grace + falloff -> 'floor' (the minimum)
 *   in between -> linear ramp from 1.0 down to floor
 * </pre>
 * The curve is context-aware:
 * <ul>
 *   <li>Under-levelled players fighting stronger mobs get full credit (the gap is negative).</li>
 *   <li>Over-levelled players farming very weak mobs see their award scale down.</li>
 *   <li>Bosses return 1.0 when boss exemption is enabled.</li>
 *   <li>Mobs with no readable level return 1.0 (we have no ground truth to gap against).</li>
 * </ul>
 */
public final class Relevance {

    private Relevance() {
    }

    /**
     * Returns the relevance multiplier for awarding {@code player} for killing {@code victim}.
     * Returns {@code 1.0} when the system is disabled, either argument is null, the victim is a boss
     * and {@link AscendConfig#relevanceExemptBosses} is on, or the mob has no readable level.
     */
    public static double of(ServerPlayer player, LivingEntity victim) {
        if (!AscendConfig.relevanceEnabled() || player == null || victim == null) return 1.0;
        if (AscendConfig.relevanceExemptBosses() && BossDetection.isBoss(victim)) return 1.0;

        int mobLevel = MobLevel.of(victim);
        // Any negative level means no readable level, so the kill gets full credit.
        if (mobLevel <= MobLevel.NONE) return 1.0;

        return forGap(playerLevel(player) - mobLevel);
    }

    /**
     * Pure piecewise curve: full credit inside the grace band, linear ramp to the floor over the falloff width
     * beyond it.
     */
    public static double forGap(int gap) {
        int grace = AscendConfig.relevanceGrace();
        if (gap <= grace) return 1.0;
        double floor = AscendConfig.relevanceFloor();
        // The falloff is at least 1 so a zero or negative setting can't divide by zero; that makes
        // a one-level step to the floor.
        int falloff = Math.max(1, AscendConfig.relevanceFalloff());
        // Example: grace 5, falloff 10, floor 0.2, gap 10 gives travel 0.5 and 0.6; gaps of 15 or
        // more stay at 0.2.
        double travel = Math.min(1, (gap - grace) / (double) falloff);
        return 1.0 - travel * (1.0 - floor);
    }

    /**
     * Reads the player's Ascend level.
     */
    private static int playerLevel(ServerPlayer player) {
        return AscendAttachments.progress(player).level();
    }
}
