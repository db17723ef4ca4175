// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/**
 * Record equality here compares id and value; vanilla compares the id only.
 */
public record AdvancementHolder(ResourceLocation id, Advancement value) {
    @Override public String toString() { return id.toString(); }
}
