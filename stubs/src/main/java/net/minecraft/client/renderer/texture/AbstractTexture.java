// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.AbstractTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
