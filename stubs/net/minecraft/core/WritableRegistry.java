// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    /**
     * This takes no RegistrationInfo argument, unlike vanilla's register(key, value, info).
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
