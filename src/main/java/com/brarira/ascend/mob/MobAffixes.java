package com.brarira.ascend.mob;

import com.brarira.ascend.config.AscendConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The persistence and roller for affixes. The set itself lives in
 * {@link MobAffixDefinitions}; this holds which of them a mob carries.
 */
public final class MobAffixes {

    // The affix ids, joined with a comma into one string field.
    private static final String TAG = "AscendAffixes";

    /** Entity-type ids never to affix. */
    private static final MobRules.Memo BLACKLIST = MobRules.Memo.keys();

    /**
     * Static helpers only.
     */
    private MobAffixes() {}

    public static boolean has(Entity entity) {
        return !ids(entity).isEmpty();
    }

    public static List<String> ids(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // getString gives empty when the key is absent, so untagged mobs have no ids.
        String joined = data.getString(TAG);
        if (joined.isEmpty()) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        // Empty pieces from stray commas are dropped; ids must not contain commas.
        for (String id : joined.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static List<MobAffix> of(Entity entity) {
        List<MobAffix> affixes = new ArrayList<>();
        for (String id : ids(entity)) {
            // Ids no longer defined are skipped, so stale tags do nothing.
            MobAffix affix = MobAffixDefinitions.byId(id);
            if (affix != null) {
                affixes.add(affix);
            }
        }
        return affixes;
    }

    public static void set(Entity entity, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            // An empty list removes the key, keeping has() false.
            entity.getPersistentData().remove(TAG);
            return;
        }
        entity.getPersistentData().putString(TAG, String.join(",", ids));
    }

    public static void clear(LivingEntity mob) {
        for (MobAffix affix : of(mob)) {
            affix.clear(mob);
        }
        // Modifiers are removed before the tag, since of() reads the tag to find them.
        mob.getPersistentData().remove(TAG);
    }

    /** Applies the modifiers of every affix the mob carries, when affixes are enabled. */
    public static void apply(LivingEntity mob) {
        // Turning affixes off stops new application; modifiers already on a mob stay until
        // cleared.
        if (!AscendConfig.affixesEnabled()) {
            return;
        }
        for (MobAffix affix : of(mob)) {
            affix.apply(mob);
        }
    }

    /**
     * Rolls the affixes for a mob at {@code level}. Empty when rolling is off, the mob
     * is under the level gate, blacklisted, or the roll fails.
     */
    public static List<String> roll(LivingEntity mob, int level) {
        if (!AscendConfig.affixesEnabled() || level < AscendConfig.affixMinLevel()) {
            return List.of();
        }
        // Blacklist memo reuses the parsed rule set while the config value stays the same.
        if (BLACKLIST.of(AscendConfig.affixBlacklist()).matches(MobLevel.idOf(mob.getType()))) {
            return List.of();
        }
        List<MobAffix> pool = MobAffixDefinitions.all();
        if (pool.isEmpty()) {
            return List.of();
        }

        RandomSource random = mob.getRandom();
        // Example: base 0.05, 0.01 per level, level 20 gives 0.25, limited by the cap.
        double chance = Math.min(
                AscendConfig.affixChanceCap(),
                AscendConfig.affixChance() + AscendConfig.affixChancePerLevel() * level);
        if (random.nextDouble() >= chance) {
            return List.of();
        }

        // A passed roll always gives one affix; each further one needs its own roll.
        List<String> chosen = new ArrayList<>();
        // Limited by pool size so a draw can never need more distinct affixes than exist.
        int limit = Math.min(AscendConfig.affixMaxCount(), pool.size());
        chosen.add(pool.get(random.nextInt(pool.size())).id());
        // Each extra affix needs its own success, so counts fall off geometrically.
        while (chosen.size() < limit && random.nextDouble() < AscendConfig.affixSecondChance()) {
            String candidate = pool.get(random.nextInt(pool.size())).id();
            if (chosen.contains(candidate)) {
                break; // a repeat ends the draw rather than redrawing
            }
            chosen.add(candidate);
        }
        return chosen;
    }

    /**
     * Whether a mob carries any affix with the given behaviour.
     */
    public static boolean hasBehaviour(Entity entity, String slug) {
        for (MobAffix affix : of(entity)) {
            if (affix.hasBehaviour(slug)) {
                return true;
            }
        }
        return false;
    }
}
