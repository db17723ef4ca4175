// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Enchantment {
    private final Component description;
    private final int maxLevel;
    private final boolean curse;

    public Enchantment(Component description, int maxLevel, boolean curse) {
        this.description = description;
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    public Component description() { return description; }
    public int getMaxLevel() { return maxLevel; }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // The curse flag is never read, so names stay uncoloured, while vanilla shows curses red
        // and others gray.
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
