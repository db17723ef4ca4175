package com.brarira.ascend.title;

import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackText;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One entry in the title roll.
 *
 * <p>A title has a <b>name</b>, a short <b>description</b>, an <b>icon</b> and a
 * <b>rarity</b>, plus the requirements to earn it and the grants it pays out.
 *
 * <p>The name and the description are resolved through {@link TrackText#of}, so they
 * may hold a translation key rather than finished text.
 *
 * <p>Records are immutable, so the {@code with} methods return a fresh {@code Title}
 * and let the caller decide whether to keep it.
 *
 * @param id           Stable lookup key.
 * @param name         Translation key or text for the name.
 * @param description  Translation key or text for the description.
 * @param icon         The item shown as the title's icon.
 * @param rarity       Gives the title its colour and the auras it may wear.
 * @param grants       The bonuses the title grants.
 * @param requirements What the player has to do to <em>earn</em> it.
 */
public record Title(
        String id,
        String name,
        String description,
        ResourceLocation icon,
        TitleRarity rarity,
        List<TitleRequirement> requirements,
        List<TrackNode.Grant> grants) {

    /**
     * Null fields are normalised here so every accessor can be used without a null check: name and
     * description become empty, rarity becomes COMMON, and the lists become empty. The id and icon
     * are not touched and may still be null.
     */
    public Title {
        name = name == null ? "" : name;
        description = description == null ? "" : description;
        rarity = rarity == null ? TitleRarity.COMMON : rarity;
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list never
        // reach the title.
        requirements = requirements == null ? List.of() : List.copyOf(requirements);
        grants = grants == null ? List.of() : List.copyOf(grants);
    }

    /**
     * Builds a title around its id, deriving the name and description translation
     * keys from it.
     */
    public static Title of(String id, ResourceLocation icon, TitleRarity rarity,
                           List<TitleRequirement> requirements, List<TrackNode.Grant> grants) {
        // The keys are derived from the id, so an id of "first_blood" yields
        // "screen.ascend.title.first_blood" and "screen.ascend.title.first_blood.desc".
        return new Title(id,
                "screen.ascend.title." + id,
                "screen.ascend.title." + id + ".desc",
                icon, rarity, requirements, grants);
    }

    /**
     * Whether the player clears every requirement. A title with none is open to
     * anyone.
     */
    public boolean met(PlayerProgress progress) {
        // Stops at the first failed requirement. An empty list returns true, so a title with no
        // requirements is met by anyone.
        for (TitleRequirement requirement : requirements) {
            if (!requirement.met(progress)) return false;
        }
        return true;
    }

    /** How many requirements are already cleared. */
    public int metCount(PlayerProgress progress) {
        int met = 0;
        for (TitleRequirement requirement : requirements) {
            if (requirement.met(progress)) met++;
        }
        return met;
    }

    /** The title's name as a component. */
    public Component title() {
        return TrackText.of(name);
    }

    /** The title's description as a component. */
    public Component summary() {
        return TrackText.of(description);
    }

    /** The item in the icon box. */
    public Item iconItem() {
        return TrackText.item(icon);
    }

    /**
     * The title as shown in chat and the tab list.
     *
     * @see TitleText
     */
    public Component display() {
        return TitleText.of(this);
    }

    /** True if the title has any grants. */
    public boolean grantsAnything() {
        return !grants.isEmpty();
    }

    /**
     * The aura styles this title's rarity offers. Empty for a rarity that wears none.
     */
    public List<TitleEffect> effects() {
        return TitleEffect.offeredBy(rarity);
    }

    /** True if the rarity may wear an aura at all. */
    public boolean hasEffects() {
        return rarity.hasEffects();
    }

    // --- Copies with one field replaced ---

    public Title withName(String value) {
        // Every with method goes back through the canonical constructor, so the replaced value
        // gets the same null handling and list copy.
        return new Title(id, value, description, icon, rarity, requirements, grants);
    }

    public Title withDescription(String value) {
        return new Title(id, name, value, icon, rarity, requirements, grants);
    }

    public Title withIcon(ResourceLocation value) {
        return new Title(id, name, description, value, rarity, requirements, grants);
    }

    public Title withRarity(TitleRarity value) {
        return new Title(id, name, description, icon, value, requirements, grants);
    }

    public Title withRequirements(List<TitleRequirement> value) {
        return new Title(id, name, description, icon, rarity, value, grants);
    }

    public Title withGrants(List<TrackNode.Grant> value) {
        return new Title(id, name, description, icon, rarity, requirements, value);
    }
}
