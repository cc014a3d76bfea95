/*
 * Schedules glass near an explosion to shatter over later server ticks. trigger casts rays from
 * the blast toward indexed glass blocks and floods outward from each glass block a ray reaches to
 * collect connected glass. It then rolls a distance-based chance for each block and queues the
 * winners, with a distance-scaled delay, under a fresh UUID in a shared static map. onServerTick
 * must be called once per server tick. Every configured number of calls it counts down the queued
 * blocks, breaking those whose delay ends up to a per-explosion budget, and discards emptied
 * lists.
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class GlassBreakingEffects {

    // A single glass block waiting a number of processing cycles before it shatters
    private static class DelayedGlassEffect {
        private final ServerLevel level;
        private final BlockPos glassPos;
        /**
         * Captured at construction, before the block is destroyed, so the break particles still
         * show the original glass texture.
         */
        private final BlockState glassState;
        private long delayCycles;

        public DelayedGlassEffect(ServerLevel level, BlockPos glassPos, long delayCycles) {
            this.level = level;
            this.glassPos = glassPos;
            this.glassState = level.getBlockState(glassPos);
            this.delayCycles = delayCycles;
        }

        /**
         * Counts down one processing cycle and returns true only on the cycle that breaks the
         * block, with no drops, plus particles and a sound. A delay of 1 breaks on the first call.
         */
        public boolean tick() {
            if (--delayCycles <= 0) {
                level.destroyBlock(glassPos, false);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, glassState),
                        glassPos.getX() + 0.5, glassPos.getY() + 0.5, glassPos.getZ() + 0.5,
                        20, 0.3, 0.3, 0.3, 0.1);
                level.playSound(null, glassPos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.7F, 1.0F);
                return true;
            }
            return false;
        }
    }

    /**
     * One list per trigger call, keyed by a random UUID, so each explosion gets its own per-cycle
     * budget in onServerTick.
     */
    private static final Map<UUID, List<DelayedGlassEffect>> perExplosionEffects = new ConcurrentHashMap<>();

    private static final int MAX_GROUPS_PER_EXPLOSION = 250;
    /**
     * Counts onServerTick calls since the last processing cycle and is reset to 0 whenever a cycle
     * runs.
     */
    private static int tickCounter = 0;

    public static void trigger(ServerLevel level, Vec3 explosionPos, float power) {
        if (!Config.COMMON.enableGlassBreaking.get()) return;

        RandomSource random = level.getRandom();
        double radius = calculateRadius(power);
        BlockPos center = BlockPos.containing(explosionPos);

        // Reads candidates from the block index rather than scanning the world, using the radius
        // rounded up.
        List<BlockPos> glassBlocks = BlockIndexManager.getNearby(level, center, (int)Math.ceil(radius), BlockIndexManager.BlockType.GLASS);

        if (glassBlocks.isEmpty()) return;

        Set<BlockPos> foundGlassBlocks = new HashSet<>();
        // Energy scales with power, so power 4 gives 10, and each ray is then jittered to 8 to 12.
        float initialRayEnergy = power * 2.5f;

        // Cast a ray towards each indexed glass block, losing energy through solid blocks
        for (BlockPos glassPos : glassBlocks) {
            Vec3 glassCenter = Vec3.atCenterOf(glassPos);
            Vec3 rayDirection = glassCenter.subtract(explosionPos).normalize();
            double distanceToGlass = explosionPos.distanceTo(glassCenter);

            if (distanceToGlass > radius) continue;

            float currentEnergy = initialRayEnergy * (0.8f + random.nextFloat() * 0.4f);
            BlockPos lastPos = null;
            // Samples every 0.4 blocks from 0.5 up to one block past the target, so the ray also
            // lands in the target's own cell.
            for (double step = 0.5; step < distanceToGlass + 1.0; step += 0.4) {
                BlockPos currentPos = BlockPos.containing(explosionPos.add(rayDirection.scale(step)));
                // Consecutive samples often fall in the same cell, and skipping them keeps one
                // block from draining energy twice in a row.
                if (currentPos.equals(lastPos)) continue;
                lastPos = currentPos;

                // Unloaded chunks and positions outside the build height end the ray.
                if (!level.isLoaded(currentPos) || currentPos.getY() < level.getMinBuildHeight() || currentPos.getY() >= level.getMaxBuildHeight()) break;

                BlockState state = level.getBlockState(currentPos);
                if (state.isAir()) continue;

                // Glass passes through without costing energy, so one ray can mark several panes
                // behind each other.
                if (isGlass(state)) {
                    foundGlassBlocks.add(currentPos);
                } else {
                    // Reinforced glass and blacklisted blocks stop the ray outright. Any other
                    // block costs its explosion resistance plus 0.3.
                    if (BlockIndexManager.isReinforcedGlass(state) || ExplosionOverhaul.isBlockStateBlacklisted(state)) break;
                    float resistance = state.getExplosionResistance(level, currentPos, null);
                    currentEnergy -= (resistance + 0.3f);
                    if (currentEnergy <= 0) break;
                }
            }
        }

        if (foundGlassBlocks.isEmpty()) {
            return;
        }

        // Group connected glass blocks
        List<GlassGroup> groups = new ArrayList<>();
        Set<BlockPos> processed = new HashSet<>();
        for (BlockPos glassPos : foundGlassBlocks) {
            // Blocks already pulled into an earlier group are skipped, so each block belongs to at
            // most one group.
            if (!processed.contains(glassPos)) {
                List<BlockPos> groupPositions = findConnectedGlass(level, glassPos, processed);
                if (!groupPositions.isEmpty()) {
                    // The group is ranked by the squared distance of its seed block, not by its
                    // nearest member.
                    groups.add(new GlassGroup(groupPositions, glassPos, glassPos.distSqr(center)));
                }
            }
        }

        if (groups.isEmpty()) return;

        // Nearest groups first, so when the 250-group limit cuts the list it drops the farthest
        // ones.
        groups.sort(Comparator.comparingDouble(g -> g.distanceSq));
        List<DelayedGlassEffect> effects = Collections.synchronizedList(new ArrayList<>());
        UUID explosionId = UUID.randomUUID();
        int groupsToProcess = Math.min(groups.size(), GlassBreakingEffects.MAX_GROUPS_PER_EXPLOSION);

        for (int i = 0; i < groupsToProcess; i++) {
            GlassGroup group = groups.get(i);
            for (BlockPos pos : group.positions()) {
                // Each block in a kept group rolls independently, so a group can break only
                // partly.
                if (!shouldBreak(level, explosionPos, pos, power, random, radius)) continue;

                double distance = Math.sqrt(pos.distSqr(BlockPos.containing(explosionPos)));
                // One tick of delay per 3 blocks, truncated. For example, 12 blocks away gives 4
                // ticks; with an interval of 2 that becomes 2 cycles plus a random 0 or 1.
                long delayInTicks = (long) (distance / 3.0);
                // Convert the tick delay into processing cycles, at least one
                int processingInterval = Math.max(1, Config.COMMON.glassBreakingIntervalTicks.get());
                long delayInProcessingCycles = Math.max(1, delayInTicks / processingInterval);
                delayInProcessingCycles += random.nextInt(2);

                effects.add(new DelayedGlassEffect(level, pos, delayInProcessingCycles));
            }
        }

        if (!effects.isEmpty()) {
            // Only a non-empty list is stored, so onServerTick never sees an explosion with
            // nothing queued.
            perExplosionEffects.put(explosionId, effects);
        }
    }

    /**
     * Rolls the break chance from distance, power, block name and line of sight. Distance is
     * measured between block positions, so a block just inside the ray radius can still land past
     * 1.0 here and fail.
     */
    private static boolean shouldBreak(ServerLevel level, Vec3 explosionPos, BlockPos glassPos, float power, RandomSource random, double maxRadius) {
        double distance = Math.sqrt(glassPos.distSqr(BlockPos.containing(explosionPos)));
        float distanceFraction = (float) (distance / maxRadius);

        if (distanceFraction > 1.0f) return false;

        float baseChance;
        // Piecewise falloff: 1.0 to 0.95 up to a quarter of the radius, then to 0.68 at half, to
        // 0.20 at 0.85, and to 0 at the edge. At 0.4 the chance is 0.95 − 0.6 × 0.27 ≈ 0.79.
        if (distanceFraction <= 0.25f) {
            baseChance = Mth.lerp(distanceFraction / 0.25f, 1.0f, 0.95f);
        } else if (distanceFraction <= 0.50f) {
            baseChance = Mth.lerp((distanceFraction - 0.25f) / 0.25f, 0.95f, 0.68f);
        } else if (distanceFraction <= 0.85f) {
            baseChance = Mth.lerp((distanceFraction - 0.50f) / 0.35f, 0.68f, 0.20f);
        } else {
            baseChance = Mth.lerp((distanceFraction - 0.85f) / 0.15f, 0.20f, 0.00f);
        }

        // Power 25 leaves the chance unchanged; weaker blasts scale it down to ×0.8 at most,
        // stronger ones up to ×1.5.
        baseChance *= Mth.clamp(power / 25f, 0.8f, 1.5f);

        BlockState state = level.getBlockState(glassPos);
        // Blocks whose name contains "pane" get a flat +0.20, so the 0.79 example becomes 0.99.
        if (state.getBlock().toString().contains("pane")) baseChance += 0.20f;

        // Halve the chance when something blocks the line of sight
        ClipContext context = new ClipContext(explosionPos, Vec3.atCenterOf(glassPos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        BlockHitResult hit = level.clip(context);
        // A clip that hits any block other than the target counts as blocked.
        if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(glassPos)) {
            baseChance *= 0.50f;
        }

        // Clamped because the boosts above can push the chance past 1.
        return random.nextFloat() < Mth.clamp(baseChance, 0.0f, 1.0f);
    }

    private static double calculateRadius(float power) {
        if (power <= 5.0f) {
            // Interpolates between 20 at power 1 and 48 at power 4; inverseLerp is not clamped, so
            // powers between 4 and 5 extrapolate beyond 48.
            return Mth.lerp(Mth.inverseLerp(power, 1.0f, 4.0f), 20.0f, 48.0f);
        }
        // Above power 5 the radius is 1.75 × power × multiplier; for example, power 10 gives 10 ×
        // 2.286 × 1.75 ≈ 40.
        float dustRadius = power * calculateRadiusMultiplier(power);
        return dustRadius * 1.75f;
    }

    /**
     * Piecewise-linear multiplier: 2 up to power 5, rising to 4 at 40, 5 at 80 and 7 at 100, then
     * held at 7.
     */
    private static float calculateRadiusMultiplier(float power) {
        if (power <= 5.0f) return 2.0f;
        if (power <= 40.0f) return Mth.lerp((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return Mth.lerp((power - 40.0f) / 40.0f, 4.0f, 5.0f);
        if (power <= 100.0f) return Mth.lerp((power - 80.0f) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    // Breadth-first search over adjacent glass blocks
    private static List<BlockPos> findConnectedGlass(ServerLevel level, BlockPos start, Set<BlockPos> processed) {
        List<BlockPos> group = new ArrayList<>();
        Queue<BlockPos> queue = new LinkedList<>();
        queue.add(start);
        // Blocks are marked when queued rather than when polled, so a block reached from two
        // neighbours is queued once.
        processed.add(start);

        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            group.add(current);
            // Stops once the group passes 200 blocks. Blocks still queued stay marked as
            // processed, so they never seed a group of their own.
            if (group.size() > 200) break;

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.relative(dir,1);
                // Neighbours are checked against the live world, so a group can include glass that
                // no ray reached.
                if (!processed.contains(neighbor) && isGlass(level.getBlockState(neighbor))) {
                    processed.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }
        return group;
    }

    /**
     * Reinforced glass is never treated as glass. Other blocks count if they carry the impermeable
     * tag or their name contains "glass".
     */
    private static boolean isGlass(BlockState state) {
        if (BlockIndexManager.isReinforcedGlass(state)) return false;
        return state.is(BlockTags.IMPERMEABLE) || state.getBlock().toString().contains("glass");
    }

    public static void onServerTick() {
        final int processingInterval = Config.COMMON.glassBreakingIntervalTicks.get();

        tickCounter++;
        // With an interval of 0 or less the check never returns early, so processing runs on every
        // call.
        if (tickCounter < processingInterval) {
            return;
        }
        tickCounter = 0;

        if (perExplosionEffects.isEmpty()) {
            return;
        }

        int budgetPerExplosion = Config.COMMON.glassBlocksPerCycle.get();

        for (List<DelayedGlassEffect> effects : perExplosionEffects.values()) {
            int explosionBudget = budgetPerExplosion;
            Iterator<DelayedGlassEffect> iterator = effects.iterator();

            // Blocks still counting down do not use up the budget. Once the budget runs out, the
            // rest of the list is not ticked this cycle, so their countdown pauses.
            while (iterator.hasNext() && explosionBudget > 0) {
                DelayedGlassEffect effect = iterator.next();
                if (effect.tick()) {
                    iterator.remove();
                    explosionBudget--;
                }
            }
        }

        // Removing empty lists keeps finished explosions from being iterated again.
        perExplosionEffects.values().removeIf(List::isEmpty);
    }

    /**
     * positions is the connected block set, and distanceSq is the sort key taken from the seed
     * block.
     */
    private record GlassGroup(List<BlockPos> positions, BlockPos representativePos, double distanceSq) {}
}
