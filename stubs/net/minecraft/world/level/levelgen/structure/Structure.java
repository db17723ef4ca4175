// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
    /**
     * Takes no settings, unlike Minecraft's constructor.
     */
    protected Structure() {}

    /** A structure with no generation of its own (the stand-in places starts by hand). */
    public static final class Simple extends Structure {}
}
