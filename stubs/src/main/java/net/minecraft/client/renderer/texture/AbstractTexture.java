// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.AbstractTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

/**
 * A texture known to the texture manager. No GPU: the id is a plain number handed out once.
 */
public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;

    protected int id = -1;
    private boolean released;

    public int getId() {
        if (this.id == -1) {
            synchronized (AbstractTexture.class) {
                // Counts up from 1; the game asks OpenGL for a texture name instead.
                this.id = nextId++;
            }
        }
        return this.id;
    }

    public void releaseId() {
        this.id = -1;
        this.released = true;
    }

    public boolean isReleased() {
        return this.released;
    }

    @Override
    public void close() {
    }
}
