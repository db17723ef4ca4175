/*
 * Carries a mastery id and a node id for a node the player clicked. The handler resolves the
 * mastery, then the node through it, and returns quietly if either is unknown. Then the player's
 * mastery progress decides whether the node may be taken. Only when it reports success is the
 * progress marked dirty and the node's commands run.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackCommands;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The player clicking a node in a mastery tree. The server asks whether it may, not the client. */
public record C2SUnlockNodePacket(String masteryId, String nodeId) implements CustomPacketPayload {

    /**
     * Longest id either string may have; longer input fails decoding.
     */
    private static final int MAX_ID = 128;

    public static final Type<C2SUnlockNodePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "unlock_node"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SUnlockNodePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(MAX_ID), C2SUnlockNodePacket::masteryId,
                    ByteBufCodecs.stringUtf8(MAX_ID), C2SUnlockNodePacket::nodeId,
                    C2SUnlockNodePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SUnlockNodePacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // An unknown mastery id ends the handler with nothing changed.
        Track mastery = TrackDefinitions.byId(payload.masteryId());
        if (mastery == null) {
            return;
        }

        // The node is looked up through the resolved mastery, not by its id alone.
        TrackNode node = mastery.node(payload.nodeId());
        if (node == null) {
            return;
        }

        PlayerProgress progress = AscendAttachments.progress(sender);

        // unlock decides whether the node may be taken and reports whether it was.
        if (progress.mastery().unlock(mastery, node)) {
            // Marking and commands both depend on unlock returning true, so a refused click
            // changes nothing.
            progress.markDirty();
            // Commands run after the dirty mark, for the sender.
            TrackCommands.run(sender, node);
        }
    }
}
