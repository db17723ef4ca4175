/*
 * Carries an ascension node id so a player can unlock it. The handler drops the request when
 * ascension is disabled in config or the id is not in the current tree. Otherwise the player's
 * ascension progress decides whether the unlock happens. On success the progress is marked dirty,
 * the unlock is announced, and the node's command, if it has one, is run for the sender.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendNotices;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.track.TrackCommands;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The player unlocking an ascension node by id. The server decides whether it may. */
public record C2SUnlockAscendNodePacket(String nodeId) implements CustomPacketPayload {

    /**
     * Longest node id accepted; a longer string fails decoding.
     */
    private static final int MAX_ID = 128;

    public static final Type<C2SUnlockAscendNodePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "unlock_ascend_node"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SUnlockAscendNodePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(MAX_ID), C2SUnlockAscendNodePacket::nodeId,
                    C2SUnlockAscendNodePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SUnlockAscendNodePacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // Silently ignored while ascension is disabled.
        if (!AscendConfig.ascensionEnabled()) {
            return;
        }

        // Resolved against whichever tree AscendTreeDefinitions.get() holds when the packet is
        // handled.
        AscendNode node = AscendTreeDefinitions.get().node(payload.nodeId());
        if (node == null) {
            return;
        }

        PlayerProgress progress = AscendAttachments.progress(sender);
        // A refused unlock returns here, so it neither marks progress dirty, announces nor runs a
        // command.
        if (!progress.ascension().unlock(node)) {
            return;
        }

        progress.markDirty();

        // The notice is sent before the node's command runs.
        AscendNotices.nodeUnlocked(sender, node);
        if (node.hasCommand()) {
            // Run the node's configured command.
            TrackCommands.run(sender, node.id(), node.command());
        }
    }
}
