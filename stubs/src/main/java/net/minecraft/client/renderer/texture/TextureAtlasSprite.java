// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlasSprite: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * One sprite on a texture atlas: its name and its rectangle, as pixels and as uv (0..1).
 */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int x, int y, int width, int height,
                              int atlasWidth, int atlasHeight) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + width) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + height) / atlasHeight;
    }

    public ResourceLocation getName() {
        return this.name;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getU0() {
        return this.u0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV0() {
        return this.v0;
    }

    public float getV1() {
        return this.v1;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + this.name + "', x=" + this.x + ", y=" + this.y + ", width=" + this.width
                + ", height=" + this.height + ", u0=" + this.u0 + ", u1=" + this.u1 + ", v0=" + this.v0 + ", v1=" + this.v1 + "}";
    }
}
