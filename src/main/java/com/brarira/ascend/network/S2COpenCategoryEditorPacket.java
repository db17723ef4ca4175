package com.brarira.ascend.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client payload with no fields: it only tells the client to open the CategoryEditorScreen.
 */
public record S2COpenCategoryEditorPacket() implements CustomPacketPayload {

    /**
     * The id ascend:open_category_editor must match on both sides or the payload is not recognised.
     */
    public static final Type<S2COpenCategoryEditorPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "open_category_editor"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this single instance. That works only
     * while the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenCategoryEditorPacket> STREAM_CODEC =
            StreamCodec.unit(new S2COpenCategoryEditorPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(S2COpenCategoryEditorPacket payload, IPayloadContext context) {
        // enqueueWork opens the screen on the main game thread rather than on the thread that
        // handled the payload.
        context.enqueueWork(ClientPayloadHandler::openCategoryEditor);
    }
}
