/*
 * Puts the mod's combat and survival attributes to work on the test player and measures the
 * results: armour and diminishing curves, resistances, evasion, crits, lifesteal, healing, air,
 * draw speed, dig speed and attack cooldown. Most tests set an attribute through buff, which adds
 * two transient modifiers under fixed ids and records the attribute so the after-each hook can
 * strip them. Because the modifiers are added or updated by id, a second buff on the same
 * attribute replaces the first instead of stacking. Damage is measured as the health lost to a
 * single hurt call, and mob scaling is off so zombies and cows keep vanilla stats.
 */
package com.brarira.ascend.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 6: the player's stats at work in combat and beyond. */
class CombatStatsTest extends CoreGameTest {

    /**
     * Both ids are fixed, so each attribute carries at most one test buff of each kind at a time.
     */
    private static final ResourceLocation BUFF = ResourceLocation.parse("ascend:test/buff");
    private static final ResourceLocation MULTIPLIER = ResourceLocation.parse("ascend:test/multiplier");
    /**
     * Every attribute buffed in the current test, possibly listed more than once; removeBuffs
     * walks this list once the test is over.
     */
    private final List<Holder<Attribute>> buffed = new ArrayList<>();

    /** A flat bonus and a total multiplier on the player, as gear or effects would give. */
    private double buff(Holder<Attribute> attribute, double add, double totalMultiplier) {
        buffed.add(attribute);
        var instance = player().getAttribute(attribute);
        // ADD_VALUE adds to the base before any multiplier. ADD_MULTIPLIED_TOTAL then scales the
        // sum by 1 + totalMultiplier, so 0 leaves it unchanged and 1 doubles it. For armour, 10
        // with 4 gives (0 + 10) × 5 = 50.
        instance.addOrUpdateTransientModifier(new AttributeModifier(BUFF, add, AttributeModifier.Operation.ADD_VALUE));
        instance.addOrUpdateTransientModifier(new AttributeModifier(MULTIPLIER, totalMultiplier,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // The value returned is the attribute as the game reads it, after any curve the mod
        // applies, so callers compare against this value and not the raw numbers.
        return instance.getValue();
    }

    /** A share attribute (0 to 1) pushed to exactly 1 past the diminishing curve. */
    private void always(Holder<Attribute> attribute) {
        // A raw 1 on the curve gives 1 - 0.99^100, about 0.634, and doubling makes about 1.27; the
        // assertion needs exactly 1, so the value ends capped at 1.
        assertEquals(1.0, buff(attribute, 1, 1), 1e-9);
    }

    private static Holder<Attribute> attribute(String id) {
        // Looks up the attribute by the id given in a CSV row and wraps it as a holder for
        // getAttribute.
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(id)));
    }

    /** Mobs here fight at their vanilla stats, without Ascend's mob levels. */
    @BeforeEach
    void vanillaMobs() {
        set(AscendConfig.MOB_SCALING, false);
    }

    @AfterEach
    void removeBuffs() {
        // Removes both test modifiers from every attribute touched, so no buff outlives the test
        // that made it.
        for (Holder<Attribute> attribute : buffed) {
            player().getAttribute(attribute).removeModifier(BUFF);
            player().getAttribute(attribute).removeModifier(MULTIPLIER);
        }
    }

    /**
     * Returns the health lost to one hit, which is 0 when the hit is dodged or ignored. Vanilla's
     * short invulnerability after a hit means a second measurement needs ticks in between, which
     * is why later tests tick 20 and reset health.
     */
    private static float damageTaken(DamageSource source, float amount) {
        float before = player().getHealth();
        player().hurt(source, amount);
        return before - player().getHealth();
    }

