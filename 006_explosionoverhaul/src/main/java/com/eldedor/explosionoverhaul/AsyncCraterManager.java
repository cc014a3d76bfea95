/*
 * Computes explosion craters on a worker thread pool, then applies them to the world a slice at a
 * time on server ticks. submit builds a Job, runs its compute step on the executor, and queues the
 * job in activeJobs only after compute completes normally. onServerTick then gives each queued job
 * one applyBatch per tick and requeues it until isDone. compute produces an ordered candidate
 * list: a noisy spherical core when power is 40 or more, then positions sampled along evenly
 * spread rays, nearest first within each ray. applyBatch walks that list under a per-tick budget,
 * charging each ray energy per broken block, using either ordinary level writes or direct
 * chunk-section writes as config selects.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Asynchronous, off-thread crater computation with tick-sliced application to the world.
 */
public class AsyncCraterManager {
    /**
     * Created lazily by ensureExecutor and set back to null by shutdown, so a later submit builds
     * a fresh pool.
     */
    private static ExecutorService executor;
    /**
     * Worker threads add finished jobs here while the server thread polls and requeues them, so a
     * concurrent queue is used rather than a plain list.
     */
    private static final ConcurrentLinkedQueue<Job> activeJobs = new ConcurrentLinkedQueue<>();

