package com.brarira.ascend.mob;

import com.brarira.ascend.track.TrackText;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * One affix: a set of attribute modifiers, a name key and colour, and an optional
 * behaviour slug.
 */
public record MobAffix(String id, String nameKey, int color, List<MobAffix.Modifier> modifiers, String behavior) {

    public MobAffix {
        // Copied so later changes to the caller's list cannot reach the affix; null becomes empty.
        modifiers = modifiers == null ? List.of() : List.copyOf(modifiers);
        // Null behaviour becomes empty so hasBehaviour and serialisation never meet null.
        behavior = behavior == null ? "" : behavior;
        nameKey = nameKey == null ? "" : nameKey;
    }

    /** One attribute change, keyed by attribute id. */
    public record Modifier(ResourceLocation attributeId, double amount, AttributeModifier.Operation operation) {

        public Attribute attribute() {
            // Unregistered ids may give null, which apply and clear skip.
            return attributeId == null ? null : BuiltInRegistries.ATTRIBUTE.get(attributeId);
        }
    }

    public Component title() {
        return TrackText.of(nameKey);
    }

    /** Applies every modifier, replacing any earlier copy of it. */
    public void apply(LivingEntity mob) {
        for (Modifier modifier : modifiers) {
            Attribute attribute = modifier.attribute();
            if (attribute == null) {
                continue;
            }
            // Mobs without this attribute return null and the modifier is skipped.
            AttributeInstance instance = mob.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance == null) {
                continue;
            }
            ResourceLocation id = modifierId(modifier.attributeId());
            // Removing first makes reapplying idempotent, since addTransientModifier will not take
            // a duplicate id.
            instance.removeModifier(id);
            // A zero amount only removes, leaving no inert modifier behind.
            if (modifier.amount() != 0.0D) {
                // Transient modifiers are not saved with the entity, so affixes must be reapplied
                // on load.
                instance.addTransientModifier(
                        new AttributeModifier(id, modifier.amount(), modifier.operation()));
            }
        }
    }

    /** Removes the modifiers this affix applied, leaving every other change intact. */
    public void clear(LivingEntity mob) {
        for (Modifier modifier : modifiers) {
            Attribute attribute = modifier.attribute();
            if (attribute == null) {
                continue;
            }
            AttributeInstance instance = mob.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance != null) {
                // Uses the same id derivation as apply, so only this affix's modifier goes.
                instance.removeModifier(modifierId(modifier.attributeId()));
            }
        }
    }

    /** Whether this affix asks for the given behaviour, by plain equality of the slug. */
    public boolean hasBehaviour(String slug) {
        return behavior.equals(slug);
    }

    // One id per (affix, attribute). The attribute's namespace rides in too, so attributes
    // sharing a path in different namespaces get distinct ids.
    private ResourceLocation modifierId(ResourceLocation attribute) {
        // Example: affix brutal on minecraft:generic.attack_damage gives
        // ascend:affix/brutal/minecraft/generic.attack_damage.
        String key = attribute == null ? "none" : attribute.getNamespace() + "/" + attribute.getPath();
        String safeId = id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
        return ResourceLocation.fromNamespaceAndPath("ascend", "affix/" + safeId + "/" + key);
    }
}
