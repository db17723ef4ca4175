// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.GameType;

/** The player list shown while the player-list key is held: one name per online player. */
public class PlayerTabOverlay {
    private final Minecraft minecraft;
    private final Gui gui;

    public PlayerTabOverlay(Minecraft minecraft, Gui gui) {
        this.minecraft = minecraft;
        this.gui = gui;
    }

    public Component getNameForDisplay(PlayerInfo playerInfo) {
        // Without a tab-list name this stub shows the bare profile name, while vanilla first
        // formats it with the player's team colour, prefix and suffix.
        return playerInfo.getTabListDisplayName() != null
                ? decorateName(playerInfo, playerInfo.getTabListDisplayName().copy())
                : decorateName(playerInfo, Component.literal(playerInfo.getProfile().getName()));
    }

    private Component decorateName(PlayerInfo playerInfo, MutableComponent name) {
        return playerInfo.getGameMode() == GameType.SPECTATOR ? name.withStyle(ChatFormatting.ITALIC) : name;
    }

    public void render(GuiGraphics guiGraphics, int screenWidth) {
        List<PlayerInfo> players = new ArrayList<>(minecraft.getOnlinePlayers());
        // Vanilla also orders by team name between these two keys.
        players.sort(Comparator.comparing((PlayerInfo p) -> p.getGameMode() == GameType.SPECTATOR)
                .thenComparing(p -> p.getProfile().getName(), String.CASE_INSENSITIVE_ORDER));
        int width = 0;
        List<Component> names = new ArrayList<>();
        for (PlayerInfo info : players) {
            Component name = getNameForDisplay(info);
            names.add(name);
            width = Math.max(width, minecraft.font.width(name));
        }
        int left = screenWidth / 2 - width / 2;
        int y = 10;
        guiGraphics.fill(left - 1, y - 1, left + width + 1, y + names.size() * 9, Integer.MIN_VALUE);
        for (Component name : names) {
            guiGraphics.drawString(minecraft.font, name, left, y, -1);
            y += 9;
        }
    }
}
