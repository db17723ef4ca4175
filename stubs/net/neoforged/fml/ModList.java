// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The mods present: the host's own (minecraft, neoforge) and those the loader found or the mods folder holds. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modTarget) { return ids.contains(modTarget); }

    void add(ModContainer container) {
        ids.add(container.getModId());
        containers.put(container.getModId(), container);
    }
}
