// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double posX, double posY, double posZ, ItemStack itemStack) {
        this(EntityType.ITEM, level);
        setPos(posX, posY, posZ);
        moveTo(posX, posY, posZ);
        setItem(itemStack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return age; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setThrower(Entity thrower) { this.thrower = thrower == null ? null : thrower.getUUID(); }
    public void setTarget(UUID target) { this.target = target; }

    @Override
    public Component getName() { return customNameOr(item.getHoverName()); }

    private Component customNameOr(Component fallback) { return getCustomName() != null ? getCustomName() : fallback; }

    @Override
    public void tick() {
        super.tick();
        // Only the timers run here; Minecraft's item entity also falls, moves and merges with
        // nearby item entities.
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (!level().isClientSide()) {
            if (item.isEmpty()) { discard(); return; }
            if (++age >= LIFETIME) discard();
        }
    }

    /** The player touches the item: as much as fits goes into their inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay != 0) return;
        if (target != null && !target.equals(player.getUUID())) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        player.getInventory().add(stack);
        // No pickup event, pickup animation or statistic happens here, unlike Minecraft.
        if (stack.getCount() < count && stack.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The target set through setTarget is neither saved nor loaded here, unlike Minecraft,
        // which stores it as Owner.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.contains("Item", Tag.TAG_COMPOUND)) item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        if (item.isEmpty()) discard();
    }
}
