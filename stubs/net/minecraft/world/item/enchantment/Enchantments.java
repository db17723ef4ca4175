// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Enchantments {
    ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    ResourceKey<Enchantment> POWER = key("power");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the enchantment registry (called by Bootstrap). */
    static void bootstrap(Registry<Enchantment> registry) {
        Registry.register(registry, SHARPNESS, new Enchantment(Component.translatable("enchantment.minecraft.sharpness"), 5, false));
        Registry.register(registry, SILK_TOUCH, new Enchantment(Component.translatable("enchantment.minecraft.silk_touch"), 1, false));
        Registry.register(registry, POWER, new Enchantment(Component.translatable("enchantment.minecraft.power"), 5, false));
    }
}
