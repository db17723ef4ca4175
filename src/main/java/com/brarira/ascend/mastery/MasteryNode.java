package com.brarira.ascend.mastery;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A cell in a mastery tree, unlocked at {@link #levelRequirement()}.
 *
 * Name and description are stored as plain strings: they may hold a
 * translation key or literal text, resolved by {@link MasteryText#of}.
 *
 * Icons are item ids.
 */
public record MasteryNode(
        String id,
        String parent,
        int levelRequirement,
        String name,
        String description,
        ResourceLocation icon,
        List<Grant> grants
) {

    /**
     * A stat bonus this node carries: an attribute id and an amount, either
     * flat or as a fraction.
     */
    public record Grant(ResourceLocation attributeId, double amount, boolean percent) {
        /**
         * Looked up on every call; null when no attribute id is set, and may also be null for an
         * id not in the registry.
         */
        public Attribute attribute() {
            return attributeId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        }
    }

    public boolean isRoot() {
        // Both null and blank mark a root, matching the blank written on save.
        return parent == null || parent.isEmpty();
    }

    public Component title() {
        return MasteryText.of(name);
    }

    public Component summary() {
        return MasteryText.of(description);
    }

    public Item iconItem() {
        return MasteryText.item(icon);
    }

    /**
     * Writes a blank parent, never null, so saved files and packets stay uniform.
     */
    public static MasteryNode root(String id, int levelRequirement,
                                   String name, String description, ResourceLocation icon, List<Grant> grants) {
        return new MasteryNode(id, "", levelRequirement, name, description, icon, grants);
    }

    public static Grant flat(ResourceLocation attribute, double amount) {
        return new Grant(attribute, amount, false);
    }

    /**
     * The fraction is stored unscaled: 0.1 means 10%.
     */
    public static Grant percent(ResourceLocation attribute, double fraction) {
        return new Grant(attribute, fraction, true);
    }
}
