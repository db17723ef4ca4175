package com.brarira.ascend.mob;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendConfig;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Decides a mob's level at the moment it enters the world.
 *
 * <p>The level is the weighted average of nearby players' levels, plus a
 * random variance, clamped to the bounds that apply where the mob spawns.
 */
public final class MobLevelAssigner {
    private MobLevelAssigner() {}

    /**
     * The level for a mob entering {@code level}. With no player in range, the
     * mob starts from the minimum of its bounds.
     */
    public static int assign(LivingEntity mob, ServerLevel level) {
        BlockPos pos = mob.blockPosition();
        Bounds bounds = boundsAt(mob, level, pos);

        double sum = 0.0D;
        int count = 0;

        double radius = AscendConfig.mobRadius();
        double radiusSquared = radius * radius;
        Vec3 here = mob.position();

        // Spectators are ignored.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // Compared squared to avoid a square root per player; the range is a sphere, not a
            // column.
            if (player.distanceToSqr(here) > radiusSquared) continue;
            sum += MobConfig.weigh(levelOf(player));
            count++;
        }

        // Every player in range counts equally; the formula reshapes each level before averaging.
        double average = count == 0 ? bounds.minimum() : sum / count;

        int variance = AscendConfig.mobVariance();
        // Rounds half up, e.g. an average of 4.5 becomes 5; the variance is inclusive at both
        // ends.
        int rolled = Mth.floor(average + 0.5D)
                + (variance <= 0 ? 0 : Mth.nextInt(mob.getRandom(), -variance, variance));

        // The variance is applied before clamping, so it cannot carry a level outside the bounds.
        return bounds.clamp(rolled);
    }

    /**
     * Every bound that applies at {@code pos}, folded into the final range.
     *
     * <p>Minimums only raise the floor and maximums only lower the ceiling,
     * so dimension, biome, structure and entity rules stack.
     */
    public static Bounds boundsAt(LivingEntity mob, ServerLevel level, BlockPos pos) {
        int min = AscendConfig.mobMinLevel();
        int max = AscendConfig.mobMaxLevel();

        ResourceLocation dimension = level.dimension().location();
        min = raise(min, MobConfig.dimensionMinimums().find(dimension));
        max = lower(max, MobConfig.dimensionMaximums().find(dimension));

        Holder<Biome> biome = level.getBiome(pos);
        // Biomes with no registry key skip the biome rules rather than failing.
        ResourceLocation biomeId = biome.unwrapKey().map(key -> key.location()).orElse(null);
        if (biomeId != null) {
            min = raise(min, MobConfig.biomeMinimums().find(biomeId));
            max = lower(max, MobConfig.biomeMaximums().find(biomeId));
        }

        // The structure scan is skipped outright when no structure rule exists.
        if (MobConfig.usesStructures()) {
            ResourceLocation structure = MobStructures.nearest(level, pos, AscendConfig.mobStructureRadius());
            if (structure != null) {
                min = raise(min, MobConfig.structureMinimums().find(structure));
                max = lower(max, MobConfig.structureMaximums().find(structure));
            }
        }

        // Entity rules are folded last, but folding is order-independent since each only tightens.
        ResourceLocation entity = MobLevel.idOf(mob.getType());
        min = raise(min, MobConfig.entityMinimums().find(entity));
        max = lower(max, MobConfig.entityMaximums().find(entity));

        // An inverted range is not an error: the floor wins.
        return new Bounds(min, Math.max(min, max));
    }

    private static int levelOf(ServerPlayer player) {
        return AscendAttachments.progress(player).level();
    }

    private static int raise(int current, java.util.OptionalInt rule) {
        return rule.isPresent() ? Math.max(current, rule.getAsInt()) : current;
    }

    private static int lower(int current, java.util.OptionalInt rule) {
        return rule.isPresent() ? Math.min(current, rule.getAsInt()) : current;
    }

    /** The resolved range for one spawn, inclusive at both ends. */
    public record Bounds(int minimum, int maximum) {
        public int clamp(int level) {
            return Mth.clamp(level, minimum, maximum);
        }
    }
}
