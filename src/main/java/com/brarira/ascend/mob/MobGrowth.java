package com.brarira.ascend.mob;

import com.brarira.ascend.config.AscendConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The part of a mob's level that grows, and what killing something is worth.
 *
 * <p>A kill credits the killer with growth progress; whole levels raise its
 * {@code AscendLevel}, after which the scaling pass runs again.
 *
 * <p>A mob may gain no more than {@code mobGrowthMaximumGained} levels over
 * where it spawned, and never more than the configured maximum level.
 */
public final class MobGrowth {
    /** The fractional growth a mob has accumulated towards its next level. */
    private static final String PROGRESS = "AscendGrowth";

    /**
     * The level a mob spawned with.
     *
     * <p>Growth rewrites {@code AscendLevel}, so this has to be the thing the
     * cap is measured against: without it, the first increase would move the
     * ceiling with it and growth would have no limit at all.
     */
    private static final String SPAWNED = "AscendSpawnLevel";

    private MobGrowth() {}

    /**
     * Adds growth to the killer and raises its level by whole levels gained.
     * The fractional remainder is carried to later kills.
     *
     * @param amount the credit already computed by {@link #value(Entity)}
     * @return the levels the killer actually gained
     */
    public static int credit(LivingEntity killer, double amount) {
        // Zero or negative credit is rejected before any progress or spawn level is written.
        if (amount <= 0) return 0;
        if (!MobLevel.eligible(killer)) return 0;

        int current = MobLevel.of(killer);
        // A killer that was never levelled reads NONE and cannot grow.
        if (current < 0) return 0;

        CompoundTag data = killer.getPersistentData();
        // Until the first credit, the current level stands in for the spawn level.
        int spawned = data.contains(SPAWNED) ? data.getInt(SPAWNED) : current;
        int ceiling = Math.min(AscendConfig.mobMaxLevel(),
                spawned + AscendConfig.mobGrowthMaximumGained());
        // A capped killer stores no further progress, so progress does not pile up past the cap.
        if (current >= ceiling) return 0;

        double progress = data.getDouble(PROGRESS) + amount;
        int whole = (int) progress;
        // Example: stored 0.6 plus 0.7 gives 1.3, so one level is raised and 0.3 is kept.
        progress -= whole;
        data.putDouble(PROGRESS, progress);
        // Recorded on the first credit, so the cap stays measured from the
        // level the mob had before it ever grew.
        data.putInt(SPAWNED, spawned);

        if (whole <= 0) return 0;

        // Whole levels beyond the ceiling are discarded, along with the overflow they represent.
        int raised = Math.min(ceiling, current + whole);
        MobLevel.set(killer, raised);
        return raised - current;
    }

    /**
     * What a kill is worth to the killer's own level: one configured value for
     * player victims, another for everything else.
     */
    public static double value(Entity victim) {
        return victim instanceof Player
                ? AscendConfig.mobGrowthPerPlayerKill()
                : AscendConfig.mobGrowthPerMobKill();
    }

    /**
     * Re-applies the level's effects after it has moved, optionally healing
     * the mob by the maximum health it gained.
     */
    public static void rescale(LivingEntity mob) {
        // Measured before rescaling so the heal equals exactly the maximum health gained.
        float before = mob.getMaxHealth();

        // Not fresh: health is only clamped, so missing health stays missing unless the heal below
        // applies.
        MobScaling.apply(mob, MobLevel.of(mob), false);
        // Affixes apply on top of the new level scaling.
        MobAffixes.apply(mob);

        if (AscendConfig.mobGrowthHeals()) {
            float gained = mob.getMaxHealth() - before;
            if (gained > 0) mob.setHealth(Math.min(mob.getMaxHealth(), mob.getHealth() + gained));
        }
    }
}
