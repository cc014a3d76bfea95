// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements java.util.function.Supplier<T> {
    @Override
    public T get() {
        return null;
    }
}
