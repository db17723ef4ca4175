package com.brarira.ascend.progress;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/**
 * Determines whether a {@link LivingEntity} is a boss-class entity for the purposes of XP valuation
 * ({@link MobExpValue#of}) and the boss multiplier.
 * <p>
 * Detection has two paths, in order:
 * <ol>
 *   <li><strong>Explicit tag</strong> -> the {@code ascend:bosses} entity-type tag; the vanilla
 *       {@link EnderDragon} always counts as a boss.</li>
 *   <li><strong>Field scan</strong> -> the entity's class hierarchy is walked looking for any field
 *       whose type is a {@link BossEvent} subclass. Result is cached by class.</li>
 * </ol>
 * Scanning for the broad {@link BossEvent} type catches any boss bar implementation, not only server-side ones.
 */
public final class BossDetection {

    /**
     * Entity-type tag consulted first. One bindable surface for modders.
     */
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(
            Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("ascend", "bosses"));

    /**
     * Field-scan verdict cached by entity class
     */
    private static final Map<Class<?>, Boolean> CACHE = new ConcurrentHashMap<>();

    private BossDetection() {
    }

    /**
     * Returns {@code true} when the entity should be valued as a boss (its {@link EntityType} is in the {@code ascend:bosses} tag,
     * is the vanilla {@link EnderDragon} (always boss even if the tag hasn't been applied), or its class
     * declares at least one field whose type is a {@link BossEvent}).
     */
    public static boolean isBoss(LivingEntity entity) {
        // The tag and dragon checks run before the cache, so a tag change takes effect at once;
        // only the field-scan verdict is cached.
        if (entity instanceof EnderDragon || entity.getType().is(BOSSES)) {
            return true;
        }

        // Keyed by runtime class, so every subclass is scanned once on its own; a scan that finds
        // nothing is cached as false too.
        return CACHE.computeIfAbsent(entity.getClass(), BossDetection::declaresBossEvent);
    }

    /**
     * Walks {@code type} and every superclass of the entity up to Object, returning true if any declared field's
     * type is a subclass of {@link BossEvent}. (Instance ownership isn't required - this is a heuristic.)
     */
    private static boolean declaresBossEvent(Class<?> type) {
        // Stops before Object because it declares no boss fields, and the loop also ends on a null
        // superclass for interfaces or primitives.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : fieldsOf(current)) {
                // Checks the declared type only, so a field typed as plain Object holding a boss
                // bar is not seen.
                if (BossEvent.class.isAssignableFrom(field.getType())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Defensive wrapper — some entity classes can throw LinkageError / RuntimeException on reflection.
     * Treat such entities as non-bosses rather than let the scan crash.
     */
    private static Field[] fieldsOf(Class<?> type) {
        try {
            return type.getDeclaredFields();
        } catch (RuntimeException | LinkageError inaccessible) {
            return new Field[0];
        }
    }
}
