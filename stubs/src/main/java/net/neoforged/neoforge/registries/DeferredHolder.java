// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A registry entry by id whose value is bound when its DeferredRegister is resolved. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    public DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        T v = value;
        if (v == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return v;
    }

    public boolean isBound() {
        return value != null;
    }

    void bind(T boundValue) {
        this.value = boundValue;
    }

    @Override
    public String toString() {
        return "DeferredHolder[" + id + "]";
    }
}
