package com.brarira.ascend.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client payload with no fields: it only tells the client to open the EditorMenuScreen.
 */
public record S2COpenEditorMenuPacket() implements CustomPacketPayload {

    /**
     * The id ascend:open_editor_menu must match on both sides or the payload is not recognised.
     */
    public static final Type<S2COpenEditorMenuPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "open_editor_menu"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this single instance. That works only
     * while the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenEditorMenuPacket> STREAM_CODEC =
            StreamCodec.unit(new S2COpenEditorMenuPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(S2COpenEditorMenuPacket payload, IPayloadContext context) {
        // enqueueWork opens the screen on the main game thread rather than on the thread that
        // handled the payload.
        context.enqueueWork(ClientPayloadHandler::openEditorMenu);
    }
}
