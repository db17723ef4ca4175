// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) { super(properties); }

    @Override public int getDefaultProjectileRange() { return 8; }
    @Override public int getEnchantmentValue() { return 1; }
    /** Vanilla's 25 tick charge (no Quick Charge) plus 3. */
    @Override public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return 28; }
}
