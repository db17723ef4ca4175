// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The client's view of the level it is connected to. It holds the client's own players; the other entities
 * are those of the integrated server's level, which stands in for the copies entity packets would create.
 */
public class ClientLevel extends Level {
    private Level source;
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** Follows the player into the server level it is in now (after a respawn). */
    public void setSource(Level source) { this.source = source; }

    public void addPlayer(AbstractClientPlayer player) {
        if (addFreshEntity(player) && !players.contains(player)) players.add(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    @Override
    public List<AbstractClientPlayer> players() { return players; }

    /** Every entity in view: the client's players, then the level's other entities (server players replaced by ours). */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> list = new ArrayList<>(getAllEntities());
        Set<UUID> own = new HashSet<>();
        for (Entity e : list) own.add(e.getUUID());
        for (Entity e : source.getAllEntities()) if (!e.isRemoved() && !own.contains(e.getUUID())) list.add(e);
        return list;
    }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        if (own != null) return own;
        Entity e = source.getEntity(id);
        if (e == null) return null;
        for (AbstractClientPlayer p : players) if (p.getUUID().equals(e.getUUID())) return p;
        return e;
    }

    @Override
    public long getGameTime() { return source.getGameTime(); }

    @Override
    public long getDayTime() { return source.getDayTime(); }
}
