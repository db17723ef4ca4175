// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private final Set<AttributeInstance> attributesToUpdate = new HashSet<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** Instances changed since the owner's last tick (LivingEntity clamps health for them then). */
    public Set<AttributeInstance> getAttributesToUpdate() { return attributesToUpdate; }

    public Collection<AttributeInstance> getSyncableAttributes() {
        List<AttributeInstance> list = new ArrayList<>();
        for (AttributeInstance i : attributes.values()) if (i.getAttribute().value().isClientSyncable()) list.add(i);
        return list;
    }

    public AttributeSupplier getSupplier() { return supplier; }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        if (attribute == null) return null;
        Attribute a = attribute.value();
        AttributeInstance existing = attributes.get(a);
        if (existing != null) return existing;
        AttributeInstance created = supplier.createInstance(attributesToUpdate::add, attribute);
        if (created != null) attributes.put(a, created);
        return created;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value()) != null || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance i = attributes.get(attribute.value());
        return i != null ? i.getModifier(id) != null : supplier.hasModifier(attribute, id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute.value());
        return i != null ? i.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute.value());
        return i != null ? i.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance from : other.attributes.values()) {
            AttributeInstance to = getInstance(from.getAttribute());
            if (to != null) to.replaceFrom(from);
        }
    }

    public void assignBaseValues(AttributeMap other) {
        for (AttributeInstance from : other.attributes.values()) {
            AttributeInstance to = getInstance(from.getAttribute());
            if (to != null) to.setBaseValue(from.getBaseValue());
        }
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value());
            // An attribute with no registry key is skipped here without a word. The game's save
            // throws for an unregistered attribute instead.
            if (id == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id.toString());
            tag.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier m : instance.getPermanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.putString("id", m.id().toString());
                mt.putDouble("amount", m.amount());
                mt.putString("operation", m.operation().getSerializedName());
                modifiers.add(mt);
            }
            if (!modifiers.isEmpty()) tag.put("modifiers", modifiers);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            // An unknown or unparseable attribute id is dropped silently here. The game logs a
            // warning before it skips such an entry.
            if (attribute == null) continue;
            AttributeInstance instance = getInstance(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance == null) continue;
            instance.setBaseValue(tag.getDouble("base"));
            ListTag modifiers = tag.getList("modifiers", Tag.TAG_COMPOUND);
            for (int j = 0; j < modifiers.size(); j++) {
                CompoundTag mt = modifiers.getCompound(j);
                ResourceLocation mid = ResourceLocation.tryParse(mt.getString("id"));
                if (mid == null) continue;
                instance.removeModifier(mid);
                instance.addPermanentModifier(new AttributeModifier(mid, mt.getDouble("amount"),
                        AttributeModifier.Operation.byName(mt.getString("operation"))));
            }
        }
    }
}
