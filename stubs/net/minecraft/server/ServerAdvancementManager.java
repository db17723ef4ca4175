// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** Holds every advancement found under data/<ns>/advancement/ on the class path. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {}

    public void load() {
        advancements.clear();
        ClassPathResources.list("advancement").forEach((id, text) -> {
            ResourceLocation location = ResourceLocation.parse(id);
            // A malformed file throws here; Minecraft logs and skips it.
            Advancement advancement = Advancement.fromJson(JsonParser.parseString(text).getAsJsonObject());
            advancements.put(location, new AdvancementHolder(location, advancement));
        });
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

}
