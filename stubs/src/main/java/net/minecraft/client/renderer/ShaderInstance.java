// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader program. Nothing is compiled: the constructor only checks that the shader's
 * definition {@code shaders/core/<name>.json} exists, as loading it would.
 */
public class ShaderInstance implements AutoCloseable {
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat) throws IOException {
        this.name = shaderLocation;
        this.vertexFormat = vertexFormat;
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        if (resourceProvider.getResource(json).isEmpty()) {
            throw new FileNotFoundException(json.toString());
        }
    }

    public String getName() {
        return this.name.toString();
    }

    /**
     * Frees nothing, unlike the game's, which closes its uniforms and releases the shader program.
     */
    @Override
    public void close() {
    }
}
