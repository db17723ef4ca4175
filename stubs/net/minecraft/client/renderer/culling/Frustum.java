// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume: a box around the camera spanning the render distance (no view-direction culling). */
public class Frustum {
    private final double x;
    private final double y;
    private final double z;
    private final double range;

    public Frustum(double x, double y, double z, double range) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.range = range;
    }

    public boolean isVisible(AABB aabb) {
        return aabb.maxX >= x - range && aabb.minX <= x + range && aabb.maxY >= y - range && aabb.minY <= y + range
                && aabb.maxZ >= z - range && aabb.minZ <= z + range;
    }
}