    @Test
    void job6_diminishedStackingAndTheArmourCurveAboveTwenty() {
        command("/ascend points set Dev 100");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.FOCUS.getId(), 100)));
        tick(1);
        // 100 Focus adds 0.005 fire resistance per point: 0.5 summed, diminished to 1 - 0.99^50.
        double fire = player().getAttributeValue(AscendAttributes.FIRE_RESISTANCE);
        // Here 0.5 is 50 steps of 0.01 on the curve, so the value is 1 - 0.99^50, about 0.395.
        assertEquals(1 - Math.pow(0.99, 50), fire, 1e-9);
        assertTrue(fire < 0.5);

        // 40 armour against a 10-damage hit: vanilla's effective armour is 40 - 10/2 = 35, which
        // is 15 past the cap of 20.
        buff(Attributes.ARMOR, 40, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        // Vanilla stops at 20 effective armour (80%); 35 effective armour goes further up the curve.
        double reduction = 0.8 + 0.15 * (1 - Math.exp(-15 / 40.0));
        // With 15 points over 20, the reduction is 0.8 + 0.15 × (1 - e^-0.375), about 0.847, so
        // about 1.53 of the 10 damage gets through.
        assertEquals(10 * (1 - reduction), damageTaken(player().damageSources().mobAttack(zombie), 10), 1e-4);
    }

    /**
     * Rows: +0.3 curves to 1 - 0.99^30, about 0.2603; -0.2 passes through uncurved; +0.3 with a
     * total multiplier of 1 gives twice the curved value, so the multiplier applies after the
     * curve.
     */
    @ParameterizedTest(name = "+{0} x(1+{1})")
    @CsvSource({"0.3, 0, 0.2602996", "-0.2, 0, -0.2", "0.3, 1, 0.5205992"})
    void diminishingReturnsCurveBuffsButNotDebuffsAndMultipliesAfter(double add, double total, double expected) {
        assertEquals(expected, buff(AscendAttributes.FIRE_RESISTANCE, add, total), 1e-6);
    }

    @Test
    void armourAtOrBelowTwentyFollowsVanillaAndTheCurveCanBeSwitchedOff() {
        buff(Attributes.ARMOR, 10, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        // 10 armour against 10 damage: effective 10 - 10/2 = 5, 20% off.
        assertEquals(8.0, damageTaken(player().damageSources().mobAttack(zombie), 10), 1e-4);
        set(AscendConfig.ARMOR_CURVE, false);
        // Armour becomes (0 + 10) × 5 = 50; the tick lets the hit invulnerability run out, and
        // health is reset for a clean second measurement.
        buff(Attributes.ARMOR, 10, 4);
        tick(20);
        player().setHealth(20);
        // 50 armour, curve off: vanilla's cap of 20 effective points, 80% off.
        assertEquals(2.0, damageTaken(player().damageSources().mobAttack(zombie), 10), 1e-4);
    }

    @Test
    void evasionDodgesAttacksButNotTheEnvironment() {
        // With evasion at exactly 1, every attack that can be dodged is dodged.
        always(AscendAttributes.EVASION);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        // A dodged hit makes hurt return false and leaves the player at full health.
        assertFalse(player().hurt(player().damageSources().mobAttack(zombie), 4));
        assertEquals(20.0F, player().getHealth());
        // Generic damage is not an attack, so all 4 points land even at full evasion.
        assertEquals(4.0, damageTaken(player().damageSources().generic(), 4), 1e-4);
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"on_fire, ascend:fire_resistance", "freeze, ascend:freeze_resistance",
            "lightning_bolt, ascend:lightning_resistance"})
    void resistanceCutsItsOwnDamageKind(String type, String resistance) {
        // The expected damage uses the curved value, about 0.2603 rather than 0.3, giving 4 × (1 -
        // 0.2603), about 2.96, for each damage type.
        double value = buff(attribute(resistance), 0.3, 0);
        DamageSource source = player().damageSources().source(
                ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(type)));
        assertEquals(4 * (1 - value), damageTaken(source, 4), 1e-4);
    }

    @Test
    void poisonResistanceShortensAPoisonAndKeepsAStrongerOneThePlayerHas() {
        double resistance = buff(AscendAttributes.POISON_RESISTANCE, 0.4, 0);
        player().addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        // 0.4 curves to about 0.331, so 200 ticks shrink to floor(200 × 0.669) = 133.
        assertEquals((int) Math.floor(200 * (1 - resistance)), player().getEffect(MobEffects.POISON).getDuration());

        player().addEffect(new MobEffectInstance(MobEffects.POISON, 1000, 1));
        // The stronger poison's duration is read after it has been shortened, so the comparison
        // below uses what the effect actually has.
        int strong = player().getEffect(MobEffects.POISON).getDuration();
        // A weaker, shorter poison must not replace the amplifier-1 effect or change its duration.
        player().addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertEquals(1, player().getEffect(MobEffects.POISON).getAmplifier());
        assertEquals(strong, player().getEffect(MobEffects.POISON).getDuration());
    }

    @Test
    void magicProtectionIsPerPointAndCapped() {
        buff(AscendAttributes.MAGIC_PROTECTION, 5, 0);
        // 5 points take off 20%, which is 4% per point, so 4 × 0.8 = 3.2 is lost.
        assertEquals(4 * (1 - 0.2), damageTaken(player().damageSources().magic(), 4), 1e-4);
        // Replacing the buff with (0 + 5) × 10 = 50 points would pass 100%, but the reduction
        // stops at 80%.
        buff(AscendAttributes.MAGIC_PROTECTION, 5, 9);
        tick(20);
        player().setHealth(20);
        assertEquals(4 * (1 - 0.8), damageTaken(player().damageSources().magic(), 4), 1e-4, "capped at 80%");
    }

    /**
     * Health the zombie loses to one 4-damage hit from the given source.
     */
    private static float dealt(Zombie zombie, DamageSource source) {
        float before = zombie.getHealth();
        zombie.hurt(source, 4);
        return before - zombie.getHealth();
    }

    @Test
    void certainMeleeCritMultipliesByCritDamageAndRangedHitsUseTheirOwnStats() {
        // The unbuffed hit is measured first, before any crit or ranged buff exists; each hit uses
        // a fresh zombie so invulnerability from an earlier hit cannot block it.
        float normal = dealt(spawn(EntityType.ZOMBIE), player().damageSources().playerAttack(player()));
        always(AscendAttributes.MELEE_CRIT_CHANCE);
        // Crit damage +1 doubles a crit, and ranged damage +0.5 raises indirect hits by half.
        buff(AscendAttributes.MELEE_CRIT_DAMAGE, 1.0, 0);
        buff(AscendAttributes.RANGED_DAMAGE, 0.5, 0);
        // 4 damage doubled to 8 cuts deeper into the zombie's 2 armour: 8 x (1 - 0.4/25).
        assertEquals(8 * (1 - 0.4 / 25), dealt(spawn(EntityType.ZOMBIE), player().damageSources().playerAttack(player())), 1e-4);
        // An indirect hit is ranged: ranged damage applies, the melee crit does not.
        Zombie thrower = spawn(EntityType.ZOMBIE);
        // 4 × 1.5 = 6 before armour.
        assertEquals(6 * (1 - 0.4 / 25), dealt(spawn(EntityType.ZOMBIE), player().damageSources().thrown(thrower, player())), 1e-4);
        // For all three hits, 2 - damage/2 is at most 0, so vanilla's floor of 20% of the zombie's
        // armour, 0.4, gives each the same 0.4/25 cut.
        assertEquals(4 * (1 - 0.4 / 25), normal, 1e-4);
    }

    @ParameterizedTest(name = "lifestealOnKill={0}")
    @CsvSource({"false, 4", "true, 6"})
    void lifestealHealsPerHitOrOnTheKill(boolean onKill, float healed) {
        set(AscendConfig.LIFESTEAL_ON_KILL, onKill);
        set(AscendConfig.MOB_SCALING, false);
        // Lifesteal at 1, so the heal equals the amount it is based on.
        always(AscendAttributes.LIFESTEAL);
        Cow cow = spawn(EntityType.COW);
        player().setHealth(10);
        cow.hurt(player().damageSources().playerAttack(player()), 4);
        // Per hit, the 4 damage dealt heals the player from 10 to 14; on-kill mode heals nothing
        // while the cow lives.
        assertEquals(onKill ? 10 : 14, player().getHealth(), 1e-4);
        // Lets the cow's invulnerability from the first hit run out, so the second hit lands.
        tick(20);
        player().setHealth(10);
        cow.setHealth(1);
        // The cow has 1 health left but takes a 2-damage hit. In per-hit mode the heal is 2, the
        // hit's amount rather than the health removed. In on-kill mode the expected 6 equals the 4
        // + 2 dealt over both hits.
        cow.hurt(player().damageSources().playerAttack(player()), 2);
        assertFalse(cow.isAlive());
        assertEquals(10 + (onKill ? healed : 2), player().getHealth(), 1e-4);
    }

    @Test
    void healAmplificationAndRegeneration() {
        // 0.5 curves to 1 - 0.99^50, about 0.395, so healing 4 gives 10 + 4 × 1.395, about 15.58.
        double amplification = buff(AscendAttributes.HEAL_AMPLIFICATION, 0.5, 0);
        player().setHealth(10);
        player().heal(4);
        assertEquals(10 + 4 * (1 + amplification), player().getHealth(), 1e-4);

        // Zero replaces the amplification buff, so the regeneration check sees plain healing.
        buff(AscendAttributes.HEAL_AMPLIFICATION, 0, 0);
        buff(AscendAttributes.HEALTH_REGENERATION, 2, 0);
        player().getFoodData().setFoodLevel(17); // no natural regeneration
        player().setHealth(10);
        tick(20);
        // Regeneration of 2 over 20 ticks raises health from 10 to exactly 12.
        assertEquals(12.0F, player().getHealth(), 1e-4);
    }

    @Test
    void lungCapacityRefundsTheAirSpentUnderwater() {
        set(AscendConfig.AIR_REFUND_CAP, 1.0);
        BlockPos eyes = BlockPos.containing(player().getX(), player().getEyeY(), player().getZ());
        // Flag 3 makes the block update and reach clients; water at eye level puts the player
        // under water.
        player().level().setBlock(eyes, Blocks.WATER.defaultBlockState(), 3);
        try {
            player().setAirSupply(200);
            tick(5);
            assertEquals(195, player().getAirSupply(), "a breath a tick");
            // With lung capacity 300 and the refund cap at 1.0, the next five ticks cost no air,
            // so the supply stays at 195.
            buff(AscendAttributes.LUNG_CAPACITY, 300, 0);
            tick(5);
            assertEquals(195, player().getAirSupply(), "every breath given back");
        } finally {
            // The water is always removed and the air refilled, so later tests do not start
            // submerged.
            player().level().setBlock(eyes, Blocks.AIR.defaultBlockState(), 3);
            player().setAirSupply(player().getMaxAirSupply());
        }
    }

    /**
     * Rows: a bow with draw speed 1.0 advances 20 ticks of draw in 10, and 10 without the buff; a
     * crossbow also doubles; bread's use is not sped up.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"bow, 1.0, 20", "bow, 0, 10", "crossbow, 1.0, 20", "bread, 1.0, 10"})
    void drawSpeedShortensTheDrawOfBowsOnly(String item, double drawSpeed, int ticksDrawn) {
        buff(AscendAttributes.DRAW_SPEED, drawSpeed, 0);
        hold(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item)));
        player().startUsingItem(InteractionHand.MAIN_HAND);
        // Remaining use ticks count down, so the start value minus the later value is how far the
        // draw advanced.
        int start = player().getUseItemRemainingTicks();
        tick(10);
        assertEquals(ticksDrawn, start - player().getUseItemRemainingTicks());
    }

    @Test
    void breakingSpeedScalesDigSpeedUpToTheCap() {
        var stone = Blocks.STONE.defaultBlockState();
        float plain = player().getDigSpeed(stone, player().blockPosition());
        buff(AscendAttributes.BREAKING_SPEED, 1.0, 0);
        // A breaking speed of 1.0 doubles dig speed, which is a factor of 1 + value.
        assertEquals(2 * plain, player().getDigSpeed(stone, player().blockPosition()), 1e-4);
        // (0 + 1) × 10 = 10 would give 11 times the speed, but the factor stops at 5.
        buff(AscendAttributes.BREAKING_SPEED, 1.0, 9);
        assertEquals(5 * plain, player().getDigSpeed(stone, player().blockPosition()), 1e-4, "breakingSpeedCap");
    }

    @ParameterizedTest(name = "hitCooldownCurve={0}")
    @CsvSource({"true, true", "false, false"})
    void fastWeaponLandsEverySwing(boolean curve, boolean secondHitLands) {
        set(AscendConfig.HIT_COOLDOWN_CURVE, curve);
        // +20 on vanilla's base attack speed of 4 makes 24, so attack strength recovers within the
        // 2 ticks between swings.
        buff(Attributes.ATTACK_SPEED, 20, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        // Two ticks between swings is shorter than the zombie's vanilla post-hit invulnerability,
        // so the curve setting alone decides whether the second swing deals damage.
        tick(2);
        player().attack(zombie);
        float afterFirst = zombie.getHealth();
        tick(2);
        player().attack(zombie);
        assertEquals(secondHitLands, zombie.getHealth() < afterFirst);
    }
}
