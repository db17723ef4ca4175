// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Enchantments {
    ResourceKey<Enchantment> PROTECTION = key("protection");
    ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    ResourceKey<Enchantment> RESPIRATION = key("respiration");
    ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    ResourceKey<Enchantment> THORNS = key("thorns");
    ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    ResourceKey<Enchantment> FROST_WALKER = key("frost_walker");
    ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    ResourceKey<Enchantment> SWIFT_SNEAK = key("swift_sneak");
    ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    ResourceKey<Enchantment> SMITE = key("smite");
    ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    ResourceKey<Enchantment> LOOTING = key("looting");
    ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge");
    ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    ResourceKey<Enchantment> FORTUNE = key("fortune");
    ResourceKey<Enchantment> POWER = key("power");
    ResourceKey<Enchantment> PUNCH = key("punch");
    ResourceKey<Enchantment> FLAME = key("flame");
    ResourceKey<Enchantment> INFINITY = key("infinity");
    ResourceKey<Enchantment> LUCK_OF_THE_SEA = key("luck_of_the_sea");
    ResourceKey<Enchantment> LURE = key("lure");
    ResourceKey<Enchantment> LOYALTY = key("loyalty");
    ResourceKey<Enchantment> IMPALING = key("impaling");
    ResourceKey<Enchantment> RIPTIDE = key("riptide");
    ResourceKey<Enchantment> CHANNELING = key("channeling");
    ResourceKey<Enchantment> MULTISHOT = key("multishot");
    ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    ResourceKey<Enchantment> PIERCING = key("piercing");
    ResourceKey<Enchantment> DENSITY = key("density");
    ResourceKey<Enchantment> BREACH = key("breach");
    ResourceKey<Enchantment> WIND_BURST = key("wind_burst");
    ResourceKey<Enchantment> MENDING = key("mending");
    ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the enchantment registry (called by Bootstrap). */
    static void bootstrap(Registry<Enchantment> registry) {
        Registry.register(registry, PROTECTION, new Enchantment(Component.translatable("enchantment.minecraft.protection"), 4, false));
        Registry.register(registry, FIRE_PROTECTION, new Enchantment(Component.translatable("enchantment.minecraft.fire_protection"), 4, false));
        Registry.register(registry, FEATHER_FALLING, new Enchantment(Component.translatable("enchantment.minecraft.feather_falling"), 4, false));
        Registry.register(registry, BLAST_PROTECTION, new Enchantment(Component.translatable("enchantment.minecraft.blast_protection"), 4, false));
        Registry.register(registry, PROJECTILE_PROTECTION, new Enchantment(Component.translatable("enchantment.minecraft.projectile_protection"), 4, false));
        Registry.register(registry, RESPIRATION, new Enchantment(Component.translatable("enchantment.minecraft.respiration"), 3, false));
        Registry.register(registry, AQUA_AFFINITY, new Enchantment(Component.translatable("enchantment.minecraft.aqua_affinity"), 1, false));
        Registry.register(registry, THORNS, new Enchantment(Component.translatable("enchantment.minecraft.thorns"), 3, false));
        Registry.register(registry, DEPTH_STRIDER, new Enchantment(Component.translatable("enchantment.minecraft.depth_strider"), 3, false));
        Registry.register(registry, FROST_WALKER, new Enchantment(Component.translatable("enchantment.minecraft.frost_walker"), 2, false));
        Registry.register(registry, BINDING_CURSE, new Enchantment(Component.translatable("enchantment.minecraft.binding_curse"), 1, true));
        Registry.register(registry, SOUL_SPEED, new Enchantment(Component.translatable("enchantment.minecraft.soul_speed"), 3, false));
        Registry.register(registry, SWIFT_SNEAK, new Enchantment(Component.translatable("enchantment.minecraft.swift_sneak"), 3, false));
        Registry.register(registry, SHARPNESS, new Enchantment(Component.translatable("enchantment.minecraft.sharpness"), 5, false));
        Registry.register(registry, SMITE, new Enchantment(Component.translatable("enchantment.minecraft.smite"), 5, false));
        Registry.register(registry, BANE_OF_ARTHROPODS, new Enchantment(Component.translatable("enchantment.minecraft.bane_of_arthropods"), 5, false));
        Registry.register(registry, KNOCKBACK, new Enchantment(Component.translatable("enchantment.minecraft.knockback"), 2, false));
        Registry.register(registry, FIRE_ASPECT, new Enchantment(Component.translatable("enchantment.minecraft.fire_aspect"), 2, false));
        Registry.register(registry, LOOTING, new Enchantment(Component.translatable("enchantment.minecraft.looting"), 3, false));
        Registry.register(registry, SWEEPING_EDGE, new Enchantment(Component.translatable("enchantment.minecraft.sweeping_edge"), 3, false));
        Registry.register(registry, EFFICIENCY, new Enchantment(Component.translatable("enchantment.minecraft.efficiency"), 5, false));
        Registry.register(registry, SILK_TOUCH, new Enchantment(Component.translatable("enchantment.minecraft.silk_touch"), 1, false));
        Registry.register(registry, UNBREAKING, new Enchantment(Component.translatable("enchantment.minecraft.unbreaking"), 3, false));
        Registry.register(registry, FORTUNE, new Enchantment(Component.translatable("enchantment.minecraft.fortune"), 3, false));
        Registry.register(registry, POWER, new Enchantment(Component.translatable("enchantment.minecraft.power"), 5, false));
        Registry.register(registry, PUNCH, new Enchantment(Component.translatable("enchantment.minecraft.punch"), 2, false));
        Registry.register(registry, FLAME, new Enchantment(Component.translatable("enchantment.minecraft.flame"), 1, false));
        Registry.register(registry, INFINITY, new Enchantment(Component.translatable("enchantment.minecraft.infinity"), 1, false));
        Registry.register(registry, LUCK_OF_THE_SEA, new Enchantment(Component.translatable("enchantment.minecraft.luck_of_the_sea"), 3, false));
        Registry.register(registry, LURE, new Enchantment(Component.translatable("enchantment.minecraft.lure"), 3, false));
        Registry.register(registry, LOYALTY, new Enchantment(Component.translatable("enchantment.minecraft.loyalty"), 3, false));
        Registry.register(registry, IMPALING, new Enchantment(Component.translatable("enchantment.minecraft.impaling"), 5, false));
        Registry.register(registry, RIPTIDE, new Enchantment(Component.translatable("enchantment.minecraft.riptide"), 3, false));
        Registry.register(registry, CHANNELING, new Enchantment(Component.translatable("enchantment.minecraft.channeling"), 1, false));
        Registry.register(registry, MULTISHOT, new Enchantment(Component.translatable("enchantment.minecraft.multishot"), 1, false));
        Registry.register(registry, QUICK_CHARGE, new Enchantment(Component.translatable("enchantment.minecraft.quick_charge"), 3, false));
        Registry.register(registry, PIERCING, new Enchantment(Component.translatable("enchantment.minecraft.piercing"), 4, false));
        Registry.register(registry, DENSITY, new Enchantment(Component.translatable("enchantment.minecraft.density"), 5, false));
        Registry.register(registry, BREACH, new Enchantment(Component.translatable("enchantment.minecraft.breach"), 4, false));
        Registry.register(registry, WIND_BURST, new Enchantment(Component.translatable("enchantment.minecraft.wind_burst"), 3, false));
        Registry.register(registry, MENDING, new Enchantment(Component.translatable("enchantment.minecraft.mending"), 1, false));
        Registry.register(registry, VANISHING_CURSE, new Enchantment(Component.translatable("enchantment.minecraft.vanishing_curse"), 1, true));
    }
}
