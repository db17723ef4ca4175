/*
 * Carries the title editor's compound to the server. For a sender at permission level 2 or above,
 * the handler rebuilds the title definitions from it, saves them and syncs them to all players. It
 * then walks every online player, refreshing their titles, reapplying their stats and resyncing
 * them. The sender gets an action-bar confirmation. Lower-level senders produce a logged warning
 * and no change.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleNotices;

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
 * The title editor's values, sent back to the server.
 *
 * <p>The server reads them through {@link TitleDefinitions}, replaces its definitions with the
 * result and saves them. Senders without permission level 2 are logged and ignored.
 */
public record C2SSaveTitlesPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * Minimum level for the sender; anyone lower is logged and skipped.
     */
    private static final int PERMISSION_LEVEL = 2;

    public static final Type<C2SSaveTitlesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_titles"));

    /**
     * Encodes the single compound tag; decoding feeds it to the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveTitlesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveTitlesPacket::data,
                    C2SSaveTitlesPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveTitlesPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            // The warning names the sender's profile; nothing is sent back.
            AscendMod.LOGGER.warn("Ascend rejected a title edit from {}", sender.getGameProfile().getName());
            return;
        }

        // Read and replace come first so that save stores the edited titles, not the old set.
        TitleDefinitions.replaceAll(TitleDefinitions.read(payload.data()));
        TitleDefinitions.save();

        MinecraftServer server = sender.getServer();
        if (server == null) {
            return;
        }

        // Definitions are sent to everyone before any player's own progress sync in the loop
        // below.
        TitleDefinitions.syncAll(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Re-evaluate titles and stats against the new definitions.
            PlayerProgress progress = AscendAttachments.progress(player);
            // refresh runs before StatEngine.apply, so stats are applied after titles are
            // re-evaluated; sync then sends the player both results.
            TitleNotices.refresh(player, progress);
            StatEngine.apply(player, progress);
            AscendNetwork.sync(player);
        }

        // Passing true shows the confirmation on the action bar rather than in chat.
        sender.displayClientMessage(
                Component.translatable("commands.ascend.titles.saved").withStyle(ChatFormatting.GOLD), true);
    }
}
