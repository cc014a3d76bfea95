// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.SimpleTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A texture read from a resource (a PNG file) when it is first asked for.
 */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    private NativeImage image;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    /** Reads the image; throws if the resource is missing or no PNG. */
    public void load(ResourceManager resourceManager) throws IOException {
        try (InputStream stream = resourceManager.getResource(this.location).orElseThrow(
                () -> new FileNotFoundException(this.location.toString())).open()) {
            this.image = NativeImage.read(stream);
        }
        // This only takes an id; the game also uploads the image.
        this.getId();
    }

    @Override
    public void close() {
        if (this.image != null) {
            this.image.close();
            this.image = null;
        }
    }
}
