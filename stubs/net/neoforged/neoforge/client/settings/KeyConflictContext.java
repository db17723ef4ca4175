// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override public boolean isActive() { return true; }
        @Override public boolean conflicts(IKeyConflictContext other) { return true; }
    },
    GUI {
        @Override public boolean isActive() { return Minecraft.getInstance().screen != null; }
        @Override public boolean conflicts(IKeyConflictContext other) { return this == other; }
    },
    IN_GAME {
        @Override public boolean isActive() { return !GUI.isActive(); }
        @Override public boolean conflicts(IKeyConflictContext other) { return this == other; }
    }
}
