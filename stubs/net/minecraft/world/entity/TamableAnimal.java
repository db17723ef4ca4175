// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override
    public UUID getOwnerUUID() { return ownerUUID; }
    /**
     * Here tameness is just a stored owner; in the game it is a separate synced flag.
     */
    public boolean isTame() { return ownerUUID != null; }

    @Override
    public LivingEntity getOwner() {
        if (ownerUUID == null || level().getServer() == null) return null;
        return level().getServer().getPlayerList().getPlayer(ownerUUID);
    }

    public void tame(net.minecraft.world.entity.player.Player player) { this.ownerUUID = player.getUUID(); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
    }
}
