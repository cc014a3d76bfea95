// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * A finished batch of vertices with its format and primitive mode.
 */
public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final List<BufferBuilder.Vertex> vertices;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices) {
        this.format = format;
        this.mode = mode;
        this.vertices = List.copyOf(vertices);
    }

    public VertexFormat format() {
        return this.format;
    }

    public List<BufferBuilder.Vertex> vertices() {
        return this.vertices;
    }

    @Override
    public void close() {
    }
}
