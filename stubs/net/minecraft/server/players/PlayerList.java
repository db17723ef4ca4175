// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Ops are kept only in memory here; vanilla stores them in ops.json and grants the server's
 * configured operator level.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataDir;
    private final Path advancementsDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server, Path worldDir) {
        this.server = server;
        this.playerDataDir = worldDir.resolve("playerdata");
        this.advancementsDir = worldDir.resolve("advancements");
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer placeNewPlayer(GameProfile profile, int opLevel) { return placeNewPlayer(profile, opLevel, p -> {}); }

    /** A player joins: loads its save, lets the client connect (beforeLogin), then posts PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(GameProfile profile, int opLevel, Consumer<ServerPlayer> beforeLogin) {
        permissionLevels.put(profile.getId(), opLevel);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        CompoundTag saved = load(player);
        if (saved != null) player.load(saved);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addNewPlayer(player);
        beforeLogin.accept(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        level.startTrackingAll(player);
        return player;
    }

    private CompoundTag load(ServerPlayer player) {
        Path file = playerDataDir.resolve(player.getUUID() + ".dat");
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    protected void save(ServerPlayer player) {
        try {
            Files.createDirectories(playerDataDir);
            NbtIo.write(player.saveWithoutId(new CompoundTag()), playerDataDir.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player " + player.getUUID(), e);
        }
        PlayerAdvancements adv = advancements.get(player.getUUID());
        if (adv != null) adv.save();
    }

    /** A player leaves: PlayerLoggedOutEvent, then its data is saved. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
        advancements.remove(player.getUUID());
    }

    /** Replaces a (dead) player by a new one: PlayerEvent.Clone, then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        // The new player stays in the dead player's level and starts at that level's shared spawn,
        // while vanilla resolves the respawn level and position from the bed or respawn anchor and
        // falls back to the world spawn.
        players.remove(old);
        ServerLevel level = old.serverLevel();
        old.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setId(old.getId());
        fresh.messages.addAll(old.messages);
        old.messages.clear();
        fresh.restoreFrom(old, keepAllPlayerData);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        PlayerAdvancements adv = advancements.get(fresh.getUUID());
        if (adv != null) adv.setPlayer(fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        level.startTrackingAll(fresh);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID playerUUID) { return playersByUUID.get(playerUUID); }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean bypassHiddenChat) {
        // The boolean is ignored here, and unlike vanilla the message is not also sent to the
        // server console.
        for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message);
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id ->
                new PlayerAdvancements(advancementsDir.resolve(id + ".json"), server.getAdvancements(), player));
    }

    public int getPermissionLevel(GameProfile profile) { return permissionLevels.getOrDefault(profile.getId(), 0); }
    public void op(GameProfile profile) { permissionLevels.put(profile.getId(), 4); }
    public void deop(GameProfile profile) { permissionLevels.put(profile.getId(), 0); }
}
