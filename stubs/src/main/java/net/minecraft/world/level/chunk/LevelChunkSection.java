// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunkSection: a plain replacement written from this mod's callers.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of block states, local coordinates 0..15; counts its non-air blocks. */
public class LevelChunkSection {
    public static final int SECTION_SIZE = 4096;

    private final PalettedContainer<BlockState> states;
    /**
     * Only non-air blocks are counted in this stub, while the game's section also keeps counts of
     * ticking blocks and ticking fluids.
     */
    private int nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainer<BlockState> states) {
        this.states = states;
        recalcBlockCounts();
    }

    /** An all-air section. */
    public LevelChunkSection() {
        this(new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY, Blocks.AIR.defaultBlockState(),
                PalettedContainer.Strategy.SECTION_STATES));
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x & 15, y & 15, z & 15);
    }

    /** Sets a block and answers the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = useLocks
                ? states.getAndSet(x & 15, y & 15, z & 15, state)
                : states.getAndSetUnchecked(x & 15, y & 15, z & 15, state);
        synchronized (this) {
            if (!old.isAir()) {
                nonEmptyBlockCount--;
            }
            if (!state.isAir()) {
                nonEmptyBlockCount++;
            }
        }
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public synchronized void recalcBlockCounts() {
        int count = 0;
        for (int i = 0; i < SECTION_SIZE; i++) {
            if (!states.get(i).isAir()) {
                count++;
            }
        }
        nonEmptyBlockCount = count;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public boolean maybeHas(java.util.function.Predicate<BlockState> predicate) {
        return states.maybeHas(predicate);
    }
}
