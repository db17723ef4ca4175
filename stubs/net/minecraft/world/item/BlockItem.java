// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * Has no placing logic, unlike vanilla.
 */
public class BlockItem extends Item {
    private final Supplier<Block> block;

    public BlockItem(Block block, Properties properties) { this(() -> block, properties); }

    /** The block is looked up on first use, so Items may initialise before Blocks. */
    public BlockItem(Supplier<Block> block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block.get(); }

    @Override
    public String getDescriptionId() { return getBlock().getDescriptionId(); }
}
