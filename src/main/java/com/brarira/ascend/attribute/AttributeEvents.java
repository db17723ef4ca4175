/*
 * Attaches every attribute returned by AscendAttributes.all() to the player entity type when the
 * mod event bus fires EntityAttributeModificationEvent.
 */
package com.brarira.ascend.attribute;

import com.brarira.ascend.registry.AscendAttributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.MOD)
public final class AttributeEvents {
    private AttributeEvents() {}

    @SubscribeEvent
    public static void onModifyAttributes(EntityAttributeModificationEvent event) {
        for (DeferredHolder<Attribute, Attribute> attribute : AscendAttributes.all()) {
            // Attributes the player type already carries are skipped, so only missing ones are
            // added and existing entries are left as they are.
            if (!event.has(EntityType.PLAYER, attribute)) {
                event.add(EntityType.PLAYER, attribute);
            }
        }
    }
}
