/*
 * Sends a player chat lines, action-bar lines and chime sounds when a tree levels up or when
 * passives become held. levelUp posts the level line, with any unspent points, then checks each
 * passive whose level lies above oldLevel and at or below newLevel: a held one gets an unlock
 * line, and an unheld one gets a list of its unmet attribute requirements. earned and announceNew
 * work as a pair: snapshot the held passive keys before a change, then after it announce only the
 * keys missing from that snapshot.
 */
package com.brarira.ascend.track;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.TrackData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

//<p>The messages a tree level-up produces: the level line, a chime, and a line per
// passive: unlock, or pending.
public final class TrackNotices {

    private TrackNotices() {
    }

    //<p>Announces a level-up and every passive whose level was crossed.
    public static void levelUp(ServerPlayer player, Track tree, int oldLevel, int newLevel) {
        PlayerProgress ctx = AscendAttachments.progress(player);
        TrackData mastery = ctx.mastery();
        // Combat trees use the mastery message key and all other trees use the skill message key.
        boolean combat = TrackDefinitions.isCombat(tree);

        MutableComponent line = Component.translatable(
                        combat ? "ascend.msg.mastery_level_up" : "ascend.msg.skill_level_up",
                        tree.title(), newLevel)
                .withStyle(ChatFormatting.GOLD);
        int available = mastery.availablePoints(tree);
        // The points suffix is appended only when the count is positive, so zero or a negative
        // count shows nothing extra.
        if (available > 0) {
            line = line.append(Component.literal("  ").append(
                            Component.translatable("ascend.msg.track_points", available))
                    .withStyle(ChatFormatting.AQUA));
        }
        // Passing true shows this line on the action bar rather than in chat.
        player.displayClientMessage(line, true);
        // A null player argument plays the chime to everyone near the player's position, including
        // the player.
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, 0.5f, 1.2f);

        for (TrackPassive passive : tree.passives()) {
            // The window is half-open: going from level 9 to 12 announces passives at 10, 11 and
            // 12, while those at 9 or 13 are skipped.
            if (passive.level() <= oldLevel || passive.level() > newLevel) {
                //<p>Already had it, or not reached.
            } else if (mastery.hasPassive(tree, passive)) {
                unlocked(player, tree, passive);
            } else {
                pending(player, tree, passive, ctx);
            }
        }
    }

    //<p>The keys of the passives a player holds now.
    public static Set<String> earned(PlayerProgress ctx) {
        // Keys are tree id and passive id joined by "|", and the linked set keeps tree and passive
        // order.
        Set<String> held = new LinkedHashSet<>();
        TrackData mastery = ctx.mastery();
        for (Track tree : TrackDefinitions.all()) {
            for (TrackPassive passive : tree.passives()) {
                if (mastery.hasPassive(tree, passive)) {
                    held.add(passive.key(tree));
                }
            }
        }
        return held;
    }

    //<p>Announces only the passives a player holds now whose keys are not in {@code heldBefore}.
    public static void announceNew(ServerPlayer player, Set<String> heldBefore) {
        PlayerProgress ctx = AscendAttachments.progress(player);
        TrackData mastery = ctx.mastery();
        for (Track tree : TrackDefinitions.all()) {
            for (TrackPassive passive : tree.passives()) {
                // For example, if "combat|guard" was absent from heldBefore but is held now, only
                // that passive is announced.
                if (mastery.hasPassive(tree, passive) && !heldBefore.contains(passive.key(tree))) {
                    unlocked(player, tree, passive);
                }
            }
        }
    }

    private static void unlocked(ServerPlayer player, Track tree, TrackPassive passive) {
        player.sendSystemMessage(Component.translatable("ascend.msg.passive_unlocked",
                        passive.title().copy().withStyle(ChatFormatting.GOLD),
                        tree.title().copy().withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.WHITE));
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    //<p>What still stands between the player and a passive at the right level.
    private static void pending(ServerPlayer player, Track tree, TrackPassive passive, PlayerProgress ctx) {
        List<Component> unmet = new ArrayList<>();
        for (TrackPassive.Requirement requirement : passive.requirements()) {
            // A requirement of 5 points with 3 spent is listed; exactly 5 spent counts as met.
            if (ctx.spent(requirement.attributeId()) < requirement.points()) {
                unmet.add(requirement.describe());
            }
        }
        // When every requirement is met but the passive is still not held, no pending line is
        // sent.
        if (unmet.isEmpty()) {
            return;
        }
        MutableComponent list = Component.empty();
        // Unmet requirements are joined with ", " before any requirement after the first.
        for (int i = 0; i < unmet.size(); i++) {
            if (i > 0) {
                list = list.append(Component.literal(", "));
            }
            list = list.append(unmet.get(i));
        }
        player.sendSystemMessage(Component.translatable("ascend.msg.passive_pending",
                        passive.title().copy().withStyle(ChatFormatting.WHITE), list)
                .withStyle(ChatFormatting.GRAY));
    }
}
