/*
 * Carries one NBT compound from the server to the client, where handle passes it unchanged to
 * ClientPayloadHandler.affixes; the id and codec below define how it is framed and decoded.
 */
package com.brarira.ascend.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CAffixesPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * The namespaced id "ascend:affixes" is what tells this payload apart from other custom
     * payloads on the wire.
     */
    public static final Type<S2CAffixesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "affixes"));

    /**
     * Single-field codec: writes only the compound, then rebuilds the record through its canonical
     * constructor when reading.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CAffixesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, S2CAffixesPacket::data,
                    S2CAffixesPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(S2CAffixesPacket payload, IPayloadContext context) {
        ClientPayloadHandler.affixes(payload.data());
    }
}
