// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk: a plain replacement written from this mod's callers.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A 16-wide column of the level: one section per 16 blocks of height (all present, air until written),
 * height maps kept up to date by {@link #setBlockState}, and the block entities in it.
 */
public class LevelChunk implements net.minecraft.world.level.BlockGetter {
    private final Level level;
    private final ChunkPos chunkPos;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private volatile boolean unsaved;

    public LevelChunk(Level level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
        for (Heightmap.Types type : Heightmap.Types.values()) {
            heightmaps.put(type, new Heightmap(this, type));
        }
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    /** Puts a whole section in place (a chunk read from its save); call {@link #primeHeightmaps} afterwards. */
    public void setSection(int index, LevelChunkSection section) {
        sections[index] = section;
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The block at height {@code y} of the column {@code x & 15, z & 15}. */
    public BlockState getBlockState(int x, int y, int z) {
        int index = getSectionIndex(y);
        if (index < 0 || index >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[index].getBlockState(x & 15, y & 15, z & 15);
    }

    /**
     * Sets a block, updating the height maps and the block entity; answers the replaced state, or null when
     * nothing changed (same state, or outside the build height).
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) {
            return null;
        }
        int x = pos.getX() & 15;
        int y = pos.getY() & 15;
        int z = pos.getZ() & 15;
        BlockState old = sections[index].setBlockState(x, y, z, state);
        if (old == state) {
            return null;
        }
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.update(x, pos.getY(), z, state);
        }
        if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(pos.immutable());
            if (existing == null || old.getBlock() != state.getBlock()) {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        unsaved = true;
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** The height maps, by kind. */
    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() {
        return Collections.unmodifiableMap(heightmaps).entrySet();
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** The height of the highest block of kind {@code type} in the column (local or world x, z). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    /** Recomputes every height map from the blocks (after sections were filled directly). */
    public void primeHeightmaps() {
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.recompute();
        }
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    @Override
    public String toString() {
        return "LevelChunk" + chunkPos;
    }
}
