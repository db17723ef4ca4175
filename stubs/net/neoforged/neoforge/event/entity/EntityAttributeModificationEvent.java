// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus by the loader; additions go straight into DefaultAttributes. */
public class EntityAttributeModificationEvent extends Event {
    public EntityAttributeModificationEvent() {}

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute, double value) {
        DefaultAttributes.addModification(entityType, attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        add(entityType, attribute, attribute.value().getDefaultValue());
    }

    public boolean has(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        return DefaultAttributes.has(entityType, attribute);
    }

}
