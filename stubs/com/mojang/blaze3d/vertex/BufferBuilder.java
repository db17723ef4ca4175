// Stand-in for Mojang blaze3d, Minecraft 1.21.1 (host code, not part of Ascend): no GL, calls do nothing.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given; build() gives null when nothing was added, like the real one. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }

    /**
     * Colour and light are dropped; Minecraft stores them per vertex.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

    @Override
    public VertexConsumer setLight(int packedLight) { return this; }

    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return vertices == 0 ? null : new MeshData(mode, format, vertices);
    }
}
