package com.brarira.ascend;

import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.progress.FarmThrottle;


import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Jobs 1-8: the shared game plus undo. Config values changed through {@link #set} are restored
 * after each test; spawned mobs go, the player's progress, hand, inventory, effects, health and
 * vanilla levels are reset.
 */
public abstract class CoreGameTest extends GameTestBase {

    @BeforeEach
    void startClean() {
        resetPlayer();
    }

    @AfterEach
    void undo() {
        // Config is restored before the player reset, so the reset command runs under the original
        // values.
        undoAll();
        resetPlayer();
    }

    private static void resetPlayer() {
        ServerPlayer p = player();
        p.stopUsingItem();
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.getInventory().clearContent();
        p.removeAllEffects();
        p.experienceLevel = 0;
        p.totalExperience = 0;
        p.experienceProgress = 0;
        p.fallDistance = 0;
        p.invulnerableTime = 0;
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(5);
        p.setDeltaMovement(Vec3.ZERO);
        p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(16)).forEach(Entity::discard);
        command("/ascend reset Dev everything");
        FarmThrottle.clear();
        // One tick lets the reset take effect. The player is fetched again because the server-side
        // object may have changed, and health is filled only after that, using the max health as
        // it is after the reset.
        tick(1);
        p = player();
        p.setHealth(p.getMaxHealth());
        // Drains messages left over, so the next test's first messages() call sees only its own.
        messages();
    }

    /** Sends a payload from the client, as the mod's screens do, and lets a tick pass so the server handles it. */
    protected static void send(CustomPacketPayload payload) {
        AscendNetwork.toServer(payload);
        tick(1);
    }

    /** Spawns a mob two blocks east of the player (the client draws a frame after); removed after the test. */
    protected <T extends Entity> T spawn(EntityType<T> type) {
        T entity = type.create(player().level());
        entity.setPos(player().getX() + 2, player().getY(), player().getZ());
        player().level().addFreshEntity(entity);
        // A frame lets the client take in the new entity before the test looks at it.
        client().render();
        afterTest(entity::discard);
        return entity;
    }

    protected static void hold(Item item) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** Puts the block next to the player and breaks it, as the player mining it does. */
    protected static boolean breakBlock(BlockState state) {
        BlockPos pos = player().blockPosition().east();
        // Flag 3 updates neighbours and sends the change to clients.
        player().level().setBlock(pos, state, 3);
        // True only if the block was removed, going through the same path as survival mining.
        return player().gameMode.destroyBlock(pos);
    }

    /** A fully charged swing at a mob left with less health than a punch deals through full armour. */
    protected static void finish(LivingEntity mob) {
        // 20 ticks fully recharges the attack cooldown for any attack speed of 1 per second or
        // more.
        tick(20);
        // At 0.1 health any hit kills, so the kill is credited to the player's attack.
        mob.setHealth(0.1F);
        player().attack(mob);
    }
}
