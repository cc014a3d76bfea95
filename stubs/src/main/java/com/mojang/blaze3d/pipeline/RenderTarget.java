// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.pipeline;

/**
 * A framebuffer: its size and the id of its colour texture. No GL.
 */
public class RenderTarget {
    private static int nextTextureId = 1_000_000;

    public int width;
    public int height;
    private final int colorTextureId;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        synchronized (RenderTarget.class) {
            this.colorTextureId = nextTextureId++;
        }
    }

    public int getColorTextureId() {
        return this.colorTextureId;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
