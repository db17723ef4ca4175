package com.brarira.ascend.client;

import com.brarira.ascend.attribute.AttributeCategories;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * The synced attribute category entries and readable names, cached on the client.
 */
public final class ClientAttributeCategories {

    private static final List<AttributeCategories.Entry> ENTRIES = new ArrayList<>();
    private static boolean synced;

    private ClientAttributeCategories() {
    }

    /** The entries in display order, loading the bundled defaults until the server sends its own. */
    public static List<AttributeCategories.Entry> get() {
        // Defaults load lazily and only when nothing has been synced; once the server has sent
        // entries, even an empty set, they are not reseeded.
        if (!synced && ENTRIES.isEmpty()) {
            ENTRIES.addAll(AttributeCategories.defaults());
        }
        // The live list is returned, so callers that need to edit should use copy().
        return ENTRIES;
    }

    public static List<AttributeCategories.Entry> copy() {
        return new ArrayList<>(get());
    }

    /**
     * The readable name of an attribute. A named entry wins; otherwise the
     * attribute's translated name, or the bare id if it is not registered.
     */
    public static Component name(ResourceLocation id) {
        for (AttributeCategories.Entry entry : get()) {
            // Only an entry flagged as named overrides the name; an unnamed match falls through to
            // the registry.
            if (entry.id().equals(id) && entry.named()) return Component.literal(entry.name());
        }
        Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
        // For an unknown or null id the raw id text is shown, which prints "null" for a null id.
        return attribute == null ? Component.literal(String.valueOf(id))
                : Component.translatable(attribute.getDescriptionId());
    }

    /** The readable name of an attribute instance. */
    public static Component name(Attribute attribute) {
        return attribute == null ? Component.empty() : name(BuiltInRegistries.ATTRIBUTE.getKey(attribute));
    }

    /** Apply the entries sent by the server. */
    public static void apply(CompoundTag data) {
        if (data == null) return;
        // The flag is set before the entries are replaced, so an empty server layout stays empty
        // and the defaults are not reloaded over it.
        synced = true;
        ENTRIES.clear();
        ENTRIES.addAll(AttributeCategories.read(data));
    }

    /** Forget the synced entries. Called on log out. */
    public static void forget() {
        synced = false;
        ENTRIES.clear();
    }
}
