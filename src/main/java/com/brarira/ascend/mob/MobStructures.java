package com.brarira.ascend.mob;

import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Finds the structure a position lies in or near, by looking at the
 * structure starts the chunks around it reference.
 */
public final class MobStructures {

    private MobStructures() {}

    /**
     * The structure around {@code pos} that the configured structure stages
     * depend on, or {@code null} if there is none.
     *
     * <p>Only structures with a rule configured for them are considered. When
     * several qualify, the one whose bounding box center is closest wins.
     */
    public static ResourceLocation nearest(ServerLevel level, BlockPos pos, double radius) {
        Registry<Structure> structures = level.registryAccess()
                .registry(Registries.STRUCTURE).orElse(null);
        // Without a structure registry no start can be named, so there is nothing to match.
        if (structures == null) {
            return null;
        }

        // Search the structure references of every loaded chunk within the radius.
        int reach = Math.max(0, Mth.ceil(radius));
        // Chunk radius covers the block reach plus one chunk for the origin's offset within its
        // own chunk; a radius of 20 gives a reach of 20 and a 2-chunk ring, a 5x5 grid.
        int chunks = reach / 16 + 1;
        ChunkPos origin = new ChunkPos(pos);

        ResourceLocation nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int x = origin.x - chunks; x <= origin.x + chunks; x++) {
            for (int z = origin.z - chunks; z <= origin.z + chunks; z++) {
                // Passing false never loads or generates a chunk, so unloaded chunks are skipped
                // and the search only sees what is already in memory.
                ChunkAccess chunk = level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, false);
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
                    for (long ref : entry.getValue()) {
                        ChunkPos startPos = new ChunkPos(ref);
                        ChunkAccess startChunk = level.getChunk(
                                startPos.x, startPos.z, ChunkStatus.STRUCTURE_STARTS, false);
                        StructureStart start = startChunk == null
                                ? null : startChunk.getStartForStructure(entry.getKey());
                        if (start == null || !start.isValid()) {
                            continue;
                        }
                        BoundingBox box = start.getBoundingBox();
                        // A start counts when pos lies within reach blocks of its box, so a position
                        // just outside a structure still matches it.
                        if (!box.inflatedBy(reach).isInside(pos)) {
                            continue;
                        }
                        ResourceLocation id = structures.getKey(entry.getKey());
                        if (id == null || !configured(id)) {
                            continue;
                        }
                        // Squared distance to the box center is enough for comparing, and no square
                        // root is taken; the half-block offset aims at the middle of the center block.
                        double distance = pos.distToCenterSqr(
                                box.getCenter().getX() + 0.5,
                                box.getCenter().getY() + 0.5,
                                box.getCenter().getZ() + 0.5);
                        // Strict less-than keeps the first structure found when two are equally close.
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearest = id;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Whether {@code id} is named by a structure minimum or maximum rule.
     */
    private static boolean configured(ResourceLocation id) {
        return MobConfig.structureMinimums().matches(id)
                || MobConfig.structureMaximums().matches(id);
    }
}
