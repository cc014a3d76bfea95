// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagKey: a plain replacement written from this mod's callers.
package net.minecraft.tags;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of a registry. The stand-in host keeps each tag's members (as entry ids) here:
 * {@link #add} puts ids in, {@link #contains} answers whether a value's registry id is among them.
 */
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public ResourceKey<? extends Registry<T>> registry() {
        return registry;
    }

    public ResourceLocation location() {
        return location;
    }

    /** Adds entries (by id) to this tag. */
    public TagKey<T> add(ResourceLocation... ids) {
        Set<ResourceLocation> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        Collections.addAll(set, ids);
        return this;
    }

    /** Adds entries given as "namespace:path" strings (or bare paths in "minecraft"). */
    public TagKey<T> add(String... ids) {
        for (String id : ids) {
            add(ResourceLocation.parse(id));
        }
        return this;
    }

    /** The ids of the entries in this tag. */
    public Set<ResourceLocation> members() {
        Set<ResourceLocation> set = MEMBERS.get(this);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    /** Whether value's id in its built-in registry is in this tag. */
    public boolean contains(T value) {
        Set<ResourceLocation> set = MEMBERS.get(this);
        if (set == null || value == null) {
            return false;
        }
        Registry<T> reg = BuiltInRegistries.byKey(registry);
        if (reg == null) {
            return false;
        }
        ResourceLocation id = reg.getKey(value);
        return id != null && set.contains(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TagKey<?> other)) {
            return false;
        }
        return registry.equals(other.registry) && location.equals(other.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
