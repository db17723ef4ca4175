package com.brarira.ascend.client;

import com.brarira.ascend.attribute.AttributeFunctions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Client-side copy of the attribute function table - default until data arrives, then the received table. */
public final class ClientFunctions {

    private static final Map<ResourceLocation, List<AttributeFunctions.Function>> TABLE = new LinkedHashMap<>();

    private ClientFunctions() {}

    /** The live table, filled with the defaults when nothing has been received. */
    public static Map<ResourceLocation, List<AttributeFunctions.Function>> get() {
        // Defaults are filled in only while the table is empty, so a received empty table falls
        // back to the defaults.
        if (TABLE.isEmpty()) TABLE.putAll(AttributeFunctions.defaults());
        return TABLE;
    }

    /** The functions of this attribute - empty for anything with no function. */
    public static List<AttributeFunctions.Function> of(Attribute parent) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(parent);
        // An attribute that isn't registered, or that has no entry, gets an empty list rather than
        // null.
        return id == null ? List.of() : get().getOrDefault(id, List.of());
    }

    public static void apply(CompoundTag tag) {
        if (tag == null) return;
        TABLE.clear();
        // A received table replaces the current one entirely.
        TABLE.putAll(AttributeFunctions.read(tag));
    }
}
