// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The position of a 16x16 block column, in chunk coordinates. */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    public static long asLong(BlockPos pos) {
        return asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >> 32);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getRegionX() {
        return x >> 5;
    }

    public int getRegionZ() {
        return z >> 5;
    }

    public int getRegionLocalX() {
        return x & 31;
    }

    public int getRegionLocalZ() {
        return z & 31;
    }

    public BlockPos getBlockAt(int localX, int y, int localZ) {
        return new BlockPos(getMinBlockX() + localX, y, getMinBlockZ() + localZ);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChunkPos other)) {
            return false;
        }
        return x == other.x && z == other.z;
    }

    @Override
    public int hashCode() {
        // This stub's hash formula differs from Minecraft's ChunkPos.hash, so hash-based iteration
        // order can differ. Equal positions still get equal hashes.
        return 31 * x + z * 1664525;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
