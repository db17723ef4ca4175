// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /**
     * Always false here, unlike vanilla's negative-age check.
     */
    public boolean isBaby() { return false; }
}
