// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private boolean critArrow;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public boolean isCritArrow() { return critArrow; }
    public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }

    /** The arrow reaches the entity: its speed times its base damage, a random bonus on a critical arrow. */
    public boolean onHitEntity(Entity target) {
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min(random.nextInt(damage / 2 + 2) + (long) damage, Integer.MAX_VALUE);
        boolean hurt = target.hurt(damageSources().arrow(this, getOwner() != null ? getOwner() : this), damage);
        // A refused hit leaves the arrow untouched here; vanilla turns it back.
        if (hurt) discard();
        return hurt;
    }
}
