// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.PreparableReloadListener: a plain replacement written from this mod's callers.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** A resource reload step: prepares off-thread, waits at the barrier, then applies on the game thread. */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier preparationBarrier, ResourceManager resourceManager,
                                   ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
                                   Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    /** The point every listener reaches after its preparation, before any applies its result. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T preparedValue);
    }
}
