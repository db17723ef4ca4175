// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        player.getAbilities().instabuild = type == GameType.CREATIVE;
        player.getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.getAbilities().mayfly = player.getAbilities().invulnerable;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    /**
     * Empty in this stub, whereas vanilla's tick counts game ticks and advances or completes any
     * block the player is still breaking.
     */
    public void tick() {}

    /** The player finished mining the block at pos: break event, removal, drops, tool wear, experience. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // The mining that led here asks for the break speed (PlayerEvent.BreakSpeed) as it progresses.
        float progress = state.getDestroyProgress(player, level, pos);
        if (progress <= 0.0F && !isCreative()) return false;
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (isCreative()) {
            level.removeBlock(pos, false);
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean canHarvest = player.hasCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && canHarvest) block.playerDestroy(level, player, pos, state, blockEntity, toolCopy);
        if (removed) {
            int exp = state.getExpDrop(level, pos, blockEntity, player, toolCopy);
            if (exp > 0) player.giveExperiencePoints(exp);
        }
        return true;
    }
}
