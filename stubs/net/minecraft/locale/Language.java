// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** en_us only: every assets/<namespace>/lang/en_us.json on the class path, over a few vanilla keys. */
public abstract class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract boolean has(String id);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) {
        List<FormattedCharSequence> list = new ArrayList<>(texts.size());
        for (FormattedText t : texts) list.add(getVisualOrder(t));
        return list;
    }

    /**
     * Runs once, from the first getInstance call, and this stub offers no way to replace the
     * instance afterwards. Minecraft's default language reads only the minecraft namespace's
     * en_us.json, and Language.inject can swap in another instance.
     */
    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        vanillaKeys(map);
        ClassLoader loader = Language.class.getClassLoader();
        for (URL url : langFiles(loader)) {
            try (InputStream in = url.openStream()) {
                loadFromJson(in, map::put);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read strings from {}", url, e);
            }
        }
        Map<String, String> storage = Map.copyOf(map);
        return new Language() {
            @Override public String getOrDefault(String key, String defaultValue) { return storage.getOrDefault(key, defaultValue); }
            @Override public boolean has(String id) { return storage.containsKey(id); }
            @Override public boolean isDefaultRightToLeft() { return false; }
            // Each code point is handed to the sink as it stands, so §-formatting codes reach the
            // sink as plain characters. Minecraft's default instead runs the text through
            // StringDecomposer.iterateFormatted, which turns those codes into style changes.
            @Override public FormattedCharSequence getVisualOrder(FormattedText text) {
                return sink -> text.visit((style, content) -> {
                    for (int i = 0; i < content.length(); ) {
                        int cp = content.codePointAt(i);
                        if (!sink.accept(i, style, cp)) return FormattedText.STOP_ITERATION;
                        i += Character.charCount(cp);
                    }
                    return Optional.empty();
                }, net.minecraft.network.chat.Style.EMPTY).isEmpty();
            }
        };
    }

    public static void loadFromJson(InputStream stream, java.util.function.BiConsumer<String, String> output) {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String value = UNSUPPORTED_FORMAT_PATTERN.matcher(e.getValue().getAsString()).replaceAll("%$1s");
            output.accept(e.getKey(), value);
        }
    }

    /** Every assets/<namespace>/lang/en_us.json from each class-path root (directories and jars). */
    private static Set<URL> langFiles(ClassLoader loader) {
        Set<URL> urls = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path dir = Paths.get(root.toURI());
                    try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(dir)) {
                        for (Path ns : namespaces) {
                            Path lang = ns.resolve("lang").resolve(DEFAULT + ".json");
                            if (Files.isRegularFile(lang)) urls.add(lang.toUri().toURL());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection conn = root.openConnection();
                    if (conn instanceof JarURLConnection jar) {
                        try (JarFile file = new JarFile(Paths.get(jar.getJarFileURL().toURI()).toFile())) {
                            Enumeration<JarEntry> entries = file.entries();
                            while (entries.hasMoreElements()) {
                                String name = entries.nextElement().getName();
                                if (name.matches("assets/[^/]+/lang/" + DEFAULT + "\\.json")) urls.add(loader.getResource(name));
                            }
                        }
                    }
                }
            }
            for (String ns : new String[]{"minecraft", "ascend", "simplytooltips", "neoforge"}) {
                Enumeration<URL> direct = loader.getResources("assets/" + ns + "/lang/" + DEFAULT + ".json");
                while (direct.hasMoreElements()) urls.add(direct.nextElement());
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't list language files", e);
        }
        urls.remove(null);
        return urls;
    }

    /** The few vanilla/NeoForge strings the mod's text relies on (vanilla ships them in its own lang file). */
    private static void vanillaKeys(Map<String, String> map) {
        String[][] keys = {
                {"attribute.modifier.plus.0", "+%s %s"}, {"attribute.modifier.plus.1", "+%s%% %s"}, {"attribute.modifier.plus.2", "+%s%% %s"},
                {"attribute.modifier.take.0", "-%s %s"}, {"attribute.modifier.take.1", "-%s%% %s"}, {"attribute.modifier.take.2", "-%s%% %s"},
                {"attribute.modifier.equals.0", "%s %s"}, {"attribute.modifier.equals.1", "%s%% %s"}, {"attribute.modifier.equals.2", "%s%% %s"},
                {"attribute.name.generic.armor", "Armor"}, {"attribute.name.generic.armor_toughness", "Armor Toughness"},
                {"attribute.name.generic.attack_damage", "Attack Damage"}, {"attribute.name.generic.attack_knockback", "Attack Knockback"},
                {"attribute.name.generic.attack_speed", "Attack Speed"}, {"attribute.name.generic.burning_time", "Burning Time"},
                {"attribute.name.generic.explosion_knockback_resistance", "Explosion Knockback Resistance"},
                {"attribute.name.generic.fall_damage_multiplier", "Fall Damage Multiplier"}, {"attribute.name.generic.flying_speed", "Flying Speed"},
                {"attribute.name.generic.follow_range", "Mob Follow Range"}, {"attribute.name.generic.gravity", "Gravity"},
                {"attribute.name.generic.jump_strength", "Jump Strength"}, {"attribute.name.generic.knockback_resistance", "Knockback Resistance"},
                {"attribute.name.generic.luck", "Luck"}, {"attribute.name.generic.max_absorption", "Max Absorption"},
                {"attribute.name.generic.max_health", "Max Health"}, {"attribute.name.generic.movement_efficiency", "Movement Efficiency"},
                {"attribute.name.generic.movement_speed", "Speed"}, {"attribute.name.generic.oxygen_bonus", "Oxygen Bonus"},
                {"attribute.name.generic.safe_fall_distance", "Safe Fall Distance"}, {"attribute.name.generic.scale", "Scale"},
                {"attribute.name.generic.step_height", "Step Height"}, {"attribute.name.generic.water_movement_efficiency", "Water Movement Efficiency"},
                {"attribute.name.player.block_break_speed", "Block Break Speed"}, {"attribute.name.player.block_interaction_range", "Block Interaction Range"},
                {"attribute.name.player.entity_interaction_range", "Entity Interaction Range"}, {"attribute.name.player.mining_efficiency", "Mining Efficiency"},
                {"attribute.name.player.sneaking_speed", "Sneaking Speed"}, {"attribute.name.player.submerged_mining_speed", "Submerged Mining Speed"},
                {"attribute.name.player.sweeping_damage_ratio", "Sweeping Damage Ratio"}, {"attribute.name.zombie.spawn_reinforcements", "Zombie Reinforcements"},
                {"neoforge.swim_speed", "Swim Speed"}, {"neoforge.name_tag_distance", "Nametag Render Distance"}, {"neoforge.creative_flight", "Creative Flight"},
                {"gui.done", "Done"}, {"gui.cancel", "Cancel"}, {"gui.yes", "Yes"}, {"gui.no", "No"}, {"gui.back", "Back"}, {"gui.ok", "Ok"},
                {"key.categories.inventory", "Inventory"}, {"key.categories.misc", "Miscellaneous"}, {"key.categories.gameplay", "Gameplay"},
        };
        for (String[] kv : keys) map.put(kv[0], kv[1]);
    }
}
