/*
 * Handles a client request to return points from several stats at once. The request is a map from
 * attribute id to an amount. Each known attribute is passed to the player's progress, unknown ids
 * are skipped, and the full progress is re-sent only if at least one refund took effect.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client asks the server to return points from one or more stats to the pool. */
public record C2SRefundPointsPacket(Map<ResourceLocation, Integer> allocation) implements CustomPacketPayload {

    /**
     * Largest map the codec accepts; a bigger map fails to decode.
     */
    private static final int MAX_ENTRIES = 64;

    public static final CustomPacketPayload.Type<C2SRefundPointsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "refund_points"));

    /**
     * LinkedHashMap keeps the wire order, so refunds run in the order the client listed them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRefundPointsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.map(LinkedHashMap::new,
                            ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT, MAX_ENTRIES),
                    C2SRefundPointsPacket::allocation,
                    C2SRefundPointsPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SRefundPointsPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;
        if (!AscendConfig.allowRefund()) return;

        PlayerProgress progress = AscendAttachments.progress(sender);
        boolean refunded = false;
        for (Map.Entry<ResourceLocation, Integer> entry : payload.allocation().entrySet()) {
            // Looked up by id; an id with no attribute behind it yields null here.
            Attribute attr = BuiltInRegistries.ATTRIBUTE.get(entry.getKey());
            if (attr == null) continue;                          // not a real attribute
            // Each amount goes straight to refund; for example, with one valid and one unknown id,
            // only the valid one is refunded, and the flag is true if it returned true.
            refunded |= progress.refund(attr, entry.getValue());
        }
        // Skipping the sync when nothing changed avoids sending an unchanged state.
        if (refunded) AscendNetwork.sync(sender);
    }
}
