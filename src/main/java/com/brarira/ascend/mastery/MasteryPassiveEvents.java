package com.brarira.ascend.mastery;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.PassiveTuning;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackPassive;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Active weapon passives (see {@link com.brarira.ascend.track.TrackPassive}).
 * Each fires from its mastery's own hook while that mastery has the passive
 * unlocked and, when the held-gate is on, the matching weapon in hand.
 *
 * Ranged and melee hit boosts share the hit-multiplier cap, and defensive
 * reductions share the damage-reduction cap.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class MasteryPassiveEvents {
    private MasteryPassiveEvents() {}

    // Tunable effect numbers come from PassiveTuning.
    private static double tune(String key) { return PassiveTuning.get(key); }
    private static float tuneF(String key) { return PassiveTuning.getFloat(key); }
    private static int tuneI(String key) { return PassiveTuning.getInt(key); }

    /** Caps a combined hit multiplier so stacked passives stay sane. */
    private static float capUp(float amount) {
        // Only an upper bound is applied; a product below 1.0 passes through unchanged.
        return Math.min(amount, tuneF("limit.hitMultiplier"));
    }

    /** Caps flat damage reductions: never below (1 - maxReduction) of the hit. */
    private static float capDown(float damage, float incoming) {
        // Example: with a 0.6 max reduction, a 10 damage hit never drops below 4.
        return Math.max(damage, incoming * (1.0F - tuneF("limit.damageReduction")));
    }

    /**
     * The per-player state maps hold tick stamps or stacks keyed by UUID and are all cleared on
     * logout.
     */
    private static final Map<UUID, Integer> FOCUS_AT = new HashMap<>();
    private static final Map<UUID, Integer> FOCUS_STACKS = new HashMap<>();
    private static final Map<UUID, Integer> MOMENTUM_TARGET = new HashMap<>();
    private static final Map<UUID, Integer> MOMENTUM_STACKS = new HashMap<>();
    private static final Map<UUID, Integer> MOMENTUM_AT = new HashMap<>();
    private static final Map<UUID, Integer> RALLY_AT = new HashMap<>();
    private static final Map<UUID, Float> RALLY_HEAL = new HashMap<>();
    private static final Map<UUID, Integer> SHOT_AT = new HashMap<>();
    // Re-entrancy guard: passive attacks must not re-enter our own hooks.
    private static boolean insidePassive;

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingDamageEvent.Pre event) {
        // Damage from cleave and riposte passes through untouched, so it cannot chain or trigger
        // further passives.
        if (insidePassive) return;
        // Player targets only get defensive passives here, so PvP hits never receive offensive
        // boosts.
        if (event.getEntity() instanceof Player player) {
            defensive(event, player);
            return;
        }
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            offensive(event, player);
        }
    }

    private static void offensive(LivingDamageEvent.Pre event, ServerPlayer player) {
        LivingEntity target = event.getEntity();
        boolean projectile = event.getSource().getDirectEntity() instanceof Projectile;
        Track held = HeldWeapon.masteryFor(player);
        // An empty id matches no branch, so an unmapped held item gets no offensive passive.
        String masteryId = projectile ? "ranged" : (held == null ? "" : held.id());
        if (projectile) {
            ranged(event, player, target);
            return;
        }
        if ("melee".equals(masteryId)) {
            melee(event, player, target);
            return;
        }
        if ("strength".equals(masteryId)) {
            strength(event, player, target);
        }
    }

    private static void ranged(LivingDamageEvent.Pre event, ServerPlayer player, LivingEntity target) {
        float mult = 1.0F;

        if (active(player, "ranged", "steady_aim") && standingStill(player)) {
            mult *= 1.0F + tuneF("steady_aim.bonus");
        }
        if (active(player, "ranged", "long_shot")
                && player.distanceToSqr(target) > tune("long_shot.range") * tune("long_shot.range")) {
            mult *= 1.0F + tuneF("long_shot.bonus");
        }
        if (active(player, "ranged", "piercing_focus")
                && event.getSource().getDirectEntity() instanceof AbstractArrow arrow && arrow.isCritArrow()) {
            mult *= 1.0F + tuneF("piercing_focus.bonus");
        }
        if (active(player, "ranged", "opening_shot") && target.getHealth() >= target.getMaxHealth()) {
            mult *= 1.0F + tuneF("opening_shot.bonus");
        }
        if (active(player, "ranged", "heartseeker")
                && target.getHealth() <= target.getMaxHealth() * tuneF("heartseeker.threshold")) {
            mult *= 1.0F + tuneF("heartseeker.bonus");
        }
        // Quickdraw: a shot after a rest rewards the draw.
        if (active(player, "ranged", "quickdraw") && rested(player)) {
            mult *= 1.0F + tuneF("quickdraw.bonus");
        }
        // Windage: a bonus for hits beyond its own range.
        if (active(player, "ranged", "windage")
                && player.distanceToSqr(target) > tune("windage.range") * tune("windage.range")) {
            mult *= 1.0F + tuneF("windage.bonus");
        }
        // Sharpshooter: a critical arrow lands harder.
        if (active(player, "ranged", "sharpshooter")
                && event.getSource().getDirectEntity() instanceof AbstractArrow crit && crit.isCritArrow()) {
            mult *= 1.0F + tuneF("sharpshooter.bonus");
        }

        // Every projectile hit stamps the clock, so quickdraw reads the time
        // since the previous hit.
        SHOT_AT.put(player.getUUID(), player.tickCount);
        // All ranged bonuses multiply together before the shared cap is applied.
        event.setNewDamage(event.getNewDamage() * capUp(mult));

        // Pinning shot applies on every projectile hit to a mob, even when the damage multiplier
        // is 1.
        if (!isPlayer(target) && active(player, "ranged", "pinning_shot")) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, tuneI("pinning_shot.ticks"), 0));
        }
    }

    private static void melee(LivingDamageEvent.Pre event, ServerPlayer player, LivingEntity target) {
        float mult = 1.0F;

        if (active(player, "melee", "finisher")
                && target.getHealth() <= target.getMaxHealth() * tuneF("finisher.threshold")) {
            mult *= 1.0F + tuneF("finisher.bonus");
        }
        if (active(player, "melee", "overpower")
                && target.getMaxHealth() > player.getMaxHealth() * tuneF("overpower.healthRatio")) {
            mult *= 1.0F + tuneF("overpower.bonus");
        }
        // Battle Focus: consecutive hits inside the window stack the damage up.
        if (active(player, "melee", "battle_focus")) {
            // Example: with a step of 0.1 and 3 stacks, this factor is 1.3; it is then multiplied
            // by the other factors and capped.
            mult *= 1.0F + tuneF("battle_focus.step") * chain(player);
        }
        // Momentum: repeated hits on the same foe stack the damage up.
        if (active(player, "melee", "momentum")) {
            mult *= 1.0F + tuneF("momentum.step") * momentum(player, target);
        }
        // Deathblow: finish the weakened.
        if (!isPlayer(target) && active(player, "melee", "deathblow")
                && target.getHealth() <= target.getMaxHealth() * tuneF("deathblow.threshold")) {
            mult *= 1.0F + tuneF("deathblow.bonus");
        }

        event.setNewDamage(event.getNewDamage() * capUp(mult));

        // Cleave spreads a share of the final, already capped damage to nearby foes.
        if (active(player, "melee", "cleave")) {
            // Cleave runs after setNewDamage, so the spread uses the boosted and capped value.
            cleave(player, target, event.getNewDamage());
        }
    }

    /** Battle Focus: hits inside the window step the chain up (capped). */
    private static int chain(ServerPlayer player) {
        UUID id = player.getUUID();
        Integer lastAt = FOCUS_AT.get(id);
        int stacks = 0;
        // The first hit and any hit after the window reset the chain to 0; a tick count below the
        // stamp also resets it.
        if (lastAt != null && player.tickCount >= lastAt
                && player.tickCount - lastAt <= tuneI("battle_focus.window")) {
            stacks = Math.min(tuneI("battle_focus.maxStacks"),
                    FOCUS_STACKS.getOrDefault(id, 0) + 1);
        }
        FOCUS_AT.put(id, player.tickCount);
        // Stacks are saved even when they are 0, so a hit outside the window starts a new chain.
        FOCUS_STACKS.put(id, stacks);
        return stacks;
    }

    private static void strength(LivingDamageEvent.Pre event, ServerPlayer player, LivingEntity target) {
        if (active(player, "strength", "last_stand")
                && player.getHealth() <= player.getMaxHealth() * tuneF("last_stand.threshold")) {
            // Last Stand is not subject to the hit-multiplier cap.
            event.setNewDamage(event.getNewDamage() * (1.0F + tuneF("last_stand.bonus")));
        }
        // Stagger, groundbreaker and titanic skip player targets; strength only reaches mob
        // targets anyway.
        if (!isPlayer(target) && active(player, "strength", "stagger")
                && player.getRandom().nextFloat() < tuneF("stagger.chance")) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS, tuneI("stagger.ticks"), 0));
        }
        if (!isPlayer(target) && active(player, "strength", "groundbreaker")) {
            double dx = player.getX() - target.getX();
            double dz = player.getZ() - target.getZ();
            // The vector runs from the target toward the player, which is the direction knockback
            // expects for pushing the target away.
            target.knockback(tune("groundbreaker.knockback"), dx, dz);
        }
        if (!isPlayer(target) && active(player, "strength", "titanic")) {
            double dx = player.getX() - target.getX();
            double dz = player.getZ() - target.getZ();
            target.knockback(tune("titanic.knockback"), dx, dz);
        }
    }

    private static void defensive(LivingDamageEvent.Pre event, Player player) {
        // The event can fire for client player copies; only server players carry progress.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        float before = event.getNewDamage();

        boolean fall = event.getSource().is(DamageTypeTags.IS_FALL);
        // Any living direct attacker counts as melee, so projectile hits do not trigger ironhide.
        boolean melee = event.getSource().getDirectEntity() instanceof LivingEntity;

        // Flat reductions (sturdy, ironhide, bulwark) share the capDown cap below.
        if (fall && active(serverPlayer, "strength", "sturdy")) {
            event.setNewDamage(event.getNewDamage() * (1.0F - tuneF("sturdy.reduction")));
        }
        if (melee && active(serverPlayer, "strength", "ironhide")) {
            event.setNewDamage(event.getNewDamage() * (1.0F - tuneF("ironhide.reduction")));
        }
        if (serverPlayer.isCrouching() && active(serverPlayer, "strength", "bulwark_stance")) {
            event.setNewDamage(event.getNewDamage() * (1.0F - tuneF("bulwark_stance.reduction")));
        }
        if (active(serverPlayer, "strength", "unbreakable")
                && serverPlayer.getHealth() <= serverPlayer.getMaxHealth() * tuneF("unbreakable.threshold")) {
            event.setNewDamage(event.getNewDamage() * (1.0F - tuneF("unbreakable.reduction")));
        }
        // Unyielding: each notch of missing health shaves a bit off the hit.
        if (active(serverPlayer, "strength", "unyielding")) {
            // Unyielding reads current health before this hit lands.
            event.setNewDamage(event.getNewDamage() * (1.0F - unyielding(serverPlayer)));
        }

        // One clamp: however many flat reductions stacked, never keep less than
        // (1 - maxReduction) of the original hit.
        event.setNewDamage(capDown(event.getNewDamage(), before));

        // Titanic damps the player's own horizontal motion on any hit.
        if (active(serverPlayer, "strength", "titanic")) {
            serverPlayer.setDeltaMovement(serverPlayer.getDeltaMovement().multiply(
                    1.0 - tuneF("titanic.resistance"), 1.0, 1.0 - tuneF("titanic.resistance")));
        }

        // Adrenaline and rally get the final reduced damage, so their survival check uses what
        // will actually land.
        adrenaline(serverPlayer, event.getNewDamage());
        rally(serverPlayer, event.getNewDamage());

        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && !isPlayer(attacker) && active(serverPlayer, "melee", "riposte")) {
            // Thorns damage to the attacker would otherwise reach offensive() through this
            // handler.
            insidePassive = true;
            try {
                attacker.hurt(serverPlayer.damageSources().thorns(serverPlayer),
                        event.getNewDamage() * tuneF("riposte.share"));
            } finally {
                insidePassive = false;
            }
        }
    }

    /** Momentum: stacks on consecutive hits of the SAME foe, instantly lost on switching. */
    private static int momentum(ServerPlayer player, LivingEntity target) {
        UUID id = player.getUUID();
        Integer lastId = MOMENTUM_TARGET.get(id);
        Integer lastAt = MOMENTUM_AT.get(id);
        int stacks = 0;
        // Entity ids are unboxed ints here, so the comparison is by value.
        if (lastId != null && lastId == target.getId()
                && lastAt != null && player.tickCount >= lastAt
                && player.tickCount - lastAt <= tuneI("momentum.window")) {
            stacks = Math.min(tuneI("momentum.maxStacks"),
                    MOMENTUM_STACKS.getOrDefault(id, 0) + 1);
        }
        MOMENTUM_TARGET.put(id, target.getId());
        MOMENTUM_STACKS.put(id, stacks);
        MOMENTUM_AT.put(id, player.tickCount);
        return stacks;
    }

    /** Quickdraw: whether the last projectile hit was at least {@code rest} ticks ago. */
    private static boolean rested(ServerPlayer player) {
        Integer lastShot = SHOT_AT.get(player.getUUID());
        // With no shot recorded, or after a counter restart, quickdraw counts as rested.
        return lastShot == null || player.tickCount < lastShot
                || player.tickCount - lastShot >= tuneI("quickdraw.rest");
    }

    /** Unyielding: %HP missing in quarters, each quarter worth {@code step}, capped. */
    private static float unyielding(ServerPlayer player) {
        // The max with 1 avoids division by zero when max health is 0.
        float missingHp = 1.0F - (player.getHealth() / Math.max(1.0F, player.getMaxHealth()));
        // Truncation gives whole quarters only. Example: 60% missing gives 2 quarters; with a step
        // of 0.05 this yields 0.1 before the cap.
        int quarters = (int) (missingHp * 4.0F);
        return Math.min(tuneF("unyielding.cap"), tuneF("unyielding.step") * quarters);
    }

    /** Rally: a survived hit leaving a player at or below the threshold triggers a heal, on cooldown. */
    private static void rally(ServerPlayer player, float incomingDamage) {
        if (!active(player, "melee", "rally")) return;
        float after = player.getHealth() - incomingDamage;
        // A hit that would be fatal never triggers rally, and neither does one that leaves health
        // above the threshold.
        if (after <= 0.0F || after > player.getMaxHealth() * tuneF("rally.threshold")) return;

        Integer lastAt = RALLY_AT.get(player.getUUID());
        // A stamp later than the current tick is ignored, so a counter reset never locks the
        // cooldown.
        if (lastAt != null && player.tickCount >= lastAt
                && player.tickCount - lastAt < tuneI("rally.cooldown")) return;

        RALLY_AT.put(player.getUUID(), player.tickCount);
        // The heal is applied once the hit has landed, so the heal is based on health after the
        // damage.
        RALLY_HEAL.put(player.getUUID(), player.getMaxHealth() * tuneF("rally.heal"));
    }

    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Float heal = RALLY_HEAL.remove(player.getUUID());
        if (heal != null) player.heal(heal);
    }

    /** Adrenaline: a survived hit leaving a player at or below the threshold triggers a surge, on cooldown. */
    private static void adrenaline(ServerPlayer player, float incomingDamage) {
        if (!active(player, "strength", "adrenaline")) return;
        float after = player.getHealth() - incomingDamage;
        if (after <= 0.0F || after > player.getMaxHealth() * tuneF("adrenaline.threshold")) return;

        Integer lastAt = ADRENALINE_AT.get(player.getUUID());
        if (lastAt != null && player.tickCount >= lastAt
                && player.tickCount - lastAt < tuneI("adrenaline.cooldown")) return;

        ADRENALINE_AT.put(player.getUUID(), player.tickCount);
        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, tuneI("adrenaline.ticks"), 0));
        player.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SPEED, tuneI("adrenaline.ticks"), 0));
    }

    private static final Map<UUID, Integer> ADRENALINE_AT = new HashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        ADRENALINE_AT.remove(id);
        FOCUS_AT.remove(id);
        FOCUS_STACKS.remove(id);
        MOMENTUM_TARGET.remove(id);
        MOMENTUM_STACKS.remove(id);
        MOMENTUM_AT.remove(id);
        RALLY_AT.remove(id);
        RALLY_HEAL.remove(id);
        SHOT_AT.remove(id);
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Projectile kills only take the salvage path; melee kill buffs need a non-projectile
        // source.
        boolean ranged = event.getSource().getDirectEntity() instanceof Projectile;
        Track held = HeldWeapon.masteryFor(player);
        String masteryId = ranged ? "ranged" : (held == null ? "" : held.id());

        if (ranged) {
            if (event.getSource().getDirectEntity() instanceof AbstractArrow
                    && active(player, "ranged", "salvage")
                    && player.getRandom().nextFloat() < tuneF("salvage.chance")) {
                // Salvage only returns a plain arrow, whatever the fired arrow type.
                player.getInventory().placeItemBackInInventory(new ItemStack(Items.ARROW));
            }
            return;
        }

        // On-kill self buffs for melee kills.
        if ("melee".equals(masteryId)) {
            if (active(player, "melee", "bloodthirst")) {
                player.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, tuneI("bloodthirst.ticks"), 0));
            }
            if (active(player, "melee", "resolve")) {
                player.addEffect(new MobEffectInstance(
                    MobEffects.REGENERATION, tuneI("resolve.ticks"), 0));
            }
        }
    }

    /** Cleave: the strike spills onto nearby foes for a share of its damage,
     *  capped to the {@code maxTargets} nearest so a packed area cannot fan the
     *  hit across a whole crowd. */
    private static void cleave(ServerPlayer player, LivingEntity target, float damage) {
        AABB area = target.getBoundingBox().inflate(tune("cleave.range"));
        List<LivingEntity> others = player.level().getEntitiesOfClass(LivingEntity.class, area, other ->
                other != target && other != player && other.isAlive() && !isAlly(player, other));
        if (others.isEmpty()) return;

        int max = tuneI("cleave.maxTargets");
        // A maxTargets of zero or less means no limit.
        if (max > 0 && others.size() > max) {
            // Only an oversized list is sorted, nearest to the struck target first.
            others.sort(Comparator.comparingDouble(target::distanceToSqr));
            others = others.subList(0, max);
        }

        insidePassive = true;
        try {
            for (LivingEntity other : others) {
                // The spilled hits are player attacks; insidePassive keeps them from triggering
                // more passive hooks.
                other.hurt(player.damageSources().playerAttack(player),
                        damage * tuneF("cleave.share"));
            }
        } finally {
            insidePassive = false;
        }
    }

    /** Players and the attacker's own tamed animals: cleave must never spill
     *  onto allies. Animals tamed by others stay valid targets. */
    private static boolean isAlly(Player player, Entity entity) {
        // Every player counts as an ally, including ones on hostile teams.
        if (entity instanceof Player) return true;
        return entity instanceof TamableAnimal tamed
                && player.getUUID().equals(tamed.getOwnerUUID());
    }

    private static boolean isPlayer(Entity entity) {
        return entity instanceof Player;
    }

    private static boolean standingStill(Player player) {
        double v = tune("steady_aim.speed");
        return player.getDeltaMovement().horizontalDistanceSqr() < v * v;
    }

    private static boolean holdingFor(ServerPlayer player, Track mastery) {
        if (mastery == null) return false;
        // With the held-gate off, an unlocked passive works whatever item is held.
        if (!AscendConfig.masteryPassivesMatch()) return true;
        Track held = HeldWeapon.masteryFor(player);
        return held != null && held.id().equals(mastery.id());
    }

    private static boolean active(ServerPlayer player, String masteryId, String passiveId) {
        Track mastery = TrackDefinitions.byId(masteryId);
        if (mastery == null) return false;
        TrackPassive passive = mastery.passive(passiveId);
        return passive != null && holdingFor(player, mastery)
                && AscendAttachments.progress(player).mastery().isPassiveActive(mastery, passive);
    }
}
