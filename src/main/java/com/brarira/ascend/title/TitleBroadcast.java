package com.brarira.ascend.title;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2CPlayerTitlePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pushes the worn title to every client whenever it changes.
 *
 * <p>A title is seen by other players, so a change is sent as a fresh
 * {@link S2CPlayerTitlePacket} to everyone, not just the player who changed.
 *
 * <p>We cache what was last sent per player, so the broadcast is skipped when
 * nothing has changed.
 */
public final class TitleBroadcast {

    /** What each player was last broadcast as: title id plus effect and tint. Keyed off the UUID. */
    private static final Map<UUID, String> LAST = new HashMap<>();

    private TitleBroadcast() {}

    /** Broadcasts the equipped title if it has changed since we last sent it. */
    public static void refresh(ServerPlayer player, PlayerProgress progress) {
        // The key folds the effect and tint into the id, so changing either one counts as a change
        // and is broadcast.
        String worn = key(progress.titles());
        // The cached string is updated before sending, so an unchanged key is never sent twice.
        // The cache is per server process and lives until forget is called.
        if (worn.equals(LAST.get(player.getUUID()))) return;

        LAST.put(player.getUUID(), worn);
        // This goes to every client, because other players render this player's title. The
        // tab-list rebuild below only happens when the tab-list option is on.
        AscendNetwork.toAll(S2CPlayerTitlePacket.of(player));
        // The player's tab-list name carries the title too, so ask for it to be rebuilt.
        TitleChat.refreshTabList(player);
    }

    /**
     * Tells {@code viewer} the worn title of every player on the server, for a viewer
     * who has missed the earlier broadcasts.
     */
    public static void sendAll(ServerPlayer viewer) {
        MinecraftServer server = viewer.getServer();
        // getServer can be null for a player that is not attached to a server, and then there is
        // nobody to send to.
        if (server == null) return;
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            AscendNetwork.toClient(viewer, S2CPlayerTitlePacket.of(other));
        }
    }

    /** Sends one player's worn title to one viewer. */
    public static void send(ServerPlayer target, ServerPlayer viewer) {
        AscendNetwork.toClient(viewer, S2CPlayerTitlePacket.of(target));
    }

    /** Drops the cache entry for a player, so it does not grow without bound. */
    public static void forget(UUID player) {
        LAST.remove(player);
    }

    /**
     * Everything worth keying on. The id alone is not enough: changing the effect or
     * tint of the same title would not move the id and would never be broadcast.
     */
    private static String key(TitleData titles) {
        String id = titles.equippedId();
        // No title worn gives an empty key. Example: id "hero" with the third effect and the first
        // tint gives "hero|2|0".
        return id.isEmpty() ? "" : id + "|" + titles.effect(id).ordinal() + "|" + titles.tint(id).ordinal();
    }
}
