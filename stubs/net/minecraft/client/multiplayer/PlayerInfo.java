// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/** A tab-list entry. */
public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode;
    private Component tabListDisplayName;

    /**
     * Minecraft's constructor takes a secure-chat flag instead, and the game mode is set
     * afterwards.
     */
    public PlayerInfo(GameProfile profile, GameType gameMode) {
        this.profile = profile;
        this.gameMode = gameMode;
    }

    public GameProfile getProfile() { return profile; }

    public GameType getGameMode() { return gameMode; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    public Component getTabListDisplayName() { return tabListDisplayName; }

    public void setTabListDisplayName(Component name) { this.tabListDisplayName = name; }
}
