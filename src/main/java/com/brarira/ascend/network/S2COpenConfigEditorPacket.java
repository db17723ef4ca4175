/*
 * Carries one NBT compound to the client and hands it unchanged to
 * ClientPayloadHandler.openConfigEditor; the id and codec below define the wire format.
 */
package com.brarira.ascend.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2COpenConfigEditorPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * "ascend:open_config_editor" is the id that routes incoming data to this codec and handler.
     */
    public static final Type<S2COpenConfigEditorPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "open_config_editor"));

    /**
     * Single-field codec: only the compound is written, and reading rebuilds the record through
     * its constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenConfigEditorPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, S2COpenConfigEditorPacket::data,
                    S2COpenConfigEditorPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The context argument is not read; only the compound reaches the client handler.
     */
    public static void handle(S2COpenConfigEditorPacket payload, IPayloadContext context) {
        ClientPayloadHandler.openConfigEditor(payload.data());
    }
}
