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
    public static final Holder<MobEffect> JUMP = register("jump_boost", MobEffect.of(BENEFICIAL, 16646020)
            .addAttributeModifier(() -> Attributes.SAFE_FALL_DISTANCE, id("effect.jump_boost"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffect.of(BENEFICIAL, 13458603)
            .onTick(50, (e, amp) -> { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F); return true; }));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", MobEffect.of(BENEFICIAL, 9520880));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffect.of(BENEFICIAL, 16750848));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", MobEffect.of(BENEFICIAL, 10017472));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffect.of(HARMFUL, 2039587));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffect.of(BENEFICIAL, 12779366));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffect.of(HARMFUL, 4738376)
            .addAttributeModifier(() -> Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", MobEffect.of(HARMFUL, 8889187)
            .onTick(25, (e, amp) -> { if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F); return true; }));
    public static final Holder<MobEffect> WITHER = register("wither", MobEffect.of(HARMFUL, 7561558)
            .onTick(40, (e, amp) -> { e.hurt(e.damageSources().wither(), 1.0F); return true; }));
    /**
     * The lambda feeds a player without looking at the level's side; Minecraft's saturation effect
     * feeds only when the level is not client-side.
     */
    public static final Holder<MobEffect> SATURATION = register("saturation", MobEffect.instant(BENEFICIAL, 16262179)
            .onTick(0, (e, amp) -> { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 1.0F); return true; }));
    public static final Holder<MobEffect> LUCK = register("luck", MobEffect.of(BENEFICIAL, 5882118)
            .addAttributeModifier(() -> Attributes.LUCK, id("effect.luck"), 1.0, Operation.ADD_VALUE));

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
