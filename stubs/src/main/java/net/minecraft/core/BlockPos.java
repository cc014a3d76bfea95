// Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos: a plain replacement written from this mod's callers.
package net.minecraft.core;

public class BlockPos extends Vec3i {
}
