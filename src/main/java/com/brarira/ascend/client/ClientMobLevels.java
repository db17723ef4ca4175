package com.brarira.ascend.client;

import com.brarira.ascend.mob.MobAffixes;
import com.brarira.ascend.mob.MobLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Client mirror of mob levels and affixes. */
public final class ClientMobLevels {

    private record Plate(int level, String affixes) {}

    /** Entity id to levels that arrived before the entity was known on this client. */
    private static final Map<Integer, Plate> PENDING = new LinkedHashMap<>();

    private ClientMobLevels() {}

    public static void apply(int entityId, int level, String affixes) {
        Entity entity = entity(entityId);
        // The level can arrive before the entity spawns on this client, so it is parked until tick
        // finds the entity; a later packet for the same id replaces the parked one.
        if (entity == null) {
            PENDING.put(entityId, new Plate(level, affixes));
            return;
        }
        write(entity, new Plate(level, affixes));
    }

    /** Stores the level and the comma-separated affix ids on the entity. */
    private static void write(Entity entity, Plate plate) {
        MobLevel.set(entity, plate.level());
        List<String> ids = new ArrayList<>();
        // An empty affix string splits into one empty id, which is dropped here, so a mob with no
        // affixes gets an empty list.
        for (String id : plate.affixes().split(",")) if (!id.isEmpty()) ids.add(id);
        MobAffixes.set(entity, ids);
    }

    /** Applies pending levels to the entities that have since arrived. */
    public static void tick() {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<Integer, Plate>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Plate> entry = it.next();
            Entity entity = entity(entry.getKey());
            if (entity != null) {
                write(entity, entry.getValue());
                // Removing through the iterator is what allows removal while the pending map is
                // being walked.
                it.remove();
            }
        }
    }

    public static void forget() {
        // Parked levels are keyed by entity id, and ids are only meaningful within one level, so
        // they are cleared when the level goes away.
        PENDING.clear();
    }

    private static Entity entity(int id) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? null : level.getEntity(id);
    }
}
