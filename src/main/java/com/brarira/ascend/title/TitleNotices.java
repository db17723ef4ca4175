package com.brarira.ascend.title;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.config.AscendConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Unlocks the titles a player has earned and announces them.
 */
public final class TitleNotices {

    private TitleNotices() {}

    /**
     * Runs the unlock check and announces whatever it found new.
     *
     * @return whether anything was unlocked
     */
    public static boolean refresh(ServerPlayer player, PlayerProgress progress) {
        if (!AscendConfig.titlesEnabled()) return false;
        TitleData data = progress.titles();

        boolean earned = false;
        // all() returns a copy, so the roll can be replaced while this loop runs without breaking
        // it.
        for (Title title : TitleDefinitions.all()) {
            // The unlock result is checked as well, so a title is only announced when unlock
            // reports it as new and never twice.
            if (data.has(title.id()) || !title.met(progress) || !data.unlock(title.id())) continue;
            earned = true;
            announce(player, title, progress);
        }
        return earned;
    }

    /**
     * Tells the player that they have a new title, or broadcasts it to the whole
     * server when the rarity is worth announcing and broadcasts are enabled.
     *
     * <p>The broadcast carries the player's level and name alongside the rarity and
     * the title.
     */
    private static void announce(ServerPlayer player, Title title, PlayerProgress progress) {
        // If announcements are off, the title is still unlocked; only the message and the sound
        // are skipped.
        if (!AscendConfig.titleAnnounce()) return;

        // Without a server there is no player list to broadcast to, so the player gets the private
        // message instead.
        boolean everyone = title.rarity().worthAnnouncing()
                && AscendConfig.titleBroadcast()
                && player.getServer() != null;

        if (everyone) {
            // The order of the arguments must match the placeholders in the translation: the
            // level, the name, the rarity, then the title.
            Component line = Component.translatable("ascend.msg.title_broadcast",
                            Component.literal(String.valueOf(progress.level())).withStyle(ChatFormatting.GOLD),
                            player.getName().copy().withStyle(ChatFormatting.WHITE),
                            title.rarity().label().copy().withStyle(rarityStyle(title)),
                            title.display())
                    .withStyle(ChatFormatting.GRAY);
            player.getServer().getPlayerList().broadcastSystemMessage(line, false);
        } else {
            player.sendSystemMessage(Component.translatable("ascend.msg.title_unlocked",
                    title.display(), title.rarity().label()).withStyle(ChatFormatting.WHITE));
        }

        // Louder and lower for a broadcast title than for a private unlock.
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, everyone ? 1.0f : 0.6f, everyone ? 1.4f : 1.8f);
    }

    /** The rarity's own colour. */
    private static Style rarityStyle(Title title) {
        return Style.EMPTY.withColor(TextColor.fromRgb(title.rarity().color() & 0xFFFFFF));
    }
}
