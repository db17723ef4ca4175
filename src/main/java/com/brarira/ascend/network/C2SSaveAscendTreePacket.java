package com.brarira.ascend.network;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;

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
 * Client -> server: the edited Ascension tree, saved and pushed to every player.
 */
public record C2SSaveAscendTreePacket(CompoundTag data) implements CustomPacketPayload {

    /** Operators only, the same bar as editing stat categories. */
    private static final int PERMISSION_LEVEL = 2;

    public static final CustomPacketPayload.Type<C2SSaveAscendTreePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_ascend_tree"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveAscendTreePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveAscendTreePacket::data,
                    C2SSaveAscendTreePacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveAscendTreePacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;

        // Server authority: a client can send the packet directly, so the
        // permission is checked where the write happens.
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            AscendMod.LOGGER.warn("Ascend rejected an Ascend tree edit from {}",
                    sender.getGameProfile().getName());
            return;
        }

        // The whole tree is replaced by the received one, then written to disk before any player
        // sees it.
        AscendTreeDefinitions.replaceAll(AscendTreeDefinitions.read(payload.data()));
        AscendTreeDefinitions.save();

        // One save has to reshape every player's bonuses and lock states at once,
        // not just the editor's.
        MinecraftServer server = sender.getServer();
        // With no server there are no players to update, but the tree has already been saved.
        if (server == null) return;
        AscendTreeDefinitions.syncAll(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerProgress progress = AscendAttachments.progress(player);
            // Stats are reapplied for every online player because the new tree can change bonuses
            // they already hold.
            StatEngine.apply(player, progress);
            AscendNetwork.sync(player);
        }

        // The confirmation goes only to the editor and shows above the hotbar.
        sender.displayClientMessage(
                Component.translatable("commands.ascend.ascension.saved")
                        .withStyle(ChatFormatting.GOLD),
                true);
    }
}
