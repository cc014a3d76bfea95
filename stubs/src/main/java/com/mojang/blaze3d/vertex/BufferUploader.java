// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Sends finished meshes to the GPU. No GPU: the mesh is counted and closed, and each draw through a shader is
 * recorded ("shader-name alpha a", the alpha of the shader color) for the host to print.
 */
public class BufferUploader {
    private static long drawnVertices;
    private static final List<String> shaderDraws = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        drawnVertices += mesh.vertices().size();
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            shaderDraws.add(String.format(Locale.ROOT, "%s alpha %.2f", shader.getName(), RenderSystem.getShaderColor()[3]));
        }
        mesh.close();
    }

    public static long drawnVertices() {
        return drawnVertices;
    }

    /** The shader draws since the last call, oldest first; forgets them. */
    public static List<String> takeShaderDraws() {
        List<String> draws = new ArrayList<>(shaderDraws);
        shaderDraws.clear();
        return draws;
    }
}
