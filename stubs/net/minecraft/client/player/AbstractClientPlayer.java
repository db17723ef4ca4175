// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    protected final PlayerInfo playerInfo;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
        this.playerInfo = new PlayerInfo(profile, GameType.SURVIVAL);
    }

    public PlayerInfo getPlayerInfo() { return playerInfo; }

    /**
     * This always gives the wide default skin, whereas Minecraft uses the tab-list entry's skin or
     * a default chosen by UUID.
     */
    public PlayerSkin getSkin() { return PlayerSkin.DEFAULT; }

    @Override
    public boolean isSpectator() { return playerInfo.getGameMode() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return playerInfo.getGameMode() == GameType.CREATIVE; }
}
