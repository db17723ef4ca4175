/*
 * Builds the built-in affix list in a fixed order. Each entry gets a translation key derived from
 * its id, an opaque ARGB colour packed from three channel bytes, and modifiers on vanilla
 * attributes, which are either flat additions or base-multiplied ones. Only the last two entries
 * carry a behaviour slug.
 */
package com.brarira.ascend.mob;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * The built-in affixes: six stat templates plus the vampiric and warding behaviours.
 */
public final class MobAffixDefaults {

    private MobAffixDefaults() {}

    public static List<MobAffix> build() {
        // Each call returns a new immutable list, and the entry order here is the order
        // MobAffixDefinitions stores and saves them in.
        return List.of(
                affix("brutal", 0xd0, 0x50, 0x50,
                        mul("generic.attack_damage", 0.60), mul("generic.max_health", 0.25)),
                affix("hardened", 0x9a, 0xa5, 0xb1,
                        add("generic.armor", 8.0), add("generic.armor_toughness", 4.0)),
                affix("swift", 0x66, 0xd9, 0xc0,
                        mul("generic.movement_speed", 0.35)),
                affix("frenzied", 0xe0, 0x80, 0x40,
                        mul("generic.attack_speed", 0.50), mul("generic.movement_speed", 0.15)),
                affix("immovable", 0x88, 0x78, 0xc8,
                        add("generic.knockback_resistance", 1.0), mul("generic.max_health", 0.40)),
                affix("hulking", 0xc0, 0xa0, 0x50,
                        mul("generic.max_health", 1.00), add("generic.attack_knockback", 1.5)),
                behavior("vampiric", 0xb0, 0x48, 0x68, "vampiric",
                        mul("generic.attack_damage", 0.25)),
                behavior("warding", 0x60, 0xa0, 0xd0, "warding",
                        add("generic.armor", 4.0))
        );
    }

    private static MobAffix affix(String id, int r, int g, int b, MobAffix.Modifier... modifiers) {
        // Puts alpha 0xFF above the three channels, so brutal's 0xd0, 0x50, 0x50 becomes
        // 0xFFD05050; each channel must stay within 0..0xFF or it overlaps the next one.
        return new MobAffix(id, key(id), 0xFF000000 | r << 16 | g << 8 | b, List.of(modifiers), "");
    }

    private static MobAffix behavior(String id, int r, int g, int b, String behavior, MobAffix.Modifier... modifiers) {
        return new MobAffix(id, key(id), 0xFF000000 | r << 16 | g << 8 | b, List.of(modifiers), behavior);
    }

    private static String key(String id) {
        return "screen.ascend.affix." + id;
    }

    private static MobAffix.Modifier add(String attribute, double amount) {
        // Flat bonus, so hardened adds 8 armour outright.
        return new MobAffix.Modifier(vanilla(attribute), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    private static MobAffix.Modifier mul(String attribute, double amount) {
        // A fraction of the base value, so 0.60 means +60% of base attack damage.
        return new MobAffix.Modifier(vanilla(attribute), amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    private static ResourceLocation vanilla(String path) {
        // Puts the path in the default minecraft namespace.
        return ResourceLocation.withDefaultNamespace(path);
    }
}
