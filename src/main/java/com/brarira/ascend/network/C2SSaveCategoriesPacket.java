package com.brarira.ascend.network;

import com.brarira.ascend.attribute.StatCategories;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client posts edited stat-category groups to the server's config file. */
public record C2SSaveCategoriesPacket(CompoundTag data) implements CustomPacketPayload {

    /** Operators only: {@code hasPermissions} takes the minimum level. */
    private static final int PERMISSION_LEVEL = 2;

    public static final CustomPacketPayload.Type<C2SSaveCategoriesPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_categories"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveCategoriesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveCategoriesPacket::data,
                    C2SSaveCategoriesPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveCategoriesPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;

        // Server authority: a client can send the packet directly, so the check
        // is made where the write happens.
        if (!sender.hasPermissions(PERMISSION_LEVEL)) return;

        // Replaces all categories with the received set, then saves it to the config file.
        StatCategories.replace(StatCategories.read(payload.data()));
        StatCategories.save();

        // Push the new categories to every player, not just the editor.
        MinecraftServer server = sender.getServer();
        // The new categories are already saved here even when no server is available to push them.
        if (server == null) return;
        StatCategories.syncAll(server);
    }
}
