// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.OverlayTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

/**
 * The overlay (hurt flash / white flash) texture coordinates, packed as u | v << 16.
 */
public class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int WHITE_OVERLAY_V = 3;
    public static final int RED_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, RED_OVERLAY_V);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
