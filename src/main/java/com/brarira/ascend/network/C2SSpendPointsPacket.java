/*
 * Carries a player's whole point allocation, attribute id to point count, from client to server.
 * The handler first records which tracks the player has already earned. It then looks each id up
 * in the attribute registry, skips unknown ones and asks the player's progress to spend the
 * points. If at least one spend went through, the player is resynced and told of any tracks earned
 * since that first record.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.track.TrackNotices;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client's whole point allocation, sent in one packet: attribute id to number of points.
 */
public record C2SSpendPointsPacket(Map<ResourceLocation, Integer> allocation) implements CustomPacketPayload {

    /** Bounds the decode before a single attribute id is looked at. */
    private static final int MAX_ENTRIES = 64;

    public static final Type<C2SSpendPointsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "spend_points"));

    /**
     * The LinkedHashMap keeps the client's entry order, so spends run in the order sent, and a map
     * with more than MAX_ENTRIES entries fails to decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSpendPointsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.map(LinkedHashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT, MAX_ENTRIES),
                    C2SSpendPointsPacket::allocation,
                    C2SSpendPointsPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSpendPointsPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        PlayerProgress progress = AscendAttachments.progress(sender);
        // Taken before any spend so announceNew can tell which earned tracks are new.
        Set<String> before = TrackNotices.earned(progress);

        boolean changed = false;
        for (Map.Entry<ResourceLocation, Integer> entry : payload.allocation().entrySet()) {
            // An id that is not in the attribute registry comes back null and is skipped.
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(entry.getKey());
            if (attribute == null) {
                continue;
            }

            // The server's progress decides whether the points may be spent.
            changed |= progress.spend(attribute, entry.getValue());
        }

        // changed ORs every spend result: with two entries whose spends return false and then
        // true, it ends true, so sync and the notice run once.
        if (changed) {
            AscendNetwork.sync(sender);
            TrackNotices.announceNew(sender, before);
        }
    }
}
