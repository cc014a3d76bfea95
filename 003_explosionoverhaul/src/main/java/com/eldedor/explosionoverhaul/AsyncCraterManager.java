/*
 * Carves explosion craters over many server ticks: submit builds a Job, computes its candidate
 * block positions on a fixed daemon thread pool, and then queues the job so onServerTick can apply
 * a bounded batch of removals each tick on the server thread. The candidates are a jittered
 * spherical core for powers of 40 and above, followed by cells walked along evenly spread rays.
 * Each ray carries an energy budget that block hardness drains until the ray stops. Cancellation
 * uses epoch counters: a job records the global and per-dimension epochs when it is submitted, and
 * onLevelUnload or shutdown bump them so any older job reports itself cancelled and is dropped.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class AsyncCraterManager {
    /**
     * Created lazily by ensureExecutor and set back to null by shutdown, so the next submit after
     * a shutdown builds a fresh pool.
     */
    private static ExecutorService executor;
    /**
     * Holds only jobs whose computation has finished; pool threads add to it and the server tick
     * drains it, hence a concurrent queue.
     */
    private static final ConcurrentLinkedQueue<Job> activeJobs = new ConcurrentLinkedQueue<>();

    // cancellation epochs
    private static final AtomicLong globalEpoch = new AtomicLong(0L);
    /**
     * A dimension with no entry counts as epoch 0, which is how isCancelled reads it, so clearing
     * the map in shutdown resets every dimension to 0 while the bumped global epoch still cancels
     * older jobs.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, AtomicLong> dimensionEpochs = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent hands every caller the same counter for a dimension, even when submit and
     * unload race.
     */
    private static AtomicLong getDimensionEpoch(ResourceKey<Level> dimension) {
        return dimensionEpochs.computeIfAbsent(dimension, d -> new AtomicLong(0L));
    }

    // increments and returns the new epoch for dim
    private static long incrementDimensionEpoch(ResourceKey<Level> dimension) {
        return getDimensionEpoch(dimension).incrementAndGet();
    }

    /**
     * Synchronized together with shutdown so that pool creation and teardown cannot interleave. A
     * configured 0 means one thread per available processor, negative values become 1, and the
     * result is capped at 32: with 64 cores and 0 configured, the pool gets 32 threads.
     */
    public static synchronized void ensureExecutor() {
        if (executor != null && !executor.isShutdown()) return; // check if alive before reusing
        int configured = Config.COMMON.craterMaxThreads.get();
        int threads = configured == 0 ? Runtime.getRuntime().availableProcessors() : Math.max(1, configured);
        // hard cap to avoid pathological pools
        threads = Math.min(threads, 32);
        // Daemon threads keep the pool from holding the JVM open at exit.
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "EO-AsyncCrater");
            t.setDaemon(true);
            return t;
        });
    }

    public static void submit(ServerLevel level, Vec3 pos, float power) {
        if (!Config.COMMON.enableCraterDestruction.get()) return;
        ensureExecutor();

        ResourceKey<Level> dim = level.dimension();
        // The epochs are captured here, before computing starts, so an unload or shutdown that
        // happens while compute runs still cancels the job in the thenRun check.
        Job job = new Job(level, pos, power, globalEpoch.get(), getDimensionEpoch(dim).get());

        // run computation off-thread
        CompletableFuture.runAsync(job::compute, executor)
                .thenRun(() -> {
                    // check again on completion if job was cancelled
                    if (!job.isCancelled()) activeJobs.add(job);
                })
                .exceptionally(throwable -> {
                    // A failed compute skips thenRun, so the job is never queued and its crater is
                    // not applied; only the throwable's text is logged.
                    ExplosionOverhaul.LOGGER.warn("AsyncCraterManager: failed to compute crater job: {}", throwable.toString());
                    return null;
                });
    }

    /**
     * Polls at most as many jobs as were present on entry, so a job re-added during this pass is
     * not processed twice in one tick. Each surviving job gets one applyBatch and goes back to the
     * tail, which rotates work among concurrent craters.
     */
    public static void onServerTick(MinecraftServer server) {
        if (activeJobs.isEmpty()) return;
        int size = activeJobs.size();
        for (int i = 0; i < size; i++) {
            // poll can return null before size is reached if entries were removed after size was
            // read.
            Job j = activeJobs.poll();
            if (j == null) break;

            if (j.isCancelled()) continue; // skip cancelled jobs

            // apply one batch for this tick
            j.applyBatch();

            // if not done, re-add for next tick
            if (!j.isDone()) activeJobs.add(j);
        }
    }

    // call when a level unloads or is removed to drop crater jobs for that dimension
    public static void onLevelUnload(ServerLevel level) {
        // Bumping the epoch also cancels jobs still computing on the pool; they are not in
        // activeJobs yet, so removeIf misses them, but their thenRun check drops them later.
        if (level == null) return;
        ResourceKey<Level> dim = level.dimension();
        // seal per-dim
        incrementDimensionEpoch(dim);
        // remove queued jobs for that dim immediately
        activeJobs.removeIf(j -> j.isForDimension(dim));
    }

    /**
     * The global epoch is bumped before anything is cleared, so jobs finishing compute now fail
     * their thenRun check. shutdownNow attempts to interrupt running computations, and the wait
     * for them is bounded to one second.
     */
    public static synchronized void shutdown() {
        // seal all dims
        globalEpoch.incrementAndGet();
        dimensionEpochs.clear();
        activeJobs.clear();
        if (executor != null) {
            executor.shutdownNow();
            try { executor.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
            executor = null;
        }
    }

    /**
     * One crater. compute fills candidates and ordered on a pool thread, then applyBatch consumes
     * ordered from appliedIndex on the server thread across ticks.
     */
    private static class Job {
        private final Vec3 explosionPos;
        private final float power;
        private final ResourceKey<Level> dimensionKey;
        private final long submitGlobalEpoch;
        private final long submitDimensionEpoch;
        /**
         * Every core and ray entry in generation order; ordered holds the same entries regrouped
         * for applying.
         */
        private volatile java.util.List<Candidate> candidates; // precomputed block positions
        private volatile boolean computed;
        private final ServerLevel levelRef;
        /**
         * Next entry of ordered to consider. Setting it to ordered.size() ends the job, because
         * isDone compares against that size.
         */
        private int appliedIndex;
        private final java.util.List<Candidate> ordered;
        private final net.minecraft.util.RandomSource random;
        private float[] rayEnergy; // per non-core ray remaining power
        private boolean[] rayDepleted; // marks rays that should stop
        private int rayCount; // number of rays for energy array sizing

        Job(ServerLevel level, Vec3 pos, float power, long submitGlobalEpoch, long submitDimensionEpoch) {
            this.levelRef = level;
            this.dimensionKey = level.dimension();
            this.submitGlobalEpoch = submitGlobalEpoch;
            this.submitDimensionEpoch = submitDimensionEpoch;
            this.explosionPos = pos;
            this.power = power;
            this.candidates = new ArrayList<>();
            this.ordered = new java.util.ArrayList<>();
            // The job's own random source drives falling-block chances and velocities; the energy
            // jitter uses the level's random instead.
            this.random = net.minecraft.util.RandomSource.create();
        }

        /**
         * The finally block marks the job computed even when an exception escapes, but the
         * exception still reaches submit's exceptionally handler, so such a job is never queued.
         */
        void compute() {
            try {
                // apply crater size multiplier consistently
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                double baseRadius = CraterDeformer.calculateRadius(power);
                double finalRadius = baseRadius * multiplier;
                // A non-positive radius, for example from a multiplier of 0, leaves ordered empty,
                // which isDone treats as finished at once.
                if (finalRadius <= 0) { computed = true; return; }

                // Blasts of power 40 or more get a solid core; smaller ones start their rays at
                // the centre.
                boolean large = power >= 40.0f;
                double coreRatio = Config.COMMON.craterCoreRatio.get();
                // Example: a final radius of 20 with a core ratio of 0.5 gives a core of at most
                // 10 blocks, shrunk per cell by the noise below.
                double coreRadius = large ? finalRadius * coreRatio : 0.0;

                int searchRadius = (int) Math.ceil(finalRadius);
                BlockPos centerPos = BlockPos.containing(explosionPos);
                RandomSource rnd = RandomSource.create();

                // for large blasts, collect a jittered spherical core first
                if (large) {
                    java.util.Set<BlockPos> corePositions = new java.util.HashSet<>();
                    for (int x = -searchRadius; x <= searchRadius; x++) {
                        for (int y = -searchRadius; y <= searchRadius; y++) {
                            for (int z = -searchRadius; z <= searchRadius; z++) {
                                BlockPos p = centerPos.offset(x, y, z);
                                double dist = Math.sqrt(p.distSqr(centerPos));
                                // jitter the core sphere to avoid a perfectly round void
                                double noise = 1.0 - (rnd.nextDouble() * 0.3);
                                // noise lies in (0.7, 1.0], so a cell within 0.7 × coreRadius is
                                // always kept and a cell beyond coreRadius never is.
                                if (dist <= coreRadius * noise) {
                                    // Core entries use ray id -1 and step 0; later code branches
                                    // on the core flag, not on the ray id.
                                    if (corePositions.add(p)) candidates.add(new Candidate(p, -1, 0, true)); // mark as core
                                }
                            }
                        }
                    }
                }
                // adaptive ray count, clamped to a minimum and a size-dependent maximum
                int numberOfRays = (int) Math.max(200, Math.min(large ? 25000 : 75000, finalRadius * (large ? 75 : 150)));
                // Golden-ratio spiral: t steps evenly through the cosine of the inclination while
                // the azimuth advances by 2π·φ per ray, spreading the directions nearly uniformly
                // over the sphere.
                final double phi = (1 + Math.sqrt(5)) / 2;
                final double angleIncrement = Math.PI * 2 * phi;
                final double stepIncrement = 0.4;
                // Large-blast rays begin at 80% of the core radius rather than at the centre, so
                // their samples start near the core's outer range.
                double startStep = large ? coreRadius * 0.8 : 0.0;
                // Example counts: a small blast of radius 4 gets 4 × 150 = 600 rays, radius 1 gets
                // 150 raised to the floor of 200, and large blasts get 75 rays per block of
                // radius, up to 25000.
                this.rayCount = numberOfRays;

                for (int i = 0; i < numberOfRays; i++) {
                    double t = (double) i / numberOfRays;
                    double inclination = Math.acos(1 - 2 * t);
                    double azimuth = angleIncrement * i;
                    Vec3 dir = new Vec3(
                            Math.cos(azimuth) * Math.sin(inclination),
                            Math.sin(azimuth) * Math.sin(inclination),
                            Math.cos(inclination)
                    ).normalize();
                    int stepIndex = 0;
                    BlockPos lastPos = null;
                    for (double step = startStep; step < finalRadius; step += stepIncrement) {
                        BlockPos p = BlockPos.containing(explosionPos.add(dir.scale(step)));
                        // Steps of 0.4 blocks sample a cell several times in a row; only the first
                        // sample adds a candidate, so stepIndex counts distinct cells along the
                        // ray. Different rays and the core still share cells, and
                        // destroyedPositions sorts that out when applying.
                        if (!p.equals(lastPos)) {
                            lastPos = p;
                            candidates.add(new Candidate(p, i, stepIndex, false));
                            stepIndex++;
                        }
                    }
                }

                // core blocks first, then ray blocks sorted by ray and step
                java.util.List<Candidate> coreBlocks = new java.util.ArrayList<>();
                java.util.List<Candidate> rayBlocks = new java.util.ArrayList<>();
                for (Candidate c : candidates) {
                    if (c.core) coreBlocks.add(c); else rayBlocks.add(c);
                }
                // Sorting by ray and then by step makes each ray's cells contiguous and ordered
                // outward, so the energy and depletion checks in applyBatch meet a ray's blocks
                // from the centre out.
                rayBlocks.sort((a, b) -> {
                    int cmp = Integer.compare(a.rayId, b.rayId);
                    if (cmp != 0) return cmp;
                    return Integer.compare(a.stepIndex, b.stepIndex);
                });
                // Core entries go first so the core is hollowed before any ray spends energy.
                ordered.addAll(coreBlocks);
                ordered.addAll(rayBlocks);

            } finally {
                computed = true;
            }
        }

        /**
         * The global epoch is checked first: after shutdown clears the map, a job from dimension
         * epoch 0 would pass the dimension check alone, but its global epoch no longer matches. A
         * level whose server is gone also counts as cancelled.
         */
        boolean isCancelled() {
            // global epoch cancellation
            if (submitGlobalEpoch != globalEpoch.get()) return true;
            // dimension-specific cancellation
            AtomicLong dimEpoch = dimensionEpochs.get(dimensionKey);
            long currentDimEpoch = dimEpoch == null ? 0L : dimEpoch.get();
            if (submitDimensionEpoch != currentDimEpoch) return true;
            // also if the level was removed / server stopped
            return levelRef.getServer() == null;
        }

        boolean isForDimension(ResourceKey<Level> dim) {
            return dimensionKey.equals(dim);
        }

        /**
         * A job whose compute has not finished is never done, even while ordered is still empty.
         */
        boolean isDone() { return computed && appliedIndex >= ordered.size(); }

        /**
         * Cells this job has already cleared; a later candidate for the same cell is skipped even
         * if something has filled it again since.
         */
        private java.util.Set<BlockPos> destroyedPositions = new java.util.HashSet<>();

        /**
         * Runs on the server thread once per tick for each queued job. It considers up to budget
         * entries of ordered from appliedIndex, clearing them either through setBlock or by
         * writing chunk sections directly, and sends an explosion particle when the job finishes.
         */
        void applyBatch() {
            if (!computed) return;
            // A cancelled job jumps to the end, so isDone turns true.
            if (isCancelled()) { appliedIndex = ordered.size(); return; }

            // The per-tick budget never drops below 100 entries whatever the config says; a
            // negative falling-block limit becomes 0, which disables falling blocks.
            int budget = Math.max(100, Config.COMMON.craterApplyBlocksPerTick.get());
            int maxFallingPerTick = Math.max(0, Config.COMMON.craterMaxFallingBlocksPerTick.get());
            int spawnedFalling = 0;

            // The energy arrays are built once, on the first batch, after compute has set
            // rayCount.
            if (rayEnergy == null) {
                // initialize per-ray energy based on power
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                boolean large = power >= 40.0f;
                // Example: power 10 with multiplier 1 gives 10 × 7.5 = 75 energy per ray before
                // the 0.75–1.25 jitter; power 50 gives 50 × 4 = 200.
                float base = (float) (power * (large ? 4.0f : 7.50f) * multiplier);
                // Keeps at least one slot even when rayCount is 0, as it is after compute returns
                // early.
                rayEnergy = new float[Math.max(1, rayCount)];
                rayDepleted = new boolean[Math.max(1, rayCount)];
                net.minecraft.util.RandomSource rnd = levelRef.getRandom();
                for (int i = 0; i < rayEnergy.length; i++) {
                    // ±25% energy jitter
                    float jitter = 0.75f + (rnd.nextFloat() * 0.5f);
                    rayEnergy[i] = base * jitter;
                }
            }

            // Skipped entries count against the budget just like cleared ones.
            int end = Math.min(appliedIndex + budget, ordered.size());
            boolean direct = Config.COMMON.enableDirectChunkWrites.get();
            if (!direct) {
                while (appliedIndex < end) {
                    Candidate c = ordered.get(appliedIndex);
                    BlockPos pos = c.pos;
                    // skip if not loaded or outside build height
                    if (!levelRef.isLoaded(pos) || levelRef.isOutsideBuildHeight(pos)) { appliedIndex++; continue; }

                    // ray cutoff logic
                    if (!c.core) {
                        int rayId = Math.max(0, c.rayId);
                        if (rayDepleted[rayId]) { appliedIndex++; continue; }
                    }
                    if (destroyedPositions.contains(pos)) { appliedIndex++; continue; }

                    BlockState state = levelRef.getBlockState(pos);
                    if (state.isAir()) { appliedIndex++; continue; }

                    // respect toggle: if turned off while running, stop immediately
                    if (!Config.COMMON.enableCraterDestruction.get()) { appliedIndex = ordered.size(); break; }

                    float resistance = state.getDestroySpeed(levelRef, pos);
                    // A negative destroy speed marks unbreakable blocks such as bedrock; they are
                    // skipped without stopping the ray.
                    if (resistance < 0.0f) { appliedIndex++; continue; }
                    // Blacklisted, wither-immune and ancient debris blocks survive and end the ray
                    // that reached them, while core entries just pass over them.
                    if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                            || state.getBlock().builtInRegistryHolder().is(net.minecraft.tags.BlockTags.WITHER_IMMUNE)
                            || state.is(net.minecraft.world.level.block.Blocks.ANCIENT_DEBRIS)) {
                        if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                        appliedIndex++; continue;
                    }

                    float maxResistance = calculateMaxResistance(power);
                    // A block harder than this power can break also stops its ray.
                    if (resistance > maxResistance) {
                        if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                        appliedIndex++; continue;
                    }

                    if (!c.core) {
                        int rayId = Math.max(0, c.rayId);
                        // Each cleared block costs its hardness plus 0.3, and the block that
                        // drives the energy to zero or below is left standing. Example: a ray with
                        // 75 energy through stone (hardness 1.5) clears 41 blocks, because the
                        // 42nd takes it from 1.2 to -0.6.
                        rayEnergy[rayId] -= (resistance + 0.30f);
                        if (rayEnergy[rayId] <= 0) { rayDepleted[rayId] = true; appliedIndex++; continue; }
                    }

                    // optionally spawn falling blocks
                    boolean allowFalling = power <= 20.0f && Config.COMMON.enableFallingBlocks.get() && spawnedFalling < maxFallingPerTick;
                    // Falling blocks appear only for power 20 or less, capped per tick. Core cells
                    // and the first six cells of a ray (stepIndex 0 to 5) get a 35% chance, all
                    // others 15%.
                    if (allowFalling) {
                        boolean inner = c.core || c.stepIndex <= 5;
                        double chance = inner ? 0.35 : 0.15;
                        if (random.nextDouble() < chance) {
                            // The velocity points away from the explosion, scaled by 0.4 to 1.0,
                            // plus an upward kick of 0.4 to 0.7 and sideways jitter within ±0.15.
                            net.minecraft.world.entity.item.FallingBlockEntity falling = net.minecraft.world.entity.item.FallingBlockEntity.fall(levelRef, pos, state);
                            falling.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                            Vec3 motionDir = net.minecraft.world.phys.Vec3.atCenterOf(pos).subtract(explosionPos).normalize();
                            double powerMul = 0.4 + (random.nextDouble() * 0.6);
                            falling.setDeltaMovement(
                                    motionDir.x * powerMul + (random.nextDouble() - 0.5) * 0.3,
                                    motionDir.y * powerMul + 0.4 + random.nextDouble() * 0.3,
                                    motionDir.z * powerMul + (random.nextDouble() - 0.5) * 0.3
                            );
                            spawnedFalling++;
                        }
                    }

                    // Flag 2 sends the change to clients without neighbour updates.
                    levelRef.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    destroyedPositions.add(pos);
                    appliedIndex++;
                }
            } else {
                // direct chunk writes path with per-chunk grouping, limited number of chunks per tick
                int maxChunks = Math.max(1, Config.COMMON.craterChunksPerTick.get());
                // LinkedHashMap keeps the chunks in first-seen order.
                java.util.Map<net.minecraft.world.level.chunk.LevelChunk, java.util.List<Candidate>> byChunk = new java.util.LinkedHashMap<>();
                int i = appliedIndex;
                while (i < end && byChunk.size() < maxChunks) {
                    Candidate c = ordered.get(i);
                    BlockPos pos = c.pos;
                    if (levelRef.isLoaded(pos) && !levelRef.isOutsideBuildHeight(pos)) {
                        LevelChunk chunk = levelRef.getChunkAt(pos);
                        byChunk.computeIfAbsent(chunk, k -> new ArrayList<>()).add(c);
                    }
                    i++;
                }
                // process each chunk group fully (until ray depleted or end) per tick
                for (java.util.Map.Entry<LevelChunk, java.util.List<Candidate>> e : byChunk.entrySet()) {
                    LevelChunk chunk = e.getKey();
                    java.util.List<Candidate> list = e.getValue();
                    // ensure each chunk list is in correct ray/stepIndex order (already sorted globally)
                    list.sort((a, b) -> {
                        if (a.core && !b.core) return -1;
                        if (!a.core && b.core) return 1;
                        if (a.core && b.core) return 0;
                        int cmp = Integer.compare(a.rayId, b.rayId);
                        if (cmp != 0) return cmp;
                        return Integer.compare(a.stepIndex, b.stepIndex);
                    });
                    java.util.Set<SectionPos> modifiedSections = new java.util.HashSet<>();
                    java.util.List<BlockPos> toRelight = new ArrayList<>();
                    // At most 256 cells per chunk are queued for light checks; section status
                    // updates are not limited.
                    int relightBudget = Math.min(256, list.size());
                    for (Candidate c : list) {
                        // ray cutoff logic
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            if (rayDepleted[rayId]) { appliedIndex++; continue; }
                        }
                        BlockPos pos = c.pos;
                        if (destroyedPositions.contains(pos)) { appliedIndex++; continue; }
                        // respect toggle: stop applying immediately if disabled mid-run
                        if (!Config.COMMON.enableCraterDestruction.get()) { appliedIndex = ordered.size(); break; }
                        BlockState state = levelRef.getBlockState(pos);
                        if (state.isAir()) { appliedIndex++; continue; }
                        float resistance = state.getDestroySpeed(levelRef, pos);
                        if (resistance < 0.0f) { appliedIndex++; continue; }
                        if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                                || state.getBlock().builtInRegistryHolder().is(net.minecraft.tags.BlockTags.WITHER_IMMUNE)
                                || state.is(net.minecraft.world.level.block.Blocks.ANCIENT_DEBRIS)) {
                            if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                            appliedIndex++; continue;
                        }
                        float maxResistance = calculateMaxResistance(power);
                        if (resistance > maxResistance) {
                            if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                            appliedIndex++; continue;
                        }
                        // ray energy decrement on destroyed blocks
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            rayEnergy[rayId] -= (resistance + 0.30f);
                            if (rayEnergy[rayId] <= 0) { rayDepleted[rayId] = true; appliedIndex++; continue; }
                        }

                        // These cells bypass the section write below, so they are not recorded in
                        // destroyedPositions, queued for relighting or turned into falling blocks.
                        if (state.hasBlockEntity()) {
                            // block entities go through the standard API so their contents drop
                            levelRef.destroyBlock(pos, true);
                            appliedIndex++;
                            continue;
                        }

                        // The section array starts at the level's minimum build height; the bounds
                        // check skips any Y that maps outside it.
                        int secIdx = chunk.getSectionIndex(pos.getY());
                        if (secIdx < 0 || secIdx >= chunk.getSections().length) { appliedIndex++; continue; }
                        LevelChunkSection section = chunk.getSections()[secIdx];
                        // & 15 gives the coordinate inside the 16-block section and also works for
                        // negative values: x = -1 gives 15.
                        int lx = pos.getX() & 15;
                        int ly = pos.getY() & 15;
                        int lz = pos.getZ() & 15;
                        BlockState old = section.getBlockState(lx, ly, lz);
                        if (old.isAir()) { appliedIndex++; continue; }

                        // Writing the section directly bypasses the level's usual block-change
                        // handling, so the following lines update the heightmaps, notify clients
                        // and queue relighting by hand.
                        section.setBlockState(lx, ly, lz, Blocks.AIR.defaultBlockState());
                        destroyedPositions.add(pos);

                        for (java.util.Map.Entry<Heightmap.Types, Heightmap> m : chunk.getHeightmaps()) {
                            Heightmap.Types type = m.getKey();
                            if (type == Heightmap.Types.MOTION_BLOCKING || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES || type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.WORLD_SURFACE) {
                                m.getValue().update(lx, pos.getY(), lz, Blocks.AIR.defaultBlockState());
                            }
                        }
                        // UPDATE_CLIENTS sends the change to players who are tracking this chunk.
                        levelRef.sendBlockUpdated(pos, old, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        modifiedSections.add(SectionPos.of(pos));
                        if (toRelight.size() < relightBudget) toRelight.add(pos.immutable());

                        // optionally spawn falling blocks for low power when appropriate
                        boolean allowFalling = power <= 20.0f && Config.COMMON.enableFallingBlocks.get() && spawnedFalling < maxFallingPerTick;
                        if (allowFalling) {
                            boolean inner = c.core || c.stepIndex <= 5;
                            double chance = inner ? 0.35 : 0.15;
                            if (random.nextDouble() < chance) {
                                net.minecraft.world.entity.item.FallingBlockEntity falling = net.minecraft.world.entity.item.FallingBlockEntity.fall(levelRef, pos, old);
                                falling.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                                Vec3 motionDir = net.minecraft.world.phys.Vec3.atCenterOf(pos).subtract(explosionPos).normalize();
                                double powerMul = 0.4 + (random.nextDouble() * 0.6);
                                falling.setDeltaMovement(
                                        motionDir.x * powerMul + (random.nextDouble() - 0.5) * 0.3,
                                        motionDir.y * powerMul + 0.4 + random.nextDouble() * 0.3,
                                        motionDir.z * powerMul + (random.nextDouble() - 0.5) * 0.3
                                );
                                spawnedFalling++;
                            }
                        }
                        appliedIndex++;
                    }

                    // Section writes do not flag the chunk themselves, so it is marked for saving
                    // here.
                    chunk.setUnsaved(true);
                    net.minecraft.server.level.ThreadedLevelLightEngine light = levelRef.getChunkSource().getLightEngine();
                    for (SectionPos sp : modifiedSections) {
                        // sp.y() << 4 turns the section Y back into a block Y for getSectionIndex,
                        // and a section left entirely air is reported to the light engine as
                        // empty.
                        LevelChunkSection sec = chunk.getSections()[chunk.getSectionIndex(sp.y() << 4)];
                        boolean empty = sec.hasOnlyAir();
                        light.updateSectionStatus(sp, empty);
                    }
                    // Each sampled cell and the cell above it are rechecked before the whole chunk
                    // is relit.
                    for (BlockPos rp : toRelight) {
                        light.checkBlock(rp);
                        light.checkBlock(rp.above());
                    }
                    light.lightChunk(chunk, true);
                }
                // also step past scanned candidates that were skipped as unloaded
                appliedIndex = Math.max(appliedIndex, i);
            }

            // Finished jobs are not re-queued, so this particle goes out once, on the batch that
            // completes the job.
            if (isDone()) {
                levelRef.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, explosionPos.x, explosionPos.y, explosionPos.z, 1, 0,0,0,0);
            }
        }

        /**
         * Piecewise linear cap on breakable hardness: 10 up to power 4, then 20 at 10, 30 at 25,
         * 40 at 40 and 50 at 70, with no cap above 70. Example: power 16 gives 20 + 6 × 10 / 15 =
         * 24.
         */
        private static float calculateMaxResistance(float power) {
            float maxRes;
            if (power <= 4.0f) {
                maxRes = 10.0f;
            } else if (power <= 10.0f) {
                maxRes = 10.0f + (power - 4.0f) * 10.0f / 6.0f;
            } else if (power <= 25.0f) {
                maxRes = 20.0f + (power - 10.0f) * 10.0f / 15.0f;
            } else if (power <= 40.0f) {
                maxRes = 30.0f + (power - 25.0f) * 10.0f / 15.0f;
            } else if (power <= 70.0f) {
                maxRes = 40.0f + (power - 40.0f) * 10.0f / 30.0f;
            } else {
                maxRes = Float.MAX_VALUE;
            }
            return maxRes;
        }

        /**
         * One cell to clear. Core entries have rayId -1 and stepIndex 0; a ray entry carries its
         * ray and the number of distinct cells before it on that ray.
         */
        private static class Candidate {
            final BlockPos pos;
            final int rayId;
            final int stepIndex;
            final boolean core;
            Candidate(BlockPos pos, int rayId, int stepIndex, boolean core) { this.pos = pos; this.rayId = rayId; this.stepIndex = stepIndex; this.core = core; }
        }
    }
}
