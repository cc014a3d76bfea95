/*
 * Breaks glass around an explosion in a delayed, spreading wave. trigger casts rays outward from
 * the blast, collects the glass blocks they reach, grows each hit into its connected glass
 * cluster, rolls a chance per block based on distance and line of sight, and queues a delayed
 * break for each success. Queued breaks live in a static map keyed by a random id per explosion.
 * onServerTick drains that map every configured number of ticks, within a per-cycle budget, so
 * trigger only schedules and nothing breaks unless onServerTick keeps being called.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GlassBreakingEffects {

    /**
     * One connected cluster of glass. representativePos is the ray-hit block the cluster was grown
     * from, and distanceSq is its squared distance to the blast block, used only to order clusters
     * nearest first.
     */
    private record GlassGroup(List<BlockPos> positions, BlockPos representativePos, double distanceSq) {}

    /**
     * A pending break for one glass block, counted down in processing cycles rather than raw
     * ticks.
     */
    private static class DelayedGlassEffect {
        private final ServerLevel level;
        private final BlockPos glassPos;
        private final BlockState glassState;
        private long delayCycles;

        public DelayedGlassEffect(ServerLevel level, BlockPos glassPos, long delayCycles) {
            this.level = level;
            this.glassPos = glassPos;
            // The state is captured now because the block has already been removed when the
            // particles spawn, and the particles need the original block's look.
            this.glassState = level.m_8055_(glassPos);
            this.delayCycles = delayCycles;
        }
        /**
         * Counts down one cycle per call. At zero it removes the block without drops, sends 20
         * block particles at its centre, plays a sound and returns true so the caller drops it
         * from the queue.
         */
        public boolean tick() {
            if (--delayCycles <= 0) {
                level.m_46961_(glassPos, false);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, glassState), glassPos.m_123341_() + 0.5, glassPos.m_123342_() + 0.5, glassPos.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.1);
                level.m_5594_(null, glassPos, SoundEvents.f_11983_, SoundSource.BLOCKS, 0.7f, 1.0f);
                return true;
            }
            return false;
        }
    }

    /**
     * Pending effects per explosion; trigger adds entries and onServerTick removes them once their
     * list is empty.
     */
    private static final Map<UUID, List<DelayedGlassEffect>> perExplosionEffects = new ConcurrentHashMap<>();
    /**
     * Caps how many clusters, nearest first, one explosion may schedule; blocks in clusters past
     * this cap are never rolled.
     */
    private static final int MAX_GROUPS_PER_EXPLOSION = 250;
    /**
     * Counts calls to onServerTick since the last processing cycle.
     */
    private static int tickCounter = 0;

    public static void trigger(ServerLevel level, Vec3 explosionPos, float power) {
        if (!Config.COMMON.enableGlassBreaking.get()) return;

        RandomSource random = level.m_213780_();
        double radius = calculateRadius(power);
        BlockPos center = BlockPos.m_274446_(explosionPos);

        int baseRays = Config.COMMON.glassBreakingBaseRayCount.get();
        int powerMultiplier = Config.COMMON.glassBreakingPowerRayMultiplier.get();
        // Example: with a base of 100 rays and a multiplier of 10, a power-4 blast casts 100 + 40
        // = 140 rays.
        int numberOfRays = baseRays + (int)(power * powerMultiplier);

        // Energy each ray spends on non-glass blocks; glass costs nothing, so rays pass through
        // windows and keep going.
        float initialRayEnergy = power * 2.5f;

        Set<BlockPos> foundGlassBlocks = new HashSet<>();
        double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
        double angleIncrement = Math.PI * 2.0 * goldenRatio;

        // Rays are spread evenly over a sphere (Fibonacci lattice) and lose energy on non-glass blocks
        for (int i = 0; i < numberOfRays; i++) {
            // t runs from 0 towards 1, so the inclination sweeps from straight up towards straight
            // down while the azimuth turns by 2π times the golden ratio per ray.
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;

            Vec3 rayDirection = new Vec3(
                    Math.sin(inclination) * Math.cos(azimuth),
                    Math.cos(inclination),
                    Math.sin(inclination) * Math.sin(azimuth)
            ).m_82541_();

            // Each ray gets 80–120% of the base energy; power 4 gives a base of 10, so a ray
            // starts between 8 and 12.
            float currentEnergy = initialRayEnergy * (0.8f + random.m_188501_() * 0.4f);
            BlockPos lastPos = null;

            // Sampling every 0.4 blocks from half a block out lands on the same block several
            // times in a row; the lastPos check skips those repeats so a block is charged once per
            // pass.
            for (double step = 0.5; step < radius; step += 0.4) {
                BlockPos currentPos = BlockPos.m_274446_(explosionPos.m_82549_(rayDirection.m_82490_(step)));

                if (currentPos.equals(lastPos)) continue;
                lastPos = currentPos;

                // The ray stops when the position fails the load check or leaves the world's
                // vertical bounds, so no blocks are read there.
                if (!level.m_46749_(currentPos) || currentPos.m_123342_() < level.m_141937_() || currentPos.m_123342_() >= level.m_151558_()) {
                    break;
                }

                BlockState state = level.m_8055_(currentPos);
                if (state.m_60795_()) continue;

                if (isGlass(state)) {
                    foundGlassBlocks.add(currentPos);
                } else {
                    float resistance = state.getExplosionResistance(level, currentPos, null);
                    // Each solid block costs its explosion resistance plus 0.3, so even
                    // zero-resistance blocks wear a ray down.
                    currentEnergy -= (resistance + 0.3f);
                    if (currentEnergy <= 0) {
                        break;
                    }
                }
            }
        }

        if (foundGlassBlocks.isEmpty()) return;

        List<GlassGroup> groups = new ArrayList<>();
        Set<BlockPos> processed = new HashSet<>();
        // processed is shared across the fills, so a ray-hit block already taken into an earlier
        // cluster starts no new one and no block lands in two clusters.
        for (BlockPos glassPos : foundGlassBlocks) {
            if (!processed.contains(glassPos)) {
                List<BlockPos> groupPositions = findConnectedGlass(level, glassPos, processed);
                if (!groupPositions.isEmpty()) {
                    groups.add(new GlassGroup(groupPositions, glassPos, glassPos.m_123331_(center)));
                }
            }
        }

        if (groups.isEmpty()) return;

        groups.sort(Comparator.comparingDouble(g -> g.distanceSq));

        List<DelayedGlassEffect> effects = Collections.synchronizedList(new ArrayList<>());
        UUID explosionId = UUID.randomUUID();
        int groupsToProcess = Math.min(groups.size(), MAX_GROUPS_PER_EXPLOSION);

        for (int i = 0; i < groupsToProcess; i++) {
            GlassGroup group = groups.get(i);
            for (BlockPos pos : group.positions()) {
                // Every block of a selected cluster gets its own roll, including blocks the fill
                // added that no ray reached.
                if (shouldBreak(level, explosionPos, pos, power, random, radius)) {
                    double distance = Math.sqrt(pos.m_123331_(BlockPos.m_274446_(explosionPos)));
                    // Delay is one tick per 3 blocks, turned into cycles with a floor of one plus
                    // a random 0 or 1; 12 blocks away gives 4 ticks, which with a 2-tick interval
                    // is 2 cycles, ending as 2 or 3.
                    long delayInTicks = (long)(distance / 3.0);

                    int processingInterval = Math.max(1, Config.COMMON.glassBreakingIntervalTicks.get());
                    long delayInProcessingCycles = Math.max(1, delayInTicks / processingInterval);
                    delayInProcessingCycles += random.m_188503_(2);
                    effects.add(new DelayedGlassEffect(level, pos, delayInProcessingCycles));
                }
            }
        }

        // Explosions that roll no breaks leave no entry in the map.
        if (!effects.isEmpty()) {
            perExplosionEffects.put(explosionId, effects);
        }
    }

    private static boolean shouldBreak(ServerLevel level, Vec3 explosionPos, BlockPos glassPos, float power, RandomSource random, double maxRadius) {
        double distance = Math.sqrt(glassPos.m_123331_(BlockPos.m_274446_(explosionPos)));
        float distanceFraction = (float) (distance / maxRadius);

        if (distanceFraction > 1.0f) {
            return false;
        }

        // Four linear bands of distanceFraction: 1.0 to 0.95 up to a quarter of the radius, 0.95
        // to 0.68 up to half, 0.68 to 0.20 up to 85%, then down to 0. A fraction of 0.4 gives 0.95
        // − 0.27 × 0.6 = 0.788; power 25 keeps that, and a blocked line halves it to 0.394.
        float baseChance;

        if (distanceFraction <= 0.25f) {
            baseChance = Mth.m_14179_(distanceFraction / 0.25f, 1.0f, 0.95f);
        } else if (distanceFraction <= 0.50f) {
            baseChance = Mth.m_14179_((distanceFraction - 0.25f) / 0.25f, 0.95f, 0.68f);
        } else if (distanceFraction <= 0.85f) {
            baseChance = Mth.m_14179_((distanceFraction - 0.50f) / 0.35f, 0.68f, 0.20f);
        } else {
            baseChance = Mth.m_14179_((distanceFraction - 0.85f) / 0.15f, 0.20f, 0.0f);
        }

        // Scales by power/25 clamped to 0.8–1.5, so weak blasts lose at most 20% and strong ones
        // gain at most 50%.
        baseChance *= Mth.m_14036_(power / 25f, 0.8f, 1.5f);

        BlockState state = level.m_8055_(glassPos);
        if (state.m_60734_().toString().contains("pane")) {
            baseChance += 0.2f;
        }

        // Any collision on the line from the blast to the block centre, ignoring fluids, halves
        // the chance, after any pane bonus is added.
        ClipContext context = new ClipContext(explosionPos, Vec3.m_82512_(glassPos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);
        if (level.m_45547_(context).m_6662_() != HitResult.Type.MISS) {
            baseChance *= 0.5f;
        }

        // The chance is clamped to 0–1 before the roll, so a value pushed above 1 means a sure
        // break.
        return random.m_188501_() < Mth.m_14036_(baseChance, 0f, 1f);
    }

    /**
     * Up to power 5 the radius is interpolated between 20 and 48 blocks. Above that it is power ×
     * multiplier × 1.75; power 20 gives a multiplier of 2 + 2 × 15/35 ≈ 2.857 and a radius of 20 ×
     * 2.857 × 1.75 = 100 blocks.
     */
    private static double calculateRadius(float power) {
        if (power <= 5.0f) {
            return Mth.m_14179_(Mth.m_184655_(power, 1.0f, 4.0f), 20.0f, 48.0f);
        }
        float dustRadius = power * calculateRadiusMultiplier(power);
        return dustRadius * 1.75f;
    }

    /**
     * Piecewise linear: 2 up to power 5, rising to 4 at 40, to 5 at 80 and to 7 at 100, then flat
     * at 7.
     */
    private static float calculateRadiusMultiplier(float power) {
        if (power <= 5.0f) return 2.0f;
        if (power <= 40.0f) return Mth.m_14179_((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return Mth.m_14179_((power - 40.0f) / 40.0f, 4.0f, 5.0f);
        if (power <= 100.0f) return Mth.m_14179_((power - 80.0f) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    /**
     * Breadth-first fill over the six face neighbours, marking blocks processed when they are
     * queued so none is queued twice. Once the group passes 200 blocks the fill stops, and blocks
     * still queued stay marked processed without joining any group.
     */
    private static List<BlockPos> findConnectedGlass(ServerLevel level, BlockPos start, Set<BlockPos> processed) {
        List<BlockPos> group = new ArrayList<>();
        Queue<BlockPos> queue = new LinkedList<>();
        queue.add(start);
        processed.add(start);
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            group.add(current);
            if (group.size() > 200) break;
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.m_5484_(dir, 1);
                if (!processed.contains(neighbor) && isGlass(level.m_8055_(neighbor))) {
                    processed.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }
        return group;
    }

    private static boolean isGlass(BlockState state) {
        // Matches the block tag, or any block whose string form contains "glass".
        return state.m_204336_(BlockTags.f_13049_) || state.m_60734_().toString().contains("glass");
    }

    /**
     * Work runs only on every processingInterval-th call. Each cycle ticks effects in map order
     * and ends the whole cycle once budget blocks have broken; effects not reached do not count
     * down that cycle. Only breaks use up budget, and the early return leaves empty lists for a
     * later cycle's cleanup.
     */
    public static void onServerTick() {
        int processingInterval = Config.COMMON.glassBreakingIntervalTicks.get();
        tickCounter++;
        if (tickCounter < processingInterval) {
            return;
        }
        tickCounter = 0;
        if (perExplosionEffects.isEmpty()) return;

        int budget = Config.COMMON.glassBlocksPerCycle.get();

        for (List<DelayedGlassEffect> effects : perExplosionEffects.values()) {
            Iterator<DelayedGlassEffect> iterator = effects.iterator();
            while (iterator.hasNext()) {
                if (budget <= 0) return;

                DelayedGlassEffect effect = iterator.next();
                if (effect.tick()) {
                    iterator.remove();
                    budget--;
                }
            }
        }
        perExplosionEffects.values().removeIf(List::isEmpty);
    }
}
