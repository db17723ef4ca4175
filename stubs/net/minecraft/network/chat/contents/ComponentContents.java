// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** What a component shows before its siblings (literal text or a translation). */
public interface ComponentContents {
    ComponentContents EMPTY = PlainTextContents.EMPTY;

    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) { return Optional.empty(); }

    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) { return Optional.empty(); }
}
