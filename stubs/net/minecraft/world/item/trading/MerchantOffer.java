// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.EMPTY, result, 0, maxUses, xp, priceMultiplier);
    }

    /**
     * Returns a copy of the base cost unchanged and never uses priceMultiplier, while vanilla adds
     * demand and special-price adjustments.
     */
    public ItemStack getCostA() { return baseCostA.copy(); }
    public ItemStack getCostB() { return costB.copy(); }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public int getXp() { return xp; }
    public void increaseUses() { uses++; }
    public void resetUses() { uses = 0; }
}
