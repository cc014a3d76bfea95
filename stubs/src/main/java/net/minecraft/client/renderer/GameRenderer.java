// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/**
 * The world/GUI renderer: holds the main camera and the core shaders. Draws nothing.
 */
public class GameRenderer {
    private static ShaderInstance positionTexShader;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return this.mainCamera;
    }

    public static ShaderInstance getPositionTexShader() {
        return positionTexShader;
    }
}
