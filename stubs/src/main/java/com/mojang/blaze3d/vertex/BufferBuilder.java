// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects vertices in memory (position, uv, colour, light); nothing is sent to a GPU.
 */
public class BufferBuilder implements VertexConsumer {
    public static final class Vertex {
        public float x, y, z;
        public float u, v;
        public int red = 255, green = 255, blue = 255, alpha = 255;
        public int overlayU, overlayV;
        public int lightU, lightV;
        public float normalX, normalY, normalZ;
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private Vertex current;

    public BufferBuilder() {
        this(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
    }

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.current = new Vertex();
        this.current.x = x;
        this.current.y = y;
        this.current.z = z;
        this.vertices.add(this.current);
        return this;
    }

    private Vertex current() {
        if (this.current == null) {
            throw new IllegalStateException("Not building a vertex");
        }
        return this.current;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red;
        v.green = green;
        v.blue = blue;
        v.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex vertex = current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        Vertex vertex = current();
        vertex.overlayU = u;
        vertex.overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        Vertex vertex = current();
        vertex.lightU = u;
        vertex.lightV = v;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.normalX = x;
        v.normalY = y;
        v.normalZ = z;
        return this;
    }

    public List<Vertex> vertices() {
        return this.vertices;
    }

    /** The batch built so far; throws if it holds no vertex. */
    public MeshData buildOrThrow() {
        if (this.vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        MeshData mesh = new MeshData(this.format, this.mode, this.vertices);
        this.clear();
        return mesh;
    }

    public void clear() {
        this.vertices.clear();
        this.current = null;
    }
}
