// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/**
 * Sends finished meshes to the GPU. No GPU: the mesh is closed, and each draw is noted
 * (the shader set in RenderSystem and the alpha of its shader colour) for the host to show.
 */
public class BufferUploader {
    private static final java.util.List<ShaderDraw> draws = new java.util.ArrayList<>();

    /** One draw: the shader's name (null when none was set) and the shader colour's alpha. */
    public record ShaderDraw(String shader, float alpha) {
    }

    public static void drawWithShader(MeshData mesh) {
        net.minecraft.client.renderer.ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        draws.add(new ShaderDraw(shader == null ? null : shader.getName(), com.mojang.blaze3d.systems.RenderSystem.getShaderColor()[3]));
        mesh.close();
    }

    /** The draws since the last call, oldest first. */
    public static java.util.List<ShaderDraw> takeDraws() {
        java.util.List<ShaderDraw> taken = java.util.List.copyOf(draws);
        draws.clear();
        return taken;
    }
}
