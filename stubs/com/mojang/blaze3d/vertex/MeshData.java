// Stand-in for Mojang blaze3d, Minecraft 1.21.1 (host code, not part of Ascend): no GL, calls do nothing.
package com.mojang.blaze3d.vertex;

/**
 * Holds no vertex bytes.
 */
public class MeshData {
    public final VertexFormat.Mode mode;
    public final VertexFormat format;
    public final int vertexCount;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        this.mode = mode;
        this.format = format;
        this.vertexCount = vertexCount;
    }
}
