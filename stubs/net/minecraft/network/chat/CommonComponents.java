// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component EMPTY = Component.empty();

    public static MutableComponent space() { return Component.literal(" "); }
}
