// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * A draw state: a name, a vertex format and (for entity types) a texture. One instance per texture.
 */
public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();

    private final String name;
    private final VertexFormat format;
    private final ResourceLocation texture;

    protected RenderType(String name, VertexFormat format, ResourceLocation texture) {
        this.name = name;
        this.format = format;
        this.texture = texture;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture,
                t -> new RenderType("entity_translucent", DefaultVertexFormat.NEW_ENTITY, t));
    }

    public VertexFormat format() {
        return this.format;
    }

    public ResourceLocation texture() {
        return this.texture;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RenderType other)) {
            return false;
        }
        return this.name.equals(other.name) && Objects.equals(this.texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.texture);
    }

    @Override
    public String toString() {
        return this.name + (this.texture == null ? "" : "[" + this.texture + "]");
    }
}
