// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/**
 * Takes vertices and forgets them: nothing is sent to a GPU. It only counts them, so that an empty batch is refused.
 */
public class BufferBuilder implements VertexConsumer {
    private int vertexCount;

    public BufferBuilder() {
    }

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.vertexCount++;
        return this;
    }

    /** A vertex attribute, given after its position. */
    private VertexConsumer attribute() {
        if (this.vertexCount == 0) {
            throw new IllegalStateException("Not building a vertex");
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return attribute();
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return attribute();
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return attribute();
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return attribute();
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return attribute();
    }

    /** The batch built so far; throws if it holds no vertex. */
    public MeshData buildOrThrow() {
        if (this.vertexCount == 0) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        this.clear();
        return new MeshData();
    }

    public void clear() {
        this.vertexCount = 0;
    }
}
