package com.brarira.ascend.event;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.progress.DamageLedger;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Server-side combat math driven by player attributes. Each effect is a no-op when its attribute value is zero.
 *
 * <p>Damage scaling runs at {@link EventPriority#LOW}, after priority-NORMAL handlers.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class CombatEvents {

    /** Vanilla's standard i-frame window, in ticks. */
    private static final int HURT_COOLDOWN = 20;

    /** Cap on the target's remaining invulnerability after a fast, charged hit. */
    private static final int HURT_WINDOW = 10;

    /** Barrier so the effect re-added by the resistance handler doesn't re-enter it. */
    private static boolean adjustingEffect;

    private CombatEvents() {
    }

    /** Shortens the target's invulnerability for fast weapons once enough of it has elapsed. */
    @SubscribeEvent
    public static void onFastAttack(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        if (!AscendConfig.hitCooldownCurve() || attacker.level().isClientSide()
                || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // Ticks a full swing takes to recharge; fast weapons come in under HURT_WINDOW, so only
        // they pass the next check.
        float charge = attacker.getCurrentItemAttackStrengthDelay();
        if (charge >= HURT_WINDOW || attacker.getAttackStrengthScale(0.5F) <= 0.9F) {
            return; // slow weapon or uncharged swing: leave vanilla's window alone
        }
        // Ticks of the target's window already spent; with invulnerableTime 14 this is 6.
        int elapsed = HURT_COOLDOWN - target.invulnerableTime;
        // The wait is never shorter than the weapon's own recharge time, so a hit can't land again
        // before the swing could be charged. With a charge of 7.5 and a floor of 5, this is 8.
        int configuredFloor = Math.max((int) Math.ceil(charge), AscendConfig.hitCooldownFloor());
        if (elapsed < configuredFloor) {
            return;
        }
        // Only lowers the remaining window, never raises it. A target at 14 drops to 10; a target
        // already at 4 stays at 4.
        target.invulnerableTime = Math.min(target.invulnerableTime, HURT_WINDOW);
    }

    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player defender)) {
            return;
        }
        DamageSource source = event.getSource();
        // Environmental damage and damage that ignores invulnerability can't be dodged.
        if (source.getEntity() == null || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }

        double evasion = value(defender, AscendAttributes.EVASION);
        // The evasion value is read as a probability; 0.25 dodges about one hit in four, and
        // anything at 1 or above dodges every hit.
        if (evasion > 0 && defender.getRandom().nextDouble() < evasion) {
            event.setCanceled(true);
            defender.level().playSound(null, defender.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.6F);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (source.getEntity() instanceof Player attacker) {
            // Scaling is done before lifesteal and recording, so both see the boosted amount, not
            // the base one.
            event.setAmount(applyOffense(attacker, source, event.getAmount()));
            // Lifesteal heals on each hit unless it is configured to apply on the kill instead.
            if (!AscendConfig.lifestealOnKill()) {
                // Heals on the damage as it leaves the attacker's side, before the defender's
                // resistances below reduce it.
                applyLifesteal(attacker, event.getAmount());
            }
            recordDamage(attacker, event.getAmount());
        }
        // Not an else branch: in player-versus-player, the attacker's offense and then the
        // defender's resistances both apply to the same hit.
        if (event.getEntity() instanceof Player defender) {
            event.setAmount(applyResistances(defender, source, event.getAmount()));
        }
    }

    /** Records positive damage dealt in the attacker's progress. */
    private static void recordDamage(Player attacker, float dealt) {
        if (attacker instanceof ServerPlayer serverPlayer && dealt > 0) {
            AscendAttachments.progress(serverPlayer).recordDamageDealt(dealt);
        }
    }

    /**
     * Shortens poison and wither effects on players by their matching resistance, by denying the incoming
     * one and adding it with the reduced duration, which stacks with an effect already there as usual.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        DeferredHolder<Attribute, Attribute> resistance;
        if (instance.getEffect() == MobEffects.POISON) {
            resistance = AscendAttributes.POISON_RESISTANCE;
        } else if (instance.getEffect() == MobEffects.WITHER) {
            resistance = AscendAttributes.WITHER_RESISTANCE;
        } else {
            return;
        }
        double res = value(player, resistance);
        // The flag check stops the re-add below from being shortened a second time.
        if (res <= 0 || adjustingEffect) {
            return;
        }
        // The resistance is capped at 1, so the duration can reach zero but never goes negative. A
        // 200-tick poison with a resistance of 0.3 becomes 140 ticks.
        int reduced = (int) Math.floor(instance.getDuration() * (1 - Math.min(res, 1)));
        // Leaves the original effect alone when flooring doesn't actually shorten it.
        if (reduced >= instance.getDuration()) {
            return;
        }

        // The re-added effect fires this event again; adjustingEffect stops that from recursing.
        adjustingEffect = true;
        try {
            // A duration of zero means nothing is added.
            if (reduced > 0) {
                player.addEffect(new MobEffectInstance(instance.getEffect(), reduced, instance.getAmplifier(),
                        instance.isAmbient(), instance.isVisible(), instance.showIcon()));
            }
            // Denied, so addEffect does not store the full-length original over the reduced copy.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        } finally {
            adjustingEffect = false;
        }
    }

    /** Applies ranged damage and melee or ranged critical strikes. */
    private static float applyOffense(Player attacker, DamageSource source, float amount) {
        // Ranged means indirect damage or damage tagged as a projectile.
        boolean ranged = !source.isDirect() || source.is(DamageTypeTags.IS_PROJECTILE);
        if (ranged) {
            amount *= (float) (1.0 + value(attacker, AscendAttributes.RANGED_DAMAGE));
        }
        // A missing attribute reads as zero.
        double critChance = value(attacker, ranged ? AscendAttributes.RANGED_CRIT_CHANCE : AscendAttributes.MELEE_CRIT_CHANCE);
        if (critChance > 0 && attacker.getRandom().nextDouble() < critChance) {
            double critDamage = value(attacker, ranged ? AscendAttributes.RANGED_CRIT_DAMAGE : AscendAttributes.MELEE_CRIT_DAMAGE);
            // A ranged hit of 10 with 0.5 ranged damage and 1.0 crit damage becomes 10 × 1.5 × 2 =
            // 30.
            amount *= (float) (1.0 + critDamage);
            attacker.level().playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.7F, 1.0F);
        }
        return amount;
    }

    /**
     * Lifesteal on the kill, when configured: every player in the damage ledger heals in proportion to the
     * damage they dealt to the victim.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onKillLifesteal(LivingDeathEvent event) {
        LivingEntity deceased = event.getEntity();
        if (!AscendConfig.lifestealOnKill() || deceased.level().isClientSide()) {
            return;
        }
        MinecraftServer server = deceased.getServer();
        if (server == null) {
            return;
        }
        // Uses the raw damage totals, not fractions. Each participant heals by what they
        // personally dealt, times their own lifesteal.
        for (Map.Entry<UUID, Float> entry : DamageLedger.rawDamage(deceased).entrySet()) {
            // Only online players are healed.
            ServerPlayer participant = server.getPlayerList().getPlayer(entry.getKey());
            if (participant != null) {
                applyLifesteal(participant, entry.getValue());
            }
        }
    }

    private static void applyLifesteal(Player attacker, float dealt) {
        double lifesteal = value(attacker, AscendAttributes.LIFESTEAL);
        if (lifesteal > 0 && dealt > 0) {
            // At a lifesteal of 0.1, a hit of 20 heals 2.
            attacker.heal((float) (dealt * lifesteal));
        }
    }

    /** Subtracts the percentage resistance that matches the damage kind. */
    private static float applyResistances(Player defender, DamageSource source, float amount) {
        // Damage types outside these tags keep their full amount.
        double resistance = 0;
        if (source.is(DamageTypeTags.IS_FIRE)) {
            resistance = value(defender, AscendAttributes.FIRE_RESISTANCE);
        } else if (source.is(DamageTypeTags.IS_FREEZING)) {
            resistance = value(defender, AscendAttributes.FREEZE_RESISTANCE);
        } else if (source.is(DamageTypes.LIGHTNING_BOLT)) {
            resistance = value(defender, AscendAttributes.LIGHTNING_RESISTANCE);
        } else if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)) {
            double protection = value(defender, AscendAttributes.MAGIC_PROTECTION);
            // Per-point reduction, capped by config.
            resistance = Math.min(protection * AscendConfig.magicProtectionPerPoint(), AscendConfig.magicProtectionCap());
        }
        // Clamp so no resistance can turn damage into healing.
        return (float) Math.max(0, amount * (1 - resistance));
    }

    private static double value(LivingEntity entity, DeferredHolder<Attribute, Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }
}
