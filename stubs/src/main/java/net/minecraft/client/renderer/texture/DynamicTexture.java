// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * A texture made from an image in memory; {@link #upload()} counts how often it was sent.
 */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        this.upload();
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this(new NativeImage(width, height, useCalloc));
    }

    /**
     * This only counts uploads; the game sends the pixels to the GPU.
     */
    public void upload() {
        if (this.pixels != null) {
            this.getId();
            this.uploads++;
        }
    }

    public int getUploadCount() {
        return this.uploads;
    }

    public NativeImage getPixels() {
        return this.pixels;
    }

    @Override
    public void close() {
        if (this.pixels != null) {
            this.pixels.close();
            this.releaseId();
            this.pixels = null;
        }
    }
}
