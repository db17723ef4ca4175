// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;

/**
 * Cannot till soil, unlike vanilla.
 */
public class HoeItem extends TieredItem {
    public HoeItem(Tier tier, Properties properties) { super(tier, Block.MINEABLE_WITH_HOE, properties); }

    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return TieredItem.createAttributes(tier, attackDamage, attackSpeed);
    }
}
