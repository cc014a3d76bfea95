// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceKey: a plain replacement written from this mod's callers.
package net.minecraft.resources;

public class ResourceKey<T> {
}
