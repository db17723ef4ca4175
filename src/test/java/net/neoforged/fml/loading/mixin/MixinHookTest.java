// Checks the host's mixin loading stand-in: the real Mixin runtime applied the mod's mixins (ascend.mixins.json).
package net.neoforged.fml.loading.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.brarira.ascend.mixin.AttributeAccessor;
import com.brarira.ascend.mixin.RangedAttributeAccessor;

import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.junit.jupiter.api.Test;

class MixinHookTest {
    @Test
    void accessorsChangeBoundsAndDefault() {
        RangedAttribute attribute = new RangedAttribute("test.attribute", 5.0, 0.0, 10.0);
        assertEquals(10.0, attribute.sanitizeValue(50.0));
        ((RangedAttributeAccessor) attribute).ascend$setMaxValue(100.0);
        ((RangedAttributeAccessor) attribute).ascend$setMinValue(-1.0);
        ((AttributeAccessor) attribute).ascend$setDefaultValue(7.0);
        assertEquals(50.0, attribute.sanitizeValue(50.0));
        assertEquals(-1.0, attribute.sanitizeValue(-5.0));
        assertEquals(7.0, attribute.getDefaultValue());
    }

    @Test
    void injectorsAreMergedIntoTheirTargets() {
        assertTrue(hasMerged(AttributeInstance.class, "ascend$diminishingReturns"));
        assertTrue(hasMerged(CombatRules.class, "ascend$absorb"));
    }

    private static boolean hasMerged(Class<?> target, String handler) {
        return Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith(handler));
    }
}
