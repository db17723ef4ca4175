// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** A translation key resolved through Language, with %s / %n$s arguments (as vanilla). */
public class TranslatableContents implements ComponentContents {
    private static final FormattedText TEXT_PERCENT = FormattedText.of("%");
    private static final FormattedText TEXT_NULL = FormattedText.of("null");
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;
    private Language decomposedWith;
    private List<FormattedText> decomposedParts = List.of();

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    private synchronized List<FormattedText> decompose() {
        Language language = Language.getInstance();
        if (language != decomposedWith) {
            decomposedWith = language;
            String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
            try {
                List<FormattedText> parts = new ArrayList<>();
                decomposeTemplate(format, parts);
                decomposedParts = List.copyOf(parts);
            } catch (IllegalArgumentException e) {
                decomposedParts = List.of(FormattedText.of(format));
            }
        }
        return decomposedParts;
    }

    private void decomposeTemplate(String format, List<FormattedText> out) {
        Matcher m = FORMAT_PATTERN.matcher(format);
        int implicit = 0, pos = 0;
        while (m.find(pos)) {
            int start = m.start(), end = m.end();
            if (start > pos) {
                String literal = format.substring(pos, start);
                if (literal.indexOf('%') != -1) throw new IllegalArgumentException("Stray % in " + format);
                out.add(FormattedText.of(literal));
            }
            String type = m.group(2);
            String whole = format.substring(start, end);
            if ("%".equals(type) && "%%".equals(whole)) {
                out.add(TEXT_PERCENT);
            } else {
                if (!"s".equals(type)) throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                String index = m.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : implicit++;
                out.add(getArgument(i));
            }
            pos = end;
        }
        if (pos < format.length()) {
            String rest = format.substring(pos);
            if (rest.indexOf('%') != -1) throw new IllegalArgumentException("Stray % in " + format);
            out.add(FormattedText.of(rest));
        }
    }

    private FormattedText getArgument(int index) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("Invalid index " + index + " in " + key);
        Object arg = args[index];
        if (arg instanceof Component c) return c;
        return arg == null ? TEXT_NULL : FormattedText.of(arg.toString());
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(acceptor);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(acceptor, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args));
    }

    @Override public int hashCode() { return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
