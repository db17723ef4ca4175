package com.brarira.ascend.mob;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CMobLevelPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Drives mob leveling from game events: joins, tracking, damage, drops,
 * deaths, and experience.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class MobEvents {
    private MobEvents() {}

    /**
     * Levels a mob when it enters a world, once, and scales it every time.
     *
     * <p>The scaling is applied whether or not the level came from this join,
     * because it lives in transient attribute modifiers that are not saved
     * with the mob.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Levelling runs only on the server; client copies receive the level through packets.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        if (!AscendConfig.mobScaling()) return;

        if (!MobLevel.eligible(mob)) {
            // A mob could have been recorded before the blacklist caught up to
            // it, and that record would outlive it.
            if (MobLevel.has(mob)) {
                MobLevel.clear(mob);
                MobScaling.clear(mob);
                MobAffixes.clear(mob);
            }
            return;
        }

        // A mob reloaded from save already has a level and keeps it and its affixes; only the
        // transient scaling is rebuilt.
        boolean fresh = !MobLevel.has(mob);
        if (fresh) {
            MobLevel.set(mob, MobLevelAssigner.assign(mob, level));
            MobAffixes.set(mob, MobAffixes.roll(mob, MobLevel.of(mob)));
        }

        // Passing fresh fills health here too, but the affixes added next can raise the maximum
        // again, hence the second fill below.
        MobScaling.apply(mob, MobLevel.of(mob), fresh);
        // Affixes apply on top of the level scaling.
        MobAffixes.apply(mob);
        if (fresh) {
            // Filled after the affixes so a fresh mob spawns at full health.
            mob.setHealth(mob.getMaxHealth());
        }
    }

    /**
     * Sends a watcher the level and affixes of every levelled entity entering
     * their view.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Entity target = event.getTarget();
        int level = MobLevel.of(target);
        // Unlevelled entities read NONE, so a level of zero is still sent.
        if (level > MobLevel.NONE) {
            AscendNetwork.toClient(player, new S2CMobLevelPacket(target.getId(), level,
                    String.join(",", MobAffixes.ids(target))));
        }
    }

    /**
     * Scales outgoing damage for attackers above level zero, at low priority.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!AscendConfig.mobScaling()) return;

        // A null or non-mob source reads as level zero and yields 1.0, leaving the amount
        // untouched.
        float multiplier = com.brarira.ascend.mob.MobScaling.damageMultiplier(event.getSource().getEntity());
        if (multiplier != 1.0F) {
            event.setAmount(event.getAmount() * multiplier);
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!AscendConfig.mobScaling() || !AscendConfig.mobLoot()) return;

        LivingEntity victim = event.getEntity();
        int level = MobLevel.of(victim);
        // Level zero and an empty drop list give nothing to duplicate, so no roll is spent.
        if (level <= 0 || event.getDrops().isEmpty()) return;

        // Elites, mobs with any affix, gain the configured bonus rolls on top of the per-level
        // ones.
        int rolls = AscendConfig.mobLootEliteRolls() * (MobAffixes.has(victim) ? 1 : 0);
        double exact = AscendConfig.mobLootPerLevel() * level;
        // Example: 0.25 per level at level 6 gives 1.5, so one roll plus a 50% chance of a second.
        rolls += (int) exact;
        // A fractional remainder is a chance, not a loss.
        if (victim.getRandom().nextDouble() < exact - (int) exact) rolls++;
        // The cap is applied after the elite bonus, so it bounds the total.
        rolls = Math.min(rolls, AscendConfig.mobLootMaxRolls());
        if (rolls <= 0) return;

        // The drop list grows below, so the originals are snapshotted first.
        List<ItemEntity> original = new ArrayList<>(event.getDrops());
        for (int round = 0; round < rolls; round++) {
            for (ItemEntity drop : original) {
                ItemStack copy = drop.getItem().copy();
                if (copy.isEmpty()) continue;
                event.getDrops().add(new ItemEntity(victim.level(), drop.getX(), drop.getY(), drop.getZ(), copy));
            }
        }
    }

    /**
     * Credits the kill to the killer and re-levels it in place when it gained
     * a level.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!AscendConfig.mobScaling() || !AscendConfig.mobGrowth()) return;
        if (event.getEntity().level().isClientSide()) return;

        LivingEntity victim = event.getEntity();
        if (!(event.getSource().getEntity() instanceof LivingEntity killer)) return;
        // A self-kill is skipped so a mob cannot grow from its own death.
        if (killer == victim) return;

        // Zero means no whole level was gained, so nothing needs rescaling or resending;
        // fractional progress was still stored.
        if (MobGrowth.credit(killer, MobGrowth.value(victim)) <= 0) return;

        MobGrowth.rescale(killer);

        // Watchers need the new level, or the display keeps the old figure.
        AscendNetwork.toTracking(killer, new S2CMobLevelPacket(killer.getId(), MobLevel.of(killer),
                String.join(",", MobAffixes.ids(killer))));
    }

    /**
     * Scales the experience a levelled mob yields.
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!AscendConfig.mobScaling()) return;

        double multiplier = MobScaling.experienceMultiplier(event.getEntity());
        if (multiplier == 1.0D) return;

        // Rounded to the nearest whole point, e.g. 7 experience at 1.5 gives 11.
        event.setDroppedExperience((int) Math.round(event.getDroppedExperience() * multiplier));
    }
}
