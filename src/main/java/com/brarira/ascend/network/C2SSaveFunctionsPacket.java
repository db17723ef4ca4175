/*
 * Carries an NBT compound of attribute functions from client to server. For a server player at
 * permission level 2 or above, the handler reads the compound into functions, replaces the shared
 * set with them and saves it. It then syncs the set to every online player and marks each player's
 * progress dirty. A sender below the level is ignored with no message.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.capability.AscendAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The function screen's values, sent back to the server, which replaces and saves its functions. */
public record C2SSaveFunctionsPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * Minimum level for the sender; lower levels return before anything is read.
     */
    private static final int PERMISSION_LEVEL = 2;

    public static final Type<C2SSaveFunctionsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_functions"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveFunctionsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveFunctionsPacket::data,
                    C2SSaveFunctionsPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveFunctionsPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            return;
        }

        // The compound is fully read before replace runs, so the new set goes in whole; save
        // follows so the stored copy matches it.
        AttributeFunctions.replace(AttributeFunctions.read(payload.data()));
        AttributeFunctions.save();

        MinecraftServer server = sender.getServer();
        // Without a server the functions are replaced and saved, but nothing is synced and no
        // progress is marked.
        if (server == null) {
            return;
        }

        // The functions are shared, so every player needs the new ones.
        AttributeFunctions.syncAll(server);

        // Every online player is marked, not just the sender, because they all use the replaced
        // functions.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            AscendAttachments.progress(player).markDirty();
        }
    }
}
