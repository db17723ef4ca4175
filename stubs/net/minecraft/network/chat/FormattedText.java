// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Unit;
import java.util.List;
import java.util.Optional;

public interface FormattedText {
    Optional<Unit> STOP_ITERATION = Optional.of(Unit.INSTANCE);
    FormattedText EMPTY = new FormattedText() {
        @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return Optional.empty(); }
        @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return Optional.empty(); }
    };

    <T> Optional<T> visit(ContentConsumer<T> acceptor);

    <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style);

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(style, text); }
            @Override public String toString() { return text; }
        };
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style parent) { return acceptor.accept(style.applyTo(parent), text); }
            @Override public String toString() { return text; }
        };
    }

    static FormattedText composite(FormattedText... parts) { return composite(List.of(parts)); }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(acceptor);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }

            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(acceptor, style);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(content -> {
            sb.append(content);
            return Optional.empty();
        });
        return sb.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
