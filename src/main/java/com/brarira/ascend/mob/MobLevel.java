package com.brarira.ascend.mob;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * A mob's level, stored in the entity's persistent data under
 * {@code AscendLevel}.
 */
public final class MobLevel {
    /** What a mob reads before it has ever been levelled. */
    public static final int NONE = -1;

    private static final ResourceLocation UNREGISTERED = ResourceLocation.fromNamespaceAndPath(
            "ascend", "unregistered");

    private static final String TAG = "AscendLevel";

    private MobLevel() {}

    /** Whether {@link #set} has run, including a {@code set(0)}. */
    public static boolean has(Entity entity) {
        // A stored zero still counts as present; NONE only arises from a missing tag.
        return entity.getPersistentData().contains(TAG);
    }

    /** The mob's level, or {@value #NONE} if {@link #set} has not run for it. */
    public static int of(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.contains(TAG) ? data.getInt(TAG) : NONE;
    }

    /** Clamped to zero rather than rejected. */
    public static void set(Entity entity, int level) {
        // Example: set(entity, -3) stores 0, so NONE can never be written back.
        entity.getPersistentData().putInt(TAG, Math.max(0, level));
    }

    /** Removes the level, for a mob that {@link #eligible} no longer admits. */
    public static void clear(Entity entity) {
        entity.getPersistentData().remove(TAG);
    }

    /**
     * Whether a mob takes a level at all: every {@code Mob} whose type the
     * blacklist does not match.
     */
    public static boolean eligible(Entity entity) {
        if (!(entity instanceof Mob)) return false;
        // Any entry of the blacklist matching the id excludes the type, whatever value the entry
        // carries.
        return !MobConfig.blacklist().matches(idOf(entity.getType()));
    }

    public static ResourceLocation idOf(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Unregistered types share one fallback id, so a rule naming it covers them all.
        return id == null ? UNREGISTERED : id;
    }
}
