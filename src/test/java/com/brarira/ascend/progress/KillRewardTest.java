/*
 * Prices and shares kills of spawned mobs and checks the Ascend EXP the player gains. The tests
 * cover category and boss multipliers, the cap, enchanted gear, damage splitting, the kill-blow
 * bonus, credit for pets, the anti-farm throttle and level-gap relevance. Most tests measure the
 * gain as the change in lifetimeExp around one kill and compare it with MobExpValue.of read before
 * the kill. flatPricing zeroes every attribute weight, so a kill's base price is a flat 10 and
 * each multiplier can be read straight from the result.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mob.MobLevel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagTable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** How a kill is priced and shared: MobExpValue, DamageLedger, FarmThrottle, Relevance, BossDetection. */
class KillRewardTest extends CoreGameTest {

    /** Kills the mob with a player's swing and returns the Ascend EXP the player gained. */
    private static double killGain(LivingEntity mob) {
        double before = progress().lifetimeExp();
        finish(mob);
        // finish must kill the mob, so a survivor is not mistaken for a zero gain.
        assertFalse(mob.isAlive());
        return progress().lifetimeExp() - before;
    }

    /**
     * Places the zombie dx blocks along x from the player. The anti-farm tests use this to put
     * kills close together or far apart.
     */
    private Zombie zombieAt(double dx) {
        Zombie zombie = spawn(EntityType.ZOMBIE);
        zombie.setPos(player().getX() + dx, player().getY(), player().getZ());
        return zombie;
    }

    /** Every kill priced at a flat 10 before multipliers. */
    private void flatPricing() {
        set(AscendConfig.EXP_FLAT_BASE, 10.0);
        set(AscendConfig.WEIGHT_MAX_HEALTH, 0.0);
        set(AscendConfig.WEIGHT_ATTACK_DAMAGE, 0.0);
        set(AscendConfig.WEIGHT_ARMOR, 0.0);
        set(AscendConfig.WEIGHT_ARMOR_TOUGHNESS, 0.0);
        set(AscendConfig.WEIGHT_KNOCKBACK_RESISTANCE, 0.0);
        set(AscendConfig.WEIGHT_MOVEMENT_SPEED, 0.0);
    }

