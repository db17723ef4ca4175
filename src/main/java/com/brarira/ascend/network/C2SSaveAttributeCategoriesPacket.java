/*
 * Carries an edited set of attribute categories from a client to the server as one compound tag.
 * The handler drops the payload unless the sender is a server player with permission level 2. It
 * then replaces the stored categories and saves them. Next it reconciles each online player's
 * progress against the new set. Finally it broadcasts the categories to every client.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.attribute.AttributeCategories;
import com.brarira.ascend.attribute.StatEngine;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SSaveAttributeCategoriesPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * Senders below this permission level have their payload ignored, with no reply or error sent
     * back.
     */
    private static final int PERMISSION_LEVEL = 2;

    public static final Type<C2SSaveAttributeCategoriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_attribute_categories"));

    /**
     * The tag is the only field, so the wire form is that compound tag and decoding rebuilds the
     * record through its constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveAttributeCategoriesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveAttributeCategoriesPacket::data,
                    C2SSaveAttributeCategoriesPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveAttributeCategoriesPacket payload, IPayloadContext context) {
        // A context with no server-side player, such as one handled on a client, ends here before
        // anything is changed.
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            return;
        }
        // Replacing comes before the player loop so that reconcile checks each player against the
        // new categories, not the old ones.
        AttributeCategories.replace(AttributeCategories.read(payload.data()));
        AttributeCategories.save();
        MinecraftServer server = sender.getServer();
        // With no server the new categories are already saved, but no player is reconciled and
        // nothing is broadcast.
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerProgress progress = AscendAttachments.progress(player);
            // Stats are reapplied and progress resent only for players whose progress reconcile
            // reports as changed.
            if (AttributeCategories.reconcile(progress)) {
                StatEngine.apply(player, progress);
                AscendNetwork.sync(player);
            }
        }
        // This runs after the loop, so every client gets the new set, including players whose
        // progress did not change.
        AttributeCategories.syncAll(server);
    }
}
