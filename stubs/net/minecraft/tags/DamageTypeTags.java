// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only six of vanilla's damage-type tags are declared in this stub.
 */
public interface DamageTypeTags {
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> IS_FALL = create("is_fall");
    TagKey<DamageType> IS_FIRE = create("is_fire");
    TagKey<DamageType> IS_FREEZING = create("is_freezing");
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
