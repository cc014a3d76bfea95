// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder: a plain replacement written from this mod's callers.
package net.minecraft.core;

public interface Holder<T> {
}
