// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The HUD: draws its layers, each between RenderGuiLayerEvent.Pre (cancellable) and Post. */
public class Gui {
    private static final ResourceLocation HEART_CONTAINER = ResourceLocation.withDefaultNamespace("hud/heart/container");
    private static final ResourceLocation HEART_FULL = ResourceLocation.withDefaultNamespace("hud/heart/full");
    private static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hud/hotbar");

    private final Minecraft minecraft;
    private final ChatComponent chat;
    private final PlayerTabOverlay tabList;
    private int tickCount;
    public int leftHeight;
    public int rightHeight;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        this.tabList = new PlayerTabOverlay(minecraft, this);
    }

    public ChatComponent getChat() { return chat; }

    public int getGuiTicks() { return tickCount; }

    /**
     * Only counts ticks; the game's Gui tick also advances title and overlay message timers.
     */
    public void tick() { tickCount++; }

    public void render(GuiGraphics g, DeltaTracker delta) {
        leftHeight = 39;
        rightHeight = 39;
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, delta, layer)).isCanceled()) continue;
            renderLayer(layer, g);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, delta, layer));
        }
    }

    private void renderLayer(ResourceLocation layer, GuiGraphics g) {
        Player player = minecraft.player;
        if (player == null) return;
        int left = g.guiWidth() / 2 - 91;
        if (layer.equals(VanillaGuiLayers.HOTBAR)) {
            g.blitSprite(HOTBAR, left, g.guiHeight() - 22, 182, 22);
        } else if (layer.equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            // One heart per 2 health, ten per row, rows stacking upward (vanilla's layout without the row squeeze).
            float max = player.getMaxHealth();
            int absorb = (int) Math.ceil(player.getAbsorptionAmount());
            int hearts = (int) Math.ceil(max / 2f) + (int) Math.ceil(absorb / 2f);
            int rows = Math.max(1, (int) Math.ceil(hearts / 10f));
            int top = g.guiHeight() - leftHeight;
            int health = (int) Math.ceil(player.getHealth());
            for (int i = 0; i < hearts; i++) {
                int x = left + (i % 10) * 8;
                int y = top - (i / 10) * 10;
                g.blitSprite(HEART_CONTAINER, x, y, 9, 9);
                if (i * 2 < health) g.blitSprite(HEART_FULL, x, y, 9, 9);
            }
            leftHeight += rows * 10;
        } else if (layer.equals(VanillaGuiLayers.ARMOR_LEVEL)) {
            // Only reserves the armor row without drawing it, unlike the game, which draws armor
            // icons when the player has armor.
            leftHeight += 10;
        } else if (layer.equals(VanillaGuiLayers.FOOD_LEVEL)) {
            // Only reserves the food row, never drawing it, whereas the game draws hunger icons
            // here.
            rightHeight += 10;
        } else if (layer.equals(VanillaGuiLayers.CHAT)) {
            chat.render(g, tickCount, 0, 0, false);
        } else if (layer.equals(VanillaGuiLayers.TAB_LIST)) {
            // Shown while the key is held (vanilla also hides it in singleplayer with one player; not here).
            if (minecraft.options.keyPlayerList.isDown()) tabList.render(g, g.guiWidth());
        }
    }
}
