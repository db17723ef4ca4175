/*
 * Sends a mob's entity id, level and affix string to the client, where handle passes all three
 * fields to ClientPayloadHandler.mobLevel.
 */
package com.brarira.ascend.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CMobLevelPacket(int entityId, int level, String affixes) implements CustomPacketPayload {

    /**
     * Upper bound, in characters, on the affix string the codec writes or reads.
     */
    private static final int MAX_AFFIXES = 256;

    public static final Type<S2CMobLevelPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "mob_level"));

    /**
     * Fields go on the wire in this order: two var-ints, then a length-limited UTF-8 string;
     * reordering the entries changes the format for both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CMobLevelPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, S2CMobLevelPacket::entityId,
                    ByteBufCodecs.VAR_INT, S2CMobLevelPacket::level,
                    ByteBufCodecs.stringUtf8(MAX_AFFIXES), S2CMobLevelPacket::affixes,
                    S2CMobLevelPacket::new);

    /**
     * Replaces a null affix string with "" so the string codec never receives null; for example
     * (42, 7, null) is stored as (42, 7, "").
     */
    public S2CMobLevelPacket {
        affixes = affixes == null ? "" : affixes;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(S2CMobLevelPacket payload, IPayloadContext context) {
        ClientPayloadHandler.mobLevel(payload.entityId(), payload.level(), payload.affixes());
    }
}
