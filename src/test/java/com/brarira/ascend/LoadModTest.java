/*
 * Checks, on the shared booted game, that the mod's registrations show up in the registries and on
 * the player, that both config files were written, and that armour and max health can rise past
 * vanilla's limits. It runs on CoreGameTest, so the player is reset before and after it. The
 * bounds check adds modifiers to the live player and takes them off in a finally block, so later
 * tests see untouched values.
 */
package com.brarira.ascend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.registry.AscendAttributes;

import java.nio.file.Files;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 1: loading the mod. */
class LoadModTest extends CoreGameTest {

    @Test
    void job1_modRegistersItsContentConfigsAndWidensAttributeBounds() {
        // Only ids in the ascend namespace are counted, so adding or removing any mod attribute
        // changes the expected 30.
        long ascendAttributes = BuiltInRegistries.ATTRIBUTE.keySet().stream()
                .filter(id -> id.getNamespace().equals("ascend")).count();
        assertEquals(30, ascendAttributes);
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(ResourceLocation.parse("ascend:item_level")));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(ResourceLocation.parse("ascend:progress")));
        assertNotNull(progress());
        AscendAttributes.all().forEach(attribute -> assertNotNull(player().getAttribute(attribute), attribute.getId().toString()));
        assertEquals(1.0, player().getAttributeValue(AscendAttributes.SKILL_EXPERIENCE), 1e-9);
        assertTrue(Files.isRegularFile(gameDir.resolve("config/ascend/common.toml")));
        assertTrue(Files.isRegularFile(gameDir.resolve("config/ascend/client.toml")));

        // Bounds set by AttributeOverrides.bootstrap through the accessor mixins, seen on the player.
        ResourceLocation id = ResourceLocation.parse("ascend:test_bounds");
        // Both modifiers share one id, so the same id removes each of them afterwards.
        AttributeInstance armor = player().getAttribute(Attributes.ARMOR);
        AttributeInstance health = player().getAttribute(Attributes.MAX_HEALTH);
        try {
            armor.addTransientModifier(new AttributeModifier(id, 60, AttributeModifier.Operation.ADD_VALUE));
            health.addTransientModifier(new AttributeModifier(id, 2000, AttributeModifier.Operation.ADD_VALUE));
            // The player's armour base is 0, so adding 60 gives 60; max health is 20 + 2000 =
            // 2020. Either value would be clamped if the widened bounds were not in place.
            assertEquals(60.0, armor.getValue(), 1e-9, "armour above vanilla's 30");
            assertEquals(2020.0, health.getValue(), 1e-9, "max health above vanilla's 1024");
        } finally {
            // The modifiers come off even when an assertion fails, because the player's reset does
            // not clear attribute modifiers.
            armor.removeModifier(id);
            health.removeModifier(id);
        }
        assertTrue(AttributeOverrides.isDiminished(AscendAttributes.EVASION.get()));
    }
}
