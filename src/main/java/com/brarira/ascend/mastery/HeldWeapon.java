/*
 * Chooses which combat track a held item trains. A track whose trainer claims the item wins first.
 * Bows, crossbows and tridents then map to ranged, and swords and axes map to melee. Anything
 * else, an empty hand included, gets the fallback.
 */
package com.brarira.ascend.mastery;

import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackTrainer;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

//resolve weapon into attack track
public final class HeldWeapon {

    private HeldWeapon() {
    }

    /**
     * A null player is treated as an empty hand.
     */
    public static ItemStack stack(Player player) {
        return player == null ? ItemStack.EMPTY : player.getMainHandItem();
    }

    /**
     * Prefers the strength track, then the first combat track, and returns null when neither
     * exists, so callers of masteryFor must handle null.
     */
    private static Track fallback() {
        Track strength = TrackDefinitions.strength();
        if (strength != null) {
            return strength;
        }
        List<Track> combat = TrackDefinitions.combat();
        return combat.isEmpty() ? null : combat.get(0);
    }

    /**
     * Used when the ranged or melee track is not defined.
     */
    private static Track orFallback(Track track) {
        return track == null ? fallback() : track;
    }

    public static Track masteryFor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return fallback();
        }

        Track declared = declaredFor(stack);
        if (declared != null) {
            return declared;
        }

        if (stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem || stack.getItem() instanceof TridentItem) {
            return orFallback(TrackDefinitions.ranged());
        }

        if (stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem) {
            return orFallback(TrackDefinitions.melee());
        }
        return fallback();
    }

    //take the most specific attack track
    private static Track declaredFor(ItemStack stack) {
        Track best = null;
        // Starting at 0 means a trainer with specificity 0 or less is never picked, and on a tie
        // the track found first is kept.
        int bestScore = 0;
        for (Track track : TrackDefinitions.combat()) {
            TrackTrainer trainer = track.trainerFor(stack);
            if (trainer != null && trainer.specificity() > bestScore) {
                best = track;
                bestScore = trainer.specificity();
            }
        }
        return best;
    }

    public static Track masteryFor(Player player) {
        return masteryFor(stack(player));
    }
}
