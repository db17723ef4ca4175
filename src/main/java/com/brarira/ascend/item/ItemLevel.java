/*
 * Stores a level and an experience total on unstackable items in the ITEM_LEVEL data component and
 * decides which items may level at all. Reads fall back to an empty record and writes replace the
 * whole component. addExp is where levels rise: it checks eligible, then spends experience against
 * a per-level cost read from AscendConfig.
 */
package com.brarira.ascend.item;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.mob.MobRules;
import com.brarira.ascend.registry.AscendComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;

public final class ItemLevel {

    public static final int NONE = 0;

    private static final MobRules.Memo WHITELIST = MobRules.Memo.keys();
    private static final MobRules.Memo BLACKLIST = MobRules.Memo.keys();

    private ItemLevel() {
    }

    public static boolean has(ItemStack stack) {
        return stack.has(AscendComponents.ITEM_LEVEL.get());
    }

    public static int of(ItemStack stack) {
        return data(stack).level();
    }

    public static double exp(ItemStack stack) {
        return data(stack).exp();
    }

    public static void set(ItemStack stack, int level, double exp) {
        stack.set(AscendComponents.ITEM_LEVEL.get(), new ItemLevelData(level, exp));
    }

    public static void clear(ItemStack stack) {
        stack.remove(AscendComponents.ITEM_LEVEL.get());
    }

    /**
     * An absent component reads as ItemLevelData.EMPTY, so of and exp see level 0 and 0 experience
     * instead of null.
     */
    private static ItemLevelData data(ItemStack stack) {
        return stack.getOrDefault(AscendComponents.ITEM_LEVEL.get(), ItemLevelData.EMPTY);
    }

    public static int maxLevel() {
        return AscendConfig.itemMaxLevel();
    }

    public static boolean atMax(ItemStack stack) {
        return of(stack) >= maxLevel();
    }

    /**
     * The next level costs base times growth to the power of the current level; with base 100 and
     * growth 1.5, level 2 needs 225.
     */
    public static double expToNext(ItemStack stack) {
        int level = of(stack);
        if (level >= maxLevel()) {
            return 0;
        }
        return AscendConfig.itemExpBase() * Math.pow(AscendConfig.itemExpGrowth(), level);
    }

    public static int addExp(ItemStack stack, double amount) {
        if (amount <= 0 || !eligible(stack) || atMax(stack)) {
            return 0;
        }
        int level = of(stack);
        double exp = exp(stack) + amount;
        int gained = 0;
        // One large award can cross several levels: at level 2 with base 100 and growth 1.5, 600
        // experience pays 225 and then 337.5, ending at level 4 with 37.5 left over and returning
        // 2.
        while (level < maxLevel()) {
            double required = AscendConfig.itemExpBase() * Math.pow(AscendConfig.itemExpGrowth(), level);
            // A cost of 0 or less would never drain experience, so the loop stops here instead of
            // leveling to the cap in one step.
            if (required <= 0 || exp < required) {
                break;
            }
            exp -= required;
            level++;
            gained++;
        }
        // Leftover experience is dropped at the cap, so a maxed item stores 0.
        if (level >= maxLevel()) {
            exp = 0;
        }
        set(stack, level, exp);
        return gained;
    }

    public static boolean eligible(ItemStack stack) {
        if (!AscendConfig.itemLeveling() || stack == null || stack.isEmpty()) {
            return false;
        }
        if (stack.getMaxStackSize() != 1) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }
        if (BLACKLIST.of(AscendConfig.itemBlacklist()).matches(id)) {
            return false;
        }
        MobRules whitelist = WHITELIST.of(AscendConfig.itemWhitelist());
        // The blacklist is checked first, so it overrides the whitelist; a non-empty whitelist
        // replaces the built-in test entirely.
        return whitelist.isEmpty() ? builtInEligible(stack) : whitelist.matches(id);
    }

    private static boolean builtInEligible(ItemStack stack) {
        if (stack.getItem() instanceof TieredItem) {
            return true;
        }
        // The lambda cannot assign a local, so a one-element array carries the result out; an item
        // qualifies if any main-hand modifier targets attack damage.
        boolean[] found = {false};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.is(Attributes.ATTACK_DAMAGE)) {
                found[0] = true;
            }
        });
        return found[0];
    }
}
