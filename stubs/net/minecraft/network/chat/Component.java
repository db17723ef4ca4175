// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.ComponentContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    FormattedCharSequence getVisualOrderText();

    @Override default String getString() { return FormattedText.super.getString(); }

    default String getString(int maxLength) {
        StringBuilder sb = new StringBuilder();
        visit(content -> {
            int left = maxLength - sb.length();
            if (left <= 0) return STOP_ITERATION;
            sb.append(content.length() <= left ? content : content.substring(0, left));
            return Optional.empty();
        });
        return sb.toString();
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    default MutableComponent copy() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle()); }

    @Override default <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) {
        Style merged = getStyle().applyTo(style);
        Optional<T> r = getContents().visit(acceptor, merged);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(acceptor, merged);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override default <T> Optional<T> visit(ContentConsumer<T> acceptor) {
        Optional<T> r = getContents().visit(acceptor);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(acceptor);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** This component and its siblings, flattened into styled plain-text pieces. */
    default List<Component> toFlatList() { return toFlatList(Style.EMPTY); }

    default List<Component> toFlatList(Style style) {
        List<Component> list = new ArrayList<>();
        visit((s, content) -> {
            if (!content.isEmpty()) list.add(literal(content).withStyle(s));
            return Optional.empty();
        }, style);
        return list;
    }

    static Component nullToEmpty(String text) { return text != null ? literal(text) : CommonComponents.EMPTY; }

    /**
     * Only literal, translatable and empty factories exist here; Minecraft's Component also builds
     * keybind, score, selector and NBT components.
     */
    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }
}
