// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry: a plain replacement written from this mod's callers.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
