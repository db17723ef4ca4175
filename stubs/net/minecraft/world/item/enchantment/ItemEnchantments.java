// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) { this.enchantments = enchantments; }

    /**
     * Entries are matched by the held Enchantment object, so two distinct holders of one value
     * count as the same entry. Vanilla looks the holder itself up in the map.
     */
    public int getLevel(Holder<Enchantment> enchantment) {
        for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.object2IntEntrySet()) {
            if (e.getKey().value() == enchantment.value()) return e.getIntValue();
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return enchantments.object2IntEntrySet(); }
    public int size() { return enchantments.size(); }
    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) { return o == this || o instanceof ItemEnchantments e && enchantments.equals(e.enchantments); }
    @Override public int hashCode() { return enchantments.hashCode(); }
    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntLinkedOpenHashMap<>();

        public Mutable(ItemEnchantments from) { enchantments.putAll(from.enchantments); }

        private Holder<Enchantment> find(Holder<Enchantment> enchantment) {
            for (Holder<Enchantment> h : enchantments.keySet()) if (h.value() == enchantment.value()) return h;
            return enchantment;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> key = find(enchantment);
            if (level <= 0) enchantments.removeInt(key);
            else enchantments.put(key, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                Holder<Enchantment> key = find(enchantment);
                enchantments.put(key, Math.max(enchantments.getInt(key), Math.min(level, 255)));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(find(enchantment)); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments)); }
    }
}
