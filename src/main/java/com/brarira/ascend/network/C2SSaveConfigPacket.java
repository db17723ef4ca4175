/*
 * Carries an NBT compound of config values from client to server. Its handler acts only for a
 * server player at permission level 2 or above. It writes the values through ConfigEditor, saves
 * the spec and calls its reload hook, then syncs the config to all players. Last, it tells the
 * sender the count applyAll returned, with a gold chat line and a bell sound.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.config.ConfigEditor;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The config screen's values, sent back to the server. Applied only for a sender with
 * permission level 2.
 */
public record C2SSaveConfigPacket(CompoundTag data) implements CustomPacketPayload {

    /**
     * hasPermissions passes for this level or any higher one.
     */
    private static final int PERMISSION_LEVEL = 2;

    public static final Type<C2SSaveConfigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "save_config"));

    /**
     * Writes the record's single compound tag; on reading, the tag goes straight into the
     * canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveConfigPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, C2SSaveConfigPacket::data,
                    C2SSaveConfigPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SSaveConfigPacket payload, IPayloadContext context) {
        // Only a server-side player gets past this; any other context ends the handler with
        // nothing done.
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        // Senders below level 2 are dropped with no log line and no reply.
        if (!sender.hasPermissions(PERMISSION_LEVEL)) {
            return;
        }

        int changed = ConfigEditor.applyAll(payload.data());
        // Saved after applyAll so the stored spec holds the new values, and afterReload runs only
        // after that, ahead of the sync to all players.
        AscendConfig.SPEC.save();

        AscendConfig.SPEC.afterReload();
        AscendNetwork.syncConfigToAll();

        // changed is the number returned by applyAll, passed in as the message's argument.
        sender.sendSystemMessage(Component.translatable("commands.ascend.config.saved", changed)
                .withStyle(ChatFormatting.GOLD));
        // Sound at volume 0.35 and pitch 1.4, played for the sender.
        sender.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.35F, 1.4F);
    }
}
