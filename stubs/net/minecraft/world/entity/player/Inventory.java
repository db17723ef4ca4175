// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's Inventory, this class is no Container and never ticks the items it holds.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    public final ItemStack[] armor = new ItemStack[4];
    public final ItemStack[] offhand = new ItemStack[1];
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items[selected] : ItemStack.EMPTY; }

    public int getContainerSize() { return items.length + armor.length + offhand.length; }

    public ItemStack getItem(int slot) {
        if (slot < items.length) return items[slot];
        slot -= items.length;
        if (slot < armor.length) return armor[slot];
        slot -= armor.length;
        return slot < offhand.length ? offhand[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.length) { items[slot] = stack; return; }
        slot -= items.length;
        if (slot < armor.length) { armor[slot] = stack; return; }
        slot -= armor.length;
        if (slot < offhand.length) offhand[slot] = stack;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
                && destination.getCount() < destination.getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand[0], stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.length; i++) if (hasRemainingSpaceForItem(items[i], stack)) return i;
        return -1;
    }

    /** Adds as much of the stack as fits; the stack's count is reduced by what was added. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        // With no free slot, a damaged or unstackable stack is refused even for a creative player,
        // whom Minecraft lets absorb it.
        if (stack.isDamaged() || !stack.isStackable()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot < 0) return false;
            setItem(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            int target = slot == -1 ? getSlotWithRemainingSpace(stack) : slot;
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack existing = getItem(target);
            if (existing.isEmpty()) {
                existing = stack.copyWithCount(0);
                setItem(target, existing);
            }
            int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
            existing.grow(move);
            stack.shrink(move);
        } while (!stack.isEmpty() && stack.getCount() < before);
        // True only when the whole stack went in; Minecraft returns true when any of it was added,
        // and a creative player's unaddable stack still counts as taken.
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty() && ItemStack.isSameItemSameComponents(getItem(i), stack)) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) list.add(getItem(i));
            setItem(i, ItemStack.EMPTY);
        }
        return list;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public ListTag save(ListTag list, HolderLookup.Provider registries) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            int slot = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) slot);
            list.add(stack.save(registries, tag));
        }
        return list;
    }

    public void load(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(registries, tag);
            if (slot < 36) items[slot] = stack;
            else if (slot >= 100 && slot < 104) armor[slot - 100] = stack;
            else if (slot == 150) offhand[0] = stack;
        }
    }
}
