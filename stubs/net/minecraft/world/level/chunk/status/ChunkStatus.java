// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) { this.name = name; this.index = index; }

    public int getIndex() { return index; }
    @Override public String toString() { return name; }
}
