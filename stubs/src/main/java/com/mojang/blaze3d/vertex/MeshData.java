// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/**
 * A finished batch of vertices; with no GPU there is nothing to keep.
 */
public class MeshData implements AutoCloseable {
    @Override
    public void close() {
    }
}
