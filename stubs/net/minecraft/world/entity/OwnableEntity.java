// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    /**
     * Always null here; Minecraft looks the owner up by UUID.
     */
    default LivingEntity getOwner() { return null; }
}
