// Stand-in for Mojang blaze3d, Minecraft 1.21.1 (host code, not part of Ascend): no GL, calls do nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Meshes handed over for drawing, counted (nothing is drawn). */
    public static int drawn;

    public static void drawWithShader(MeshData meshData) {
        if (meshData != null) drawn++;
    }
}
