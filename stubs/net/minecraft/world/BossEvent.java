// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;

    public BossEvent(UUID id, Component name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public void setProgress(float progress) { this.progress = progress; }
}
