// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelReader extends BlockGetter {
    Holder<Biome> getBiome(BlockPos pos);

    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk);

    RegistryAccess registryAccess();

    boolean isClientSide();
}
