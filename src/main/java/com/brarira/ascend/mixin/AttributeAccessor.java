/*
 * Mixin accessor that gives a setter for Attribute's defaultValue field.
 */
package com.brarira.ascend.mixin;

import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets an attribute's default value be overridden.
 */
@Mixin(Attribute.class)
public interface AttributeAccessor {
    @Mutable
    @Accessor("defaultValue")
    void ascend$setDefaultValue(double defaultValue);
}
