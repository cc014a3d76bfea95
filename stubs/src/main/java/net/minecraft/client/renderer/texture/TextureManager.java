// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureManager: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The textures by name. Unknown names are read from the resources on first request
 * (a missing one is remembered as missing, like the game's fallback texture).
 */
public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void register(ResourceLocation path, AbstractTexture texture) {
        // This stores the texture as is; the game also loads it here.
        AbstractTexture old = this.byPath.put(path, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** Registers a dynamic texture under a fresh name {@code minecraft:dynamic/<name>_<n>} and returns that name. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = this.prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("minecraft", String.format(Locale.ROOT, "dynamic/%s_%d", name, n));
        this.register(location, texture);
        return location;
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        AbstractTexture texture = this.byPath.get(path);
        if (texture == null) {
            SimpleTexture simple = new SimpleTexture(path);
            try {
                // With no resource manager nothing is read, so every unknown name gives an empty
                // texture.
                if (this.resourceManager != null) {
                    simple.load(this.resourceManager);
                }
            } catch (IOException | RuntimeException e) {
                // Missing texture: kept as an empty texture, as the game falls back to its missing-texture image.
            }
            texture = simple;
            this.byPath.put(path, texture);
        }
        return texture;
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) {
        return this.byPath.getOrDefault(path, defaultTexture);
    }

    /** The textures held now, by name. */
    public Map<ResourceLocation, AbstractTexture> getTextures() {
        return java.util.Collections.unmodifiableMap(this.byPath);
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = this.byPath.remove(path);
        if (texture != null) {
            texture.close();
            texture.releaseId();
        }
    }

    @Override
    public void close() {
        this.byPath.values().forEach(AbstractTexture::close);
        this.byPath.clear();
    }
}
