// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.renderer;

public abstract class RenderType {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background") {};

    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType textBackground() { return TEXT_BACKGROUND; }

    @Override
    public String toString() { return name; }
}
