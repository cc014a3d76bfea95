// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/**
 * Sends finished meshes to the GPU. No GPU: the mesh is counted and closed.
 */
public class BufferUploader {
    private static long drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        drawnVertices += mesh.vertices().size();
        mesh.close();
    }

    public static long drawnVertices() {
        return drawnVertices;
    }
}
