// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress, saved as JSON under <world>/advancements/<uuid>.json. */
public class PlayerAdvancements {
    private final Path playerSavePath;
    private final ServerAdvancementManager manager;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(Path playerSavePath, ServerAdvancementManager manager, ServerPlayer player) {
        this.playerSavePath = playerSavePath;
        this.manager = manager;
        this.player = player;
        load();
    }

    public void setPlayer(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(a.value().requirements(), a.value().criteria().keySet());
            return p;
        });
    }

    /**
     * On completion this grants no rewards and ignores the announceAdvancements game rule, both of
     * which Minecraft applies. award and revoke also write the file on every change, while
     * Minecraft saves progress only when the player's data is saved.
     */
    public boolean award(AdvancementHolder advancement, String criterionKey) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterionKey)) return false;
        if (!wasDone && p.isDone() && advancement.value().announceChat() && player != null) {
            player.server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    "chat.type.advancement." + advancement.value().frame(), player.getDisplayName(),
                    advancement.value().name().orElse(Component.literal(advancement.id().toString()))), false);
        }
        save();
        return true;
    }

    public boolean revoke(AdvancementHolder advancement, String criterionKey) {
        boolean changed = getOrStartProgress(advancement).revokeProgress(criterionKey);
        if (changed) save();
        return changed;
    }

    private void load() {
        if (playerSavePath == null || !Files.exists(playerSavePath)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(playerSavePath, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                AdvancementHolder holder = manager.get(ResourceLocation.parse(e.getKey()));
                if (holder == null || !e.getValue().isJsonObject()) continue;
                AdvancementProgress p = getOrStartProgress(holder);
                JsonObject criteria = e.getValue().getAsJsonObject().getAsJsonObject("criteria");
                if (criteria == null) continue;
                for (Map.Entry<String, JsonElement> c : criteria.entrySet()) p.restore(c.getKey(), Instant.parse(c.getValue().getAsString()));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void save() {
        if (playerSavePath == null) return;
        // The written JSON has no DataVersion entry. Minecraft adds one and uses it to upgrade old
        // files.
        JsonObject root = new JsonObject();
        progress.forEach((holder, p) -> {
            if (!p.hasProgress()) return;
            JsonObject entry = new JsonObject();
            JsonObject criteria = new JsonObject();
            for (String name : p.getCompletedCriteria()) criteria.addProperty(name, p.getObtained(name).toString());
            entry.add("criteria", criteria);
            entry.addProperty("done", p.isDone());
            root.add(holder.id().toString(), entry);
        });
        try {
            Files.createDirectories(playerSavePath.getParent());
            Files.writeString(playerSavePath, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
