/*
 * Turns an explosion's power into a set of positions to clear and then clears them. The radius is
 * calculateRadius(power) times the craterSizeMultiplier config. At power 40 or more a noisy core
 * sphere is collected outright and rays are cast outward from near its edge; below 40 the rays
 * start at the centre. Each ray spends a per-ray energy budget on the solid blocks it enters and
 * stops at a block whose resistance lies outside 0..calculateMaxResistance(power). getCraterBlocks
 * only returns the set, while apply also gathers launch candidates and passes both sets to
 * finalizeExplosion, which may throw some candidates as falling blocks before removing every
 * position.
 */
package com.eldedor.explosionoverhaul;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1540;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public class CraterDeformer {

    /**
     * Returns the positions an explosion at explosionPos would clear, without changing the level.
     * It repeats the large and small branch logic of apply but keeps no launch set. Noise and ray
     * energy come from the level's random source, so two calls with the same arguments can return
     * different sets.
     */
    public static Set<class_2338> getCraterBlocks(class_3218 level, class_243 explosionPos, float power) {
    	double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        
        // A multiplier of zero or below, or a zero radius, gives an empty set.
        if (finalRadius <= 0) return new HashSet<>();
        
        Set<class_2338> blocksToDestroy = new HashSet<>();
        
        // Uses the same power-40 threshold as apply, so both methods choose the same shape for a
        // given power.
        if (power >= 40.0) {
            // --- LARGE EXPLOSION LOGIC  ---
            double coreRatio = Config.COMMON.craterCoreRatio.get();
            double coreRadius = finalRadius * coreRatio;
            // The cube scan covers every offset up to the rounded-up radius on each axis, so its
            // cost grows with the cube of finalRadius.
            int searchRadius = (int) Math.ceil(finalRadius);
            class_2338 centerPos = class_2338.method_49638(explosionPos);
            class_5819 random = level.method_8409();

            for (int x = -searchRadius; x <= searchRadius; x++) {
                for (int y = -searchRadius; y <= searchRadius; y++) {
                    for (int z = -searchRadius; z <= searchRadius; z++) {
                        class_2338 currentPos = centerPos.method_10069(x, y, z);
                        double distanceToCenter = Math.sqrt(currentPos.method_10262(centerPos));
                        // noise = 1 − 0.3·draw is drawn anew for each position and shrinks the
                        // core threshold by a varying amount, so the core edge is ragged rather
                        // than a perfect sphere.
                        double noise = 1.0 - (random.method_43058() * 0.3);

                        // Core positions are collected without spending energy. Only the distance,
                        // the method_8477 and method_31606 checks, the resistance cap, the
                        // field_22109 exclusion and the blacklist decide.
                        if (distanceToCenter <= coreRadius * noise && level.method_8477(currentPos) && !level.method_31606(currentPos)) {
                            class_2680 state = level.method_8320(currentPos);
                            class_2248 block = state.method_26204();
                            float resistance = state.method_26214(level, currentPos);
                            if (!state.method_26215() && resistance >= 0 && resistance <= calculateMaxResistance(power) && block != class_2246.field_22109 && !ExplosionOverhaul.isBlockBlacklisted(block)) {
                                blocksToDestroy.add(currentPos);
                            }
                        }
                    }
                }
            }

            // The ray count is finalRadius·75 clamped to 200..25000. For power 60 with multiplier
            // 1, finalRadius is 37.5, which gives 2812 rays, and rayEnergy below is 60·4 = 240.
            int numberOfRays = (int)Math.max(200, Math.min(25000, finalRadius * 75));
            float rayEnergy = (float)(power * 4.0f * multiplier);
            // Rays follow a golden-angle spiral. t runs over [0,1), inclination = acos(1 − 2t)
            // spaces the z component evenly from 1 towards −1, and the azimuth advances by 2π·φ
            // per ray, so directions spread roughly evenly over the sphere.
            final double goldenRatio = (1 + Math.sqrt(5)) / 2;
            final double angleIncrement = Math.PI * 2 * goldenRatio;
            final double stepIncrement = 0.4; 

            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                class_243 rayDirection = new class_243(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).method_1029();
                // Each ray gets its own budget of rayEnergy times (0.75 + 0.5·draw), so
                // neighbouring rays reach different depths and the rim is uneven.
                float currentEnergy = rayEnergy * (0.75f + (level.method_8409().method_43057() * 0.5f));
                class_2338 lastPos = null;

                // Large-explosion rays start at 80 percent of the core radius, slightly inside the
                // core already collected, and march outward in 0.4-block steps up to finalRadius.
                for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                    class_2338 currentPos = class_2338.method_49638(explosionPos.method_1019(rayDirection.method_1021(step)));
                    // A 0.4 step often lands in the same block several times, so lastPos skips
                    // repeated samples that would otherwise charge that block's resistance twice.
                    // A sample that fails the method_8477 or method_31606 check is skipped without
                    // ending the ray.
                    if (currentPos.equals(lastPos) || !level.method_8477(currentPos) || level.method_31606(currentPos)) {
                        continue;
                    }
                    lastPos = currentPos;

                    class_2680 state = level.method_8320(currentPos);
                    class_2248 block = state.method_26204();
                    // States for which method_26215 is true, field_22109 and blacklisted blocks
                    // are passed through at no energy cost.
                    if (state.method_26215() || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) {
                        continue;
                    }

                    float resistance = state.method_26214(level, currentPos);
                    // A negative resistance, or one above calculateMaxResistance(power), stops the
                    // ray entirely, so such blocks shield everything behind them in that
                    // direction.
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) {
                        break;
                    }

                    // Each block costs its resistance plus 0.3 and is added only if energy stays
                    // positive. With 30 energy and resistance 6, the ray keeps 23.7, 17.4, 11.1
                    // and 4.8 after four blocks. The fifth block would leave −1.5, so the ray
                    // breaks with four blocks collected.
                    currentEnergy -= (resistance + 0.3f);
                    if (currentEnergy <= 0) break;
                    
                    blocksToDestroy.add(currentPos);
                }
            }

        } else {
            // --- SMALL EXPLOSION LOGIC ---
            int numberOfRays = (int)Math.max(200, Math.min(75000, finalRadius * 150));
            // Small explosions have no core pass. They use more rays, finalRadius·150 clamped to
            // 200..75000 (finalRadius 3 gives 450), and a larger budget of power·7.5·multiplier,
            // so at power 4 each ray starts near 30.
            float rayEnergy = (float)(power * 7.5f * multiplier);
    
            final double goldenRatio = (1 + Math.sqrt(5)) / 2;
            final double angleIncrement = Math.PI * 2 * goldenRatio;
            final double stepIncrement = 0.4;
            class_5819 random = level.method_8409();
    
            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                class_243 rayDirection = new class_243(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).method_1029();
                float currentEnergy = rayEnergy * (0.75f + (random.method_43057() * 0.5f));
                class_2338 lastPos = null;
    
                // Rays start at the centre, so the crater is carved by rays alone.
                for (double step = 0; step < finalRadius; step += stepIncrement) {
                    class_2338 currentPos = class_2338.method_49638(explosionPos.method_1019(rayDirection.method_1021(step)));
                    if (currentPos.equals(lastPos) || !level.method_8477(currentPos) || level.method_31606(currentPos)) {
                        continue;
                    }
                    lastPos = currentPos;
    
                    class_2680 state = level.method_8320(currentPos);
                    class_2248 block = state.method_26204();
                    if (state.method_26215() || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) {
                        continue;
                    }
    
                    float resistance = state.method_26214(level, currentPos);
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) {
                        break;
                    }
    
                    currentEnergy -= (resistance + 0.3f);
                    if (currentEnergy <= 0) break;
                    
                    blocksToDestroy.add(currentPos);
                }
            }
        }
        return blocksToDestroy;
    }

    /**
     * Gives a piecewise radius that is halved at the end. Up to power 4 it uses method_16439 over
     * 2..6, up to power 50 over 6..60, and above 50 it grows linearly by 1.5 per unit of power.
     * Power 60 gives (60 + 10·1.5)·0.5 = 37.5, and power 80 gives 52.5.
     */
    public static float calculateRadius(float power) {
        float baseRadius;
        if (power <= 4.0f) {
            baseRadius = class_3532.method_16439(power / 4.0f, 2.0f, 6.0f);
        } else if (power <= 50.0f) {
            baseRadius = class_3532.method_16439((power - 4.0f) / 46.0f, 6.0f, 60.0f);
        } else {
            baseRadius = 60.0f + (power - 50.0f) * 1.5f;
        }
        return baseRadius * 0.5f;
    }

    /**
     * Gives the highest resistance a crater can cut, piecewise linear in power: 10 up to power 4,
     * then rising 10→20, 20→30, 30→40 and 40→50 across the following bands. Power 7 gives 10 +
     * 3·10/6 = 15 and power 55 gives 40 + 15·10/30 = 45. Above 70 it is Float.MAX_VALUE, so only a
     * negative resistance stops a ray.
     */
    private static float calculateMaxResistance(float power) {
        float maxRes;
        if (power <= 4.0f) maxRes = 10.0f;
        else if (power <= 10.0f) maxRes = 10.0f + (power - 4.0f) * 10.0f / 6.0f;
        else if (power <= 25.0f) maxRes = 20.0f + (power - 10.0f) * 10.0f / 15.0f;
        else if (power <= 40.0f) maxRes = 30.0f + (power - 25.0f) * 10.0f / 15.0f;
        else if (power <= 70.0f) maxRes = 40.0f + (power - 40.0f) * 10.0f / 30.0f;
        else maxRes = Float.MAX_VALUE;
        return maxRes;
    }
    
    /**
     * Carves the crater into the level. Power 40 or more takes the core-plus-rays path and lower
     * powers take the rays-only path; both finish in finalizeExplosion.
     */
    public static void apply(class_3218 level, class_243 explosionPos, float power) {
        if (power >= 40.0) {
            applyLargeExplosionLogic(level, explosionPos, power);
        } else {
            applySmallExplosionLogic(level, explosionPos, power);
        }
    }

    /**
     * Uses the same geometry as the large branch of getCraterBlocks, plus a launch set of core
     * positions. finalizeExplosion only launches at power 20 or below, so this path never produces
     * falling blocks even though it fills the set.
     */
    private static void applyLargeExplosionLogic(class_3218 level, class_243 explosionPos, float power) {
        class_5819 random = level.method_8409();
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        if (finalRadius <= 0) return;

        Set<class_2338> blocksToDestroy = new HashSet<>();
        Set<class_2338> blocksToLaunch = new HashSet<>();
        
        double coreRatio = Config.COMMON.craterCoreRatio.get();
        double coreRadius = finalRadius * coreRatio;
        int searchRadius = (int) Math.ceil(finalRadius);
        class_2338 centerPos = class_2338.method_49638(explosionPos);

        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -searchRadius; y <= searchRadius; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    class_2338 currentPos = centerPos.method_10069(x, y, z);
                    double distanceToCenter = Math.sqrt(currentPos.method_10262(centerPos));
                    double noise = 1.0 - (random.method_43058() * 0.3);

                    if (distanceToCenter <= coreRadius * noise && level.method_8477(currentPos) && !level.method_31606(currentPos)) {
                        class_2680 state = level.method_8320(currentPos);
                        class_2248 block = state.method_26204();
                        float resistance = state.method_26214(level, currentPos);
                        if (!state.method_26215() && resistance >= 0 && resistance <= calculateMaxResistance(power) && block != class_2246.field_22109 && !ExplosionOverhaul.isBlockBlacklisted(block)) {
                            blocksToDestroy.add(currentPos);
                            // Only positions within the inner 40 percent of the core radius
                            // qualify for launching.
                            if (distanceToCenter < coreRadius * 0.4) {
                                blocksToLaunch.add(currentPos);
                            }
                        }
                    }
                }
            }
        }

        int numberOfRays = (int)Math.max(200, Math.min(25000, finalRadius * 75));
        float rayEnergy = (float)(power * 4.0f * multiplier);
        final double goldenRatio = (1 + Math.sqrt(5)) / 2;
        final double angleIncrement = Math.PI * 2 * goldenRatio;
        final double stepIncrement = 0.4;
        
        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            class_243 rayDirection = new class_243(Math.cos(azimuth) * Math.sin(inclination), Math.sin(azimuth) * Math.sin(inclination), Math.cos(inclination)).method_1029();
            float currentEnergy = rayEnergy * (0.75f + (random.method_43057() * 0.5f));
            class_2338 lastPos = null;

            for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                class_2338 currentPos = class_2338.method_49638(explosionPos.method_1019(rayDirection.method_1021(step)));
                if (currentPos.equals(lastPos) || !level.method_8477(currentPos) || level.method_31606(currentPos)) continue;
                lastPos = currentPos;

                class_2680 state = level.method_8320(currentPos);
                class_2248 block = state.method_26204();
                if (state.method_26215() || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) continue;

                float resistance = state.method_26214(level, currentPos);
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) break;

                currentEnergy -= (resistance + 0.3f);
                if (currentEnergy <= 0) break;
                blocksToDestroy.add(currentPos);
            }
        }
        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * Builds a rays-only crater, and its launch set is what lets small explosions throw debris.
     */
    private static void applySmallExplosionLogic(class_3218 level, class_243 explosionPos, float power) {
        class_5819 random = level.method_8409();
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        if (finalRadius <= 0) return;

        int numberOfRays = (int)Math.max(200, Math.min(75000, finalRadius * 150));
        float rayEnergy = (float)(power * 7.5f * multiplier);

        Set<class_2338> blocksToDestroy = new HashSet<>();
        Set<class_2338> blocksToLaunch = new HashSet<>();

        final double goldenRatio = (1 + Math.sqrt(5)) / 2;
        final double angleIncrement = Math.PI * 2 * goldenRatio;
        final double stepIncrement = 0.4;

        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            class_243 rayDirection = new class_243(
                Math.cos(azimuth) * Math.sin(inclination),
                Math.sin(azimuth) * Math.sin(inclination),
                Math.cos(inclination)
            ).method_1029();

            float currentEnergy = rayEnergy * (0.75f + (random.method_43057() * 0.5f));
            class_2338 lastPos = null;

            for (double step = 0; step < finalRadius; step += stepIncrement) {
                class_2338 currentPos = class_2338.method_49638(explosionPos.method_1019(rayDirection.method_1021(step)));
                if (currentPos.equals(lastPos) || !level.method_8477(currentPos) || level.method_31606(currentPos)) continue;
                lastPos = currentPos;

                class_2680 state = level.method_8320(currentPos);
                class_2248 block = state.method_26204();
                if (state.method_26215() || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) continue;

                float resistance = state.method_26214(level, currentPos);
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == class_2246.field_22109 || ExplosionOverhaul.isBlockBlacklisted(block)) break;

                currentEnergy -= (resistance + 0.3f);
                if (currentEnergy <= 0) break;

                blocksToDestroy.add(currentPos);
                // Blocks a ray reaches within the first 30 percent of finalRadius become launch
                // candidates. A block reached by several rays is stored once, because both
                // collections are sets.
                if (step < finalRadius * 0.3) {
                    blocksToLaunch.add(currentPos);
                }
            }
        }
        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * Applies the collected sets in order: one field_11221 emission at the centre, the optional
     * falling-block launches, then the removals.
     */
    private static void finalizeExplosion(class_3218 level, class_243 explosionPos, float power, Set<class_2338> blocksToDestroy, Set<class_2338> blocksToLaunch) {
        class_5819 random = level.method_8409();
        level.method_14199(class_2398.field_11221, explosionPos.field_1352, explosionPos.field_1351, explosionPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);

        // Falling blocks need power 20 or below and the enableFallingBlocks config flag.
        boolean allowFallingBlocks = power <= 20.0f && Config.COMMON.enableFallingBlocks.get();

        if (allowFallingBlocks) {
            for (class_2338 posToLaunch : blocksToLaunch) {
                // A draw below 0.35 launches the candidate; the other candidates are only removed.
                if (random.method_43058() < 0.35) {
                    class_2680 blockState = level.method_8320(posToLaunch);
                    // The state is read before the removal loop below overwrites the position, so
                    // the launched entity copies the original block. With the two loops swapped it
                    // would copy the replacement state.
                    class_1540 fallingBlock = class_1540.method_40005(level, posToLaunch, blockState);
                    fallingBlock.method_5814(posToLaunch.method_10263() + 0.5, posToLaunch.method_10264() + 0.5, posToLaunch.method_10260() + 0.5);
                    
                    // The velocity points outward from the explosion centre and is scaled by 0.5 +
                    // 0.8·draw. The y component gets an extra 0.5 + 0.4·draw, and x and z each get
                    // (draw − 0.5)·0.4 of jitter.
                    class_243 motionDir = class_243.method_24953(posToLaunch).method_1020(explosionPos).method_1029();
                    double powerMul = 0.5 + random.method_43058() * 0.8;
                    fallingBlock.method_18800(
                        motionDir.field_1352 * powerMul + (random.method_43058() - 0.5) * 0.4,
                        motionDir.field_1351 * powerMul + 0.5 + random.method_43058() * 0.4,
                        motionDir.field_1350 * powerMul + (random.method_43058() - 0.5) * 0.4
                    );
                }
            }
        }

        // Every collected position, launched or not, is set to field_10124's default state with
        // flag 3.
        for (class_2338 posToDestroy : blocksToDestroy) {
            level.method_8652(posToDestroy, class_2246.field_10124.method_9564(), 3);
        }
    }
}
