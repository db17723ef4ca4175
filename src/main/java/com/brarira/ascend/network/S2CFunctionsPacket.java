/*
 * Delivers one NBT compound to the client and passes it unchanged to
 * ClientPayloadHandler.functions; the id and codec below define how it is framed.
 */
package com.brarira.ascend.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CFunctionsPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * "ascend:functions" is the id that routes this payload to its codec and handler.
     */
    public static final Type<S2CFunctionsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "functions"));

    /**
     * Writes and reads only the compound, then rebuilds the record through its canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CFunctionsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, S2CFunctionsPacket::data,
                    S2CFunctionsPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The context argument is not read; the decoded compound alone is handed on.
     */
    public static void handle(S2CFunctionsPacket payload, IPayloadContext context) {
        ClientPayloadHandler.functions(payload.data());
    }
}
