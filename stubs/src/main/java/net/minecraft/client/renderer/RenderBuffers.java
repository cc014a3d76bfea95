// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderBuffers: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

/**
 * The client's shared vertex buffers.
 */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }
}
