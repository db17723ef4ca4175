/*
 * Mixin accessor that gives setters for RangedAttribute's minValue and maxValue fields.
 */
package com.brarira.ascend.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets a ranged attribute's bounds be overridden.
 */
@Mixin(RangedAttribute.class)
public interface RangedAttributeAccessor {
    @Mutable
    @Accessor("minValue")
    void ascend$setMinValue(double minValue);

    @Mutable
    @Accessor("maxValue")
    void ascend$setMaxValue(double maxValue);
}
