// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

/**
 * Unlike this stub, 1.21.1's Tier has no getLevel and gives a tag of incorrect blocks instead.
 */
public interface Tier {
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
    int getEnchantmentValue();
    /** Harvest level (wood/gold 0, stone 1, iron 2, diamond 3, netherite 4). */
    int getLevel();
}
