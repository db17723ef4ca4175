package com.brarira.ascend.client;

import com.brarira.ascend.config.ConfigEditor;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveConfigPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

/**
 * A working copy of the config entries, edited until it's saved.
 */
public final class ConfigDraft {
    /**
     * Null when the draft was opened without a server copy; save() writes the saved values into
     * it, so the menu and pages opened again from incoming() show them.
     */
    private final CompoundTag incoming;
    private final List<ConfigEditor.Entry> entries = new ArrayList<>();
    private final Map<String, ConfigEditor.Entry> byPath = new LinkedHashMap<>();
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * Snapshot of the values as first loaded, so dirty() can compare the current values against
     * it; restoring defaults leaves it as it was.
     */
    private final Map<String, String> opened = new LinkedHashMap<>();

    /** Takes the entries whose section passes the filter; {@code incoming} may be null. */
    public ConfigDraft(CompoundTag incoming, Predicate<String> sections) {
        this.incoming = incoming;
        for (ConfigEditor.Entry entry : ConfigEditor.entries()) {
            if (!sections.test(entry.section())) continue;
            entries.add(entry);
            byPath.put(entry.path(), entry);
            // The draft starts from the server's copy when it sent one.
            values.put(entry.path(), incoming != null && incoming.contains(entry.path())
                    ? incoming.getString(entry.path())
                    : ConfigEditor.read(entry));
        }
        // Taken after the loop, so an entry counts as unedited exactly when its value still
        // matches what was loaded.
        opened.putAll(values);
    }

    // ---------- state ----------

    public boolean dirty() {
        for (var e : values.entrySet()) {
            // An empty string stands in when there is no snapshot for a key, so a key added later
            // through values compares against "".
            String before = opened.getOrDefault(e.getKey(), "");
            if (before.equals(e.getValue())) continue;
            // For numbers, "5" and "5.0" are the same thing, so don't
            // report a phantom edit.
            ConfigEditor.Entry entry = byPath.get(e.getKey());
            if (entry != null && (entry.kind() == ConfigEditor.Kind.INT
                    || entry.kind() == ConfigEditor.Kind.DOUBLE)) {
                try {
                    // Numeric entries compare by parsed value: "5" against "5.0" gives 5.0 == 5.0,
                    // which is not an edit.
                    if (Double.parseDouble(before.trim())
                            == Double.parseDouble(e.getValue().trim())) continue;
                } catch (NumberFormatException ignored) {
                    // Either side failing to parse means the texts differ and cannot be matched as
                    // numbers, so the draft is dirty.
                    return true; // was malformed - that counts as an edit
                }
            }
            return true;
        }
        return false;
    }

    /** The tag this draft was opened with; may be null. */
    public CompoundTag incoming() { return incoming; }

    // ---------- reading ----------

    public List<ConfigEditor.Entry> entries() { return entries; }

    public ConfigEditor.Entry entry(String path) { return byPath.get(path); }

    public boolean has(String path) { return byPath.containsKey(path); }

    public String get(String path) { return values.getOrDefault(path, ""); }

    public void set(String path, String text) {
        // Paths outside this draft's filtered sections are dropped, so save() never sends keys the
        // draft did not load.
        if (byPath.containsKey(path)) values.put(path, text);
    }

    public boolean flag(String path) { return Boolean.parseBoolean(get(path)); }

    public void toggle(String path) { set(path, String.valueOf(!flag(path))); }

    public double number(String path) {
        // Unparseable or empty text reads as 0 rather than throwing, so callers always get a
        // number.
        try { return Double.parseDouble(get(path).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Whole-number reading of an entry, rounded from its numeric value. */
    public int integer(String path) {
        // Rounds half up: 2.5 gives 3, -2.5 gives -2. Values beyond the int range are cut down to
        // it by the cast.
        return (int) Math.round(number(path));
    }

    public List<String> rules(String path) { return ConfigEditor.split(get(path)); }

    /** Replace a list entry wholesale (a rule was edited or deleted). */
    public void setRules(String path, List<String> rules) {
        set(path, ConfigEditor.join(rules));
    }

    public int ruleCount(String path) { return rules(path).size(); }

    public List<String> comment(String path) {
        ConfigEditor.Entry entry = byPath.get(path);
        return entry == null ? List.of() : ConfigEditor.comment(entry);
    }

    // ---------- defaults ----------

    public void restoreDefaults() {
        for (ConfigEditor.Entry entry : entries) {
            values.put(entry.path(), ConfigEditor.defaultText(entry));
        }
    }

    public void restoreDefault(String path) {
        ConfigEditor.Entry entry = byPath.get(path);
        if (entry != null) values.put(path, ConfigEditor.defaultText(entry));
    }

    public boolean isDefault(String path) {
        ConfigEditor.Entry entry = byPath.get(path);
        if (entry == null) return false;
        String fallback = ConfigEditor.defaultText(entry);
        // "1.0" and "1" are the same value.
        if (entry.kind() == ConfigEditor.Kind.INT || entry.kind() == ConfigEditor.Kind.DOUBLE) {
            try {
                // A value that does not parse never counts as default, even when the default text
                // itself is malformed.
                return Double.parseDouble(get(path).trim()) == Double.parseDouble(fallback.trim());
            } catch (NumberFormatException e) { return false; }
        }
        return get(path).equals(fallback);
    }

    // ---------- saving ----------

    public void save() {
        CompoundTag tag = new CompoundTag();
        // Sends every entry in the draft, edited or not, each as string text.
        values.forEach(tag::putString);
        AscendNetwork.toServer(new C2SSaveConfigPacket(tag));
        if (incoming != null) values.forEach(incoming::putString);
    }

    // ---------- formatting ----------

    /** Friendly number text: 5.0 -> "5", 0.1 -> "0.1". */
    public static String format(double value) {
        // Whole values under 1e9 in magnitude print without a decimal point, so 5.0 gives "5".
        // Larger ones go through %.4f so the long cast is never reached.
        if (value == Math.rint(value) && Math.abs(value) < 1e9) return String.valueOf((long) value);
        // Locale.ROOT keeps '.' as the decimal separator whatever the player's locale is. Example:
        // 0.1 gives "0.1000", which is trimmed to "0.1".
        String text = String.format(java.util.Locale.ROOT, "%.4f", value);
        text = text.replaceAll("0+$", "");
        // Drops a dangling point left once every fractional digit was zero after rounding.
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }
}
