// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.storage.ChunkSerializer: a plain replacement written for the host's world saves (the mod's block-index scan reads these compounds).
package net.minecraft.world.level.chunk.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/**
 * A chunk as a compound: DataVersion, xPos, zPos, yPos (lowest section), Status "minecraft:full", LastUpdate,
 * and "sections", one compound per section that holds a block: "Y" (byte, section height) and "block_states"
 * (the section's {@link PalettedContainer} through its codec: "palette" of {Name, Properties} and packed "data").
 * Sections not saved are air. Block entities are made again from their blocks on load (they keep no data here).
 */
public final class ChunkSerializer {
    /** The data version of Minecraft 1.21.1 saves. */
    public static final int DATA_VERSION = 3955;
    public static final String STATUS_FULL = "minecraft:full";

    public static final Codec<PalettedContainer<BlockState>> BLOCK_STATE_CODEC = PalettedContainer.codecRW(
            Block.BLOCK_STATE_REGISTRY, BlockState.CODEC, PalettedContainer.Strategy.SECTION_STATES,
            Blocks.AIR.defaultBlockState());

    private ChunkSerializer() {
    }

    /** The compound of a chunk. */
    public static CompoundTag write(LevelChunk chunk, long gameTime) {
        Level level = chunk.getLevel();
        ChunkPos pos = chunk.getPos();
        CompoundTag tag = new CompoundTag();
        tag.putInt("DataVersion", DATA_VERSION);
        tag.putInt("xPos", pos.x);
        tag.putInt("zPos", pos.z);
        tag.putInt("yPos", level.getMinSection());
        tag.putLong("LastUpdate", gameTime);
        tag.putString("Status", STATUS_FULL);
        ListTag sections = new ListTag();
        LevelChunkSection[] chunkSections = chunk.getSections();
        for (int i = 0; i < chunkSections.length; i++) {
            LevelChunkSection section = chunkSections[i];
            // Minecraft also writes sections that hold only air, for their biomes and light; this
            // stub saves block states alone.
            if (section == null || section.hasOnlyAir()) {
                continue;
            }
            DataResult<Tag> states = BLOCK_STATE_CODEC.encodeStart(NbtOps.INSTANCE, section.getStates());
            if (states.isError() || !(states.result().orElse(null) instanceof CompoundTag statesTag)) {
                throw new IllegalStateException("Cannot save section " + level.getSectionYFromSectionIndex(i)
                        + " of chunk " + pos + ": " + states.error().map(e -> e.message()).orElse("not a compound"));
            }
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.putByte("Y", (byte) level.getSectionYFromSectionIndex(i));
            sectionTag.put("block_states", statesTag);
            sections.add(sectionTag);
        }
        tag.put("sections", sections);
        return tag;
    }

    /**
     * Makes the chunk at {@code pos} of {@code level} from its compound (sections outside the level's height are
     * left out; a section whose palette fails to decode keeps what could be read, unknown blocks as air).
     */
    public static LevelChunk read(Level level, ChunkPos pos, CompoundTag tag) {
        CompoundTag chunkTag = tag.contains("Level", Tag.TAG_COMPOUND) ? tag.getCompound("Level") : tag;
        LevelChunk chunk = new LevelChunk(level, pos);
        ListTag sections = chunkTag.getList("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag sectionTag = sections.getCompound(i);
            int index = level.getSectionIndexFromSectionY(sectionTag.getByte("Y"));
            if (index < 0 || index >= chunk.getSections().length || !sectionTag.contains("block_states", Tag.TAG_COMPOUND)) {
                continue;
            }
            DataResult<PalettedContainer<BlockState>> states =
                    BLOCK_STATE_CODEC.parse(NbtOps.INSTANCE, sectionTag.getCompound("block_states"));
            // Minecraft logs a palette error and then throws; this stub drops the problem silently
            // and keeps the partial container.
            states.resultOrPartial(problem -> { }).ifPresent(container ->
                    chunk.setSection(index, new LevelChunkSection(container)));
        }
        chunk.primeHeightmaps();
        restoreBlockEntities(chunk);
        chunk.setUnsaved(false);
        return chunk;
    }

    private static void restoreBlockEntities(LevelChunk chunk) {
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir() || !section.maybeHas(state -> state.getBlock() instanceof EntityBlock)) {
                continue;
            }
            int baseY = chunk.getLevel().getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (state.getBlock() instanceof EntityBlock entityBlock) {
                            BlockPos blockPos = chunk.getPos().getBlockAt(x, baseY + y, z);
                            BlockEntity blockEntity = entityBlock.newBlockEntity(blockPos, state);
                            if (blockEntity != null) {
                                chunk.setBlockEntity(blockEntity);
                            }
                        }
                    }
                }
            }
        }
    }
}
