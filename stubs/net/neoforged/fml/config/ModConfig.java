// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    /**
     * SERVER files also resolve under the config folder here, not NeoForge's per-world
     * serverconfig folder.
     */
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }
}
