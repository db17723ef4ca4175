// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block plus its age (the only block property the stand-in models, used by crops). */
public class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        this.block = block;
        this.age = age;
    }

    public Block getBlock() { return block; }
    public int getAge() { return age; }
    public boolean is(Block block) { return this.block == block; }
    public boolean is(TagKey<Block> tag) { return TagTable.contains(tag, block); }
    public boolean isAir() { return block.isAir(); }
    public boolean requiresCorrectToolForDrops() { return block.requiresCorrectToolForDrops(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.getDestroyTime(); }

    /** Fraction of the block mined per tick by the player (vanilla formula). */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        int divisor = player.hasCorrectToolForDrops(this) ? 30 : 100;
        // Zero hardness gives 1.0 here; Minecraft divides by it and gets positive infinity.
        if (hardness == 0.0F) return 1.0F;
        return player.getDigSpeed(this, pos) / hardness / (float) divisor;
    }

    public int getExpDrop(LevelReader level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        return block.getExpDrop(this, level, pos, blockEntity, breaker, tool);
    }

    @Override
    public String toString() { return "Block{" + block + "}" + (block.hasAge() ? "[age=" + age + "]" : ""); }
}
