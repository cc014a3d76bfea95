// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredRegister: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
