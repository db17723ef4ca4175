// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player's inventory screen (its menu is the player). */
public class InventoryScreen extends AbstractContainerScreen<Object> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(player, Component.translatable("container.crafting"), Component.translatable("container.inventory"));
        this.player = player;
        this.titleLabelX = 97;
    }

    public Player getPlayer() { return player; }
}
