package com.brarira.ascend.track;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

//<p>A standing bonus a tree grants at a given level, optionally gated on points
// spent on attributes.
public record TrackPassive(String id, int level, ResourceLocation icon, List<Requirement> requirements,
                            List<TrackNode.Grant> grants, String name, String description) {

    //<p>At least {@code points} spent on the attribute.
    public record Requirement(ResourceLocation attributeId, int points) {

        public Attribute attribute() {
            // A null id yields null instead of a registry lookup.
            return attributeId == null ? null : BuiltInRegistries.ATTRIBUTE.get(attributeId);
        }

        //<p>How many points on which stat.
        public Component describe() {
            Attribute attribute = attribute();
            // An attribute that cannot be resolved falls back to its id path, or "?" with no id,
            // so the line still renders.
            Component stat = attribute == null
                    ? Component.literal(attributeId == null ? "?" : attributeId.getPath())
                    : Component.translatable(attribute.getDescriptionId());
            return Component.translatable("screen.ascend.passive.requirement", points, stat);
        }
    }

    //<p>{@code grants} are the standing attribute bonuses a passive pays out; empty
    // for a passive without any.
    //<p>{@code name} and {@code description} travel inside the passive. Empty means the
    // passive renders under the {@code screen.ascend.passive.<id>} keys.
    public TrackPassive(String id, int level, ResourceLocation icon, List<Requirement> requirements,
                        List<TrackNode.Grant> grants) {
        // Empty name and description mean title and summary fall back to the screen.ascend.passive
        // keys.
        this(id, level, icon, requirements, grants, "", "");
    }

    public TrackPassive(String id, int level, ResourceLocation icon, List<Requirement> requirements) {
        this(id, level, icon, requirements, List.of());
    }

    public TrackPassive(String id, int level, ResourceLocation icon) {
        this(id, level, icon, List.of());
    }

    public TrackPassive {
        // Null lists become empty and given lists are copied to immutable ones; null name and
        // description become empty.
        requirements = requirements == null ? List.of() : List.copyOf(requirements);
        grants = grants == null ? List.of() : List.copyOf(grants);
        name = name == null ? "" : name;
        description = description == null ? "" : description;
    }

    //<p>The lang keys a definition-backed passive renders under.
    public String nameKey() {
        return "screen.ascend.passive." + id;
    }

    public String descriptionKey() {
        return nameKey() + ".desc";
    }

    public String effectKey() {
        return nameKey() + ".effect";
    }

    public Component title() {
        return TrackText.of(name.isEmpty() ? nameKey() : name);
    }

    public Component summary() {
        return TrackText.of(description.isEmpty() ? descriptionKey() : description);
    }

    //<p>What the passive does, filled with the arguments {@link PassiveTuning} gives for its id.
    public Component effect() {
        // The effect text always uses the lang key; a custom name or description does not change
        // it.
        return TrackText.of(effectKey(), PassiveTuning.effectArguments(id));
    }

    public Item iconItem() {
        return TrackText.item(icon);
    }

    //<p>How this passive is addressed on a player.
    public String key(Track tree) {
        // The tree id and the "|" make the key unique across trees, so passives with the same id
        // in two trees are held separately.
        return tree.id() + "|" + id;
    }

    public TrackPassive withId(String newId) {
        return new TrackPassive(newId, level, icon, requirements, grants, name, description);
    }

    public TrackPassive withLevel(int newLevel) {
        // The level is clamped to at least 1, so 0 or a negative becomes 1; the record constructor
        // does no clamping.
        return new TrackPassive(id, Math.max(1, newLevel), icon, requirements, grants, name, description);
    }

    public TrackPassive withIcon(ResourceLocation newIcon) {
        return new TrackPassive(id, level, newIcon, requirements, grants, name, description);
    }

    public TrackPassive withRequirements(List<Requirement> newRequirements) {
        return new TrackPassive(id, level, icon, newRequirements, grants, name, description);
    }

    public TrackPassive withName(String newName) {
        return new TrackPassive(id, level, icon, requirements, grants, newName, description);
    }

    public TrackPassive withDescription(String newDescription) {
        return new TrackPassive(id, level, icon, requirements, grants, name, newDescription);
    }

    public TrackPassive withGrants(List<TrackNode.Grant> newGrants) {
        return new TrackPassive(id, level, icon, requirements, newGrants, name, description);
    }
}
