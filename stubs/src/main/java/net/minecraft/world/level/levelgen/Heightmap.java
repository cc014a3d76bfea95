// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap: a plain replacement written from this mod's callers.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** For each column of a chunk, the first free height above the highest block of some kind. */
public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    private final int[] firstAvailable = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(firstAvailable, chunk.getMinBuildHeight());
    }

    public Types getType() {
        return type;
    }

    /**
     * Tells the map that the block at local column {@code x, z} and height {@code y} is now {@code state};
     * answers whether the column's height changed.
     */
    public boolean update(int x, int y, int z, BlockState state) {
        int first = getFirstAvailable(x, z);
        if (y <= first - 2) {
            return false;
        }
        if (type.isOpaque().test(state)) {
            if (y >= first) {
                setHeight(x, z, y + 1);
                return true;
            }
            return false;
        }
        if (first - 1 == y) {
            for (int below = y - 1; below >= chunk.getMinBuildHeight(); below--) {
                if (type.isOpaque().test(chunk.getBlockState(x, below, z))) {
                    setHeight(x, z, below + 1);
                    return true;
                }
            }
            setHeight(x, z, chunk.getMinBuildHeight());
            return true;
        }
        return false;
    }

    /** One above the highest matching block of the column (the lowest height if there is none). */
    public int getFirstAvailable(int x, int z) {
        return firstAvailable[(x & 15) + (z & 15) * 16];
    }

    public void setHeight(int x, int z, int height) {
        firstAvailable[(x & 15) + (z & 15) * 16] = height;
    }

    /** Recomputes every column of the map from the chunk's blocks. */
    public void recompute() {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int height = chunk.getMinBuildHeight();
                for (int y = chunk.getMaxBuildHeight() - 1; y >= chunk.getMinBuildHeight(); y--) {
                    if (type.isOpaque().test(chunk.getBlockState(x, y, z))) {
                        height = y + 1;
                        break;
                    }
                }
                setHeight(x, z, height);
            }
        }
    }

    /** Recomputes the given maps of a chunk from its blocks. */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
        for (Types t : types) {
            chunk.getOrCreateHeightmapUnprimed(t).recompute();
        }
    }

    /** The kinds of height map: which blocks count as the top. */
    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", state -> !state.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", state -> !state.isAir()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
        OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
        MOTION_BLOCKING("MOTION_BLOCKING", BlockState::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", BlockState::blocksMotion);

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
