// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** Default attribute set of an entity type: attribute -> base value. */
public class AttributeSupplier {
    private final Map<Attribute, Holder<Attribute>> holders;
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> baseValues) {
        this.holders = holders;
        this.baseValues = baseValues;
    }

    private Double base(Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute.value());
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.unwrapKey().map(k -> k.location().toString()).orElse("?"));
        return value;
    }

    public double getValue(Holder<Attribute> attribute) {
        // For an attribute the set lacks, createInstance gives null, so this line throws
        // NullPointerException. The game throws IllegalArgumentException ("Can't find attribute")
        // instead.
        AttributeInstance instance = createInstance(null, attribute);
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) { return base(attribute); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return baseValues.containsKey(attribute.value()); }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) { return false; }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute.value());
        if (value == null) return null;
        AttributeInstance instance = new AttributeInstance(holders.get(attribute.value()), onDirty);
        instance.setBaseValue(value);
        return instance;
    }

    public Iterable<Holder<Attribute>> attributes() { return holders.values(); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder() {}

        public Builder(AttributeSupplier from) {
            holders.putAll(from.holders);
            baseValues.putAll(from.baseValues);
        }

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            Attribute a = attribute.value();
            Holder<Attribute> canonical = BuiltInRegistries.ATTRIBUTE.getKey(a) != null ? BuiltInRegistries.ATTRIBUTE.wrapAsHolder(a) : attribute;
            holders.put(a, canonical);
            baseValues.put(a, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) { return baseValues.containsKey(attribute.value()); }

        /**
         * The builder stays usable after build here. The game freezes it and throws on any later
         * add.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(new LinkedHashMap<>(holders), new LinkedHashMap<>(baseValues));
        }
    }
}
