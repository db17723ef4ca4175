/*
 * Checks item levels on held weapons and tools. Item EXP is paid per block broken or per point of
 * damage dealt, and levels are bought at thresholds that grow by ITEM_EXP_GROWTH. At the level cap
 * extra EXP is dropped, and lists and item kind decide which items may level at all. The hold
 * helper puts a fresh stack in the main hand and returns the stack the player holds after a tick,
 * so the checks read the stack the game actually changes.
 */
package com.brarira.ascend.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.FeatureTestBase;
import com.brarira.ascend.config.AscendConfig;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 12: weapons and tools gain item EXP and levels, and a level makes the item worth more. */
class ItemLevelsTest extends FeatureTestBase {

    private static ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        tick(1);
        return player().getMainHandItem();
    }

    @Test
    void aWeaponLevelsFromTheBlocksItBreaksAndThenHitsHarder() {
        set(AscendConfig.ITEM_EXP_BASE, 2.0);
        ItemStack sword = hold(Items.IRON_SWORD);
        double damage = attribute(Attributes.ATTACK_DAMAGE);

        // With a base of 2 and 1 EXP per stone, the first break gives 1 EXP and no level, and the
        // second reaches 2 for level 1.
        assertTrue(breakBlock(Blocks.STONE));
        assertEquals(0, ItemLevel.of(sword));
        assertEquals(1.0, ItemLevel.exp(sword), 1e-9);
        // Earlier chat is discarded so the level-up line is looked for in this break's messages
        // only.
        messages();
        breakBlock(Blocks.STONE);
        assertEquals(1, ItemLevel.of(sword));
        assertTrue(messages().contains("Iron Sword reached item level 1"));

        // An iron sword declares +5 attack damage; one level adds 5% of that.
        tick(1);
        assertEquals(damage + 5 * 0.05, attribute(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void oneAwardCrossesRisingThresholdsAndExpStopsAtTheCap() {
        set(AscendConfig.ITEM_EXP_BASE, 2.0);
        set(AscendConfig.ITEM_EXP_GROWTH, 2.0);
        set(AscendConfig.ITEM_XP_PER_BLOCK, 10.0);
        ItemStack pick = hold(Items.IRON_PICKAXE);

        breakBlock(Blocks.STONE);                  // 10 EXP: 2 for level 1, 4 for level 2, 4 towards 8
        assertEquals(2, ItemLevel.of(pick));
        assertEquals(4.0, ItemLevel.exp(pick), 1e-9);

        set(AscendConfig.ITEM_MAX_LEVEL, 3);
        breakBlock(Blocks.STONE);                  // 14: level 3 for 8, the rest dropped at the cap
        assertEquals(3, ItemLevel.of(pick));
        assertEquals(0.0, ItemLevel.exp(pick));
        // A further break at the cap adds nothing at all.
        breakBlock(Blocks.STONE);
        assertEquals(3, ItemLevel.of(pick));
        assertEquals(0.0, ItemLevel.exp(pick));
    }

    @Test
    void onlyUnstackableWeaponsAndToolsLevelUnlessTheListsSayOtherwise() {
        set(AscendConfig.ITEM_EXP_BASE, 100.0);
        // Neither a stick nor shears gets item level data here, even with a base of 100.
        for (Item never : List.of(Items.STICK, Items.SHEARS)) {
            ItemStack stack = hold(never);
            breakBlock(Blocks.STONE);
            assertFalse(ItemLevel.has(stack), never::toString);
        }
        set(AscendConfig.ITEM_BLACKLIST, List.of("minecraft:iron_.*"));
        // The blacklist entry is a pattern over item ids, so iron_.* covers the iron sword.
        ItemStack sword = hold(Items.IRON_SWORD);
        breakBlock(Blocks.STONE);
        assertFalse(ItemLevel.has(sword));

        set(AscendConfig.ITEM_BLACKLIST, List.of());
        set(AscendConfig.ITEM_WHITELIST, List.of("minecraft:shears"));
        ItemStack shears = hold(Items.SHEARS);
        breakBlock(Blocks.STONE);
        assertEquals(1.0, ItemLevel.exp(shears), 1e-9);
        // Once a whitelist is set, the sword, which is not on it, stops levelling even with the
        // blacklist empty.
        sword = hold(Items.IRON_SWORD);
        breakBlock(Blocks.STONE);
        assertFalse(ItemLevel.has(sword));
    }

    @Test
    void aHitPaysItemExpOnlyUpToTheVictimsRemainingHealth() {
        set(AscendConfig.ITEM_EXP_BASE, 1000.0);
        ItemStack sword = hold(Items.DIAMOND_SWORD);
        Zombie zombie = spawnNearPlayer(EntityType.ZOMBIE);
        // At 2 health the zombie can lose only 2, so the diamond sword's larger hit pays exactly 2
        // EXP.
        zombie.setHealth(2.0F);
        tick(20);                                  // a full swing
        player().attack(zombie);
        assertFalse(zombie.isAlive());
        assertEquals(2.0, ItemLevel.exp(sword), 1e-6);
    }
}
