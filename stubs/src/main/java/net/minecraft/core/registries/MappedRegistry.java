// Stand-in for Minecraft 1.21.1's registry implementation (net.minecraft.core.MappedRegistry): a plain map-backed Registry for the stand-in host.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry kept in insertion order. An optional bootstrap (registering the vanilla entries) runs once,
 * on the first use of the registry, so that class initialisation order between the registries and the
 * classes holding the vanilla constants does not matter. A defaulted registry (made with a default id)
 * answers the default entry for an unknown id and the default id for an unregistered value.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final ResourceLocation defaultKey;
    private Runnable bootstrap;
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Runnable bootstrap) {
        this(key, null, bootstrap);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey, Runnable bootstrap) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    /** The id of the default entry, or null for a registry without one. */
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    private synchronized void ensureBootstrapped() {
        if (bootstrap != null) {
            Runnable b = bootstrap;
            bootstrap = null;
            b.run();
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized T register(ResourceLocation id, T value) {
        ensureBootstrapped();
        if (value == null) {
            throw new IllegalArgumentException("Null value registered under " + id + " in " + key.location());
        }
        if (frozen) {
            throw new IllegalStateException("Registry " + key.location() + " is frozen, cannot register " + id);
        }
        Holder.Reference<T> existing = byLocation.get(id);
        if (existing != null) {
            // Registering the same object again under the same id is silently accepted here, while
            // Minecraft's MappedRegistry throws for any duplicate key.
            if (existing.isBound() && existing.value() == value) {
                return value;
            }
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        }
        // Minecraft's MappedRegistry throws when a value is registered twice. Here the second call
        // returns quietly, and get and containsKey never see the second id.
        if (byValue.containsKey(value)) {
            // the same object under a second id (vanilla aliases): keep its first id
            return value;
        }
        ResourceKey<T> entryKey = ResourceKey.create(key, id);
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(id, ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(value);
        return value;
    }

    /** No more entries after this (the host calls it once registration events are over). */
    public synchronized void freeze() {
        ensureBootstrapped();
        // Only blocks further registration, while Minecraft's freeze also checks the registry for
        // unbound holders and throws if it finds any.
        frozen = true;
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        ensureBootstrapped();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? defaultKey : ref.key().location();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        ensureBootstrapped();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public synchronized T get(ResourceLocation id) {
        ensureBootstrapped();
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        if (ref == null && defaultKey != null) {
            ref = byLocation.get(defaultKey);
        }
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public synchronized Optional<T> getOptional(ResourceLocation id) {
        ensureBootstrapped();
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        ensureBootstrapped();
        return byLocation.containsKey(id);
    }

    @Override
    public synchronized boolean containsValue(T value) {
        ensureBootstrapped();
        return byValue.containsKey(value);
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        ensureBootstrapped();
        // Returns a snapshot, so later registrations do not show up in it, while Minecraft returns
        // a live read-only view.
        return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet()));
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ensureBootstrapped();
        Map<ResourceKey<T>, T> copy = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byLocation.values()) {
            copy.put(ref.key(), ref.value());
        }
        return Collections.unmodifiableSet(copy.entrySet());
    }

    @Override
    public synchronized int getId(T value) {
        ensureBootstrapped();
        Integer id = toId.get(value);
        // A defaulted registry still answers -1 here, while Minecraft's DefaultedMappedRegistry
        // answers the default entry's id.
        return id == null ? -1 : id;
    }

    @Override
    public synchronized T byId(int id) {
        ensureBootstrapped();
        // Ids out of range give null even in a defaulted registry, where Minecraft gives the
        // default value.
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public synchronized int size() {
        ensureBootstrapped();
        return byId.size();
    }

    @Override
    public Stream<T> stream() {
        return values().stream();
    }

    private synchronized List<T> values() {
        ensureBootstrapped();
        return new ArrayList<>(byId);
    }

    @Override
    public Iterator<T> iterator() {
        return values().iterator();
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        ensureBootstrapped();
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public synchronized Holder<T> wrapAsHolder(T value) {
        ensureBootstrapped();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
