package com.brarira.ascend.ascension;

import com.brarira.ascend.AscendMod;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.capability.PlayerProgress;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Every way Ascension tells the player they leveled: a chat line and a sound on
 * every level gained, and on the very first level the {@code ascension}
 * advancement plus an unlock announcement.
 */
public final class AscendNotices {
    /** The advancement that marks the character beginning to ascend. */
    private static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath(AscendMod.MODID, "ascension");

    private AscendNotices() {}

    /**
     * Tell {@code player} they gained {@code levels} Ascension levels. No-op
     * for a non-positive amount so callers can pass a raw delta unconditionally.
     */
    public static void gained(ServerPlayer player, int levels) {
        // Zero or negative deltas return here before any progress lookup, message or sound.
        if (levels <= 0) {
            return;
        }
        PlayerProgress progress = AscendAttachments.progress(player);
        AscendData ascension = progress.ascension();
        int now = ascension.level();
        // The first level ever gained fires the one-time unlock announcement
        // before the level line.
        if (now - levels <= 0) {
            first(player);
        }
        MutableComponent line = Component.translatable("ascend.msg.ascension_level_up", now)
                .withStyle(ChatFormatting.LIGHT_PURPLE);
        int points = ascension.availablePoints();
        // The points suffix is shown only when unspent points remain.
        if (points > 0) {
            line = line.append(Component.literal("  ").append(
                    Component.translatable("ascend.msg.ascension_points", points))
                    .withStyle(ChatFormatting.AQUA));
        }
        player.sendSystemMessage(line);
        // A null player argument makes the sound audible to the player itself as well as to nearby
        // players.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7F, 1.0F);
    }

    /** First level: unlock the advancement and force a line in chat. */
    private static void first(ServerPlayer player) {
        award(player);
        player.sendSystemMessage(Component.translatable("ascend.msg.ascension_unlocked")
                .withStyle(ChatFormatting.GOLD));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.4F, 1.6F);
    }

    /** Grant every remaining criterion of the Ascension advancement. */
    private static void award(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // A player with no server, or a server without the advancement loaded, gets no
        // advancement, and the announcement is still sent.
        if (server == null) {
            return;
        }
        AdvancementHolder advancement = server.getAdvancements().get(ADVANCEMENT);
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress =
                player.getAdvancements().getOrStartProgress(advancement);
        // Awarding is skipped once complete, so repeated first-level triggers do not re-award.
        if (progress.isDone()) {
            return;
        }
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    /** Tell {@code player} they unlocked the ascension node {@code node}. */
    public static void nodeUnlocked(ServerPlayer player, AscendNode node) {
        player.sendSystemMessage(Component.translatable("ascend.msg.ascension_node",
                        node.title().copy().withStyle(ChatFormatting.LIGHT_PURPLE))
                .withStyle(ChatFormatting.WHITE));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6F, 1.2F);
    }
}
