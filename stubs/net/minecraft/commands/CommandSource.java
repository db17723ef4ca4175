// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whatever receives a command's feedback (an entity, the server console). */
public interface CommandSource {
    /**
     * Unlike Minecraft's NULL, this one reports that it accepts success and failure messages.
     */
    CommandSource NULL = component -> {};

    void sendSystemMessage(Component component);

    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }

    default boolean shouldInformAdmins() { return false; }

    default boolean alwaysAccepts() { return false; }
}
