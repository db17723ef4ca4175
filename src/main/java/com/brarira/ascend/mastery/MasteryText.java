package com.brarira.ascend.mastery;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds display components for editable mastery text. A value with no spaces
 * that contains a dot after its first character is treated as a translation
 * key (so the built-in {@code screen.ascend.*} names still localise); anything
 * else is rendered verbatim as literal text. Icons resolve an item id to an
 * item, falling back to a placeholder item when the id is missing, unknown or
 * air.
 */
public final class MasteryText {
    private MasteryText() {
    }

    public static Component of(String value) {
        if (value == null || value.isEmpty()) {
            return Component.m_237119_();
        }
        // dot > 0 excludes a leading dot, so ".5 damage" style text stays literal.
        int dot = value.indexOf('.');
        // One space makes the whole value literal, even if it also contains a dot.
        if (dot > 0 && value.indexOf(' ') < 0) {
            return Component.m_237115_(value);
        }
        return Component.m_237113_(value);
    }

    /**
     * The plain-text form of a mastery text field: translation keys are
     * resolved, other text is returned verbatim.
     */
    public static String string(String value) {
        // Keys with no translation come back as the key text itself.
        return of(value).getString();
    }

    public static Item item(ResourceLocation id) {
        if (id == null) {
            return Items.f_42127_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Unknown ids and air both fall back to the same placeholder, so a bad id never renders an
        // empty slot.
        return item == null || item == Items.f_41852_ ? Items.f_42127_ : item;
    }
}
