/*
 * Carries a title id so the server can record that the player has seen that title. The handler
 * ignores empty ids and marks the progress dirty only when the title was not already marked as
 * seen.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Marks a title as seen by the player. */
public record C2SViewTitlePacket(String titleId) implements CustomPacketPayload {

    /**
     * Longest title id accepted; a longer string fails decoding.
     */
    private static final int MAX_ID = 128;

    public static final Type<C2SViewTitlePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "view_title"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SViewTitlePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(MAX_ID), C2SViewTitlePacket::titleId,
                    C2SViewTitlePacket::new);

    /**
     * A null id is turned into an empty string, which the handler treats as nothing to mark.
     */
    public C2SViewTitlePacket {
        titleId = titleId == null ? "" : titleId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SViewTitlePacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // Apart from emptiness the id is not checked here; any other string is handed to markSeen.
        if (payload.titleId().isEmpty()) {
            return;
        }

        PlayerProgress progress = AscendAttachments.progress(sender);

        // Only saved when the title was not already marked.
        if (progress.titles().markSeen(payload.titleId())) {
            // A repeat view of the same title makes markSeen return false, so nothing is marked
            // dirty.
            progress.markDirty();
        }
    }
}
