// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * GL state. No GL here: the calls only keep the state they set.
 */
public class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    private static final int[] SHADER_TEXTURE_IDS = new int[12];
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * This body is empty, whereas the game sets the blend function to source alpha and one minus
     * source alpha here.
     */
    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < SHADER_TEXTURES.length) {
            SHADER_TEXTURES[unit] = texture;
        }
    }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < SHADER_TEXTURE_IDS.length) {
            SHADER_TEXTURE_IDS[unit] = textureId;
            SHADER_TEXTURES[unit] = null;
        }
    }

    /**
     * This keeps the supplier for getShader to call each time; the game calls it once, here.
     */
    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
        shader = shaderSupplier;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }
}
