// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ThreadedLevelLightEngine: a plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The server's light engine. The stand-in computes no light: it keeps the blocks and sections queued
 * for a light update until {@link #runLightUpdates} takes them.
 */
public class ThreadedLevelLightEngine {
    private final Set<BlockPos> pendingBlocks = ConcurrentHashMap.newKeySet();
    private final Set<SectionPos> emptySections = ConcurrentHashMap.newKeySet();

    public void checkBlock(BlockPos pos) {
        pendingBlocks.add(pos.immutable());
    }

    public void updateSectionStatus(SectionPos pos, boolean isEmpty) {
        if (isEmpty) {
            emptySections.add(pos);
        } else {
            emptySections.remove(pos);
        }
    }

    public CompletableFuture<LevelChunk> lightChunk(LevelChunk chunk, boolean lightEdges) {
        return CompletableFuture.completedFuture(chunk);
    }
}
