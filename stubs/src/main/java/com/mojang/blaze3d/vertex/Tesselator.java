// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.Tesselator: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/**
 * Hands out buffer builders for immediate drawing.
 */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }
}
