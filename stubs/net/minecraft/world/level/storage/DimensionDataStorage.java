// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps SavedData by name and stores each as <dataFolder>/<name>.dat ({"data": ...}). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.read(file);
            return root == null ? null : factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException e) {
            // Minecraft logs a failed read and gives null; this stub throws instead.
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                CompoundTag root = new CompoundTag();
                // Minecraft writes the file with writeCompressed and adds a DataVersion entry;
                // neither happens here.
                root.put("data", data.save(new CompoundTag(), registries));
                NbtIo.write(root, dataFolder.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                // Minecraft logs a failed save and carries on; this stub throws, which ends the
                // loop.
                throw new UncheckedIOException("Could not save data " + name, e);
            }
        });
    }
}
