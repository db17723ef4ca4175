package com.brarira.ascend.mob;

import com.brarira.ascend.AscendMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.ResourceLocation;

/**
 * A compiled override list: exact ids and regular expressions.
 *
 * <p>Precedence is specificity, not the order written: an exact id always
 * beats a pattern. Among patterns, the first written that matches wins.
 */
public final class MobRules {
    private static final MobRules EMPTY = new MobRules(Map.of(), List.of());

    /** Keyed by the id's string form. */
    private final Map<String, Integer> exact;
    private final List<Rule> patterns;

    private record Rule(Pattern pattern, int value) {}

    private MobRules(Map<String, Integer> exact, List<Rule> patterns) {
        this.exact = exact;
        this.patterns = patterns;
    }

    /**
     * What the rule list says about an id.
     *
     * <p>Patterns are matched against the full id, namespace included.
     */
    public OptionalInt find(ResourceLocation id) {
        // Shared fast path for EMPTY and other ruleless lists, skipping the id's string form.
        if (exact.isEmpty() && patterns.isEmpty()) return OptionalInt.empty();

        String key = id.toString();
        Integer literal = exact.get(key);
        // Exact ids are checked before any pattern, whatever order they were written in.
        if (literal != null) return OptionalInt.of(literal);

        for (Rule rule : patterns) {
            // matches() requires the whole id to match, so "zombie" does not match
            // "minecraft:zombie".
            if (rule.pattern().matcher(key).matches()) return OptionalInt.of(rule.value());
        }
        return OptionalInt.empty();
    }

    /** Blacklist membership, for the one question with no value attached. */
    public boolean matches(ResourceLocation id) {
        return find(id).isPresent();
    }

    public boolean isEmpty() {
        return exact.isEmpty() && patterns.isEmpty();
    }

    /**
     * Compiles a list whose entries carry {@code =level}.
     *
     * <p>Malformed entries are dropped one at a time and named in the log.
     */
    public static MobRules parseLevels(List<? extends String> entries) {
        return parse(entries, true);
    }

    /** Compiles a list whose entries are bare keys, such as the blacklist. */
    public static MobRules parseKeys(List<? extends String> entries) {
        return parse(entries, false);
    }

    private static MobRules parse(List<? extends String> entries, boolean valued) {
        if (entries == null || entries.isEmpty()) return EMPTY;

        Map<String, Integer> exact = new HashMap<>();
        List<Rule> patterns = new ArrayList<>();

        for (String entry : entries) {
            if (entry == null || entry.isBlank()) continue;

            String key = entry.trim();
            int value = 0;

            if (valued) {
                // The value is read off the right, so the key may contain
                // other equals signs.
                int separator = key.lastIndexOf('=');
                // Rejects an empty key ("=5") and an empty level ("pig=").
                if (separator <= 0 || separator == key.length() - 1) {
                    AscendMod.LOGGER.warn(
                            "Ascend mob rule '{}' is not shaped key=level and was ignored", entry);
                    continue;
                }
                try {
                    value = Integer.parseInt(key.substring(separator + 1).trim());
                } catch (NumberFormatException malformed) {
                    AscendMod.LOGGER.warn("Ascend mob rule '{}' has no readable level and was ignored", entry);
                    continue;
                }
                key = key.substring(0, separator).trim();
            }

            // Ids are lower-case, so `Minecraft:Pig` is treated as the typo it
            // visibly is rather than as a rule that can never match.
            key = key.toLowerCase(java.util.Locale.ROOT);

            // Anything parseable as an id is an exact rule, so a pattern made only of id
            // characters is taken literally.
            if (ResourceLocation.tryParse(key) != null) {
                // Reparsed so a key without a namespace is stored with the default one, matching
                // the string find() builds.
                exact.put(ResourceLocation.parse(key).toString(), value);
            } else {
                try {
                    patterns.add(new Rule(Pattern.compile(key), value));
                } catch (PatternSyntaxException malformed) {
                    AscendMod.LOGGER.warn(
                            "Ascend mob rule '{}' is neither an id nor a valid regex and was ignored", entry);
                }
            }
        }

        // List.copyOf makes the pattern list immutable, so one parse can be shared across threads.
        return exact.isEmpty() && patterns.isEmpty() ? EMPTY : new MobRules(exact, List.copyOf(patterns));
    }

    /**
     * Memoises the parse of one config list.
     *
     * <p>Keyed by the list instance rather than its contents: a different list
     * instance triggers a reparse.
     */
    public static final class Memo {
        private final boolean valued;
        private List<? extends String> source;
        private MobRules parsed = EMPTY;

        private Memo(boolean valued) {
            this.valued = valued;
        }

        /** A memo for the {@code key=level} rule lists. */
        public static Memo levels() {
            return new Memo(true);
        }

        /** A memo for the bare-key lists. */
        public static Memo keys() {
            return new Memo(false);
        }

        public synchronized MobRules of(List<? extends String> now) {
            // Identity comparison: an equal list in a new instance is reparsed, and a list changed
            // in place is not noticed.
            if (source != now) {
                parsed = valued ? MobRules.parseLevels(now) : MobRules.parseKeys(now);
                source = now;
            }
            return parsed;
        }

        public synchronized void invalidate() {
            source = null;
            parsed = EMPTY;
        }
    }
}
