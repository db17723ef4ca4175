package com.brarira.ascend.capability;

import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mob.MobAffixDefinitions;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CAffixesPacket;
import com.brarira.ascend.network.S2CCategoriesPacket;
import com.brarira.ascend.network.S2CFunctionsPacket;
import com.brarira.ascend.network.S2CMasteriesPacket;
import com.brarira.ascend.network.S2CTitlesPacket;
import com.brarira.ascend.title.TitleBroadcast;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleNotices;
import com.brarira.ascend.track.TrackDefinitions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side lifecycle for {@link PlayerProgress}. All mutation happens on the
 * server; the client only receives the results via packet.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class CapabilityEvents {

    /** Re-evaluates condition-gated titles once a second while alive. */
    private static final int TITLE_CHECK_TICKS = 20;

    /** How often the dirty flag is raised on its own, so the client is re-synced
     *  periodically even without a noticed change. */
    private static final int COUNTER_SYNC_TICKS = 100;

    private CapabilityEvents() {
    }

    /** Records the time of a player's death. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AscendAttachments.progress(player).recordDeath(player.level().getGameTime());
    }

    /**
     * Carries our attachment across death and return from the End. On a death the
     * progress is either wiped or scaled to the configured percentage.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        PlayerProgress old = AscendAttachments.progress(event.getOriginal());
        PlayerProgress fresh = AscendAttachments.progress(event.getEntity());
        // Copy first, so the death rules below act on the carried-over state of the new entity.
        fresh.copyFrom(old);
        // Only a death applies the death rules; other clones just carry the state over.
        if (!event.isWasDeath()) {
            return;
        }
        if (AscendConfig.resetOnDeath()) {
            fresh.resetAll();
        } else {
            // Otherwise keep this percentage of progress.
            fresh.scale(AscendConfig.keepOnDeathPercent());
        }
    }

    /** Loads every data-driven registry when the server starts. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Order may matter for registries that refer to one another; the tree and affixes load
        // last.
        StatCategories.load();
        AttributeFunctions.load();
        TrackDefinitions.load();
        TitleDefinitions.load();
        AscendTreeDefinitions.load();
        MobAffixDefinitions.load();
    }

    /** Applies offline operations and sends the player's state and all definitions to the client. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Operations that ran while this player was offline are applied here,
        // before the first sync.
        applyPendingOperations(event.getEntity());
        // Syncs after the offline operations so the client never sees the stale state.
        refresh(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            AscendNetwork.syncConfig(player);
            AscendNetwork.toClient(player, new S2CCategoriesPacket(StatCategories.save(new CompoundTag())));
            AscendNetwork.toClient(player, new S2CFunctionsPacket(AttributeFunctions.write(new CompoundTag())));
            AscendNetwork.toClient(player, new S2CMasteriesPacket(TrackDefinitions.write(new CompoundTag())));
            AscendNetwork.toClient(player, new S2CTitlesPacket(TitleDefinitions.write(new CompoundTag())));
            AscendTreeDefinitions.sync(player);
            AscendNetwork.toClient(player, new S2CAffixesPacket(MobAffixDefinitions.write(new CompoundTag())));
            TitleBroadcast.sendAll(player);
        }
    }

    /**
     * Replays resets and refunds that ran while the player was offline: the latest
     * broadcast if the player has not seen its epoch yet, then any command queued
     * for this player alone.
     */
    private static void applyPendingOperations(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.getServer() == null) {
            return;
        }
        AscendSavedData data = AscendSavedData.get(serverPlayer.getServer());
        PlayerProgress progress = AscendAttachments.progress(serverPlayer);

        // A broadcast reset takes precedence over a broadcast refund.
        if (data.resetEpoch() > progress.resetEpoch()) {
            // A missed reset is applied alone; a refund that was also missed is not replayed.
            progress.reset(data.resetScope());
        } else if (data.refundEpoch() > progress.refundEpoch()) {
            progress.refundEverything();
        }
        // Both epochs are recorded as seen whichever branch ran, so missed broadcasts are replayed
        // at most once.
        progress.seeEpochs(data.resetEpoch(), data.refundEpoch());

        // Keyed by UUID, so only this player's own command can be here. Consumed once.
        AscendSavedData.Pending queued = data.takePending(serverPlayer.getUUID());
        if (queued == null) {
            return;
        }
        if ((queued.operations() & AscendSavedData.OP_RESET) != 0) {
            // When both bits are set only the reset runs, as with the broadcasts.
            progress.reset(queued.scope());
        } else if ((queued.operations() & AscendSavedData.OP_REFUND) != 0) {
            progress.refundEverything();
        }
    }

    /** Drops the cached title state for this player. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TitleBroadcast.forget(event.getEntity().getUUID());
    }

    /** A player comes into another player's tracking range: send the viewer this
     *  player's title. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target
                && event.getEntity() instanceof ServerPlayer viewer) {
            TitleBroadcast.send(target, viewer);
        }
    }

    /** Re-applies stats and re-syncs after a respawn, and restores full health unless
     *  the player is returning from the End. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        refresh(event.getEntity());
        if (!event.isEndConquered()) {
            Player player = event.getEntity();
            // Stats were just reapplied, so this fills health to the new maximum; coming back from
            // the End keeps the current health.
            player.setHealth(player.getMaxHealth());
        }
    }

    /** Re-applies stats and re-syncs after a dimension change. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        refresh(event.getEntity());
    }

    /** Advances the alive clock and re-syncs to the client whenever any progress
     *  changed. The dirty check bounds steady-state cost to one boolean read while
     *  nothing is happening. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerProgress progress = AscendAttachments.progress(player);
        progress.tickAlive();
        long age = progress.aliveTicks();
        // Title conditions are checked only every TITLE_CHECK_TICKS ticks of alive time, not every
        // tick.
        if (age % TITLE_CHECK_TICKS == 0 && TitleNotices.refresh(player, progress)) {
            progress.markDirty();
        }
        // Periodic rather than change-driven, so counter-based values on the client
        // are refreshed every few seconds.
        if (age % COUNTER_SYNC_TICKS == 0) {
            // Forcing dirty every COUNTER_SYNC_TICKS ticks bounds how stale client counters can
            // get.
            progress.markDirty();
        }
        // The common case: idle for the vast majority of ticks.
        if (!progress.isDirty()) {
            return;
        }
        // Cleared before the work, so a change made during the work marks the progress dirty again
        // and is picked up next tick.
        progress.clearDirty();
        TitleNotices.refresh(player, progress);
        StatEngine.apply(player, progress);
        AscendNetwork.sync(player);
        TitleBroadcast.refresh(player, progress);
    }

    /**
     * Does the same work as a dirty tick, run right away for login, respawn and dimension change.
     */
    private static void refresh(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerProgress progress = AscendAttachments.progress(serverPlayer);
            progress.clearDirty();
            TitleNotices.refresh(serverPlayer, progress);
            StatEngine.apply(serverPlayer, progress);
            AscendNetwork.sync(serverPlayer);
            TitleBroadcast.refresh(serverPlayer, progress);
        }
    }
}
