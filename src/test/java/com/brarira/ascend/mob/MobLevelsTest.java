/*
 * Spawns mobs near or away from the test player and checks the level each one gets from MobLevel,
 * how config settings steer that level, and what the level does to health, armour, damage, affixes
 * and dropped experience. Each test first sets the player's Ascend level by command, then spawns a
 * mob and reads its level back through the private level helper. Several tests also look up the
 * same entity by id in the client world to check that the client's copy matches the server. The
 * BeforeEach hook removes variance and turns affixes off so that levels come out exact, and the
 * affix test turns affixes back on itself.
 */
package com.brarira.ascend.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.config.AscendConfig;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 11: mob levels from nearby players, their rules, scaling, affixes, the client's copy and EXP. */
class MobLevelsTest extends FeatureTestBase {

    /**
     * Runs before every test. With no random variance and no affixes, a mob's level and stats
     * follow the formula exactly, so the asserted numbers can be exact values.
     */
    @BeforeEach
    void exactLevels() {
        set(AscendConfig.MOB_VARIANCE, 0);
        set(AscendConfig.AFFIXES, false);
    }

    /**
     * Shorthand for MobLevel.of. It is used on both server entities and client entities.
     */
    private static int level(Entity mob) {
        return MobLevel.of(mob);
    }

    @Test
    void aSpawningMobIsLevelledThroughTheMobFormulaScaledAndWorthMoreExp() {
        set(AscendConfig.MOB_FORMULA, "0.5*x");
        // Applied to the player's level of 20, the formula 0.5*x gives the expected mob level of
        // 10.
        command("/ascend level set Dev 20");

        Zombie zombie = spawnNearPlayer(EntityType.ZOMBIE);
        assertEquals(10, level(zombie));
        // Max health grows by 4% a level, so 20 * (1 + 0.04 * 10) = 28, and the next assert checks
        // that the zombie spawns at that full health.
        assertEquals(20.0 * (1 + 0.04 * 10), zombie.getMaxHealth(), 1e-4);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1e-4);
        // The client world's entity with the same id must report the same level, which shows the
        // level reaches the client.
        assertEquals(10, level(client().level.getEntity(zombie.getId())));

        // A zombie drops 5 vanilla EXP; level 10 at 5% a level makes it 7.5, rounded to 8.
        int before = player().totalExperience;
        // Health 1 and a diamond sword make the single attack lethal, so the experience gained
        // comes from exactly one kill.
        zombie.setHealth(1.0F);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        player().attack(zombie);
        assertFalse(zombie.isAlive());
        assertEquals(8, player().totalExperience - before);