    public static void ensureExecutor() {
        if (executor != null && !executor.isShutdown()) return;
        // A configured value of 0 means one thread per available processor, and negative values
        // become 1. For example, 0 on an 8-processor machine gives 8, -3 gives 1, and 64 is cut to
        // 32 by the cap below.
        int configured = Config.COMMON.craterMaxThreads.get();
        int threads = configured == 0 ? Runtime.getRuntime().availableProcessors() : Math.max(1, configured);
        threads = Math.min(threads, 32);
        // Daemon threads do not keep the JVM alive if shutdown is never called. Every worker
        // thread shares the same name.
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "EO-AsyncCrater");
            t.setDaemon(true);
            return t;
        });
    }

    public static void submit(ServerLevel level, Vec3 pos, float power) {
        // With crater destruction disabled, no Job is created and no worker thread is started.
        if (!Config.COMMON.enableCraterDestruction.get()) return;
        ensureExecutor();
        Job job = new Job(level, pos, power);
        // thenRun fires only after compute returns normally, so the server thread never sees a job
        // whose ordered list is still being built. If compute throws, the job is never queued.
        CompletableFuture.runAsync(job::compute, executor)
                .thenRun(() -> activeJobs.add(job));
    }

    public static void onServerTick(MinecraftServer server) {
        if (activeJobs.isEmpty()) return;
        // The size is captured first, so jobs requeued during this loop, or added by workers
        // meanwhile, wait until the next tick instead of being processed twice.
        int size = activeJobs.size();
        for (int i = 0; i < size; i++) {
            Job job = activeJobs.poll();
            if (job == null) break;
            // A cancelled job is simply not put back, which drops it along with any unapplied
            // candidates.
            if (job.isCancelled(server)) continue;
            job.applyBatch();
            // Finished jobs are dropped here, so each job runs at most one batch per tick until
            // its list is used up.
            if (!job.isDone()) {
                activeJobs.add(job);
            }
        }
    }

    /**
     * Shuts down the async crater executor and clears pending jobs.
     */
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            try {
                // Waits at most one second for running computations. An interrupt is swallowed and
                // shutdown carries on.
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {}
            executor = null;
        }
        // Queued jobs are discarded without applying their remaining blocks.
        activeJobs.clear();
    }

    /**
     * Split between two threads: compute fills candidates and ordered on a worker, and every later
     * method runs on the server thread once computed is true.
     */
    private static class Job {
        private final Vec3 explosionPos;
        private final float power;
        /**
         * A hash of the level's dimension key location, taken at construction; isCancelled
         * compares it with a fresh hash from the same levelRef.
         */
        private final int levelHash;
        private volatile List<Candidate> candidates;
        /**
         * Written last, in compute's finally block. Because it is volatile, the server thread that
         * reads true also sees the fully built ordered list.
         */
        private volatile boolean computed;

        private final ServerLevel levelRef;
        /**
         * Position in ordered of the next candidate to handle; a batch resumes from here.
         */
        private int appliedIndex;
        private final List<Candidate> ordered;
        /**
         * The level's own random source, used only on the server thread in applyBatch, while
         * compute uses a separate source.
         */
        private final net.minecraft.util.RandomSource random;
        /**
         * One energy value and one depleted flag per ray, indexed by rayId, created lazily on the
         * first applyBatch.
         */
        private float[] rayEnergy;
        private boolean[] rayDepleted;
        private int rayCount;

        Job(ServerLevel level, Vec3 pos, float power) {
            this.levelRef = level;
            this.levelHash = Objects.hash(level.m_46472_().m_135782_());
            this.explosionPos = pos;
            this.power = power;
            this.candidates = new ArrayList<>();
            this.ordered = new ArrayList<>();
            this.random = level.m_213780_();
        }

        void compute() {
            try {
                // A non-positive finalRadius sets computed and returns, leaving ordered empty, so
                // the job counts as done on its first batch.
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                double baseRadius = CraterDeformer.calculateRadius(power);
                double finalRadius = baseRadius * multiplier;
                if (finalRadius <= 0) { computed = true; return; }

                boolean large = power >= 40.0f;
                double coreRatio = Config.COMMON.craterCoreRatio.get();
                // Only large explosions get a core; for smaller ones coreRadius stays 0 and the
                // rays start at the centre.
                double coreRadius = large ? finalRadius * coreRatio : 0.0;

                int searchRadius = (int) Math.ceil(finalRadius);
                BlockPos centerPos = BlockPos.m_274446_(explosionPos);

                // A separate random source from m_216327_ keeps this worker thread away from the
                // level's random field.
                net.minecraft.util.RandomSource rnd = net.minecraft.util.RandomSource.m_216327_();

                // Dense spherical core layer
                if (large) {
                    // Scans the whole cube of side 2*searchRadius+1 around the centre. Each
                    // position draws its own noise, which gives the core a ragged boundary. Core
                    // candidates get rayId -1, so they never take part in ray energy bookkeeping.
                    Set<BlockPos> corePositions = new HashSet<>();
                    for (int x = -searchRadius; x <= searchRadius; x++) {
                        for (int y = -searchRadius; y <= searchRadius; y++) {
                            for (int z = -searchRadius; z <= searchRadius; z++) {
                                BlockPos p = centerPos.m_7918_(x, y, z);
                                double dist = Math.sqrt(p.m_123331_(centerPos));
                                double noise = 1.0 - rnd.m_188500_() * 0.3; // 70-100% radius
                                if (dist <= coreRadius * noise && corePositions.add(p)) {
                                    candidates.add(new Candidate(p, -1, 0, true));
                                }
                            }
                        }
                    }
                }

                // Raycast crater
                int numberOfRays = (int) Math.max(200, Math.min(large ? 25000 : 75000, finalRadius * (large ? 75 : 150)));
                // Spreads directions in a golden-ratio spiral: t steps evenly from 0 to 1, acos(1
                // - 2t) spaces the polar angle so rays are even by area, and each ray turns a
                // further 2π·φ in azimuth.
                double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
                double angleIncrement = 2.0 * Math.PI * goldenRatio;
                double stepIncrement = 0.4;
                // Large explosions start their rays at 80% of the core radius, so rays overlap the
                // core edge rather than leaving a gap.
                double startStep = large ? (coreRadius * 0.8) : 0.0;
                // numberOfRays is finalRadius times 75 (large) or 150 (small), clamped to at least
                // 200 and at most 25000 or 75000. For example, a small crater of radius 10 gives
                // 1500 rays, radius 1 is raised to 200, and a large crater of radius 100 gives
                // 7500.
                rayCount = numberOfRays;

                for (int i = 0; i < numberOfRays; i++) {
                    double t = (double) i / numberOfRays;
                    double inclination = Math.acos(1 - 2 * t);
                    double azimuth = angleIncrement * i;
                    Vec3 dir = new Vec3(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).m_82541_();

                    final double startStepFinal = startStep;
                    int stepIndex = 0;
                    BlockPos lastPos = null;
                    // Samples every 0.4 blocks out to finalRadius. With finalRadius 5 and a start
                    // of 0, that means steps 0, 0.4, … 4.8, which is 13 samples before duplicate
                    // removal.
                    for (double step = startStepFinal; step < finalRadius; step += stepIncrement) {
                        BlockPos p = BlockPos.m_274446_(explosionPos.m_82549_(dir.m_82490_(step)));
                        // Only back-to-back repeats of the same block are skipped, so stepIndex
                        // counts distinct blocks along the ray and each ray pays for a block at
                        // most once in a row.
                        if (p.equals(lastPos)) continue;
                        lastPos = p;
                        candidates.add(new Candidate(p, i, stepIndex, false));
                        stepIndex++;
                    }
                }

                // Separate and order candidates: core first, then ordered by ray/step
                List<Candidate> coreBlocks = new ArrayList<>();
                List<Candidate> rayBlocks = new ArrayList<>();
                for (Candidate c : candidates) {
                    if (c.core) coreBlocks.add(c); else rayBlocks.add(c);
                }
                // Orders ray candidates by ray and then by step, so each ray's blocks are met
                // nearest first. That order lets a depleted or blocked ray skip everything behind
                // its stopping point.
                rayBlocks.sort((a, b) -> {
                    int cmp = Integer.compare(a.rayId, b.rayId);
                    if (cmp != 0) return cmp;
                    return Integer.compare(a.stepIndex, b.stepIndex);
                });
                // Core blocks come first, so the core is cleared before any ray energy is spent.
                this.ordered.addAll(coreBlocks);
                this.ordered.addAll(rayBlocks);
            } finally {
                computed = true;
            }
        }

        boolean isCancelled(MinecraftServer server) {
            int currentHash = Objects.hash(levelRef.m_46472_().m_135782_());
            return currentHash != levelHash;
        }

        boolean isDone() {
            // An empty ordered list counts as done as soon as computed is set.
            return computed && appliedIndex >= ordered.size();
        }

        private final java.util.Set<BlockPos> destroyedPositions = new java.util.HashSet<>();
        void applyBatch() {
            if (!computed) return;
            // The configured budget is raised to at least 100 candidates per tick.
            int budget = Math.max(100, Config.COMMON.craterApplyBlocksPerTick.get());
            int maxFallingPerTick = Math.max(0, Config.COMMON.craterMaxFallingBlocksPerTick.get());
            int spawnedFalling = 0;

            // Energy is rolled on the first batch, on the server thread, with the level's random
            // source. For power 10 and multiplier 1, base is 10 * 7.5 = 75, and each ray gets base
            // scaled by its own random factor.
            if (rayEnergy == null) {
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                boolean large = power >= 40.0f;
                float base = (float) (power * (large ? 4.0f : 7.5f) * multiplier);
                rayEnergy = new float[Math.max(1, rayCount)];
                rayDepleted = new boolean[Math.max(1, rayCount)];
                var rnd = levelRef.m_213780_();
                for (int i = 0; i < rayEnergy.length; i++) {
                    rayEnergy[i] = base * (0.75f + rnd.m_188501_() * 0.5f);
                }
            }
            // A batch handles candidates from appliedIndex up to budget entries later, or up to
            // the end of the list.
            int end = Math.min(appliedIndex + budget, ordered.size());

            boolean direct = Config.COMMON.enableDirectChunkWrites.get();
            if (!direct) {
                while (appliedIndex < end) {
                    Candidate c = ordered.get(appliedIndex);
                    BlockPos pos = c.pos;
                    // A candidate that fails either position check is passed over with no energy
                    // cost and is not retried.
                    if (levelRef.m_46749_(pos) && !levelRef.m_151570_(pos)) {
            // Once a ray is depleted, its farther candidates are skipped without reading the
            // world.
            if (!c.core) {
                int rayId = Math.max(0, c.rayId);
                                        if (rayDepleted[rayId]) { appliedIndex++; continue; }
            }
                        // A position already cleared by the core or by another ray is skipped
                        // free, so crossing rays do not pay for it again.
                        if (!destroyedPositions.contains(pos)) {
                            BlockState state = levelRef.m_8055_(pos);
                            if (!state.m_60795_()) {
                                // Re-check crater destruction toggle per block during apply
                                if (!Config.COMMON.enableCraterDestruction.get()) {
                                    // Jumping appliedIndex to the end makes isDone true, and
                                    // onServerTick then drops the job. The break also skips the
                                    // increment at the bottom of the loop.
                                    appliedIndex = ordered.size(); // stop early
                                    break;
                                }
                                float resistance = state.m_60800_(levelRef, pos);
                                // Candidates with negative resistance are left in place, and they
                                // do not stop the ray.
                                if (resistance < 0) { appliedIndex++; continue; }
                                // Blacklisted states, the tagged blocks and Blocks.f_50722_ are
                                // never broken. A ray that hits one stops there, while core
                                // candidates just leave the block.
                                if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                                        || state.m_60734_().m_204297_().m_203656_(BlockTags.f_13070_)
                                        || state.m_60713_(Blocks.f_50722_)) {
                                    if (!c.core) {
                                        int rayId = Math.max(0, c.rayId);
                                        rayDepleted[rayId] = true;
                                    }
                                } else {
                                    float maxBreakable = calculateMaxResistance(power);
                                    // A block tougher than the power's limit also stops its ray.
                                    // For power 16 the limit is 24, so a block with resistance 30
                                    // halts the ray.
                                    if (resistance > maxBreakable) {
                                        if (!c.core) {
                                            int rayId = Math.max(0, c.rayId);
                                            rayDepleted[rayId] = true;
                                        }
                                    } else {
                                        if (!c.core) {
                                            int rayId = Math.max(0, c.rayId);
                                            // Each broken block costs resistance plus 0.3. For a
                                            // ray with 75 energy passing through resistance-6
                                            // blocks, eleven blocks cost 69.3; the twelfth would
                                            // bring it to -0.6, so the ray is depleted and that
                                            // block is left standing.
                                            rayEnergy[rayId] -= (resistance + 0.3f);
                                            if (rayEnergy[rayId] <= 0f) { rayDepleted[rayId] = true; appliedIndex++; continue; }
                                        }
                                        // Optional: spawn a limited number of falling blocks
                                        boolean allowFalling = power <= 20.0f && Config.COMMON.enableFallingBlocks.get() && spawnedFalling < maxFallingPerTick;
                                        // Falling blocks only appear for power up to 20, and only
                                        // up to the per-tick cap; a cap of 0 turns them off.
                                        if (allowFalling) {
                                            // Core candidates and the first six distinct blocks of
                                            // a ray (stepIndex 0 to 5) use the higher chance.
                                            boolean inner = c.core || c.stepIndex <= 5;
                                            double chance = inner ? 0.35 : 0.15;
                                            if (random.m_188500_() < chance) {
                                                FallingBlockEntity falling = FallingBlockEntity.m_201971_(levelRef, pos, state);
                                                falling.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                                                // The velocity points away from the explosion
                                                // centre, scaled by a random factor, with sideways
                                                // jitter and an added upward push.
                                                Vec3 motionDir = Vec3.m_82512_(pos).m_82546_(explosionPos).m_82541_();
                                                double powerMul = 0.4 + random.m_188500_() * 0.6;
                                                falling.m_20334_(
                                                        motionDir.f_82479_ * powerMul + (random.m_188500_() - 0.5) * 0.3,
                                                        motionDir.f_82480_ * powerMul + 0.4 + random.m_188500_() * 0.3,
                                                        motionDir.f_82481_ * powerMul + (random.m_188500_() - 0.5) * 0.3);
                                                spawnedFalling++;
                                            }
                                        }
                                        // The entity is spawned from the state read before this
                                        // write, so it keeps the block's appearance.
                                        levelRef.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                                        // Recorded so later rays crossing this position skip it
                                        // free of cost.
                                        destroyedPositions.add(pos);
                                    }
                                }
                            }
                        }
                    }
                    // Every path that does not continue or break still advances exactly one
                    // candidate here.
                    appliedIndex++;
                }
            } else {
                // Direct chunk-section writes with per-chunk caps and heightmap updates
                int maxChunks = Math.max(1, Config.COMMON.craterChunksPerTick.get());
                // Grouping stops once more than maxChunks distinct chunks are collected.
                // Candidates failing the position checks are skipped here and are not added to any
                // chunk list.
                java.util.Map<net.minecraft.world.level.chunk.LevelChunk, java.util.List<Candidate>> byChunk = new java.util.HashMap<>();
                // Group first `end-appliedIndex` candidates by chunk, limiting number of distinct chunks
                for (int i = appliedIndex; i < end && byChunk.size() <= maxChunks; i++) {
                    Candidate c = ordered.get(i);
                    BlockPos pos = c.pos;
                    if (!levelRef.m_46749_(pos) || levelRef.m_151570_(pos)) continue;
                    var chunk = levelRef.m_46745_(pos);
                    java.util.List<Candidate> list = byChunk.computeIfAbsent(chunk, k -> new java.util.ArrayList<>());
                    list.add(c);
                }
                // For each chunk, write up to budget subset, near-to-far
                for (var e : byChunk.entrySet()) {
                    var chunk = e.getKey();
                    java.util.List<Candidate> list = e.getValue();
                    // Sort by rayId/stepIndex to maintain near-to-far (core first)
                    list.sort((a,b) -> {
                        // Core candidates sort ahead of ray candidates. Two core candidates
                        // compare equal, and List.sort is stable, so the core keeps its original
                        // order.
                        if (a.core && !b.core) return -1;
                        if (!a.core && b.core) return 1;
                        if (a.core && b.core) return 0;
                        int cmp = Integer.compare(a.rayId, b.rayId);
                        if (cmp != 0) return cmp;
                        return Integer.compare(a.stepIndex, b.stepIndex);
                    });
                    java.util.Set<net.minecraft.core.SectionPos> modifiedSections = new java.util.HashSet<>();
                    // Each modified section is recorded once for the emptiness update below;
                    // relight positions are capped at 256 per chunk.
                    java.util.List<BlockPos> toRelight = new java.util.ArrayList<>();
                    int relightBudget = Math.min(256, list.size());
                    for (Candidate c : list) {
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            // Each path below that skips a candidate still advances appliedIndex,
                            // so the overall count stays in step with the work done.
                            if (rayDepleted[rayId]) { appliedIndex++; continue; }
                        }
                        BlockPos pos = c.pos;
                        if (destroyedPositions.contains(pos)) { appliedIndex++; continue; }
                        // Re-check crater destruction toggle per block
                        if (!Config.COMMON.enableCraterDestruction.get()) {
                            // Only this chunk's loop is left; other chunks in the map meet the
                            // same check on their first candidate and stop too.
                            appliedIndex = ordered.size();
                            break;
                        }
                        BlockState state = levelRef.m_8055_(pos);
                        if (state.m_60795_()) { appliedIndex++; continue; }
                        float resistance = state.m_60800_(levelRef, pos);
                        if (resistance < 0) { appliedIndex++; continue; }
                        if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                                || state.m_60734_().m_204297_().m_203656_(BlockTags.f_13070_)
                                || state.m_60713_(Blocks.f_50722_)) {
                            if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                            appliedIndex++;
                            continue;
                        }
                        float maxBreakable = calculateMaxResistance(power);
                        if (resistance > maxBreakable) {
                            if (!c.core) { int rayId = Math.max(0, c.rayId); rayDepleted[rayId] = true; }
                            appliedIndex++;
                            continue;
                        }
                        // Ray energy is spent before the block-entity check, so blocks cleared
                        // through the regular path also cost their ray.
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            rayEnergy[rayId] -= (resistance + 0.3f);
                            if (rayEnergy[rayId] <= 0f) { rayDepleted[rayId] = true; appliedIndex++; continue; }
                        }
                            // Blocks with block entities go through the regular destroy path
                            if (state.m_155947_()) {
                                levelRef.m_46961_(pos, true);
                                appliedIndex++;
                                continue;
                            }
                        // Candidates whose section index falls outside the chunk's section array
                        // are skipped.
                        int secIdx = chunk.m_151564_(pos.m_123342_());
                        if (secIdx < 0 || secIdx >= chunk.m_7103_().length) { appliedIndex++; continue; }
                        var section = chunk.m_7103_()[secIdx];
                        // The low four bits give the position inside the 16×16×16 section, and
                        // this also works for negative coordinates: x = -1 gives 15.
                        int lx = pos.m_123341_() & 15, ly = pos.m_123342_() & 15, lz = pos.m_123343_() & 15;
                        BlockState old = section.m_62982_(lx, ly, lz);
                            // The section's own state is checked again; if it fails the same
                            // m_60795_ test, nothing is written and no update is sent.
                            if (old.m_60795_()) { appliedIndex++; continue; }
                            section.m_62986_(lx, ly, lz, Blocks.f_50016_.m_49966_());
                            destroyedPositions.add(pos);
                        // Update heightmaps in this chunk for the column
                        for (var m : chunk.m_6890_()) {
                            // Four heightmap types get the new state for this column. Other
                            // heightmap types in the chunk are left alone.
                            var type = m.getKey();
                            if (type == net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING
                                    || type == net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                                    || type == net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR
                                    || type == net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE) {
                                m.getValue().m_64249_(lx, pos.m_123342_(), lz, Blocks.f_50016_.m_49966_());
                            }
                        }
                        // Notify clients
                        levelRef.m_7260_(pos, old, Blocks.f_50016_.m_49966_(), 2);
                        // SectionPos entries are values, so a section with many cleared blocks is
                        // stored once.
                        modifiedSections.add(net.minecraft.core.SectionPos.m_123199_(pos));
                        if (toRelight.size() < relightBudget) toRelight.add(pos.m_7949_());
                        // Optional: spawn limited falling blocks in direct mode too (disabled for large craters)
                        boolean allowFalling = power <= 20.0f && Config.COMMON.enableFallingBlocks.get() && spawnedFalling < maxFallingPerTick;
                        if (allowFalling) {
                            boolean inner = c.core || c.stepIndex <= 5;
                            double chance = inner ? 0.35 : 0.15;
                            if (random.m_188500_() < chance) {
                                // Here the entity uses the state read from the section, not the
                                // one from the level.
                                FallingBlockEntity falling = FallingBlockEntity.m_201971_(levelRef, pos, old);
                                falling.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                                Vec3 motionDir = Vec3.m_82512_(pos).m_82546_(explosionPos).m_82541_();
                                double powerMul = 0.4 + random.m_188500_() * 0.6;
                                falling.m_20334_(
                                        motionDir.f_82479_ * powerMul + (random.m_188500_() - 0.5) * 0.3,
                                        motionDir.f_82480_ * powerMul + 0.4 + random.m_188500_() * 0.3,
                                        motionDir.f_82481_ * powerMul + (random.m_188500_() - 0.5) * 0.3);
                                spawnedFalling++;
                            }
                        }
                        appliedIndex++;
                    }
                    // Force lighting engine once per modified section for light updates and targeted block relight
                    chunk.m_8092_(true);
                    // After the chunk's candidates, each modified section has its emptiness
                    // reported to the light engine, and the recorded positions plus the block
                    // above each are queued for relight.
                    var lightEngine = levelRef.m_7726_().m_7827_();
                    // Update section emptiness for each modified section
        for (var sp : modifiedSections) {
        // Shifting the section y left by 4 turns it into a block y for the index lookup. For
        // example, section -2 gives block y -32.
        var sec = chunk.m_7103_()[chunk.m_151564_(sp.m_123206_() << 4)];
        boolean empty = sec.m_188008_();
        lightEngine.m_6191_(sp, empty);
                    }
            for (BlockPos rp : toRelight) {
                        lightEngine.m_7174_(rp);
                        lightEngine.m_7174_(rp.m_7494_());
                    }
            // Apply queued lights at the end of the batch
            lightEngine.m_9353_(chunk, true);
                }
            }
            // Runs on the batch that finishes the job, and onServerTick then drops it, so one
            // particle marks each completed crater.
            if (isDone()) {
                levelRef.m_8767_(ParticleTypes.f_123812_, explosionPos.f_82479_, explosionPos.f_82480_, explosionPos.f_82481_, 1, 0, 0, 0, 0);
            }
        }

        /**
         * Piecewise linear limit, continuous at each breakpoint: 10 up to power 4, then rising to
         * 20 at power 10, 30 at 25, 40 at 40 and 50 at 70. For example, power 55 gives 40 + 15 *
         * 10 / 30 = 45.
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
                // Above power 70 every resistance passes this check, so only blacklisted or tagged
                // blocks and ray energy stop the crater.
                maxRes = Float.MAX_VALUE;
            }
            return maxRes;
        }

        /**
         * rayId is -1 and stepIndex 0 for core candidates; ray candidates carry their ray number
         * and their count of distinct blocks from the ray start.
         */
        private static class Candidate {
            final BlockPos pos;
            final int rayId;
            final int stepIndex;
            final boolean core;
            Candidate(BlockPos pos, int rayId, int stepIndex, boolean core) {
                this.pos = pos; this.rayId = rayId; this.stepIndex = stepIndex; this.core = core;
            }
        }
    }
}
