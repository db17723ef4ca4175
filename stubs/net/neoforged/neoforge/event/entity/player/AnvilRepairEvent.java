// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilRepairEvent extends PlayerEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final ItemStack output;
    private float breakChance = 0.12F;

    public AnvilRepairEvent(Player player, ItemStack left, ItemStack right, ItemStack output) {
        super(player);
        this.left = left;
        this.right = right;
        this.output = output;
    }

    public ItemStack getOutput() { return output; }
    public ItemStack getRight() { return right; }
    /**
     * Nothing in this stub reads the chance back. NeoForge has getBreakChance, which its anvil
     * uses.
     */
    public void setBreakChance(float breakChance) { this.breakChance = breakChance; }
}
