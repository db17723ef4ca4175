package com.brarira.ascend.skill;

import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackTrainer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;

public final class HeldTool {

    // The fixed vanilla tool class for the skills that keep one.
    private static final Map<String, Class<?>> BUILT_IN = Map.of(
            "farming", HoeItem.class,
            "mining", PickaxeItem.class,
            "woodcutting", AxeItem.class,
            "fishing", FishingRodItem.class);

    /**
     * A key-set view of BUILT_IN, so adding a skill there also makes it count as tooled.
     */
    private static final Set<String> TOOLED = BUILT_IN.keySet();

    private HeldTool() {}

    /**
     * The skill the held item works toward: its most specific declared trainer wins, and a bare
     * vanilla tool falls back to the built-in class of a skill that declares no trainers.
     * Null for anything that powers no skill.
     */
    public static Track skillFor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Track declared = declaredFor(stack);
        if (declared != null) {
            return declared;
        }
        // The fallback only applies to skills with no declared trainers: once a skill declares
        // any, its built-in vanilla class no longer matches on its own.
        for (Track skill : TrackDefinitions.skills()) {
            Class<?> tool = BUILT_IN.get(skill.id());
            if (tool != null && skill.trainers().isEmpty() && tool.isInstance(stack.getItem())) {
                return skill;
            }
        }
        return null;
    }

    /**
     * The skill the player's main-hand item works toward right now, or null if it powers none.
     */
    public static Track skillFor(Player player) {
        return player == null ? null : skillFor(player.getMainHandItem());
    }

    /**
     * True when this skill declares trainers or has a built-in tool.
     */
    public static boolean tooled(Track skill) {
        return skill != null && (!skill.trainers().isEmpty() || TOOLED.contains(skill.id()));
    }

    private static Track declaredFor(ItemStack stack) {
        Track best = null;
        // Starting at 0 means a trainer with specificity 0 or less never wins; on a tie the skill
        // listed first in TrackDefinitions.skills() keeps it.
        int bestScore = 0;
        List<Track> skills = TrackDefinitions.skills();
        for (Track skill : skills) {
            TrackTrainer trainer = skill.trainerFor(stack);
            if (trainer != null && trainer.specificity() > bestScore) {
                best = skill;
                bestScore = trainer.specificity();
            }
        }
        return best;
    }
}
