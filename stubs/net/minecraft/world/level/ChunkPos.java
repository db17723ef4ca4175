// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /**
     * These fields can change here, unlike 1.21.1's final ones.
     */
    public int x;
    public int z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }

    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Unpacks {@link #asLong}: x in the low 32 bits, z in the high. */
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long asLong(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * x + z; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
