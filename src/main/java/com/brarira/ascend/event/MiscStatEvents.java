package com.brarira.ascend.event;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.registry.AscendAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Heal amplification, breaking speed, draw speed, lung capacity and regeneration: small, self-contained, and no-op at zero. */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class MiscStatEvents {

    private static final int TICKS_PER_SECOND = 20;

    /** Vanilla's full air supply, the divisor behind the refund chance. */
    private static final double VANILLA_AIR_SUPPLY = 300.0D;

    private MiscStatEvents() {
    }

    /** Every tick: lung capacity's underwater air refund. Once per second: regeneration. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        holdBreath(player);
        // tickCount is a multiple of 20 once per second, so the regeneration attribute is the
        // amount healed per second.
        if (player.tickCount % TICKS_PER_SECOND != 0) {
            return;
        }
        regenerate(player);
    }

    /** Heals by the regeneration attribute while the player is alive and below full health. */
    private static void regenerate(ServerPlayer player) {
        double regeneration = value(player, AscendAttributes.HEALTH_REGENERATION);
        if (regeneration <= 0 || player.getHealth() >= player.getMaxHealth() || player.isDeadOrDying()) {
            return;
        }
        player.heal((float) regeneration);
    }

    /**
     * Lung capacity underwater: a per-tick chance, capped by config, to refund one unit of air.
     */
    private static void holdBreath(ServerPlayer player) {
        double lungCapacity = value(player, AscendAttributes.LUNG_CAPACITY);
        // Only while the eyes are in water.
        if (lungCapacity <= 0 || !player.isEyeInFluidType(NeoForgeMod.WATER_TYPE.value())) {
            return;
        }
        int air = player.getAirSupply();
        // Nothing to refund when out of air or already full.
        if (air <= 0 || air >= player.getMaxAirSupply()) {
            return;
        }
        // The capacity is taken per vanilla air supply. A capacity of 60 gives a 0.2 chance per
        // tick, before the configured cap is applied.
        double chance = Math.min(lungCapacity / VANILLA_AIR_SUPPLY, AscendConfig.airRefundCap());
        if (player.getRandom().nextDouble() < chance) {
            // The result never goes above the player's max air supply.
            player.setAirSupply(Math.min(player.getMaxAirSupply(), air + 1));
        }
    }

    /** Percentage heal increase on every amount the player receives. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player healed)) {
            return;
        }
        double amplification = value(healed, AscendAttributes.HEAL_AMPLIFICATION);
        if (amplification > 0) {
            event.setAmount((float) (event.getAmount() * (1 + amplification)));
        }
    }

    /** Scales block-breaking speed by the breaking speed multiplier, clamped to the configured cap. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        double speed = value(event.getEntity(), AscendAttributes.BREAKING_SPEED);
        // The cap only limits the value from above; a value of 1 or below passes through
        // unchanged.
        speed = Math.min(speed, AscendConfig.breakingSpeedCap());
        // A speed of 1 would leave the speed as it is, and values of 0 or below are skipped rather
        // than multiplied in.
        if (speed > 0 && speed != 1.0) {
            event.setNewSpeed((float) (event.getNewSpeed() * speed));
        }
    }

    /**
     * Draw speed: shortens the remaining use duration of a bow or crossbow each tick by the whole part of the
     * attribute, plus one more tick with a chance equal to its fractional part.
     */
    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        ItemStack item = event.getItem();
        if (!(item.getItem() instanceof BowItem) && !(item.getItem() instanceof CrossbowItem)) {
            return;
        }
        double drawSpeed = value(player, AscendAttributes.DRAW_SPEED);
        if (drawSpeed <= 0) {
            return;
        }
        // A draw speed of 1.3 always removes 1 tick and removes a second one 30% of the time.
        int bonusTicks = (int) drawSpeed;
        if (player.getRandom().nextDouble() < drawSpeed - bonusTicks) {
            bonusTicks++;
        }
        if (bonusTicks > 0) {
            // Clamped so the remaining duration never goes below zero.
            event.setDuration(Math.max(0, event.getDuration() - bonusTicks));
        }
    }

    private static double value(LivingEntity entity, DeferredHolder<Attribute, Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }
}
