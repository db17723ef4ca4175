/*
 * Handles a client request to equip a title, or to clear it with an empty id, and optionally sets
 * that title's effect and tint. Effect and tint travel as enum ordinals. The handler only touches
 * the player's title data after the sender, the titles setting and the equip call all pass, and
 * marks progress dirty only in that case.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleTint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client asks the server to equip (or clear) the held title. */
public record C2SEquipTitlePacket(String titleId, int effect, int tint) implements CustomPacketPayload {

    /**
     * Longest title id the codec will read or write; longer strings fail to decode.
     */
    private static final int MAX_ID = 128;

    public static final CustomPacketPayload.Type<C2SEquipTitlePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "equip_title"));

    /**
     * Field order in the codec must match the record's components and the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SEquipTitlePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(MAX_ID), C2SEquipTitlePacket::titleId,
                    ByteBufCodecs.VAR_INT, C2SEquipTitlePacket::effect,
                    ByteBufCodecs.VAR_INT, C2SEquipTitlePacket::tint,
                    C2SEquipTitlePacket::new);

    public C2SEquipTitlePacket {
        // Null becomes "" so the codec never has to encode a null string.
        titleId = titleId == null ? "" : titleId;
    }

    public C2SEquipTitlePacket(String titleId, TitleEffect effect, TitleTint tint) {
        // Enums are sent by ordinal, with null mapped to 0; TitleEffect.of and TitleTint.of turn
        // them back on the server.
        this(titleId, effect == null ? 0 : effect.ordinal(),
                tint == null ? 0 : tint.ordinal());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SEquipTitlePacket payload, IPayloadContext context) {
        // Only a server-side player can equip, so a packet with no player is dropped.
        if (!(context.player() instanceof ServerPlayer sender)) return;
        if (!AscendConfig.titlesEnabled()) return;

        PlayerProgress progress = AscendAttachments.progress(sender);
        TitleData titles = progress.titles();

        // A failed equip leaves the style untouched and progress not dirty.
        if (!titles.equip(payload.titleId())) return;

        // Style is only applied to a title that was just equipped, and only
        // when title effects are enabled in the server config.
        if (!payload.titleId().isEmpty() && AscendConfig.titleEffects()) {
            titles.setEffect(payload.titleId(), TitleEffect.of(payload.effect()));
            titles.setTint(payload.titleId(), TitleTint.of(payload.tint()));
        }

        // Reached whenever equip succeeded, including for a clear with an empty id.
        progress.markDirty();
    }
}
