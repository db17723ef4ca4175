/*
 * Carries the attribute categories from the server to a client as one compound tag. The codec
 * writes and reads only that tag. On receipt, the handler passes the tag unchanged to the
 * client-side handler, which decides how the categories are stored or shown.
 */
package com.brarira.ascend.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CAttributeCategoriesPacket(CompoundTag data) implements CustomPacketPayload {

    public static final Type<S2CAttributeCategoriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "attribute_categories"));

    /**
     * Encoding and decoding use the same single tag field, so the client receives exactly the tag
     * the server built.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CAttributeCategoriesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, S2CAttributeCategoriesPacket::data,
                    S2CAttributeCategoriesPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CAttributeCategoriesPacket payload, IPayloadContext context) {
        // The tag is handed over as received, with no checks here.
        ClientPayloadHandler.attributeCategories(payload.data());
    }
}
