// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The integrated server: its levels, players, commands and advancements, ticked by tickServer(). */
public class MinecraftServer {
    private final Path gameDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private Commands commands;
    private int tickCount;
    private boolean running;

    protected MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
        Path data = worldDir.resolve("data");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, data));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1").resolve("data")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDir.resolve("DIM1").resolve("data")));
        this.playerList = new PlayerList(this, worldDir);
    }

    /** Starts the singleplayer server under gameDir/world. */
    public static MinecraftServer startIntegrated(Path gameDir) {
        Bootstrap.bootStrap();
        MinecraftServer server = new MinecraftServer(gameDir);
        server.advancements.load();
        server.commands = new Commands();
        ServerLifecycleHooks.setCurrentServer(server);
        server.running = true;
        // NeoForge posts ServerAboutToStartEvent before these two events, but this method never
        // posts it.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public Commands getCommands() { return commands; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public int getTickCount() { return tickCount; }
    /**
     * This returns only the built-in registries. Minecraft's server returns its full registry
     * access, which includes the registries loaded from data packs for the world.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public boolean isDedicatedServer() { return false; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }

    /** One game tick: the payloads clients sent are handled, then every level ticks its entities (players included). */
    public void tickServer() {
        tickCount++;
        net.neoforged.neoforge.network.PacketDistributor.handleServerbound();
        net.neoforged.neoforge.common.ModConfigSpec.reloadChanged();
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Logs everyone out (saving them), saves the world and posts ServerStoppedEvent. */
    public void stop() {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : playerList.getPlayers().toArray(new ServerPlayer[0])) playerList.remove(p);
        for (ServerLevel level : levels.values()) level.save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