    /**
     * On the flat base of 10: a zombie pays 10, a cow 5, an enderman 7.5 and the dragon 12. A cap
     * of 3 cuts the zombie down to 3.
     */
    @ParameterizedTest(name = "{0}, cap {1}")
    @CsvSource({"zombie, 1000, 10", "cow, 1000, 5", "enderman, 1000, 7.5",
            "ender_dragon, 1000, 12", "zombie, 3, 3"})
    void mobIsPricedByCategoryBossAndCap(String type, double cap, double expected) {
        flatPricing();
        set(AscendConfig.EXP_CAP, cap);
        // The type is fetched from the registry by id. The cast holds because every listed type is
        // a living entity.
        LivingEntity mob = (LivingEntity) spawn(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(type)));
        assertEquals(expected, killGain(mob), 1e-9);
    }

    @Test
    void enchantedGearRaisesTheValue() {
        flatPricing();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(player().level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.SHARPNESS), 5);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // Sharpness 5 on the zombie's held sword adds 4% a level: 10 * (1 + 0.04 * 5) = 12.
        assertEquals(10 * (1 + 0.04 * 5), killGain(zombie), 1e-9);
    }

    @Test
    void bossesAreTheDragonBossBarHoldersAndTaggedTypes() {
        // The dragon and the wither count as bosses, while a zombie counts only while it is bound
        // to the BOSSES tag.
        assertTrue(BossDetection.isBoss(EntityType.ENDER_DRAGON.create(player().level())));
        assertTrue(BossDetection.isBoss(EntityType.WITHER.create(player().level())));
        Zombie zombie = EntityType.ZOMBIE.create(player().level());
        assertFalse(BossDetection.isBoss(zombie));
        TagTable.bind(BossDetection.BOSSES, EntityType.ZOMBIE);
        try {
            assertTrue(BossDetection.isBoss(zombie));
        } finally {
            // Unbinding in finally keeps the tag change from reaching later tests, even when the
            // assert fails.
            TagTable.unbind(BossDetection.BOSSES, EntityType.ZOMBIE);
        }
        assertFalse(BossDetection.isBoss(zombie));
    }

    /** The player lands one hit, a non-player source lands the kill. */
    private double shareOfHitThenEnvironmentKill() {
        Zombie zombie = spawn(EntityType.ZOMBIE);
        double value = MobExpValue.of(zombie);
        double before = progress().lifetimeExp();
        tick(20);
        zombie.hurt(player().damageSources().playerAttack(player()), 6);
        tick(20);
        zombie.hurt(player().damageSources().generic(), 1000);
        assertFalse(zombie.isAlive());
        // Returns the gain as a fraction of the zombie's price, so 1.0 means the full value.
        return (progress().lifetimeExp() - before) / value;
    }

    @Test
    void splitByDamagePaysContributorsEvenWithoutTheKillingBlow() {
        // By default only player damage enters the split, so the lone 6-point hit earns the whole
        // value.
        assertEquals(1.0, shareOfHitThenEnvironmentKill(), 1e-6, "only player damage counts");
        set(AscendConfig.COUNT_NON_PLAYER_DAMAGE, true);
        double share = shareOfHitThenEnvironmentKill();
        // Once the 1000 generic damage counts, the player's 6 is roughly 6 of 1006, well under
        // 0.1.
        assertTrue(share > 0 && share < 0.1, "6 of about 1000 damage: " + share);
        set(AscendConfig.SPLIT_BY_DAMAGE, false);
        // Without the split, only the finisher is paid, and here the finisher is not a player.
        assertEquals(0.0, shareOfHitThenEnvironmentKill(), "flat mode pays only a player finisher");
    }

    @Test
    void killBlowBonusIsReservedForTheFinisher() {
        set(AscendConfig.COUNT_NON_PLAYER_DAMAGE, true);
        set(AscendConfig.KILL_BLOW_BONUS, 0.5);
        Zombie zombie = spawn(EntityType.ZOMBIE);
        double value = MobExpValue.of(zombie);
        // The 10 generic damage lands first, and it counts toward the split because non-player
        // damage is turned on.
        zombie.hurt(player().damageSources().generic(), 10);
        double before = progress().lifetimeExp();
        finish(zombie);
        double share = (progress().lifetimeExp() - before) / value;
        // The finisher takes the 0.5 bonus plus its damage share of the other half, which lands
        // between 0.5 and 0.6.
        assertTrue(share > 0.5 && share < 0.6, "half up front, a small part of the rest: " + share);
    }

    @ParameterizedTest(name = "creditPetOwners={0}")
    @CsvSource({"true, 1.0", "false, 0.0"})
    void tamedWolfKillsCountForItsOwner(boolean credit, double share) {
        set(AscendConfig.CREDIT_PET_OWNERS, credit);
        Wolf wolf = spawn(EntityType.WOLF);
        wolf.tame(player());
        Zombie zombie = spawn(EntityType.ZOMBIE);
        double value = MobExpValue.of(zombie);
        double before = progress().lifetimeExp();
        // The wolf's attack is the only damage, so the owner gets either the whole value or
        // nothing.
        zombie.hurt(player().damageSources().mobAttack(wolf), 1000);
        assertFalse(zombie.isAlive());
        assertEquals(value * share, progress().lifetimeExp() - before, 1e-6);
    }

    /**
     * With a soft cap of 1 and one cluster sample, the first kill is under the cap. A second kill
     * 2 blocks away pays 5%, and one 100 blocks further pays in full. With ANTI_FARM_EXEMPT at 1
     * instead of 300, the nearby second kill also pays in full.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"parked, 0, 300, 0.05", "roaming, 100, 300, 1.0", "exempt, 0, 1, 1.0"})
    void killsPastTheSoftCapTaperWhereKillingClusters(String name, double dx, double exempt, double factor) {
        set(AscendConfig.ANTI_FARM_SOFT_CAP, 1.0);
        set(AscendConfig.ANTI_FARM_DRAIN, 1.0);
        set(AscendConfig.ANTI_FARM_CLUSTER_SAMPLES, 1);
        set(AscendConfig.ANTI_FARM_EXEMPT, exempt);
        Zombie first = zombieAt(2);
        assertEquals(MobExpValue.of(first), killGain(first), 1e-6, "under the soft cap");
        Zombie second = zombieAt(2 + dx);
        assertEquals(MobExpValue.of(second) * factor, killGain(second), 1e-6);
    }

    @Test
    void farmDebtDrainsOverTime() {
        set(AscendConfig.ANTI_FARM_SOFT_CAP, 1.0);
        set(AscendConfig.ANTI_FARM_DRAIN, 10_000.0);
        set(AscendConfig.ANTI_FARM_CLUSTER_SAMPLES, 1);
        killGain(zombieAt(2));
        // Twenty ticks at a drain of 10000 clear the first kill's debt, so the next kill nearby
        // pays in full.
        tick(20);
        Zombie second = zombieAt(2);
        assertEquals(MobExpValue.of(second), killGain(second), 1e-6);
    }

    @ParameterizedTest(name = "gap {0}")
    @CsvSource({"10, 1.0", "20, 0.525", "40, 0.05"})
    void relevanceFallsFromFullCreditToTheFloor(int gap, double factor) {
        // The factor is 1.0 at a gap of 10 and 0.05 at 40. At 20 it is 0.525, halfway between
        // those two.
        assertEquals(factor, Relevance.forGap(gap), 1e-9);
    }

    @Test
    void overLevelledPlayerEarnsLessFromAWeakMob() {
        command("/ascend level set Dev 40");
        Zombie weak = spawn(EntityType.ZOMBIE);
        // A level-0 zombie against a level-40 player is a gap of 40, which pays the 0.05 floor.
        MobLevel.set(weak, 0);
        assertEquals(MobExpValue.of(weak) * 0.05, killGain(weak), 1e-6);
        Zombie unlevelled = spawn(EntityType.ZOMBIE);
        // A mob with its level cleared skips relevance and pays its full value.
        MobLevel.clear(unlevelled);
        assertEquals(MobExpValue.of(unlevelled), killGain(unlevelled), 1e-6, "no level, full credit");
    }
}
