// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /**
     * Name only here; Minecraft also takes a colour and an overlay.
     */
    public ServerBossEvent(Component name) { super(UUID.randomUUID(), name); }
}
