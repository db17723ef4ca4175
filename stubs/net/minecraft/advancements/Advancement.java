// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** An advancement read from data/<ns>/advancement/<path>.json: parent, criteria (trigger ids), requirements, display. */
public class Advancement {
    private final Optional<ResourceLocation> parent;
    private final Map<String, String> criteria;
    private final List<List<String>> requirements;
    private final Component title;
    private final String frame;
    private final boolean announceChat;

    public Advancement(Optional<ResourceLocation> parent, Map<String, String> criteria, List<List<String>> requirements,
                       Component title, String frame, boolean announceChat) {
        this.parent = parent;
        this.criteria = criteria;
        this.requirements = requirements;
        this.title = title;
        this.frame = frame;
        this.announceChat = announceChat;
    }

    public Optional<ResourceLocation> parent() { return parent; }
    public Map<String, String> criteria() { return criteria; }
    public List<List<String>> requirements() { return requirements; }
    public Optional<Component> name() { return Optional.ofNullable(title); }
    public String frame() { return frame; }
    public boolean announceChat() { return title != null && announceChat; }

    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.ofNullable(ResourceLocation.tryParse(json.get("parent").getAsString())) : Optional.empty();
        Map<String, String> criteria = new LinkedHashMap<>();
        if (json.has("criteria")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                // A criterion without a trigger is recorded as minecraft:impossible here;
                // Minecraft's codec needs the trigger field and fails the whole advancement
                // without it.
                criteria.put(e.getKey(), c.has("trigger") ? c.get("trigger").getAsString() : "minecraft:impossible");
            }
        }
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement n : group.getAsJsonArray()) names.add(n.getAsString());
                requirements.add(names);
            }
        } else {
            for (String name : criteria.keySet()) requirements.add(List.of(name));
        }
        Component title = null;
        String frame = "task";
        boolean announce = true;
        if (json.has("display")) {
            JsonObject display = json.getAsJsonObject("display");
            title = text(display.get("title"));
            if (display.has("frame")) frame = display.get("frame").getAsString();
            if (display.has("announce_to_chat")) announce = display.get("announce_to_chat").getAsBoolean();
        }
        return new Advancement(parent, criteria, requirements, title, frame, announce);
    }

    /**
     * Only a plain string or an object's translate or text key is read; Minecraft parses the full
     * component JSON, with styles, extra and with arguments, while any other object gives null
     * here.
     */
    private static Component text(JsonElement element) {
        if (element == null) return null;
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        JsonObject o = element.getAsJsonObject();
        if (o.has("translate")) return Component.translatable(o.get("translate").getAsString());
        if (o.has("text")) return Component.literal(o.get("text").getAsString());
        return null;
    }
}
