// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

public interface NeutralMob {
    /**
     * Always false here, unlike Minecraft.
     */
    default boolean isAngry() { return false; }
}
