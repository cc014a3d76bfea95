/*
 * Turns an explosion into a crater in two phases: a worker pool computes an ordered list of
 * candidate positions, and the server tick thread then applies a bounded slice of that list on
 * each call. submit hands a Job to the executor, and once its compute finishes the Job joins
 * activeJobs. onServerTick then round-robins the queued jobs, calling applyBatch once per job per
 * tick until every candidate is handled. Two epoch counters cancel stale work: shutdown bumps the
 * global one, and onLevelUnload bumps the one for the dimension. A job compares its submit-time
 * snapshots of both counters before it enqueues and before each batch it applies.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3227;
import net.minecraft.class_3481;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

public class AsyncCraterManager {

    /**
     * Created lazily by ensureExecutor and set back to null by shutdown, so the next submit builds
     * a fresh pool.
     */
    private static ExecutorService executor;
    /**
     * Holds only jobs whose compute has finished, waiting for tick-thread batches; polling and
     * re-adding keep it in round-robin order.
     */
    private static final ConcurrentLinkedQueue<Job> activeJobs = new ConcurrentLinkedQueue<>();
    /**
     * Bumped only by shutdown, which cancels every job whose snapshot no longer matches.
     */
    private static final AtomicLong globalEpoch = new AtomicLong(0);
    /**
     * One counter per dimension key, bumped by onLevelUnload; a key with no entry reads as 0, the
     * same value a new entry starts at.
     */
    private static final ConcurrentHashMap<class_5321<class_1937>, AtomicLong> dimensionEpochs = new ConcurrentHashMap<>();

    /**
     * Creates the counter at 0 on first use, so the first submit for a dimension snapshots 0.
     */
    private static AtomicLong getDimensionEpoch(class_5321<class_1937> dim) {
        return dimensionEpochs.computeIfAbsent(dim, d -> new AtomicLong(0));
    }

    private static long incrementDimensionEpoch(class_5321<class_1937> dim) {
        return getDimensionEpoch(dim).incrementAndGet();
    }

    /**
     * Synchronized so that concurrent callers create at most one pool; it returns early while a
     * live pool exists.
     */
    public static synchronized void ensureExecutor() {
        if (executor != null && !executor.isShutdown())
            return;
        int configured = Config.COMMON.craterMaxThreads.get();
        // A configured 0 means one thread per available processor, and negative values fall back
        // to 1. For example, -3 gives 1 thread and 64 is capped to 32 on the next line.
        int threads = configured == 0 ? Runtime.getRuntime().availableProcessors() : Math.max(1, configured);
        threads = Math.min(threads, 32);
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "EO-AsyncCrater");
            // Daemon threads keep a pending crater computation from holding the JVM open on exit.
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Does nothing when crater destruction is disabled in the config. The heavy geometry runs
     * off-thread, and all world writes are left to onServerTick.
     */
    public static void submit(class_3218 level, class_243 pos, float power) {
        if (!Config.COMMON.enableCraterDestruction.get())
            return;
        ensureExecutor();
        class_5321<class_1937> dim = level.method_27983();
        // The epochs are read at submit time, so an unload or shutdown that happens while compute
        // runs makes isCancelled true afterwards.
        Job job = new Job(level, pos, power, globalEpoch.get(), getDimensionEpoch(dim).get());
        CompletableFuture.runAsync(job::compute, executor)
                .thenRun(() -> {
                    // A job cancelled during compute is dropped here and never reaches the tick
                    // queue.
                    if (!job.isCancelled())
                        activeJobs.add(job);
                })
                .exceptionally(throwable -> {
                    // If compute throws, the future completes exceptionally, so the thenRun stage
                    // above is skipped and the job is never queued; the failure is only logged.
                    ExplosionOverhaul.LOGGER.warn("AsyncCraterManager: failed to compute crater job: {}", throwable.toString());
                    return null;
                });
    }

    /**
     * Gives each queued job one applyBatch per call, which spreads large craters across many
     * ticks.
     */
    public static void onServerTick(MinecraftServer server) {
        if (activeJobs.isEmpty())
            return;
        // The size is captured first, so jobs re-added during this loop wait for the next tick
        // instead of getting a second batch now.
        int size = activeJobs.size();
        for (int i = 0; i < size; i++) {
            Job job = activeJobs.poll();
            if (job == null)
                break;
            // A cancelled job is simply not re-added, which removes it from the queue.
            if (job.isCancelled())
                continue;
            job.applyBatch();
            // Unfinished jobs go to the tail, so several craters progress in turn rather than one
            // after another.
            if (!job.isDone()) {
                activeJobs.add(job);
            }
        }
    }

    /**
     * Bumping the epoch before removing jobs also catches jobs still computing, because their
     * thenRun check will see the new value and drop them.
     */
    public static void onLevelUnload(class_3218 level) {
        if (level == null)
            return;
        class_5321<class_1937> dim = level.method_27983();
        incrementDimensionEpoch(dim);
        activeJobs.removeIf(job -> job.isForDimension(dim));
    }

    /**
     * Bumping globalEpoch cancels every job submitted before now, including ones still running on
     * workers, so clearing dimensionEpochs cannot revive an old job whose dimension snapshot
     * happens to be 0.
     */
    public static synchronized void shutdown() {
        globalEpoch.incrementAndGet();
        dimensionEpochs.clear();
        activeJobs.clear();
        if (executor != null) {
            executor.shutdownNow();
            try {
                // Waits at most one second; workers still running after that are abandoned, and an
                // interrupt during the wait is ignored.
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Nulling the field lets ensureExecutor build a new pool on the next submit.
            executor = null;
        }
    }

    /**
     * Written by one worker thread in compute and then read and advanced only by the tick thread
     * in applyBatch; the volatile computed flag is the handoff point between the two.
     */
    private static class Job {
        private final class_243 explosionPos;
        private final float power;
        private final class_5321<class_1937> dimensionKey;
        private final long submitGlobalEpoch;
        private final long submitDimensionEpoch;
        /**
         * Raw output of compute, holding core cells first and then every ray's cells in generation
         * order.
         */
        private volatile List<Candidate> candidates;
        /**
         * Set in a finally block, so it becomes true even when compute throws partway.
         */
        private volatile boolean computed;
        private final class_3218 levelRef;
        /**
         * Cursor into ordered; every candidate below it has been handled, whether it was removed
         * or skipped.
         */
        private int appliedIndex;
        private final List<Candidate> ordered;
        private final class_5819 random;
        /**
         * Allocated lazily on the first applyBatch, with one slot per ray; rayDepleted marks rays
         * whose remaining cells are all skipped.
         */
        private float[] rayEnergy;
        private boolean[] rayDepleted;
        private int rayCount;

        Job(class_3218 level, class_243 pos, float power, long submitGlobalEpoch,
                long submitDimensionEpoch) {
            this.levelRef = level;
            this.dimensionKey = level.method_27983();
            this.submitGlobalEpoch = submitGlobalEpoch;
            this.submitDimensionEpoch = submitDimensionEpoch;
            this.explosionPos = pos;
            this.power = power;
            this.candidates = new ArrayList<>();
            this.ordered = new ArrayList<>();
            this.random = class_5819.method_43047();
        }

        /**
         * Builds ordered, which lists the core cells of a large blast followed by every ray's
         * cells from inside out. applyBatch depends on this order, because a ray's energy must be
         * spent on its inner cells before its outer ones are considered.
         */
        void compute() {
            try {
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                double baseRadius = CraterDeformer.calculateRadius(power);
                double finalRadius = baseRadius * multiplier;

                // A zero or negative radius leaves ordered empty, so the job counts as done on its
                // first batch.
                if (finalRadius <= 0.0) {
                    computed = true;
                    return;
                }

                // Only a blast with power of at least 40 gets a solid core and fewer rays per unit
                // of radius.
                boolean large = power >= 40.0f;
                double coreRatio = Config.COMMON.craterCoreRatio.get();
                double coreRadius = large ? finalRadius * coreRatio : 0.0;

                // The core scan walks a cube with edge 2·searchRadius+1. For example, a radius of
                // 9.2 gives 19³ = 6859 cells.
                int searchRadius = (int) Math.ceil(finalRadius);
                class_2338 centerPos = class_2338.method_49638(explosionPos);
                class_5819 rnd = class_5819.method_43047();

                if (large) {
                    Set<class_2338> corePositions = new HashSet<>();
                    for (int x = -searchRadius; x <= searchRadius; x++)
                        for (int y = -searchRadius; y <= searchRadius; y++)
                            for (int z = -searchRadius; z <= searchRadius; z++) {
                                class_2338 p = centerPos.method_10069(x, y, z);
                                double dist = Math.sqrt(p.method_10262(centerPos));
                                // Each cell's threshold is coreRadius scaled by 1 minus 0.3 times
                                // a fresh random draw, which gives the core a ragged rim instead
                                // of a perfect sphere.
                                double noise = 1.0 - rnd.method_43058() * 0.3;
                                if (dist <= coreRadius * noise) {
                                    if (corePositions.add(p)) {
                                        // Core candidates carry rayId -1, so they never touch
                                        // per-ray energy.
                                        candidates.add(new Candidate(p, -1, 0, true));
                                    }
                                }
                            }
                }

                // The ray count is finalRadius × 150, or × 75 for a large blast, clamped to at
                // least 200 and at most 75000, or 25000 for a large blast. For example, a radius
                // of 10 gives 1500 rays, a radius of 1 gives 200, and a large radius of 400 gives
                // 25000.
                int numberOfRays = (int) Math.max(200, Math.min(large ? 25000 : 75000, finalRadius * (large ? 75 : 150)));
                double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
                // Together with acos(1 - 2t) below, stepping the azimuth by 2π·φ spreads the ray
                // directions evenly over the sphere, as in a Fibonacci lattice.
                double angleIncrement = 2.0 * Math.PI * goldenRatio;
                double stepIncrement = 0.4;
                // Large-blast rays start at 80% of the core radius, so they overlap the core's
                // edge instead of leaving a gap.
                double startStep = large ? coreRadius * 0.8 : 0.0;

                this.rayCount = numberOfRays;
                for (int i = 0; i < numberOfRays; i++) {
                    double t = (double) i / numberOfRays;
                    double inclination = Math.acos(1 - 2 * t);
                    double azimuth = angleIncrement * i;

                    class_243 dir = new class_243(
                            Math.cos(azimuth) * Math.sin(inclination),
                            Math.sin(azimuth) * Math.sin(inclination),
                            Math.cos(inclination)).method_1029();

                    int stepIndex = 0;
                    class_2338 lastPos = null;
                    // Each ray samples every 0.4 blocks out to finalRadius. Several samples can
                    // fall in the same cell, so only a change of cell produces a candidate, and
                    // stepIndex counts distinct cells along the ray rather than samples.
                    for (double step = startStep; step < finalRadius; step += stepIncrement) {
                        class_2338 p = class_2338.method_49638(explosionPos.method_1019(dir.method_1021(step)));
                        if (!p.equals(lastPos)) {
                            lastPos = p;
                            candidates.add(new Candidate(p, i, stepIndex, false));
                            stepIndex++;
                        }
                    }
                }

                List<Candidate> coreBlocks = new ArrayList<>();
                List<Candidate> rayBlocks = new ArrayList<>();
                for (Candidate c : candidates) {
                    if (c.core)
                        coreBlocks.add(c);
                    else
                        rayBlocks.add(c);
                }

                // Sorting by ray and then by step guarantees the inside-out order per ray that the
                // energy bookkeeping in applyBatch assumes.
                rayBlocks.sort((a, b) -> {
                    int cmp = Integer.compare(a.rayId, b.rayId);
                    if (cmp != 0)
                        return cmp;
                    return Integer.compare(a.stepIndex, b.stepIndex);
                });

                // Core cells come first, so they are removed before any ray is processed.
                ordered.addAll(coreBlocks);
                ordered.addAll(rayBlocks);
            } finally {
                // This also runs when an exception escapes, but such a job is never queued,
                // because submit skips thenRun on failure.
                computed = true;
            }
        }

        /**
         * A job is cancelled when either epoch differs from its snapshot, or when
         * levelRef.method_8503() returns null.
         */
        boolean isCancelled() {
            if (submitGlobalEpoch != globalEpoch.get())
                return true;
            AtomicLong dimEpoch = dimensionEpochs.get(dimensionKey);
            // A missing dimension entry counts as 0, which matches a snapshot taken before the
            // first unload or after shutdown cleared the map.
            long currentDimEpoch = dimEpoch == null ? 0 : dimEpoch.get();
            if (submitDimensionEpoch != currentDimEpoch)
                return true;
            return levelRef.method_8503() == null;
        }

        boolean isForDimension(class_5321<class_1937> dim) {
            return dimensionKey.equals(dim);
        }

        /**
         * Both parts are needed, because before compute finishes ordered may still be empty and
         * the size check alone would already pass.
         */
        boolean isDone() {
            return computed && appliedIndex >= ordered.size();
        }

        /**
         * A single position to try: rayId is -1 for core cells, and stepIndex is the cell's
         * ordinal along its ray, starting at 0.
         */
        private static class Candidate {
            final class_2338 pos;
            final int rayId;
            final int stepIndex;
            final boolean core;

            Candidate(class_2338 pos, int rayId, int stepIndex, boolean core) {
                this.pos = pos;
                this.rayId = rayId;
                this.stepIndex = stepIndex;
                this.core = core;
            }
        }

        /**
         * Several rays can cross the same cell; this set makes later rays skip it without paying
         * energy for it again.
         */
        private Set<class_2338> destroyedPositions = new HashSet<>();

        /**
         * Processes up to budget candidates from appliedIndex. Core cells are filtered only by
         * state, blacklist and maximum resistance, while ray cells also spend and can exhaust
         * their ray's energy. The direct-write branch does the same checks but writes into chunk
         * sections and patches the listed heightmaps and lighting itself.
         */
        @SuppressWarnings("deprecation")
        void applyBatch() {
            // The tick thread can only reach this after compute has finished, because submit
            // queues the job only at that point; the check is a guard.
            if (!computed)
                return;
            if (isCancelled()) {
                // Jumping the cursor to the end makes isDone true, and the early return skips the
                // completion particle.
                appliedIndex = ordered.size();
                return;
            }

            // At least 100 candidates per call, whatever the config says.
            int budget = Math.max(100, Config.COMMON.craterApplyBlocksPerTick.get());
            int maxFallingPerTick = Math.max(0, Config.COMMON.craterMaxFallingBlocksPerTick.get());
            int spawnedFalling = 0;
            if (rayEnergy == null) {
                double multiplier = Config.COMMON.craterSizeMultiplier.get();
                boolean large = power >= 40.0f;
                // Ray energy starts at power × 7.5, or × 4 for a large blast, times the size
                // multiplier, and each ray is scaled by 0.75 plus half a random draw. For example,
                // power 4 with multiplier 1 gives a base of 30, and a draw of 0.5 gives that ray
                // 30.
                float base = (float) (power * (large ? 4.0f : 7.5f) * multiplier);
                rayEnergy = new float[Math.max(1, rayCount)];
                rayDepleted = new boolean[Math.max(1, rayCount)];
                class_5819 rnd = levelRef.method_8409();
                for (int i = 0; i < rayEnergy.length; i++)
                    rayEnergy[i] = base * (0.75f + rnd.method_43057() * 0.5f);
            }

            // end is exclusive; candidates skipped below still move appliedIndex, so one batch
            // never looks past end.
            int end = Math.min(appliedIndex + budget, ordered.size());
            boolean direct = Config.COMMON.enableDirectChunkWrites.get();
            if (!direct) {
                while (appliedIndex < end) {
                    Candidate c = ordered.get(appliedIndex);
                    class_2338 pos = c.pos;
                    // Candidates that fail these two level checks are skipped without affecting
                    // ray energy.
                    if (!levelRef.method_8477(pos) || levelRef.method_31606(pos)) {
                        appliedIndex++;
                        continue;
                    }
                    if (!c.core) {
                        int rayId = Math.max(0, c.rayId);
                        // Once a ray is depleted, all its outer cells are skipped, which is why
                        // ordered must run inside out.
                        if (rayDepleted[rayId]) {
                            appliedIndex++;
                            continue;
                        }
                    }
                    if (destroyedPositions.contains(pos)) {
                        appliedIndex++;
                        continue;
                    }
                    class_2680 state = levelRef.method_8320(pos);
                    if (state.method_26215()) {
                        appliedIndex++;
                        continue;
                    }

                    // Turning destruction off in the config mid-crater finishes the job at once,
                    // leaving the rest untouched.
                    if (!Config.COMMON.enableCraterDestruction.get()) {
                        appliedIndex = ordered.size();
                        break;
                    }
                    float resistance = state.method_26214(levelRef, pos);
                    // A negative resistance skips the cell but lets the ray continue past it.
                    if (resistance < 0) {
                        appliedIndex++;
                        continue;
                    }
                    // Blacklisted states, states in the class_3481.field_17754 tag and
                    // class_2246.field_22109 stay in place and stop the ray at this cell.
                    if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                            || state.method_26204().method_40142().method_40220(class_3481.field_17754)
                            || state.method_27852(class_2246.field_22109)) {
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            rayDepleted[rayId] = true;
                        }
                        appliedIndex++;
                        continue;
                    }

                    // Anything above the power-based resistance cap also stops the ray; for core
                    // cells it only keeps that cell.
                    float maxRes = calculateMaxResistance(power);
                    if (resistance > maxRes) {
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            rayDepleted[rayId] = true;
                        }
                        appliedIndex++;
                        continue;
                    }

                    if (!c.core) {
                        int rayId = Math.max(0, c.rayId);
                        // Each removal costs resistance + 0.3. For example, with 10 energy left
                        // and resistance 3, 6.7 remains and the cell is removed; with 5 left and
                        // resistance 6, the energy drops to -1.3, the ray stops and this cell
                        // stays.
                        rayEnergy[rayId] -= (resistance + 0.3f);
                        if (rayEnergy[rayId] <= 0) {
                            rayDepleted[rayId] = true;
                            appliedIndex++;
                            continue;
                        }
                    }

                    // Falling entities only appear for power 20 or less, when enabled, and up to
                    // the per-tick cap shared by all candidates in this batch.
                    boolean allowFalling = (power <= 20) && Config.COMMON.enableFallingBlocks.get() && (spawnedFalling < maxFallingPerTick);
                    if (allowFalling) {
                        // Core cells and the first six cells of a ray (stepIndex 0 to 5) use the
                        // higher chance.
                        boolean inner = c.core || c.stepIndex <= 5;
                        double chance = inner ? 0.35 : 0.15;
                        if (random.method_43058() < chance) {
                            class_1540 falling = class_1540.method_40005(levelRef, pos, state);
                            falling.method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                            // Velocity points away from the blast centre, scaled by 0.4 plus 0.6
                            // times a draw, with sideways jitter and an extra upward term of 0.4
                            // plus 0.3 times a draw.
                            class_243 motionDir = class_243.method_24953(pos).method_1020(explosionPos).method_1029();
                            double powerMul = 0.4 + random.method_43058() * 0.6;
                            falling.method_18800(
                                    motionDir.field_1352 * powerMul + (random.method_43058() - 0.5) * 0.3,
                                    motionDir.field_1351 * powerMul + 0.4 + random.method_43058() * 0.3,
                                    motionDir.field_1350 * powerMul + (random.method_43058() - 0.5) * 0.3);
                            spawnedFalling++;
                        }
                    }

                    // Only reached after every check passes; the position is then recorded so
                    // later rays skip it.
                    levelRef.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                    destroyedPositions.add(pos);
                    appliedIndex++;
                }
            } else {
                int maxChunks = Math.max(1, Config.COMMON.craterChunksPerTick.get());
                // LinkedHashMap keeps chunks in first-seen order, so the batch still follows
                // ordered roughly.
                Map<class_2818, List<Candidate>> byChunk = new LinkedHashMap<>();
                // i scans ahead separately from appliedIndex, which only counts grouped candidates
                // as they are handled below. The final Math.max then covers skipped candidates
                // without undoing the jump to the end when destruction is turned off.
                int i = appliedIndex;
                // Gathering stops as soon as the map holds maxChunks chunks, so the candidate that
                // opens the last chunk is the last one taken. For example, with maxChunks 2 and
                // candidates in chunks A, A, B, A, this batch takes A, A, B.
                while (i < end && byChunk.size() < maxChunks) {
                    Candidate c = ordered.get(i);
                    class_2338 pos = c.pos;
                    if (!levelRef.method_8477(pos) || levelRef.method_31606(pos)) {
                        i++;
                        continue;
                    }
                    class_2818 chunk = levelRef.method_8500(pos);
                    byChunk.computeIfAbsent(chunk, k -> new ArrayList<>()).add(c);
                    i++;
                }

                for (Map.Entry<class_2818, List<Candidate>> e : byChunk.entrySet()) {
                    class_2818 chunk = e.getKey();
                    List<Candidate> list = e.getValue();
                    // Re-sorts within the chunk into core first and then ray and step, since
                    // grouping can interleave rays and energy still needs inside-out order.
                    list.sort((a, b) -> {
                        if (a.core && !b.core)
                            return -1;
                        if (!a.core && b.core)
                            return 1;
                        if (a.core && b.core)
                            return 0;
                        int cmp = Integer.compare(a.rayId, b.rayId);
                        if (cmp != 0)
                            return cmp;
                        return Integer.compare(a.stepIndex, b.stepIndex);
                    });
                    Set<class_4076> modifiedSections = new HashSet<>();
                    List<class_2338> toRelight = new ArrayList<>();
                    // At most 256 positions per chunk are queued for per-block light checks.
                    int relightBudget = Math.min(256, list.size());

                    for (Candidate c : list) {
                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            if (rayDepleted[rayId]) {
                                appliedIndex++;
                                continue;
                            }
                        }
                        class_2338 pos = c.pos;
                        if (destroyedPositions.contains(pos)) {
                            appliedIndex++;
                            continue;
                        }
                        if (!Config.COMMON.enableCraterDestruction.get()) {
                            appliedIndex = ordered.size();
                            break;
                        }
                        class_2680 state = levelRef.method_8320(pos);
                        if (state.method_26215()) {
                            appliedIndex++;
                            continue;
                        }
                        float resistance = state.method_26214(levelRef, pos);
                        if (resistance < 0) {
                            appliedIndex++;
                            continue;
                        }
                        if (ExplosionOverhaul.isBlockStateBlacklisted(state)
                                || state.method_26204().method_40142().method_40220(class_3481.field_17754)
                                || state.method_27852(class_2246.field_22109)) {
                            if (!c.core) {
                                int rayId = Math.max(0, c.rayId);
                                rayDepleted[rayId] = true;
                            }
                            appliedIndex++;
                            continue;
                        }

                        float maxRes = calculateMaxResistance(power);
                        if (resistance > maxRes) {
                            if (!c.core) {
                                int rayId = Math.max(0, c.rayId);
                                rayDepleted[rayId] = true;
                            }
                            appliedIndex++;
                            continue;
                        }

                        if (!c.core) {
                            int rayId = Math.max(0, c.rayId);
                            rayEnergy[rayId] -= (resistance + 0.3f);
                            if (rayEnergy[rayId] <= 0) {
                                rayDepleted[rayId] = true;
                                appliedIndex++;
                                continue;
                            }
                        }

                        // Blocks with block entities go through the regular destroy path
                        if (state.method_31709()) {
                            levelRef.method_22352(pos, true);
                            appliedIndex++;
                            continue;
                        }

                        // Sections outside the chunk's section array are skipped rather than
                        // indexed.
                        int secIdx = chunk.method_31602(pos.method_10264());
                        if (secIdx < 0 || secIdx >= chunk.method_12006().length) {
                            appliedIndex++;
                            continue;
                        }
                        class_2826 section = chunk.method_12006()[secIdx];
                        // Masking with 15 gives the 0 to 15 offset inside the section, including
                        // for negative coordinates; for example, x = -1 gives 15 and x = 33 gives
                        // 1.
                        int lx = pos.method_10263() & 15;
                        int ly = pos.method_10264() & 15;
                        int lz = pos.method_10260() & 15;
                        // The state is read again from the section itself, and an old state for
                        // which method_26215 is true is skipped, so a later write only replaces a
                        // real block.
                        class_2680 old = section.method_12254(lx, ly, lz);
                        if (old.method_26215()) {
                            appliedIndex++;
                            continue;
                        }
                        section.method_16675(lx, ly, lz, class_2246.field_10124.method_9564());
                        destroyedPositions.add(pos);

                        // The raw section write bypasses the usual bookkeeping, so the four listed
                        // class_2902 types are updated by hand with the world y and the local x
                        // and z.
                        for (Map.Entry<class_2902.class_2903, class_2902> m : chunk.method_12011()) {
                            class_2902.class_2903 type = m.getKey();
                            if (type == class_2902.class_2903.field_13197
                                    || type == class_2902.class_2903.field_13203
                                    || type == class_2902.class_2903.field_13200
                                    || type == class_2902.class_2903.field_13202) {
                                m.getValue().method_12597(lx,
                                        pos.method_10264(),
                                        lz,
                                        class_2246.field_10124.method_9564());
                            }
                        }

                        // Old and new states are handed to method_8413 after the raw write, since
                        // the section write alone does not report the change.
                        levelRef.method_8413(pos, old, class_2246.field_10124.method_9564(), 2);
                        modifiedSections.add(class_4076.method_18682(pos));
                        if (toRelight.size() < relightBudget)
                            toRelight.add(pos.method_10062());

                        boolean allowFalling = (power <= 20) && Config.COMMON.enableFallingBlocks.get()
                                && (spawnedFalling < maxFallingPerTick);
                        if (allowFalling) {
                            boolean inner = c.core || c.stepIndex <= 5;
                            double chance = inner ? 0.35 : 0.15;
                            if (random.method_43058() < chance) {
                                class_1540 falling = class_1540.method_40005(levelRef, pos, old);
                                falling.method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                                class_243 motionDir = class_243
                                        .method_24953(pos).method_1020(explosionPos).method_1029();
                                double powerMul = 0.4 + random.method_43058() * 0.6;
                                falling.method_18800(
                                        motionDir.field_1352 * powerMul + (random.method_43058() - 0.5) * 0.3,
                                        motionDir.field_1351 * powerMul + 0.4 + random.method_43058() * 0.3,
                                        motionDir.field_1350 * powerMul + (random.method_43058() - 0.5) * 0.3);
                                spawnedFalling++;
                            }
                        }

                        appliedIndex++;
                    }

                    // Runs once per chunk after its candidates, so light work is batched per chunk
                    // rather than done per block.
                    chunk.method_12008(true);
                    class_3227 light = levelRef.method_14178().method_17293();
                    for (class_4076 sp : modifiedSections) {
                        // Shifting the section coordinate left by 4 turns it into a world y inside
                        // that section; for example, section 3 gives y 48, which method_31602 maps
                        // back to an array index.
                        class_2826 sec = chunk.method_12006()[chunk.method_31602(sp.method_18683() << 4)];
                        boolean empty = sec.method_38292();
                        light.method_15551(sp, empty);
                    }
                    // Each recorded position and the position from its method_10084 get a light
                    // check.
                    for (class_2338 rp : toRelight) {
                        light.method_15513(rp);
                        light.method_15513(rp.method_10084());
                    }
                    light.method_17310(chunk, true);
                }
                // Skipped (unloaded or out-of-world) candidates still count as handled
                appliedIndex = Math.max(appliedIndex, i);
            }

            // The particle fires once, on the batch that handles the last candidate, because
            // isDone only becomes true at that point.
            if (isDone())
                levelRef.method_14199(class_2398.field_11221,
                        explosionPos.field_1352, explosionPos.field_1351, explosionPos.field_1350,
                        1, 0.0, 0.0, 0.0, 0.0);
        }

        /**
         * A piecewise-linear cap on resistance that grows with power: 10 up to power 4, then
         * rising by 10 over each band, to 20 at 10, 30 at 25, 40 at 40 and 50 at 70, and unlimited
         * above 70. For example, power 16 gives 20 + 6 × 10 / 15 = 24, and power 55 gives 45.
         */
        private static float calculateMaxResistance(float power) {
            float maxRes;
            if (power <= 4.0f)
                maxRes = 10.0f;
            else if (power <= 10.0f)
                maxRes = 10.0f + (power - 4.0f) * 10.0f / 6.0f;
            else if (power <= 25.0f)
                maxRes = 20.0f + (power - 10.0f) * 10.0f / 15.0f;
            else if (power <= 40.0f)
                maxRes = 30.0f + (power - 25.0f) * 10.0f / 15.0f;
            else if (power <= 70.0f)
                maxRes = 40.0f + (power - 40.0f) * 10.0f / 30.0f;
            else
                maxRes = Float.MAX_VALUE;
            return maxRes;
        }
    }
}
