// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

/** Posted whenever an ItemStack's attribute modifiers are gathered; listeners edit the list. */
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaultModifiers;
    private final List<ItemAttributeModifiers.Entry> entries;
    private final boolean showInTooltip;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaultModifiers) {
        this.stack = stack;
        this.defaultModifiers = defaultModifiers;
        this.entries = new ArrayList<>(defaultModifiers.modifiers());
        this.showInTooltip = defaultModifiers.showInTooltip();
    }

    public ItemStack getItemStack() { return stack; }
    public List<ItemAttributeModifiers.Entry> getModifiers() { return Collections.unmodifiableList(entries); }

    /** Adds the modifier unless one with the same id is already on that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry e : entries) {
            if (e.attribute().value() == attribute.value() && e.modifier().id().equals(modifier.id())) return false;
        }
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        return true;
    }

    public boolean removeModifier(Holder<Attribute> attribute, ResourceLocation id) {
        return entries.removeIf(e -> e.attribute().value() == attribute.value() && e.modifier().id().equals(id));
    }

    public boolean removeIf(Predicate<ItemAttributeModifiers.Entry> condition) { return entries.removeIf(condition); }

    public ItemAttributeModifiers build() { return new ItemAttributeModifiers(List.copyOf(entries), showInTooltip); }
}
