// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredRegister: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries a mod adds to one registry, by name. register(IEventBus) listens for the registry's RegisterEvent, at
 * which every value is created in order, put into the registry and its holder bound.
 */
public class DeferredRegister<T> {
    private final String namespace;
    private final Registry<T> registry;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus bus;
    private boolean resolved;

    private DeferredRegister(Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registry = registry;
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, null, namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(null, registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (resolved) {
            throw new IllegalStateException("Cannot add " + namespace + ":" + name + " after registration");
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + id);
            }
        }
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus eventBus) {
        if (this.bus != null) {
            throw new IllegalStateException("DeferredRegister " + namespace + " was already registered to a bus");
        }
        this.bus = eventBus;
        // The listener matches the event by registry instance, whereas NeoForge matches the
        // event's registry key against this register's key.
        eventBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == getRegistry()) {
                resolve();
            }
        });
    }

    public String getNamespace() {
        return namespace;
    }

    public IEventBus getEventBus() {
        return bus;
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    /** The target registry: the one given, or the built-in registry named by the key. */
    public Registry<T> getRegistry() {
        if (registry != null) {
            return registry;
        }
        Registry<T> found = BuiltInRegistries.byKey(registryKey);
        if (found == null) {
            throw new IllegalStateException("No built-in registry " + registryKey.location());
        }
        return found;
    }

    /** Creates each value in registration order, registers it under its id and binds its holder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void resolve() {
        if (resolved) {
            return;
        }
        Registry<T> target = getRegistry();
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            DeferredHolder holder = entry.getKey();
            T value = entry.getValue().get();
            if (value == null) {
                throw new IllegalStateException("Supplier for " + holder.getId() + " returned null");
            }
            Registry.register(target, holder.getId(), value);
            // Holders get their value only when bound here, whereas NeoForge's holders look up
            // their value in the registry by key.
            holder.bind(value);
        }
        resolved = true;
    }
}
