package com.brarira.ascend.event;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.ascension.AscendNotices;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.progress.DamageLedger;
import com.brarira.ascend.progress.FarmThrottle;
import com.brarira.ascend.progress.MobExpValue;
import com.brarira.ascend.progress.Relevance;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Turns kills, mining and grants into Ascend XP, and scales vanilla XP when Ascend XP is not in use.
 *
 * <p>XP is awarded directly to the server player who did the action. Player deaths award nothing.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class XpSourceEvents {

    // --- Blocks: per-block overrides ------------------------------------------------------------

    private static Map<ResourceLocation, Double> blockExp;
    /**
     * The config list instance these overrides were parsed from; it is compared by reference.
     */
    private static Object blockExpSource;

    private XpSourceEvents() {
    }

    /**
     * Note what each living hit costs, so the kill can split on contribution (see {@link DamageLedger}).
     * Lowest priority sees the number other handlers have already agreed on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        // Records the damage after all other handlers, so the kill split uses the final number.
        DamageLedger.record(event.getEntity(), event.getSource(), event.getNewDamage());
    }

    // --- Mobs: on kill --------------------------------------------------------------------------

    /** Player deaths award nothing. Otherwise the kill is awarded or charged, and the damage ledger is cleared. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity deceased = event.getEntity();
        if (deceased instanceof Player) {
            return;
        }
        try {
            if (AscendConfig.usesOwnExp()) {
                distribute(deceased, event.getSource().getEntity());
            } else {
                charge(deceased, event.getSource().getEntity());
            }
        } finally {
            // Cleared whether or not anything was awarded, so the per-entity ledger never leaks.
            DamageLedger.forget(deceased);
        }
    }

    /**
     * Vanilla XP mode: the kill still drains each contributor's anti-farm budget, split the same way
     * an award would be. Exempt mobs and mobs worth nothing drain nothing.
     */
    private static void charge(LivingEntity deceased, Entity killer) {
        if (!AscendConfig.antiFarmEnabled()) {
            // Anti-farm disabled: there is no budget to drain.
            return;
        }
        double worth = MobExpValue.of(deceased);
        if (worth <= 0 || FarmThrottle.exempt(deceased, worth)) {
            return;
        }
        ServerPlayer finisher = killer instanceof ServerPlayer finished ? finished : null;

        // When split mode finds nobody in the ledger, this falls back to charging the finisher
        // alone.
        Map<UUID, Float> shares = AscendConfig.splitByDamage() ? DamageLedger.sharesFor(deceased) : Map.of();
        if (shares.isEmpty()) {
            // Flat mode charges the finisher alone.
            if (finisher != null) {
                FarmThrottle.take(finisher, worth, deceased);
            }
            return;
        }
        // Split mode charges each contributor by their share.
        MinecraftServer server = deceased.getServer();
        if (server == null) {
            return;
        }
        for (Map.Entry<UUID, Float> entry : shares.entrySet()) {
            ServerPlayer sharer = server.getPlayerList().getPlayer(entry.getKey());
            if (sharer != null) {
                // The worth is scaled by the share, so a contributor with a 0.25 share of a worth
                // of 8 is charged 2.
                FarmThrottle.take(sharer, worth * entry.getValue(), deceased);
            }
        }
    }

    /**
     * Ascend XP mode: hand out the mob's value, to the finisher alone or split by damage share with a
     * kill-blow bonus for the finisher.
     */
    private static void distribute(LivingEntity deceased, Entity killer) {
        ServerPlayer finisher = killer instanceof ServerPlayer player ? player : null;

        double worth = MobExpValue.of(deceased);
        if (worth <= 0) {
            return;
        }
        String mob = deceased.getType().getDescription().getString();
        // Exempt mobs skip the farm throttle.
        LivingEntity throttling = FarmThrottle.exempt(deceased, worth) ? null : deceased;

        Map<UUID, Float> shares = AscendConfig.splitByDamage() ? DamageLedger.sharesFor(deceased) : Map.of();
        if (shares.isEmpty()) {
            // Flat mode: the finisher takes the whole value.
            if (finisher != null) {
                award(finisher, worth, mob, throttling, deceased);
            }
            return;
        }
        // Pool mode: the finisher takes the bonus first, the rest divides by contribution. Every share
        // routes through award(), so each participant's own throttle and multiplier apply to theirs.
        double bonus = finisher == null ? 0 : AscendConfig.killBlowBonus();
        if (bonus > 0) {
            // Contributors who are offline or missing from the ledger still leave the bonus to the
            // finisher.
            award(finisher, worth * bonus, mob, throttling, deceased);
        }
        // With no finisher the bonus is 0, so the whole worth goes into the pool.
        double pool = worth * (1 - bonus);
        MinecraftServer server = deceased.getServer();
        if (server == null) {
            return;
        }
        for (Map.Entry<UUID, Float> entry : shares.entrySet()) {
            ServerPlayer participant = server.getPlayerList().getPlayer(entry.getKey());
            if (participant != null) {
                award(participant, pool * entry.getValue(), mob, throttling, deceased);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Throttle state lives outside any world, so it is dropped when the server stops and
        // doesn't carry over to the next one.
        FarmThrottle.clear();
    }

    // --- Blocks: on break -----------------------------------------------------------------------

    /** Mining awards Ascend XP only when Ascend XP is in use. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!AscendConfig.usesOwnExp() || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = event.getState();
        // Unbreakable blocks (bedrock, barriers) report a destroy speed below zero; they earn nothing.
        if (state.getDestroySpeed(event.getLevel(), event.getPos()) <= 0) {
            return;
        }
        double amount = expForBlock(state.getBlock());
        award(player, amount, state.getBlock().getName().getString(), null);
    }

    private static double expForBlock(Block block) {
        var id = BuiltInRegistries.BLOCK.getKey(block);
        // A block's override replaces the configured mining XP entirely, including an override of
        // 0.
        Double override = id == null ? null : blockOverrides().get(id);
        return override != null ? override : AscendConfig.expMining();
    }

    // --- Vanilla orbs: multiplier in vanilla XP mode --------------------------------------------

    /**
     * Scale incoming <em>vanilla</em> XP by the {@link AscendAttributes#DROPPED_EXPERIENCE} multiplier.
     * Server-side only, and only when the multiplier is above 1.
     */
    @SubscribeEvent
    public static void onVanillaXp(PlayerXpEvent.XpChange event) {
        if (AscendConfig.usesOwnExp() || event.getAmount() <= 0 || event.getEntity().level().isClientSide()) {
            return;
        }
        double multiplier = xpMultiplier(event.getEntity());
        if (multiplier > 1.0) {
            // Rounded to the nearest integer; 3 XP at ×1.5 becomes 5 (4.5 rounds up).
            event.setAmount((int) Math.round(event.getAmount() * multiplier));
        }
    }

    /** Award Ascend XP to the server player who did the action, with no victim. */
    private static void award(ServerPlayer player, double amount, String sourceName, LivingEntity mob) {
        award(player, amount, sourceName, mob, null);
    }

    /**
     * Applies the farm throttle (when {@code mob} is set), relevance against the deceased and the XP
     * multiplier, then adds the result to the player's progress.
     */
    private static void award(ServerPlayer player, double amount, String sourceName, LivingEntity mob,
                              LivingEntity deceased) {
        if (amount <= 0) {
            return;
        }
        // The throttle returns the factor applied to this amount, so it both drains the budget and
        // scales the award.
        double base = mob == null ? 1.0 : FarmThrottle.take(player, amount, mob);
        double gain = amount * base * Relevance.of(player, deceased) * xpMultiplier(player);

        PlayerProgress progress = AscendAttachments.progress(player);

        // The XP is recorded per source before being added, and only when the player's progress
        // banks XP.
        if (progress.banksExp()) {
            progress.recordXpSource(sourceName, gain);
        }

        PlayerProgress.Gain result = progress.add(gain);

        if (result.levels() > 0) {
            announceLevelUp(player, progress.level());
        }
        // Called even when the result holds no ascensions.
        AscendNotices.gained(player, result.ascensions());
    }

    /** The dropped-experience attribute clamped to [0, cap]; 1.0 when the attribute is absent. */
    private static double xpMultiplier(Player player) {
        AttributeInstance instance = player.getAttribute(AscendAttributes.DROPPED_EXPERIENCE);
        double raw = instance == null ? 1.0 : instance.getValue();
        // Clamped to the range from 0 to the cap; a negative attribute value gives no XP instead
        // of taking some away.
        return Math.max(0.0, Math.min(raw, AscendConfig.xpMultiplierCap()));
    }

    private static void announceLevelUp(ServerPlayer player, int newLevel) {
        player.displayClientMessage(Component.translatable("ascend.msg.level_up", newLevel)
                .withStyle(ChatFormatting.GOLD), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    /** Parsed once and re-parsed whenever the config list instance changes. */
    private static synchronized Map<ResourceLocation, Double> blockOverrides() {
        Object current = AscendConfig.blockExpOverrides();
        // The identity check means the list is parsed again only when the config hands back a new
        // list object.
        if (blockExp != null && current == blockExpSource) {
            return blockExp;
        }
        Map<ResourceLocation, Double> parsed = new HashMap<>();
        for (Object raw : AscendConfig.blockExpOverrides()) {
            if (!(raw instanceof String entry)) {
                continue;
            }
            int split = entry.indexOf('=');
            // Entries with no '=' or an empty key are skipped; 0 is also rejected, so "=5" is
            // ignored.
            if (split <= 0) {
                continue;
            }
            // Keys are lowercased before parsing, so uppercase block ids still match.
            ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, split).trim().toLowerCase(Locale.ROOT));
            if (id == null) {
                continue;
            }
            try {
                parsed.put(id, Double.parseDouble(entry.substring(split + 1).trim()));
            } catch (NumberFormatException ignored) {
                AscendMod.LOGGER.warn("Ignoring malformed blockExpOverrides entry '{}'", entry);
            }
        }
        // The map is swapped in whole under the lock, so callers never see a half-built map.
        blockExp = parsed;
        blockExpSource = current;
        return blockExp;
    }

    /**
     * Grants Ascend XP to the given player, labelled as an "other" source. Skips the farm throttle but
     * still applies the XP multiplier. Does nothing for non-server players or non-positive amounts.
     */
    public static void grant(Player player, double amount) {
        grant(player, amount, Component.translatable("screen.ascend.overview.source.other").getString());
    }

    /** Like {@link #grant(Player, double)} but with an explicit source label. */
    public static void grant(Player player, double amount, String source) {
        if (player instanceof ServerPlayer serverPlayer) {
            // A null mob skips the farm throttle, and no victim is passed for relevance.
            award(serverPlayer, amount, source, null);
        }
    }
}
