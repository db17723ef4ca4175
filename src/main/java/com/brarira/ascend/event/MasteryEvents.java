package com.brarira.ascend.event;

import com.brarira.ascend.capability.AscendCapabilities;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mastery.HeldWeapon;
import com.brarira.ascend.mastery.Mastery;
import com.brarira.ascend.mastery.MasteryDefinitions;
import com.brarira.ascend.progress.FarmThrottle;
import com.brarira.ascend.progress.MobExpValue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Grants mastery exp to players from combat against non-player targets. */
@Mod.EventBusSubscriber(modid = "ascend", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MasteryEvents {
    /** Minimum ticks between auto-syncs while exp accrues without a level-up. */
    private static final int SYNC_INTERVAL_TICKS = 10;

    /** Server tick of each player's last track sync, so per-hit updates don't flood the client. */
    private static final Map<UUID, Integer> LAST_SYNC = new HashMap<>();

    private MasteryEvents() {
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropped on logout so the map does not grow with every player who has joined.
        LAST_SYNC.remove(event.getEntity().m_20148_());
        // Settle the player's farm-throttle state on logout.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only ServerPlayer instances are settled; other players on the event are skipped.
            FarmThrottle.settle(player);
        }
    }

    /**
     * LOWEST priority so the amount read is the final one after other listeners changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Player targets never grant mastery, on either damage or kill.
        if (victim instanceof Player) {
            return;
        }
        ServerPlayer player = attacker(event.getSource());
        if (player == null) {
            return;
        }
        // Count no more damage than the target could actually take — overkill yields nothing.
        double dealt = Math.min(event.getAmount(), Math.max(0, victim.m_21223_()));
        // The throttle is only peeked here, not advanced, so hits reduce exp without changing
        // throttle state.
        award(player, trackFor(event.getSource(), player), dealt
                * AscendConfig.masteryXpPerDamage() * FarmThrottle.peek(player, victim));
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player) {
            return;
        }
        ServerPlayer player = attacker(event.getSource());
        double bonus = AscendConfig.masteryKillBonus();
        // A bonus of zero or below turns kill exp off entirely.
        if (player == null || bonus <= 0) {
            return;
        }
        // Kills are scaled by the target's exp value and, unless exempt, by the farm throttle.
        double value = MobExpValue.of(victim);
        // Exempt targets always pay the full kill bonus whatever the throttle holds.
        double diminished = FarmThrottle.exempt(victim, value) ? 1.0 : FarmThrottle.peek(player, victim);
        award(player, trackFor(event.getSource(), player), value * bonus * diminished);
    }

    /** Which track a hit trains. Ranged hits always train Ranged, regardless of the held weapon. */
    private static Mastery trackFor(DamageSource source, Player player) {
        // Checks the direct entity, so any projectile counts as ranged even if a melee weapon is
        // held.
        if (source.m_7640_() instanceof Projectile) {
            return MasteryDefinitions.ranged();
        }
        return HeldWeapon.masteryFor(player);
    }

    private static ServerPlayer attacker(DamageSource source) {
        // Uses the causing entity, so a player's arrow still credits that player.
        if (source.m_7639_() instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }

    private static void award(ServerPlayer player, Mastery weapon, double amount) {
        // Zero or negative totals, such as a throttle factor of 0, return before the capability
        // lookup.
        if (amount <= 0) {
            return;
        }
        player.getCapability(AscendCapabilities.PROGRESS).ifPresent(progress -> {
            int gained = progress.mastery().addExp(weapon, amount);
            if (gained > 0) {
                // Announces the final level once, even when several levels are gained by one
                // award.
                announce(player, weapon, progress.mastery().level(weapon));
                // Level-up: sync right away and restart the throttle window.
                LAST_SYNC.put(player.m_20148_(), player.f_19797_);
                progress.markDirty();
                return;
            }
            // Sub-level trickle from per-hit exp: auto-sync at most once per interval so the HUD
            // bar stays live while earning without touching the network on every hit.
            Integer last = LAST_SYNC.get(player.m_20148_());
            // The final check resyncs when the tick counter is below the stored one, so a reset
            // counter cannot block syncing.
            if (last == null || player.f_19797_ - last >= SYNC_INTERVAL_TICKS || player.f_19797_ < last) {
                LAST_SYNC.put(player.m_20148_(), player.f_19797_);
                progress.markDirty();
            }
        });
    }

    private static void announce(ServerPlayer player, Mastery weapon, int level) {
        player.m_5661_(Component.m_237110_("ascend.msg.mastery_level_up",
                Component.m_237115_(weapon.nameKey()), level).m_130940_(ChatFormatting.GOLD), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(),
                SoundSource.PLAYERS, 0.5f, 1.2f);
    }
}
