/*
 * Drives one expanding ground dust ring for an explosion. The constructor sizes the ring from
 * power and the client quality settings, and each tick() call grows it and spawns particles until
 * age passes maxAge, after which isFinished() reports true. The radius follows an ease-out curve.
 * Each particle's height comes from a vertical trace 15 above to 15 below the explosion, or reuses
 * the last traced height. Inner particles are dark and small, outer ones take a ground colour
 * sampled every 10 ticks, and every particle can also drift with the shared explosion wind.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GroundDustEffect {

    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;

    // Color of the outer dust ring, taken from the ground below
    private Color currentDustColor = new Color(128, 128, 128);

    private boolean finished = false;

    private final int raycastFrequency;

    public GroundDustEffect(Vec3 position, float power) {
        this.level = Minecraft.m_91087_().f_91073_;
        this.initialPosition = position;
        this.power = power;

        // Get quality and frequency settings from the config
        double quality = Config.CLIENT.groundDustQuality.get();
        this.raycastFrequency = Config.CLIENT.groundDustRaycastFrequency.get();

        // power / 100, passed through Mth.m_14036_ with bounds 0 and 1, drives the particle count,
        // lifetime and base size below.
        float powerNormalized = Mth.m_14036_(power / 100f, 0.0f, 1.0f);

        // The int cast truncates after scaling by quality.
        int calculatedParticlesPerTick = (int) (Mth.m_14179_(powerNormalized, 40f, 200f) * quality);
        int calculatedMaxAge = (int) (Mth.m_14179_(powerNormalized, 30f, 70f) * quality);

        // A small positive quality such as 0.001 can truncate to 0, so both values are raised to
        // 1. A quality of 0 keeps them at 0; then maxAge 0 ends the effect on the first tick,
        // before progress would divide by it.
        if (quality > 0) {
            if (calculatedParticlesPerTick == 0) calculatedParticlesPerTick = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }

        this.particlesPerTick = calculatedParticlesPerTick;
        this.maxAge = calculatedMaxAge;

        // The radius grows faster than power: power 4 gives 2 × 4 = 8, and above 100 the
        // multiplier stays 7, so power 120 gives 840.
        this.maxRadius = power * calculateRadiusMultiplier(power);
        this.particleBaseSize = Mth.m_14179_(powerNormalized, 1f, 12f);
    }

    private float calculateRadiusMultiplier(float power) {
        // The curve has corners at power 5, 40, 80 and 100, where the multiplier is 2, 4, 5 and 7.
        // Each segment passes its 0..1 position to Mth.m_14179_ with that segment's end values.
        if (power <= 5f) return 2f;
        if (power <= 40f) return Mth.m_14179_((power - 5f) / (40f - 5f), 2f, 4f);
        if (power <= 80f) return Mth.m_14179_((power - 40f) / (80f - 40f), 4f, 5f);
        if (power <= 100f) return Mth.m_14179_((power - 80f) / (100f - 80f), 5f, 7f);
        return 7f;
    }

    private Color getDustColorForState(BlockState state) {
        // A null result makes tick keep the previous colour, so blocks in this tag, or whose map
        // colour equals MapColor.f_283808_, never change the ring colour.
        if (state.m_204336_(BlockTags.f_13035_)) {
            // Blocks in this tag raise no dust
            return null;
        } else if (state.m_284242_(level, BlockPos.f_121853_) != MapColor.f_283808_) {
            // Use the block's map color, with a few blocks borrowing another block's color
            if (state.m_60713_(Blocks.f_50440_)) {
                MapColor mapColor = Blocks.f_50493_.m_49966_().m_284242_(level, BlockPos.f_121853_);
                return new Color(mapColor.f_283871_);
            } else if (state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)) {
                MapColor mapColor = Blocks.f_50127_.m_49966_().m_284242_(level, BlockPos.f_121853_);
                return new Color(mapColor.f_283871_);
            } else {
                MapColor mapColor = state.m_284242_(level, BlockPos.f_121853_);
                return new Color(mapColor.f_283871_);
            }
        }
        return null; // Not a valid dusty block
    }

    public void tick() {
        // level is captured once in the constructor; if it was null, nothing spawns and isFinished
        // stays false.
        if (this.finished || level == null) {
            return;
        }

        this.age++;
        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        // maxAge is at least 1 here, because age > maxAge has already returned. Eased progress 1 -
        // (1 - p)^3 puts the ring at 87.5% of maxRadius when p is 0.5.
        float progress = (float) this.age / this.maxAge;
        float easedProgress = 1.0f - (float) Math.pow(1.0f - progress, 3);

        float currentRadius = this.maxRadius * easedProgress;

        // Every 10 ticks, sample the ground at a random point on the current ring
        if (this.age % 10 == 0) {
            // Ground outside the ±15 trace window is never sampled, and a miss or a null colour
            // leaves currentDustColor unchanged.
            double sampleAngle = random.nextDouble() * 2 * Math.PI;
            double sampleX = initialPosition.f_82479_ + (Math.cos(sampleAngle) * currentRadius);
            double sampleZ = initialPosition.f_82481_ + (Math.sin(sampleAngle) * currentRadius);

            BlockHitResult blockHit = level.m_45547_(new ClipContext(
                    new Vec3(sampleX, initialPosition.f_82480_ + 15f, sampleZ),
                    new Vec3(sampleX, initialPosition.f_82480_ - 15f, sampleZ),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    null
            ));

            if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos blockPos = blockHit.m_82425_();
                BlockState blockState = level.m_8055_(blockPos);
                Color newDustColor = getDustColorForState(blockState);
                if (newDustColor != null) {
                    this.currentDustColor = newDustColor;
                }
            }
        }

        // Starts at the explosion height and carries across iterations, so particles that skip the
        // trace reuse the latest hit of this tick.
        double lastValidWanderY = initialPosition.f_82480_;

        for (int i = 0; i < particlesPerTick; i++) {
            // Angles are spread evenly around the circle, i / count × 2π, with up to ±0.05 rad of
            // jitter.
            double angle = ((double) i / particlesPerTick) * 2 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFraction = random.nextDouble();

            // radiusFraction both places the particle at 60% to 100% of the current radius and
            // picks its colour band below, so the dark band sits at 0.60 to 0.68 of the radius.
            double currentSpawnRadius = currentRadius * (0.6 + 0.4 * radiusFraction);
            double spawnX = initialPosition.f_82479_ + Math.cos(angle) * currentSpawnRadius;
            double spawnZ = initialPosition.f_82481_ + Math.sin(angle) * currentSpawnRadius;
            double spawnY;

            // Only every raycastFrequency-th particle traces the ground; the rest reuse the last height
            if (i % raycastFrequency == 0) {
                // With raycastFrequency 4, particles 0, 4, 8 and so on trace and particle 0 always
                // does. A particle whose trace misses is skipped, and the stored height stays as
                // it was.
                BlockHitResult groundHit = level.m_45547_(new ClipContext(
                        new Vec3(spawnX, initialPosition.f_82480_ + 15f, spawnZ),
                        new Vec3(spawnX, initialPosition.f_82480_ - 15f, spawnZ),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        null
                ));

                if (groundHit.m_6662_() == HitResult.Type.BLOCK) {
                    spawnY = groundHit.m_82450_().f_82480_;
                    lastValidWanderY = spawnY;
                } else {
                    continue;
                }
            } else {
                spawnY = lastValidWanderY;
            }

            // --- Velocity and Color ---
            Vec3 outDir = new Vec3(spawnX - initialPosition.f_82479_, 0, spawnZ - initialPosition.f_82481_).m_82541_();
            // The outward speed is read from 1 - progress, so it depends on how far the ring has
            // grown; the random terms add a small scatter.
            double spawnSpeed = Mth.m_14179_(1.0f - progress, 0.05f, 0.45f);
            double velocityX = outDir.f_82479_ * spawnSpeed + (random.nextDouble() - 0.5) * 0.05;
            double velocityZ = outDir.f_82481_ * spawnSpeed + (random.nextDouble() - 0.5) * 0.05;
            double velocityY = (random.nextDouble() - 0.5) * 0.02;

            // Height 0 samples the bottom of the dust profile; the same strength and height also
            // go into the particle options.
            double ageFactor = 0.0; // Bottom of the wind height profile
            Vec3 windDir = ExplosionWindController.getWindDirection();
            double strength = ExplosionWindController.computeDustSpeed(ageFactor);

            // Scales how much of the wind is added to the initial velocity
            double windBoostFactor = 0.65;

            // The reference comparison works because getWindDirection returns that shared constant
            // when wind is off or calm. strength is 0 when the effect is disabled, so no wind is
            // added then.
            if (windDir != Vec3.f_82478_ && strength > 0.0) {
                velocityX += windDir.f_82479_ * strength * windBoostFactor;
                velocityZ += windDir.f_82481_ * strength * windBoostFactor;
            }

            // Each particle lives 100 to 159 ticks.
            int particleLifetime = 100 + random.nextInt(60);

            // Color and Size Logic for 3 Particle Types
            float colorR, colorG, colorB, colorAlpha;
            float sizeFactor;

            if (radiusFraction <= 0.20) { // 20% Center: dark particles
                colorR = 0.2f;
                colorG = 0.2f;
                colorB = 0.2f;
                colorAlpha = 0.9f;
                sizeFactor = particleBaseSize * 0.5f; // Half size
            } else if (radiusFraction <= 0.65) { // Next 45% (20% to 65%): Gray particles
                colorR = 0.4f;
                colorG = 0.4f;
                colorB = 0.4f;
                colorAlpha = 0.6f;
                sizeFactor = particleBaseSize * 0.75f; // Three-quarter size
            } else { // Outer 35% (65% to 100%): Full dust color
                // Outer particles use the latest sampled ground colour, converted from 0..255 to
                // 0..1 and kept faint at alpha 0.35.
                colorR = currentDustColor.getRed() / 255.0f;
                colorG = currentDustColor.getGreen() / 255.0f;
                colorB = currentDustColor.getBlue() / 255.0f;
                colorAlpha = 0.35f;
                sizeFactor = particleBaseSize;
            }

            // The size varies by ±20% around the band's size.
            SmokeParticleOptions options = new SmokeParticleOptions(
                    sizeFactor * (0.8f + random.nextFloat() * 0.4f),
                    particleLifetime,
                    colorR, colorG, colorB, colorAlpha,
                    false,
                    (float) strength,
                    (float) ageFactor,
                    null);

            // Spawned 0.2 above the traced height.
            level.m_6493_(options,
                    true,
                    spawnX, spawnY + 0.2, spawnZ,
                    velocityX, velocityY, velocityZ);
        }
    }

    public boolean isFinished() {
        // Becomes true once age passes maxAge and stays true, because tick returns early from then
        // on.
        return finished;
    }
}
