package com.brarira.ascend.capability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A server-wide save for commands that must reach every player, online or
 * not. Such a command is stored as an instruction the server acts on the next
 * time each player joins: a pair of epochs plus one pending operation per
 * targeted player, stored once per world.
 *
 * <p>The epochs count commands that apply to the whole population. A player
 * carries the last epochs they applied; on login, any advance means a broadcast
 * happened while they were offline, and they apply it then.</p>
 *
 * <p>The pending map holds targeted commands: one entry keyed by UUID instead
 * of advancing the epoch for everyone. An entry is consumed once, by that
 * player.</p>
 */
public final class AscendSavedData extends SavedData {

    private static final String NAME = "ascend_progress";

    /** Bit flags for a {@link Pending} - one command can flatten and refund. */
    public static final int OP_RESET = 1;
    /**
     * Values are bits so both can be OR-ed into one operations field; they must stay distinct
     * powers of two.
     */
    public static final int OP_REFUND = 2;

    /** Highest reset epoch the server has broadcast. */
    private int resetEpoch;
    /** Highest refund epoch the server has broadcast. */
    private int refundEpoch;
    /** Scope of the most recent broadcast reset, which is all an epoch can carry. */
    private ResetScope resetScope = ResetScope.EVERYTHING;
    /** Operations waiting for a specific player. */
    private final Map<UUID, Pending> pending = new HashMap<>();

    /**
     * @param operations which operations to replay, as a bitwise OR of
     *                   {@link #OP_RESET} / {@link #OP_REFUND}
     * @param scope      the reset's scope, ignored when no reset is queued
     */
    public record Pending(int operations, ResetScope scope) {

        /** Combines two queued commands for one player: the operations are OR-ed, and
         *  the scope is the queued resets' (a refund's is only a placeholder): EVERYTHING
         *  if either reset's is, otherwise the later reset's. */
        Pending merge(Pending other) {
            // A later refund carries no reset, so it leaves the queued scope as it is.
            if ((other.operations & OP_RESET) == 0) {
                return new Pending(operations | other.operations, scope);
            }
            // EVERYTHING wins so a merge never narrows a queued reset; otherwise the newer
            // reset's scope replaces the older one.
            ResetScope widest = (operations & OP_RESET) != 0 && scope == ResetScope.EVERYTHING
                    ? ResetScope.EVERYTHING
                    : other.scope;
            // Operations are OR-ed, so queuing the same operation twice still replays it only
            // once.
            return new Pending(operations | other.operations, widest);
        }
    }

    private AscendSavedData() {
    }

    /** The per-world instance, created on first use. */
    public static AscendSavedData get(MinecraftServer server) {
        // Kept on the overworld so there is one instance per world, whichever dimension asks for
        // it.
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("Ascend saved data requested before the overworld exists");
        }
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AscendSavedData::new, AscendSavedData::load),
                NAME);
    }

    /** Highest reset epoch broadcast so far. */
    public int resetEpoch() {
        return resetEpoch;
    }

    /** Highest refund epoch broadcast so far. */
    public int refundEpoch() {
        return refundEpoch;
    }

    /** Scope of the most recently broadcast reset. */
    public ResetScope resetScope() {
        return resetScope;
    }

    /** Broadcasts a reset to everyone, online and offline. */
    public void broadcastReset(ResetScope scope) {
        // Only the last scope is kept; a player who missed several resets replays them once, with
        // this scope.
        this.resetScope = scope == null ? ResetScope.EVERYTHING : scope;
        this.resetEpoch++;
        setDirty();
    }

    /** Broadcasts a refund to everyone, online and offline. */
    public void broadcastRefund() {
        this.refundEpoch++;
        setDirty();
    }

    /**
     * Queues an operation for one player who may be offline, merging with anything
     * already waiting. The single-player counterpart of the two broadcasts above.
     */
    public void queue(UUID player, int operations, ResetScope scope) {
        // A command with no operation bits is dropped instead of leaving an empty entry behind.
        if (operations == 0) {
            return;
        }
        Pending entry = new Pending(operations, scope == null ? ResetScope.EVERYTHING : scope);
        // Merging keeps one entry per player, so a second command adds to the first instead of
        // replacing it.
        pending.merge(player, entry, Pending::merge);
        setDirty();
    }

    /** Removes and returns the player's queued operation, or null if nothing waits. */
    public Pending takePending(UUID player) {
        Pending entry = pending.remove(player);
        if (entry == null) {
            return null;
        }
        // Marks dirty only when something was removed, so a login with nothing queued causes no
        // save.
        setDirty();
        return entry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("ResetEpoch", resetEpoch);
        tag.putInt("RefundEpoch", refundEpoch);
        tag.putString("ResetScope", resetScope.key());

        ListTag queued = new ListTag();
        pending.forEach((id, entry) -> {
            CompoundTag one = new CompoundTag();
            one.putUUID("Player", id);
            one.putInt("Ops", entry.operations());
            one.putString("Scope", entry.scope().key());
            queued.add(one);
        });
        tag.put("Pending", queued);
        return tag;
    }

    private static AscendSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AscendSavedData data = new AscendSavedData();
        data.resetEpoch = tag.getInt("ResetEpoch");
        data.refundEpoch = tag.getInt("RefundEpoch");
        // A missing key reads as an empty string, which goes to ResetScope.of.
        data.resetScope = ResetScope.of(tag.getString("ResetScope"));

        ListTag queued = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < queued.size(); i++) {
            CompoundTag entry = queued.getCompound(i);
            // Entries without a UUID are skipped, since they cannot be matched to a player.
            if (entry.hasUUID("Player")) {
                data.pending.put(entry.getUUID("Player"), new Pending(
                        entry.getInt("Ops"),
                        ResetScope.of(entry.getString("Scope"))));
            }
        }
        return data;
    }
}