        // A formula that does not compile weighs each player at their own level.
        set(AscendConfig.MOB_FORMULA, "0.5*");
        assertEquals(20, level(spawnNearPlayer(EntityType.ZOMBIE)));
    }

    @Test
    void aLevelledMobWearsMoreArmourAndHitsHarder() {
        command("/ascend level set Dev 10");
        Zombie zombie = spawnNearPlayer(EntityType.ZOMBIE);
        // Armour grows from the 4-point baseline (above a zombie's own 2) by 1.5% a level.
        assertEquals(2 + 4 * 0.015 * 10, zombie.getAttributeValue(Attributes.ARMOR), 1e-9);

        ServerPlayer dev = player();
        float health = dev.getHealth();
        dev.hurt(dev.damageSources().mobAttack(zombie), 5.0F);
        // The level-10 zombie's hit grows by 2% a level: 5 * (1 + 0.02 * 10) = 6 health lost.
        assertEquals(5.0 * (1 + 0.02 * 10), health - dev.getHealth(), 1e-4);
    }

    @Test
    void boundsAndEntityDimensionBiomeAndStructureRulesHoldTheLevel() {
        command("/ascend level set Dev 20");
        set(AscendConfig.MOB_MIN_LEVEL, 25);
        // A minimum of 25 lifts the player's 20 up to 25. The next case sets a maximum of 5, which
        // pulls the same spawn down to 5.
        assertEquals(25, level(spawnNearPlayer(EntityType.ZOMBIE)));
        set(AscendConfig.MOB_MIN_LEVEL, 0);
        set(AscendConfig.MOB_MAX_LEVEL, 5);
        assertEquals(5, level(spawnNearPlayer(EntityType.ZOMBIE)));
        set(AscendConfig.MOB_MAX_LEVEL, 100);
        assertEquals(1, level(spawnNearPlayer(EntityType.BAT)));             // minecraft:bat=1

        // With nobody near, a mob starts at the floor of the place it spawns in.
        ServerLevel nether = server().getLevel(Level.NETHER);
        assertEquals(10, level(spawn(EntityType.ZOMBIE, nether, 0, 64, 0)));  // the_nether=10
        // The biome at the player's position is saved and restored after the test, because
        // setBiome changes the shared level that later tests use.
        Holder<Biome> was = nether.getBiome(player().blockPosition());
        afterTest(() -> nether.setBiome(was));
        nether.setBiome(new Holder.Reference<>(null, ResourceKey.create(Registries.BIOME,
                ResourceLocation.withDefaultNamespace("deep_dark")), new Biome(0.8F)));
        // With the biome swapped, the same spot yields 30 instead of the dimension's 10.
        assertEquals(30, level(spawn(EntityType.ZOMBIE, nether, 0, 64, 0)));  // deep_dark=30

        ServerLevel overworld = server().overworld();
        overworld.addStructureStart(BuiltInRegistries.STRUCTURE.get(ResourceLocation.withDefaultNamespace("fortress")),
                new BoundingBox(5000, 50, 5000, 5030, 80, 5030));
        // The box ends at x 5030, so x 5090 lies 60 blocks outside it and still gets the fortress
        // level. At x 5200, 170 blocks out, the level falls to 0.
        assertEquals(20, level(spawn(EntityType.ZOMBIE, overworld, 5090, 64, 5010))); // fortress=20, 60 blocks out
        assertEquals(0, level(spawn(EntityType.ZOMBIE, overworld, 5200, 64, 5010)));
        // Deep inside a wide structure, nine chunks from the chunk that holds its start.
        overworld.addStructureStart(BuiltInRegistries.STRUCTURE.get(ResourceLocation.withDefaultNamespace("fortress")),
                new BoundingBox(6000, 50, 6000, 6300, 80, 6300));
        // The point 6010, 6010 lies inside the 300-block box, and it still gets the fortress's 20.
        assertEquals(20, level(spawn(EntityType.ZOMBIE, overworld, 6010, 64, 6010)));
    }

    @Test
    void blacklistedMobsStayUnlevelled() {
        // Villagers come out unlevelled before any blacklist is set here, and MobLevel.of then
        // returns NONE.
        assertEquals(MobLevel.NONE, level(spawnNearPlayer(EntityType.VILLAGER)));
        set(AscendConfig.MOB_BLACKLIST, List.of("minecraft:.*keleton"));
        assertEquals(MobLevel.NONE, level(spawnNearPlayer(EntityType.SKELETON)));
        // Replacing the list drops whatever excluded villagers before, so a villager now has a
        // level.
        assertTrue(MobLevel.has(spawnNearPlayer(EntityType.VILLAGER)));
        set(AscendConfig.MOB_SCALING, false);
        // With mob scaling off, even a zombie gets no level at all.
        assertFalse(MobLevel.has(spawnNearPlayer(EntityType.ZOMBIE)));
    }

    @Test
    void playersInRangeWeighEquallyAndTheFormulaNeverWeighsBelowZero() {
        command("/ascend level set Dev 20");
        ServerPlayer bystander = join("Bystander");        // level 0, beside Dev
        // The two players weigh equally, and their weights average to 10.
        assertEquals(10, level(spawnNearPlayer(EntityType.ZOMBIE)));
        set(AscendConfig.MOB_FORMULA, "x-10");
        assertEquals(5, level(spawnNearPlayer(EntityType.ZOMBIE)));   // (10 + 0) / 2, not (10 - 10) / 2
        bystander.setGameMode(GameType.SPECTATOR);
        // A spectator no longer counts, which leaves only the player's 20 - 10 = 10.
        assertEquals(10, level(spawnNearPlayer(EntityType.ZOMBIE)));

        ServerPlayer dev = player();
        // A spawn 200 blocks away along x is outside the players' range, and with no rule matching
        // that overworld spot, the level is 0.
        assertEquals(0, level(spawn(EntityType.ZOMBIE, dev.level(), dev.getX() + 200, dev.getY(), dev.getZ())));
    }

    @Test
    void aMobAtTheAffixLevelCarriesAnAffixWhoseModifiersApply() {
        set(AscendConfig.AFFIXES, true);
        set(AscendConfig.AFFIX_CHANCE, 1.0);
        set(AscendConfig.AFFIX_CHANCE_CAP, 1.0);
        set(AscendConfig.AFFIX_MAX_COUNT, 1);
        // One level below affixMinLevel gives no affix, even though the chance is 1.
        command("/ascend level set Dev " + (AscendConfig.affixMinLevel() - 1));
        assertFalse(MobAffixes.has(spawnNearPlayer(EntityType.ZOMBIE)));

        command("/ascend level set Dev " + AscendConfig.affixMinLevel());
        // At exactly affixMinLevel, a chance of 1 and a maximum count of 1 give exactly one affix.
        Zombie elite = spawnNearPlayer(EntityType.ZOMBIE);
        List<String> ids = MobAffixes.ids(elite);
        assertEquals(1, ids.size());
        int applied = 0;
        // Each modifier in the affix's definition is looked up on the zombie, and it must be
        // present there with the same amount and operation.
        for (MobAffix.Modifier modifier : MobAffixDefinitions.byId(ids.get(0)).modifiers()) {
            AttributeInstance instance = elite.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(modifier.attribute()));
            if (instance == null) continue;                 // an attribute zombies do not have
            assertTrue(instance.getModifiers().stream().anyMatch(on -> on.amount() == modifier.amount()
                    && on.operation() == modifier.operation()), modifier::toString);
            applied++;
        }
        // At least one modifier must land, so the loop cannot pass by skipping every attribute.
        assertTrue(applied > 0);
        // Health is still full after the affix's modifiers apply.
        assertEquals(elite.getMaxHealth(), elite.getHealth(), 1e-4);
        // The client's copy carries the same affix ids, in the same order.
        assertEquals(ids, MobAffixes.ids(client().level.getEntity(elite.getId())));

        set(AscendConfig.AFFIX_BLACKLIST, List.of("minecraft:zombie"));
        // The affix blacklist matches the zombie's type id and stops affixes, even at the affix
        // level.
        assertFalse(MobAffixes.has(spawnNearPlayer(EntityType.ZOMBIE)));
    }
}
