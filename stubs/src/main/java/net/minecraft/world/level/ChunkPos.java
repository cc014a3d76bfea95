// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

public class ChunkPos {
}
