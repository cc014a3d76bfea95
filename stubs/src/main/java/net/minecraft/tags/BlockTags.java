// Stand-in for Minecraft 1.21.1's net.minecraft.tags.BlockTags: a plain replacement written from this mod's callers.
package net.minecraft.tags;

public class BlockTags {
}
