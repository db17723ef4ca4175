// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** One loaded mod: its id, its mod bus and the configs it registered. */
public abstract class ModContainer {
    protected final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    protected ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public abstract IEventBus getEventBus();

    /** fileName is relative to the config directory, e.g. "ascend/common.toml". */
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        configs.add(new ModConfig(type, configSpec, modId, fileName));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        registerConfig(type, configSpec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
    }

    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }
}
