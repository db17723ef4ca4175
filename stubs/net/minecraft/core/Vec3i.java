// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Vec3i offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ());
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public int compareTo(Vec3i other) {
        if (y != other.getY()) return y - other.getY();
        return z == other.getZ() ? x - other.getX() : z - other.getZ();
    }

    /**
     * This stub prints "[x, y, z]". Minecraft's Vec3i prints "Vec3i{x=…, y=…, z=…}" through
     * Guava's toStringHelper, the same shape BlockPos prints here.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
