/*
 * Checks the EXP that events other than kills pay in each xpSource mode. Breaking a block is
 * priced by an override entry or by expMining, and an unbreakable block pays nothing. In VANILLA
 * mode a kill pays no Ascend EXP, yet it still counts toward the anti-farm throttle. The player's
 * dropped-experience attribute scales vanilla experience only in VANILLA mode. Each gain is
 * measured as the change in lifetimeExp or totalExperience around a single action.
 */
package com.brarira.ascend.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.CoreGameTest;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.network.C2SSpendPointsPacket;
import com.brarira.ascend.registry.AscendAttributes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The other sources in XpSourceEvents, switched by xpSource. */
class XpSourceTest extends CoreGameTest {

    /**
     * In ASCEND mode, diamond ore pays 15 instead of expMining's 2, and stone pays the 2. In
     * VANILLA mode, breaking blocks pays no Ascend EXP.
     */
    @ParameterizedTest(name = "{0} in {1} mode")
    @CsvSource({"diamond_ore, ASCEND, 15", "stone, ASCEND, 2", "diamond_ore, VANILLA, 0"})
    void miningPaysBlockOverridesOrExpMining(String block, XpSource source, double expected) {
        set(AscendConfig.XP_SOURCE, source);
        set(AscendConfig.EXP_MINING, 2.0);
        double before = progress().lifetimeExp();
        // breakBlock must report success, so a zero gain cannot come from a failed break.
        assertTrue(breakBlock(BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(block)).defaultBlockState()));
        assertEquals(expected, progress().lifetimeExp() - before, 1e-9);
    }

    @Test
    void blockOverridesAreReadLeniently() {
        set(AscendConfig.EXP_MINING, 2.0);
        set(AscendConfig.BLOCK_EXP_OVERRIDES, List.of("MINECRAFT:STONE = 7", "=5", "minecraft:dirt=lots", "gravel"));
        double before = progress().lifetimeExp();
        breakBlock(Blocks.STONE.defaultBlockState());
        assertEquals(7.0, progress().lifetimeExp() - before, 1e-9, "case and spaces do not matter");
        // Stone pays 7 from its entry. Dirt and gravel pay 2 each from expMining, so the total is
        // 7 + 2 + 2 = 11.
        breakBlock(Blocks.DIRT.defaultBlockState());
        breakBlock(Blocks.GRAVEL.defaultBlockState());
        assertEquals(11.0, progress().lifetimeExp() - before, 1e-9, "malformed entries fall back to expMining");
    }

    @Test
    void unbreakableBlocksPayNothing() {
        set(AscendConfig.EXP_MINING, 2.0);
        GameType mode = player().gameMode.getGameModeForPlayer();
        // Creative mode lets bedrock be broken at all. The previous mode is restored in finally,
        // so later tests keep the original mode.
        player().setGameMode(GameType.CREATIVE);
        try {
            double before = progress().lifetimeExp();
            assertTrue(breakBlock(Blocks.BEDROCK.defaultBlockState()));
            // The break succeeds but pays nothing, even though expMining is set to 2.
            assertEquals(before, progress().lifetimeExp());
        } finally {
            player().setGameMode(mode);
        }
    }

    @Test
    void vanillaModeKillsPayNoAscendExpButStillFillTheFarmBudget() {
        set(AscendConfig.XP_SOURCE, XpSource.VANILLA);
        set(AscendConfig.ANTI_FARM_SOFT_CAP, 1.0);
        set(AscendConfig.ANTI_FARM_DRAIN, 1.0);
        set(AscendConfig.ANTI_FARM_CLUSTER_SAMPLES, 1);
        double before = progress().lifetimeExp();
        finish(spawn(EntityType.ZOMBIE));
        // In VANILLA mode the kill adds no Ascend EXP.
        assertEquals(before, progress().lifetimeExp());

        set(AscendConfig.XP_SOURCE, XpSource.ASCEND);
        Zombie next = spawn(EntityType.ZOMBIE);
        double value = MobExpValue.of(next);
        finish(next);
        // The second kill pays only 5%, because the first kill already filled the soft cap of 1.
        assertEquals(value * 0.05, progress().lifetimeExp() - before, 1e-6);
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"VANILLA, 6", "ASCEND, 4"})
    void droppedExperienceScalesVanillaOrbsOnlyInVanillaMode(XpSource source, int expected) {
        set(AscendConfig.XP_SOURCE, source);
        command("/ascend points set Dev 100");
        send(new C2SSpendPointsPacket(Map.of(AscendAttributes.INTELLIGENCE.getId(), 100)));
        tick(1);
        // Putting 100 points into INTELLIGENCE raises the dropped-experience attribute to 1.5.
        assertEquals(1.5, player().getAttributeValue(AscendAttributes.DROPPED_EXPERIENCE), 1e-9);
        int total = player().totalExperience;
        player().giveExperiencePoints(4);
        // In VANILLA mode the 4 points are scaled by 1.5 to 6. In ASCEND mode they stay at 4.
        assertEquals(expected, player().totalExperience - total);
    }
}
