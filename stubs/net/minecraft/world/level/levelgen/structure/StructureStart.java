// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {

    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) { this.structure = structure; this.box = box; }

    public BoundingBox getBoundingBox() { return box; }
    /**
     * Valid once a box is set; Minecraft checks for pieces instead.
     */
    public boolean isValid() { return box != null; }
}
