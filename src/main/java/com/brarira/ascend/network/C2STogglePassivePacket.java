/*
 * Carries a mastery id and a passive id so a player can switch a passive on or off. The handler
 * resolves the mastery, then the passive through it, then checks that the player's progress has
 * that passive. If any step fails it returns with nothing changed. Otherwise the passive is
 * toggled and progress is marked dirty, with no sync or reply sent back.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackPassive;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Toggling a passive on or off. The server looks both ids up and checks the player has the passive. */
public record C2STogglePassivePacket(String masteryId, String passiveId) implements CustomPacketPayload {

    /**
     * Longest string either id may be; a longer one fails decoding.
     */
    private static final int MAX_ID = 128;

    public static final Type<C2STogglePassivePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "toggle_passive"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2STogglePassivePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(MAX_ID), C2STogglePassivePacket::masteryId,
                    ByteBufCodecs.stringUtf8(MAX_ID), C2STogglePassivePacket::passiveId,
                    C2STogglePassivePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2STogglePassivePacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // An unknown mastery id ends the handler before the passive is looked at.
        Track mastery = TrackDefinitions.byId(payload.masteryId());
        if (mastery == null) {
            return;
        }

        // The passive is looked up through the resolved mastery, not globally.
        TrackPassive passive = mastery.passive(payload.passiveId());
        if (passive == null) {
            return;
        }

        PlayerProgress progress = AscendAttachments.progress(sender);
        // The ownership check comes before the toggle, so a passive the player lacks is never
        // flipped.
        if (!progress.mastery().hasPassive(mastery, passive)) {
            return;
        }

        progress.mastery().togglePassive(mastery, passive);

        // Reached only after a successful toggle; every failed lookup above returns without
        // marking.
        progress.markDirty();
    }
}
