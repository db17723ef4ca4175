// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    /** Per structure, the packed positions of the chunks holding starts whose box covers this chunk. */
    private final Map<Structure, LongSet> structureReferences = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }

    public ChunkPos getPos() { return chunkPos; }
    /**
     * Nothing is marked unsaved here, unlike Minecraft, which flags the chunk when a start or
     * reference is added.
     */
    public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); }
    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }
    public Map<Structure, LongSet> getAllReferences() { return structureReferences; }
    public void addReferenceForStructure(Structure structure, long reference) {
        structureReferences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference);
    }
}
