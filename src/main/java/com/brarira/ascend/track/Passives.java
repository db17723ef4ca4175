package com.brarira.ascend.track;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.skill.HeldTool;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class Passives {
    private Passives() {}

    /**
     * True only when the track and passive both exist, the held-tool rule allows the track, and
     * the player's mastery marks the passive active. On the client the synced progress is read.
     */
    public static boolean active(Player player, String trackId, String passiveId) {
        Track skill = TrackDefinitions.byId(trackId);
        TrackPassive passive = skill == null ? null : skill.passive(passiveId);
        return passive != null
                && holdingFor(player, skill)
                && (player.level().isClientSide() ? ClientProgress.get() : AscendAttachments.progress(player))
                        .mastery().isPassiveActive(skill, passive);
    }

    /**
     * Whether {@code player} currently wields {@code skill}'s tool. With
     * {@code skillPassivesMatch} off, or for a skill without a tool, always true.
     * With it on, only the skill whose tool is in hand applies.
     */
    public static boolean holdingFor(Player player, Track skill) {
        if (skill == null) return false;
        // A track with no tool is never gated by what is in hand, even with matching switched on.
        if (!AscendConfig.skillPassivesMatch() || !HeldTool.tooled(skill)) return true;
        Track held = HeldTool.skillFor(player);
        // Tracks are compared by id, not by instance, so a copied Track from a with* method still
        // matches.
        return held != null && held.id().equals(skill.id());
    }

    public static double value(LivingEntity entity, DeferredHolder<Attribute, Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without the attribute read as 0 rather than failing.
        return instance == null ? 0D : instance.getValue();
    }
}
