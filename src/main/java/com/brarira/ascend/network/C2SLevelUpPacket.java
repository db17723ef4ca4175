package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.config.AscendConfig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client asks the server to spend vanilla experience levels to gain one or more levels. */
public record C2SLevelUpPacket(int levels) implements CustomPacketPayload {

    /**
     * Caps the levels gained per packet, so one request loops at most 16 times.
     */
    private static final int MAX_LEVELS_PER_REQUEST = 16;

    public static final CustomPacketPayload.Type<C2SLevelUpPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ascend", "level_up"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SLevelUpPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, C2SLevelUpPacket::levels, C2SLevelUpPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Only applies when levelling is paid with vanilla experience rather than Ascend's own.
    public static void handle(C2SLevelUpPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;
        if (AscendConfig.usesOwnExp()) return;

        // A client could ask for Integer.MAX_VALUE levels. Cap the loop itself.
        int budget = Math.min(payload.levels(), MAX_LEVELS_PER_REQUEST);
        // Zero or negative requests do nothing.
        if (budget <= 0) return;

        PlayerProgress progress = AscendAttachments.progress(sender);
        boolean leveled = false;
        for (int i = 0; i < budget; i++) {
            // The cost is already whole vanilla levels (LevelCurve rounds it up).
            int cost = (int) progress.expToNextLevel();
            // Stops at the first level the player cannot afford, keeping every level already
            // bought; a zero or negative cost also stops the loop so no free levels are given.
            if (progress.atMaxLevel() || cost <= 0 || sender.experienceLevel < cost) break;
            sender.giveExperienceLevels(-cost);    // spend vanilla levels as the cost
            progress.levelUp();
            leveled = true;
        }
        // Progress is only sent to the client when at least one level was bought.
        if (leveled) AscendNetwork.sync(sender);
    }
}
