// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_KNOCKBACK);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    /** A melee hit: the mob's attack damage as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        // Only damage is dealt here; the game's version also applies attack knockback and weapon
        // enchantment effects.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
    }

    @Override
    protected int getBaseExperienceReward() {
        if (xpReward > 0) {
            int reward = xpReward;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!getItemBySlot(slot).isEmpty()) reward += 1 + random.nextInt(3);
            }
            return reward;
        }
        return xpReward;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && target != null && (!target.isAlive() || target.isRemoved())) target = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && !(attacker instanceof Player p && p.isCreative())) {
            // The game leaves retaliation to target goals; this stub sets the target directly when
            // hurt.
            if (this instanceof net.minecraft.world.entity.monster.Enemy || this instanceof NeutralMob) target = attacker;
        }
        return hurt;
    }
}
