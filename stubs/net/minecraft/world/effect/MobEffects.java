// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;
import static net.minecraft.world.effect.MobEffectCategory.NEUTRAL;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", MobEffect.of(BENEFICIAL, 3402751)
            .addAttributeModifier(() -> Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2F, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", MobEffect.of(HARMFUL, 9154528)
            .addAttributeModifier(() -> Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15F, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = register("haste", MobEffect.of(BENEFICIAL, 14270531)
            .addAttributeModifier(() -> Attributes.ATTACK_SPEED, id("effect.haste"), 0.1F, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", MobEffect.of(HARMFUL, 4866583)
            .addAttributeModifier(() -> Attributes.ATTACK_SPEED, id("effect.mining_fatigue"), -0.1F, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", MobEffect.of(BENEFICIAL, 16762624)
            .addAttributeModifier(() -> Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> HEAL = register("instant_health", MobEffect.instant(BENEFICIAL, 16262179)
            .onTick(0, (e, amp) -> { e.heal((float) Math.max(4 << amp, 0)); return true; }));
    public static final Holder<MobEffect> HARM = register("instant_damage", MobEffect.instant(HARMFUL, 11101546)
            .onTick(0, (e, amp) -> { e.hurt(e.damageSources().magic(), (float) (6 << amp)); return true; }));
    public static final Holder<MobEffect> JUMP = register("jump_boost", MobEffect.of(BENEFICIAL, 16646020)
            .addAttributeModifier(() -> Attributes.SAFE_FALL_DISTANCE, id("effect.jump_boost"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea", MobEffect.of(HARMFUL, 5578058));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffect.of(BENEFICIAL, 13458603)
            .onTick(50, (e, amp) -> { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F); return true; }));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", MobEffect.of(BENEFICIAL, 9520880));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffect.of(BENEFICIAL, 16750848));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", MobEffect.of(BENEFICIAL, 10017472));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", MobEffect.of(BENEFICIAL, 16185078));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffect.of(HARMFUL, 2039587));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffect.of(BENEFICIAL, 12779366));
    public static final Holder<MobEffect> HUNGER = register("hunger", MobEffect.of(HARMFUL, 5797459)
            .onTick(0, (e, amp) -> { if (e instanceof Player p) p.causeFoodExhaustion(0.005F * (amp + 1)); return true; }));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffect.of(HARMFUL, 4738376)
            .addAttributeModifier(() -> Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", MobEffect.of(HARMFUL, 8889187)
            .onTick(25, (e, amp) -> { if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F); return true; }));
    public static final Holder<MobEffect> WITHER = register("wither", MobEffect.of(HARMFUL, 7561558)
            .onTick(40, (e, amp) -> { e.hurt(e.damageSources().wither(), 1.0F); return true; }));
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost", MobEffect.of(BENEFICIAL, 16284963)
            .addAttributeModifier(() -> Attributes.MAX_HEALTH, id("effect.health_boost"), 4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", MobEffect.of(BENEFICIAL, 2445989)
            .addAttributeModifier(() -> Attributes.MAX_ABSORPTION, id("effect.absorption"), 4.0, Operation.ADD_VALUE)
            .onStart((e, amp) -> { e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), 4 * (1 + amp))); return true; }));
    public static final Holder<MobEffect> SATURATION = register("saturation", MobEffect.instant(BENEFICIAL, 16262179)
            .onTick(0, (e, amp) -> { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 1.0F); return true; }));
    public static final Holder<MobEffect> GLOWING = register("glowing", MobEffect.of(NEUTRAL, 9740385));
    public static final Holder<MobEffect> LEVITATION = register("levitation", MobEffect.of(HARMFUL, 13565951));
    public static final Holder<MobEffect> LUCK = register("luck", MobEffect.of(BENEFICIAL, 5882118)
            .addAttributeModifier(() -> Attributes.LUCK, id("effect.luck"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> UNLUCK = register("unluck", MobEffect.of(HARMFUL, 12624973)
            .addAttributeModifier(() -> Attributes.LUCK, id("effect.unluck"), -1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", MobEffect.of(BENEFICIAL, 15978425));
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", MobEffect.of(BENEFICIAL, 1950417));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", MobEffect.of(BENEFICIAL, 8954814));
    public static final Holder<MobEffect> BAD_OMEN = register("bad_omen", MobEffect.of(NEUTRAL, 745784));
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village", MobEffect.of(BENEFICIAL, 4521796));
    public static final Holder<MobEffect> DARKNESS = register("darkness", MobEffect.of(HARMFUL, 2696993));

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
