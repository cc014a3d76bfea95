// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagKey: a plain replacement written from this mod's callers.
package net.minecraft.tags;

public class TagKey<T> {
}
