// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public List<ServerPlayer> players() { return players; }
    /**
     * Fixed here; Minecraft returns the world's stored spawn point.
     */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 0); }

    /** Adds a joining or respawned player (EntityJoinLevelEvent as for any entity). */
    public boolean addNewPlayer(ServerPlayer player) {
        if (!addFreshEntity(player)) return false;
        players.add(player);
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        if (entity instanceof ServerPlayer p) players.remove(p);
    }

    /** Every player starts tracking a new entity (the stand-in has no view distance). */
    @Override
    protected void onEntityAdded(Entity entity) {
        if (entity instanceof ServerPlayer) return;
        for (ServerPlayer p : new ArrayList<>(players)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
    }

    /** A player who just logged in starts tracking everything already here. */
    public void startTrackingAll(ServerPlayer player) {
        for (Entity other : getAllEntities()) {
            if (other != player && !other.isRemoved()) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    /** Places a structure start, and a reference to it in each chunk its box covers (the stand-in generates no terrain). */
    public void addStructureStart(Structure structure, BoundingBox box) {
        StructureStart start = new StructureStart(structure, box);
        int startX = box.getCenter().getX() >> 4, startZ = box.getCenter().getZ() >> 4;
        getChunk(startX, startZ, null, true).setStartForStructure(structure, start);
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                getChunk(x, z, null, true).addReferenceForStructure(structure, ChunkPos.asLong(startX, startZ));
            }
        }
    }

    public void tick() {
        gameTime++;
        // Advances every tick here; Minecraft stops day time when the doDaylightCycle rule is off.
        dayTime++;
        tickEntities();
    }

    public void save() { dataStorage.save(); }
}
