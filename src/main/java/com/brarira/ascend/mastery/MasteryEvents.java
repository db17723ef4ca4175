package com.brarira.ascend.mastery;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.progress.FarmThrottle;
import com.brarira.ascend.progress.MobExpValue;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNotices;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Damage dealt to and kills of non-player targets accrue mastery XP toward
 * the held weapon's track, or Ranged for projectiles.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class MasteryEvents {
    private MasteryEvents() {}

    // Progress is marked dirty at most once per player every 10 ticks,
    // except on a level-up.
    private static final int SYNC_INTERVAL_TICKS = 10;
    /**
     * Last sync tick per player UUID; an entry is removed on logout so a returning player syncs on
     * the first award.
     */
    private static final Map<UUID, Integer> LAST_SYNC = new HashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SYNC.remove(event.getEntity().getUUID());
        // Only server players settle the farm throttle.
        if (event.getEntity() instanceof ServerPlayer player) FarmThrottle.settle(player);
    }

    /**
     * Runs at lowest priority so the XP reflects the damage after other
     * handlers have adjusted it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        // Player targets never earn mastery XP, whether from PvP or self-damage.
        if (target instanceof Player) return;

        ServerPlayer player = attacker(event.getSource());
        if (player == null) return;

        // A player only earns XP for damage that can land: clamp to the
        // target's current health so overkill doesn't overstate the reward.
        double earned = Math.min(event.getNewDamage(), Math.max(0.0F, target.getHealth()));
        // The farm throttle only scales the reward here; damage dealt is untouched. Example: 6
        // damage on a 4 health target at 0.5 XP per damage and a 1.0 multiplier earns 2 XP.
        award(player, trackFor(event.getSource(), player),
                earned * AscendConfig.masteryXpPerDamage() * FarmThrottle.peek(player, target));
    }

    /**
     * Kill XP scales with the mob's experience value, not the dealt damage.
     */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead instanceof Player) return;

        ServerPlayer player = attacker(event.getSource());
        double bonus = AscendConfig.masteryKillBonus();
        // A kill bonus of zero or less turns kill XP off entirely.
        if (player == null || bonus <= 0) return;

        double base = MobExpValue.of(dead);
        // Exempt mobs pay full value; others take the farm throttle multiplier.
        double multiplier = FarmThrottle.exempt(dead, base) ? 1.0 : FarmThrottle.peek(player, dead);
        award(player, trackFor(event.getSource(), player), base * bonus * multiplier);
    }

    /** A projectile hit credits the Ranged track when present, otherwise
     *  the held weapon's own mastery. */
    private static Track trackFor(DamageSource source, Player player) {
        if (source.getDirectEntity() instanceof Projectile) {
            Track ranged = TrackDefinitions.ranged();
            // Without a Ranged track, projectile hits fall back to the held weapon's mastery.
            if (ranged != null) return ranged;
        }
        return HeldWeapon.masteryFor(player);
    }

    private static ServerPlayer attacker(DamageSource source) {
        // Only the causing entity counts, so an arrow shot by a player credits that player.
        return source.getEntity() instanceof ServerPlayer player ? player : null;
    }

    private static void award(ServerPlayer player, Track mastery, double amount) {
        if (mastery == null || amount <= 0) return;
        PlayerProgress progress = AscendAttachments.progress(player);
        // Below the unlock level no XP accrues at all, so progress made before unlock is not
        // banked.
        if (progress.level() < AscendConfig.masteryUnlockLevel()) return;
        int levelsGained = progress.mastery().addExp(mastery, amount);

        if (levelsGained > 0) {
            int newLevel = progress.mastery().level(mastery);
            TrackNotices.levelUp(player, mastery, newLevel - levelsGained, newLevel);
            // A level-up always marks dirty at once and restarts the throttle window.
            LAST_SYNC.put(player.getUUID(), player.tickCount);
            progress.markDirty();
            return;
        }

        Integer lastSync = LAST_SYNC.get(player.getUUID());
        // A tick count lower than the stored one means the counter restarted, such as after
        // respawn, so the old entry is treated as stale.
        if (lastSync == null || player.tickCount - lastSync >= SYNC_INTERVAL_TICKS
                || player.tickCount < lastSync) {
            LAST_SYNC.put(player.getUUID(), player.tickCount);
            progress.markDirty();
        }
    }
}
