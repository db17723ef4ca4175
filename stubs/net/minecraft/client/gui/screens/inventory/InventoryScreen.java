// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's inventory screen (its menu is the player): the items in their slots, the hovered one's tooltip. */
public class InventoryScreen extends AbstractContainerScreen<Object> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(player, Component.translatable("container.crafting"), Component.translatable("container.inventory"));
        this.player = player;
        this.titleLabelX = 97;
    }

    public Player getPlayer() { return player; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Vanilla also draws the player model, the crafting grid and the recipe book button; this
        // stub draws none.
        super.render(g, mouseX, mouseY, partialTick);
        ItemStack hovered = ItemStack.EMPTY;
        for (int[] slot : slots()) {
            ItemStack stack = player.getInventory().getItem(slot[0]);
            int x = leftPos + slot[1], y = topPos + slot[2];
            g.renderItem(stack, x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) hovered = stack;
        }
        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mouseX, mouseY);
    }

    /** Inventory index and place of each slot as InventoryMenu lays them out: armour (head first), main rows, hotbar, offhand. */
    private static List<int[]> slots() {
        List<int[]> slots = new ArrayList<>();
        for (int i = 0; i < 4; i++) slots.add(new int[] {39 - i, 8, 8 + i * 18});
        for (int i = 9; i < 36; i++) slots.add(new int[] {i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18});
        for (int i = 0; i < 9; i++) slots.add(new int[] {i, 8 + i * 18, 142});
        slots.add(new int[] {40, 77, 62});
        return slots;
    }
}
