/*
 * Builds a server-side snapshot of one player's equipped title, encodes it as uuid, id, effect and
 * tint, and on the client passes the decoded fields to ClientPayloadHandler.playerTitle. Effect
 * and tint travel as enum ordinals, so both sides must share the same constant order.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.title.Title;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A player's equipped title together with its effect and tint, sent to clients.
 * An empty {@code titleId} means no title.
 */
public record S2CPlayerTitlePacket(UUID player, String titleId, int effect, int tint) implements CustomPacketPayload {

    /**
     * Longest title id, in characters, that the string codec accepts.
     */
    private static final int MAX_ID = 128;

    public static final Type<S2CPlayerTitlePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "player_title"));

    /**
     * Wire order is uuid, title id, effect, tint; reordering these entries changes the format on
     * both ends.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlayerTitlePacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, S2CPlayerTitlePacket::player,
                    ByteBufCodecs.stringUtf8(MAX_ID), S2CPlayerTitlePacket::titleId,
                    ByteBufCodecs.VAR_INT, S2CPlayerTitlePacket::effect,
                    ByteBufCodecs.VAR_INT, S2CPlayerTitlePacket::tint,
                    S2CPlayerTitlePacket::new);

    /**
     * Turns a null title id into "", the value that means no title, so the string codec never
     * receives null.
     */
    public S2CPlayerTitlePacket {
        titleId = titleId == null ? "" : titleId;
    }

    /** Snapshot of a player's currently equipped title. */
    public static S2CPlayerTitlePacket of(ServerPlayer player) {
        UUID id = player.getUUID();
        // Title state is read from the player's progress attachment.
        TitleData data = AscendAttachments.progress(player).titles();
        Title worn = data.equipped();
        // With nothing equipped, the packet carries "" and zero for both effect and tint.
        if (worn == null) {
            return new S2CPlayerTitlePacket(id, "", 0, 0);
        }
        // Effect and tint are looked up by the worn title's id and sent as ordinals; reordering
        // those enum constants would change what the client decodes.
        return new S2CPlayerTitlePacket(id, worn.id(),
                data.effect(worn.id()).ordinal(), data.tint(worn.id()).ordinal());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Unpacks every field for the client handler; the context argument is not read.
     */
    public static void handle(S2CPlayerTitlePacket payload, IPayloadContext context) {
        ClientPayloadHandler.playerTitle(payload.player(), payload.titleId(),
                payload.effect(), payload.tint());
    }
}
