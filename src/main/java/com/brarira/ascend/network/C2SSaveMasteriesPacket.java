/*
 * Carries the track editor's compound to the server. For a sender at permission level 2 or above,
 * the handler rebuilds the track definitions from it, saves them and syncs them to all players. It
 * then reapplies stats for each online player against the new tracks and resyncs that player.
 * Finally it confirms to the sender on the action bar. Lower-level senders produce a logged
 * warning and no change.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.track.TrackDefinitions;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The track editor's values, sent back to the server.
 *
 * <p>The server reads them through {@link TrackDefinitions}, replaces its definitions with the
 * result and saves them. Senders without permission level 2 are logged and ignored.
 */
public record C2SSaveMasteriesPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * Minimum level a sender needs before the definitions are touched.
     */
    private static final int PERMISSION_LEVEL = 2;

    public static final Type<C2SSaveMasteriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_masteries"));

    /**
     * One compound tag each way; reading passes it straight to the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveMasteriesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveMasteriesPacket::data,
                    C2SSaveMasteriesPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveMasteriesPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            // The warning names the sender by profile name; the client gets no reply.
            AscendMod.LOGGER.warn("Ascend rejected a mastery edit from {}", sender.getGameProfile().getName());
            return;
        }

        // The compound is read and swapped in before save, so what is stored is the edited set
        // rather than the previous one.
        TrackDefinitions.replaceAll(TrackDefinitions.read(payload.data()));
        TrackDefinitions.save();

        MinecraftServer server = sender.getServer();
        if (server == null) {
            return;
        }

        // Definitions go out before the per-player loop, so each client is sent the new tracks
        // ahead of its own progress sync.
        TrackDefinitions.syncAll(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Reapply stats against the new definitions.
            PlayerProgress progress = AscendAttachments.progress(player);
            // apply now reads the replaced definitions, so each player's track stat bonuses follow
            // the edit; sync then sends that player the result.
            StatEngine.apply(player, progress);
            AscendNetwork.sync(player);
        }

        // The true argument puts the message on the action bar instead of in chat.
        sender.displayClientMessage(
                Component.translatable("commands.ascend.masteries.saved").withStyle(ChatFormatting.GOLD), true);
    }
}
