package com.brarira.ascend.mastery;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * A named passive bonus a mastery unlocks at a fixed level, shown alongside the
 * tree. Unlike a {@link MasteryNode} a passive is not a cell in the tree and
 * needs no parent.
 *
 * The name and description are translation keys derived from the id, never
 * stored text. {@link #key} is the identifier used to address a passive
 * within a mastery.
 */
public record MasteryPassive(String id, int level, ResourceLocation icon) {

    public String nameKey() {
        return "screen.ascend.passive." + id;
    }

    public String descriptionKey() {
        return nameKey() + ".desc";
    }

    public Component title() {
        return Component.m_237115_(nameKey());
    }

    public Component summary() {
        return Component.m_237115_(descriptionKey());
    }

    public Item iconItem() {
        return MasteryText.item(icon);
    }

    /**
     * The bar separates mastery id from passive id so the same passive id under two masteries
     * gives distinct keys.
     */
    public String key(Mastery mastery) {
        return mastery.id() + "|" + id;
    }

    public MasteryPassive withLevel(int newLevel) {
        // Levels below 1 are clamped to 1, so withLevel(0) and withLevel(-5) both give level 1.
        return new MasteryPassive(id, Math.max(1, newLevel), icon);
    }

    public MasteryPassive withIcon(ResourceLocation newIcon) {
        return new MasteryPassive(id, level, newIcon);
    }
}
