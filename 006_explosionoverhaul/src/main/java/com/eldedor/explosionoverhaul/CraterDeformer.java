/*
 * Carves explosion craters by choosing a set of block positions and then clearing them. apply
 * picks one of two strategies by power. At 40 or more it removes a noisy solid core sphere and
 * then casts rays outward from inside that core. Below 40 it casts rays only, starting from the
 * centre. Both strategies take their size from calculateRadius times the configured crater size
 * multiplier, and both stop at blocks whose resistance exceeds calculateMaxResistance. They hand
 * the collected sets to finalizeExplosion, which may launch falling blocks before it clears the
 * positions. getCraterBlocks repeats the same selection without changing the world.
 */
package com.eldedor.explosionoverhaul;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CraterDeformer {

    /**
     * Maps explosion power to a base crater radius in three bands and halves the result. Up to 4,
     * the helper receives power/4 with bounds 2 and 6. Up to 50, it receives (power-4)/46 with
     * bounds 6 and 60. Above 50 the radius grows linearly, so power 60 gives 60 + 10*1.5 = 75,
     * halved to 37.5. Callers scale this again by the configured multiplier.
     */
    public static float calculateRadius(float power) {
        float baseRadius;
        if (power <= 4.0f) {
            baseRadius = Mth.m_14179_(power / 4.0f, 2.0f, 6.0f);
        } else if (power <= 50.0f) {
            baseRadius = Mth.m_14179_((power - 4.0f) / 46.0f, 6.0f, 60.0f);
        } else {
            baseRadius = 60.0f + (power - 50.0f) * 1.5f;
        }
        return baseRadius * 0.5f;
    }

    /**
     * Caps how resistant a block may be and still be removed. The cap rises piecewise-linearly
     * through 10 at power 4, 20 at 10, 30 at 25, 40 at 40 and 50 at 70, so the bands join without
     * jumps. For example, power 16 gives 20 + 6*10/15 = 24. Above 70 no finite resistance is
     * excluded by this cap.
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
     * Power 40 is the switch point: 40 and above uses the core-plus-rays logic, and anything lower
     * uses the ray-only logic.
     */
    public static void apply(ServerLevel level, Vec3 explosionPos, float power) {
        if (power >= 40.0f) {
            applyLargeExplosionLogic(level, explosionPos, power);
        } else {
            applySmallExplosionLogic(level, explosionPos, power);
        }
    }

    /**
     * Returns the positions an explosion of this power would clear, using the same two branches
     * and constants as the apply paths but without touching the world or launching blocks. Noise
     * and ray energy are drawn afresh on every call, so two calls, or a call and a later apply,
     * can yield different sets. An empty set comes back when the multiplier makes the radius zero
     * or negative.
     */
    public static Set<BlockPos> getCraterBlocks(ServerLevel level, Vec3 explosionPos, float power) {
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        
        if (finalRadius <= 0) return new HashSet<>();
        
        Set<BlockPos> blocksToDestroy = new HashSet<>();

        // DISTRIBUCION DE PODER IGUAL A applyLargeExplosionLogic (misma rutina y números)
        if (power >= 40.0f) {
            // The core radius is a configured fraction of the final radius. Cells inside it are
            // removed regardless of ray energy, subject only to the resistance cap and the
            // exclusions.
            double coreRatio = Config.COMMON.craterCoreRatio.get();
            double coreRadius = finalRadius * coreRatio;
            // Scans the cube of side 2*ceil(finalRadius)+1 around the centre block; only cells
            // inside the noisy core sphere are tested further.
            int searchRadius = (int) Math.ceil(finalRadius);
            BlockPos centerPos = BlockPos.m_274446_(explosionPos);
            RandomSource random = level.m_213780_();

            for (int x = -searchRadius; x <= searchRadius; x++) {
                for (int y = -searchRadius; y <= searchRadius; y++) {
                    for (int z = -searchRadius; z <= searchRadius; z++) {
                        BlockPos currentPos = centerPos.m_7918_(x, y, z);
                        double distanceToCenter = Math.sqrt(currentPos.m_123331_(centerPos));
                        // A fresh factor per cell, 1 minus 0.3 times a random draw, shrinks the
                        // core threshold by varying amounts, so the core edge is ragged rather
                        // than a perfect sphere.
                        final double noise = 1.0 - random.m_188500_() * 0.3;
                        if (distanceToCenter <= coreRadius * noise) {
                            if (level.m_46749_(currentPos) && !level.m_151570_(currentPos)) {
                                BlockState state = level.m_8055_(currentPos);
                                Block block = state.m_60734_();
                                float resistance = state.m_60800_(level, currentPos);
                                // A cell joins the core only if all of these hold: it is not
                                // rejected by m_60795_, its resistance lies from 0 up to the
                                // power's cap, it is not Blocks.f_50722_, and it is not on the mod
                                // blacklist.
                                if (!state.m_60795_() && resistance >= 0 && resistance <= calculateMaxResistance(power) && block != Blocks.f_50722_ && !ExplosionOverhaul.isBlockBlacklisted(block)) {
                                    blocksToDestroy.add(currentPos);
                                }
                            }
                        }
                    }
                }
            }

            // Ray count is 75 per block of radius, clamped to 200..25000. With power 60 and
            // multiplier 1 the radius is 37.5, giving 2812 rays, each starting with 60*4 = 240
            // energy before jitter.
            int numberOfRays = (int) Math.max(200, Math.min(25000, finalRadius * 75));
            float rayEnergy = (float) (power * 4.0f * multiplier);
            // Each ray advances its azimuth by a golden-ratio multiple of a full turn while 1-2t
            // sweeps from 1 towards -1. The inclination acos(1-2t) therefore spreads directions
            // evenly over the sphere without a regular grid.
            double goldenRatio = (1 + Math.sqrt(5)) / 2;
            double angleIncrement = Math.PI * 2 * goldenRatio;
            double stepIncrement = 0.4;
            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                Vec3 rayDirection = new Vec3(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).m_82541_();
                // Each ray's energy is scaled by 0.75 plus half a random draw, so neighbouring
                // rays reach different depths.
                float currentEnergy = rayEnergy * (0.75f + level.m_213780_().m_188501_() * 0.5f);
                BlockPos lastPos = null;
                // Rays begin at 80% of the core radius, inside the core, so their paths overlap
                // it, and march outward in 0.4-block steps.
                for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                    BlockPos currentPos = BlockPos.m_274446_(explosionPos.m_82549_(rayDirection.m_82490_(step)));
                    // Several 0.4 steps often land in the same block; skipping repeats makes each
                    // block charge the ray only once.
                    if (currentPos.equals(lastPos)) continue;
                    lastPos = currentPos;
                    if (!level.m_46749_(currentPos) || level.m_151570_(currentPos)) continue;
                    BlockState state = level.m_8055_(currentPos);
                    Block block = state.m_60734_();
                    // States rejected by m_60795_, Blocks.f_50722_ and blacklisted blocks are
                    // passed over without costing energy, and the ray continues through them.
                    if (state.m_60795_() || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                    float resistance = state.m_60800_(level, currentPos);
                    // A block with negative resistance or resistance above the cap stops the ray
                    // outright, shielding everything behind it in that direction.
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                    // Each block costs its resistance plus 0.3, so even zero-resistance blocks
                    // drain the ray. With 240 energy and blocks of resistance 6 (cost 6.3 each),
                    // 38 are cleared and the 39th stops the ray, if the radius reaches that far.
                    currentEnergy -= resistance + 0.3f;
                    // The block that brings energy to zero or below is not added; the ray ends
                    // there.
                    if (currentEnergy > 0) {
                        blocksToDestroy.add(currentPos);
                    } else {
                        break;
                    }
                }
            }

        } else { // DISTRIBUCION DE PODER IGUAL A applySmallExplosionLogic (misma rutina y números)
            // The small branch casts 150 rays per block of radius, clamped to 200..75000, with an
            // energy factor of 7.5 instead of 4. Its rays start at the centre because there is no
            // core.
            int numberOfRays = (int) Math.max(200, Math.min(75000, finalRadius * 150));
            float rayEnergy = (float) (power * 7.5f * multiplier);
            double goldenRatio = (1 + Math.sqrt(5)) / 2;
            double angleIncrement = Math.PI * 2 * goldenRatio;
            double stepIncrement = 0.4;
            RandomSource random = level.m_213780_();

            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                Vec3 rayDirection = new Vec3(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).m_82541_();
                float currentEnergy = rayEnergy * (0.75f + random.m_188501_() * 0.5f);
                BlockPos lastPos = null;
                for (double step = 0; step < finalRadius; step += stepIncrement) {
                    BlockPos currentPos = BlockPos.m_274446_(explosionPos.m_82549_(rayDirection.m_82490_(step)));
                    if (currentPos.equals(lastPos)) continue;
                    lastPos = currentPos;
                    if (!level.m_46749_(currentPos) || level.m_151570_(currentPos)) continue;
                    BlockState state = level.m_8055_(currentPos);
                    Block block = state.m_60734_();
                    if (state.m_60795_() || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                    float resistance = state.m_60800_(level, currentPos);
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                    currentEnergy -= resistance + 0.3f;
                    if (currentEnergy > 0) {
                        blocksToDestroy.add(currentPos);
                    } else {
                        break;
                    }
                }
            }
        }
        return blocksToDestroy;
    }

    /**
     * Removes a noisy core sphere outright, extends it with energy-limited rays, and marks core
     * cells near the centre as launch candidates before passing both sets to finalizeExplosion.
     */
    private static void applyLargeExplosionLogic(ServerLevel level, Vec3 explosionPos, float power) {
        RandomSource random = level.m_213780_();
        final double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        
        // A zero or negative multiplier disables the crater entirely: no particle appears and no
        // blocks change.
        if (finalRadius <= 0) return;
        
        Set<BlockPos> blocksToDestroy = new HashSet<>();
        Set<BlockPos> blocksToLaunch = new HashSet<>();

        double coreRatio = Config.COMMON.craterCoreRatio.get();
        double coreRadius = finalRadius * coreRatio;
        int searchRadius = (int) Math.ceil(finalRadius);
        BlockPos centerPos = BlockPos.m_274446_(explosionPos);
        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -searchRadius; y <= searchRadius; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    BlockPos currentPos = centerPos.m_7918_(x, y, z);
                    double distanceToCenter = Math.sqrt(currentPos.m_123331_(centerPos));
                    final double noise = 1.0 - random.m_188500_() * 0.3;
                    if (distanceToCenter <= coreRadius * noise) {
                        if (level.m_46749_(currentPos) && !level.m_151570_(currentPos)) {
                            BlockState state = level.m_8055_(currentPos);
                            Block block = state.m_60734_();
                            float resistance = state.m_60800_(level, currentPos);
                            if (!state.m_60795_() && resistance >= 0 && resistance <= calculateMaxResistance(power) && block != Blocks.f_50722_ && !ExplosionOverhaul.isBlockBlacklisted(block)) {
                                blocksToDestroy.add(currentPos);
                                // Only core cells within 40% of the core radius, measured without
                                // the noise factor, become launch candidates.
                                if (distanceToCenter < coreRadius * 0.4) {
                                    blocksToLaunch.add(currentPos);
                                }
                            }
                        }
                    }
                }
            }
        }

        int numberOfRays = (int) Math.max(200, Math.min(25000, finalRadius * 75));
        float rayEnergy = (float) (power * 4.0f * multiplier);
        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        double angleIncrement = Math.PI * 2 * goldenRatio;
        double stepIncrement = 0.4;

        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            Vec3 rayDirection = new Vec3(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).m_82541_();
            float currentEnergy = rayEnergy * (0.75f + random.m_188501_() * 0.5f);
            BlockPos lastPos = null;
            
            for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                BlockPos currentPos = BlockPos.m_274446_(explosionPos.m_82549_(rayDirection.m_82490_(step)));
                // Unlike getCraterBlocks, a position skipped here as unloaded or flagged by
                // m_151570_ leaves lastPos unchanged. The repeat check therefore compares against
                // the last block actually examined.
                if (currentPos.equals(lastPos) || !level.m_46749_(currentPos) || level.m_151570_(currentPos)) continue;
                lastPos = currentPos;
                
                BlockState state = level.m_8055_(currentPos);
                Block block = state.m_60734_();
                if (state.m_60795_() || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                
                float resistance = state.m_60800_(level, currentPos);
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                
                currentEnergy -= resistance + 0.3f;
                if (currentEnergy > 0) blocksToDestroy.add(currentPos);
                else break;
            }
        }

        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * Casts rays from the centre only; blocks cleared early along a ray also become launch
     * candidates.
     */
    private static void applySmallExplosionLogic(ServerLevel level, Vec3 explosionPos, float power) {
        RandomSource random = level.m_213780_();
        final double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;

        if (finalRadius <= 0) return;

        int numberOfRays = (int) Math.max(200, Math.min(75000, finalRadius * 150));
        float rayEnergy = (float) (power * 7.5f * multiplier);
        Set<BlockPos> blocksToDestroy = new HashSet<>();
        Set<BlockPos> blocksToLaunch = new HashSet<>();

        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        double angleIncrement = Math.PI * 2 * goldenRatio;
        double stepIncrement = 0.4;

        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            Vec3 rayDirection = new Vec3(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).m_82541_();
            float currentEnergy = rayEnergy * (0.75f + random.m_188501_() * 0.5f);
            BlockPos lastPos = null;

            for (double step = 0; step < finalRadius; step += stepIncrement) {
                BlockPos currentPos = BlockPos.m_274446_(explosionPos.m_82549_(rayDirection.m_82490_(step)));
                if (currentPos.equals(lastPos) || !level.m_46749_(currentPos) || level.m_151570_(currentPos)) continue;
                lastPos = currentPos;

                BlockState state = level.m_8055_(currentPos);
                Block block = state.m_60734_();
                if (state.m_60795_() || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) continue;

                float resistance = state.m_60800_(level, currentPos);
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.f_50722_ || ExplosionOverhaul.isBlockBlacklisted(block)) break;

                currentEnergy -= resistance + 0.3f;
                if (currentEnergy > 0) {
                    blocksToDestroy.add(currentPos);
                    // Launch depth is measured along the ray, so with radius 10 only blocks
                    // cleared before step 3.0 qualify.
                    if (step < finalRadius * 0.3) {
                        blocksToLaunch.add(currentPos);
                    }
                } else {
                    break;
                }
            }
        }

        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * Emits one particle at the centre, optionally turns launch candidates into moving
     * falling-block entities, then replaces every position in the destroy set with the default
     * state of Blocks.f_50016_.
     */
    private static void finalizeExplosion(ServerLevel level, Vec3 explosionPos, float power, Set<BlockPos> blocksToDestroy, Set<BlockPos> blocksToLaunch) {
        RandomSource random = level.m_213780_();
        
        level.m_8767_(ParticleTypes.f_123812_, explosionPos.f_82479_, explosionPos.f_82480_, explosionPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        // Falling blocks need both power of 20 or less and the config switch; otherwise launch
        // candidates are only cleared along with the rest.
        boolean allowFallingBlocks = power <= 20.0f && Config.COMMON.enableFallingBlocks.get();
        if (allowFallingBlocks) {
            for (BlockPos posToLaunch : blocksToLaunch) {
                if (random.m_188500_() < 0.35) {
                    // Launching runs before the clearing loop, so the entity is built from the
                    // block state still in the world. After clearing, the position would already
                    // hold the replacement block.
                    FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, posToLaunch, level.m_8055_(posToLaunch));
                    falling.m_6034_(posToLaunch.m_123341_() + 0.5, posToLaunch.m_123342_() + 0.5, posToLaunch.m_123343_() + 0.5);
                    // The base direction is the unit vector from the explosion to the block
                    // centre, scaled by 0.5 plus 0.8 times a draw. X and z get a sideways jitter
                    // of 0.4 times (draw - 0.5), and y gets an extra push of 0.5 plus 0.4 times a
                    // draw.
                    Vec3 motionDir = Vec3.m_82512_(posToLaunch).m_82546_(explosionPos).m_82541_();
                    double powerMul = 0.5 + random.m_188500_() * 0.8;
                    falling.m_20334_(motionDir.f_82479_ * powerMul + (random.m_188500_() - 0.5) * 0.4, motionDir.f_82480_ * powerMul + 0.5 + random.m_188500_() * 0.4, motionDir.f_82481_ * powerMul + (random.m_188500_() - 0.5) * 0.4);
                }
            }
        }

        // Every destroyed position is replaced, including ones just launched, using update flag 3.
        for (BlockPos posToDestroy : blocksToDestroy) {
            level.m_7731_(posToDestroy, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
