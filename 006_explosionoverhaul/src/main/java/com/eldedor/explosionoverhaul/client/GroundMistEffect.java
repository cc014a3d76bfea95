/*
 * Drives a client-side ring of low smoke particles that spreads outward over the ground after an
 * explosion. The constructor turns the explosion power and client config into fixed per-effect
 * numbers: particles per tick, lifetime in ticks, maximum radius and base particle size. Each tick
 * call advances age, grows the ring along an ease-out curve, places particles on ground found by
 * downward raycasts and pushes them outward. Once age passes maxAge the effect marks itself
 * finished and spawns nothing more, which callers can read through isFinished.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GroundMistEffect {
    /**
     * Captured once at construction; if no client level is loaded at that moment, tick never does
     * anything.
     */
    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();

    // --- Lifecycle state management ---
    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;

    private Color currentMistColor = new Color(255, 255, 255);
    private boolean finished = false;

    // --- Configurable ---

    private final int raycastFrequency;

    public GroundMistEffect(Vec3 position, float power) {
        this.level = Minecraft.getInstance().level;
        this.initialPosition = position;
        this.power = power;

        double qualityMultiplier = Config.CLIENT.groundMistQuality.get();
        this.raycastFrequency = Config.CLIENT.groundMistRaycastFrequency.get();

        // Power is normalised to 0–1 with 100 as full scale. For power 50 and quality 1, the
        // fraction 0.5 gives 120 * 1.5 = 180 particles per tick and 50 / 3, truncated to 16 ticks
        // of life.
        float powerFraction = Mth.clamp(power / 100.0f, 0.0f, 1.0f);
        int calculatedParticles = (int) (Mth.lerp(powerFraction, 40, 200) * qualityMultiplier*1.5);
        int calculatedMaxAge = (int) (Mth.lerp(powerFraction, 30, 70) * qualityMultiplier/3);

        // Casting to int can truncate small products to zero. A positive quality keeps at least
        // one particle and one tick, while zero or negative quality leaves values at or below
        // zero, so the first tick ends the effect.
        if (qualityMultiplier > 0) {
            if (calculatedParticles == 0) calculatedParticles = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }

        this.particlesPerTick = calculatedParticles;
        this.maxAge = calculatedMaxAge;

        // 1. Get the base radius multiplier
        float radiusMultiplier = calculateRadiusMultiplier(power);

        // Power 50 falls in the 40–80 band, giving a multiplier of lerp(0.25, 4, 5) = 4.25, so
        // maxRadius = 50 * 4.25 * 3 = 637.5 blocks.
        this.maxRadius = power * radiusMultiplier * 3f; // The effect covers the full intended area

        // Base size runs from 1 at power 0 to 12 at power 100 and above; power 50 gives 6.5.
        this.particleBaseSize = Mth.lerp(powerFraction, 1.0f, 12.0f);
    }

    /**
     * Piecewise linear and continuous, because each band starts at the value the previous one
     * ended on. The multiplier therefore only rises with power, from 2 up to its cap of 7, and any
     * power at or below 5 (including negative power) gets 2.
     */
    private float calculateRadiusMultiplier(float power) {
        // This is a piecewise function to define the custom ranges.
        if (power <= 5) {
            return 2.0f; // Flat for small explosions
        } else if (power <= 40) {
            return Mth.lerp((power - 5) / 35f, 2.0f, 4.0f); // Grows from 2.0 to 4.0
        } else if (power <= 80) {
            return Mth.lerp((power - 40) / 40f, 4.0f, 5.0f); // Grows from 4.0 to 5.0
        } else if (power <= 100) {
            return Mth.lerp((power - 80) / 20f, 5.0f, 7.0f); // Grows from 5.0 to 7.0
        } else {
            return 7.0f; // Caps at 7.0
        }
    }

    public void tick() {
        if (finished || level == null) return;

        age++;
        // Age is incremented before the check, so ticks 1 through maxAge spawn particles and
        // progress is never zero.
        if (age > maxAge) {
            finished = true;
            return; // Lifecycle is over
        }

        float progress = (float) age / maxAge; // Progress from 0.0 to 1.0

        // --- Lifecycle Curve ---
        // This makes the mist expand quickly and then settle down.
        float expansionCurve = 1.0f - (float) Math.pow(1.0 - progress, 3);
        // Ease-out cubic: progress 0.5 gives 1 - 0.5^3 = 0.875, so the ring covers most of its
        // radius in the first half of its life.
        float currentRadius = maxRadius * expansionCurve;

        // --- Per-Tick Spawning and Updating ---
        if (age % 10 == 0) {
            double checkAngle = random.nextDouble() * 2.0 * Math.PI;
            double checkX = initialPosition.x + Math.cos(checkAngle) * currentRadius;
            double checkZ = initialPosition.z + Math.sin(checkAngle) * currentRadius;

            BlockHitResult hitResult = level.clip(new ClipContext(
                    new Vec3(checkX, initialPosition.y + 15, checkZ),
                    new Vec3(checkX, initialPosition.y - 15, checkZ),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    null
            ));

            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos blockPos = hitResult.getBlockPos();
                level.getBlockState(blockPos);
            }
        }
        // --- Optimized Particle Spawning ---
        double lastGroundY = initialPosition.y; // Cache last known ground height as a fallback

        // lastGroundY starts at the explosion height and carries across iterations, so particles
        // between raycasts reuse the most recent successful hit.
        for (int i = 0; i < particlesPerTick; i++) {
            // Angles are spaced evenly around the circle by index, with up to ±0.05 radians of
            // jitter. Distances fall between 60% and 100% of the current radius, and the same
            // radiusFraction later picks the ring.
            double angle = (double) i / particlesPerTick * 2.0 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFraction = random.nextDouble();
            double distFromCenter = currentRadius * (0.6 + radiusFraction * 0.4);
            double spawnX = initialPosition.x + Math.cos(angle) * distFromCenter;
            double spawnZ = initialPosition.z + Math.sin(angle) * distFromCenter;

            double spawnY;
            // Only perform the expensive raycast on a fraction of particles
            if (i % raycastFrequency == 0) {
                BlockHitResult groundHit = level.clip(new ClipContext(
                        new Vec3(spawnX, initialPosition.y + 15, spawnZ),
                        new Vec3(spawnX, initialPosition.y - 15, spawnZ),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        null
                ));

                // Only every raycastFrequency-th particle casts; with frequency 4, particles 0, 4
                // and 8 cast. A cast that finds no collider within 15 blocks above or below the
                // origin height drops that particle and leaves the cached height unchanged.
                if (groundHit.getType() != HitResult.Type.BLOCK) continue;
                spawnY = groundHit.getLocation().y;
                lastGroundY = spawnY; // Update cache with the new precise height
            }
            else{
                spawnY = lastGroundY; // Use the last known ground height for other particles
            }

            // Horizontal unit direction from the centre. The speed then falls from 0.15 at the
            // start to 0.02 as progress nears 1, so early particles move outward fastest.
            Vec3 radialOutward = new Vec3(spawnX - initialPosition.x, 0, spawnZ - initialPosition.z).normalize();
            // Particle speed is tied to the lifecycle progress, not just distance
            double speed = Mth.lerp((1.0f - progress), 0.02f, 0.15f);

            // Outward velocity with a small random jitter
            double velX = radialOutward.x * speed + (random.nextDouble() - 0.5) * 0.02;
            double velZ = radialOutward.z * speed + (random.nextDouble() - 0.5) * 0.02;
            // Always negative, between -0.01 and -0.03 per tick.
            double velY = -0.01 - random.nextDouble() * 0.02;

            // --- MULTI-RING SYSTEM ---
            float particleAlpha, r, g, b, sizeMultiplier;
            int particleLifetime;

            // Because radiusFraction also sets distance, the inner ring covers 0.6–0.68 of the
            // radius, the middle ring 0.68–0.86 and the outer ring 0.86–1.0. Outer particles are
            // larger and fainter and take currentMistColor, which is initialised to white.
            if (radiusFraction <= 0.2) { // Inner Ring
                r = 0.8f;
                g = 0.8f;
                b = 0.8f;
                particleAlpha = 0.30f;
                sizeMultiplier = 0.1667f;
                particleLifetime = 100 + random.nextInt(60);
            } else if (radiusFraction <= 0.65) { // Middle Ring
                r = 0.9f;
                g = 0.9f;
                b = 0.9f;
                particleAlpha = 0.2f;
                sizeMultiplier = 0.25f;
                particleLifetime = 100 + random.nextInt(60);
            } else { // Outer Ring
                r = currentMistColor.getRed() / 255f;
                g = currentMistColor.getGreen() / 255f;
                b = currentMistColor.getBlue() / 255f;
                particleAlpha = 0.15f;
                sizeMultiplier = 0.333f;
                particleLifetime = 100 + random.nextInt(60);
            }

            // The power scaler for the particle size is part of the multiplier
            float finalParticleSize = particleBaseSize * sizeMultiplier;

            // Final size is the base size times the ring multiplier times a random 0.8–1.2 factor.
            // At power 50, an outer particle starts at 6.5 * 0.333 ≈ 2.16 before that variation.
            SmokeParticleOptions options = new SmokeParticleOptions(
                    finalParticleSize * (0.8f + random.nextFloat() * 0.4f), // Add slight size variation
                    particleLifetime, r, g, b, particleAlpha, false, 0f, 0f, null
            );


            // Spawned 0.05 above the found surface height.
            level.addParticle(options, true, spawnX, spawnY + 0.05, spawnZ, velX, velY, velZ);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
