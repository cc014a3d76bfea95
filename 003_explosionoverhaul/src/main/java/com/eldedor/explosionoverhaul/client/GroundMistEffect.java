/*
 * Spawns an expanding, ground-hugging ring of smoke particles around an explosion point on the
 * client, one batch per tick until its lifetime runs out. The constructor turns explosion power
 * and the client config into four values: a particle count, a lifetime in ticks, a maximum radius
 * and a base particle size. Each tick grows the ring along an ease-out curve and scatters
 * particles inside it. Downward ray casts snap the particles' height to the ground. isFinished
 * turns true once the age passes the lifetime, and tick does nothing after that.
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
import net.minecraft.world.phys.shapes.CollisionContext;

public class GroundMistEffect {

    /**
     * Captured once at construction; if there was no client level then, tick returns before aging.
     */
    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();
    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;
    private Color currentMistColor = new Color(255, 255, 255);
    private boolean finished = false;

    /**
     * Every raycastFrequency-th particle in a batch casts its own ray; the particles in between
     * reuse the last hit height.
     */
    private final int raycastFrequency;

    public GroundMistEffect(Vec3 position, float power) {
        this.level = Minecraft.getInstance().level;
        this.initialPosition = position;
        this.power = power;

        double qualityMultiplier = Config.CLIENT.groundMistQuality.get();
        this.raycastFrequency = Config.CLIENT.groundMistRaycastFrequency.get();

        // Power maps linearly to a 0–1 fraction capped at 100. Example with power 50 and quality
        // 1: fraction 0.5 gives lerp(0.5, 40, 200) = 120 × 1.5 = 180 particles per tick, and a max
        // age of 50 / 3, truncated to 16 ticks.
        float powerFraction = Mth.clamp(power / 100f, 0.0f, 1.0f);
        int calculatedParticles = (int) (Mth.lerp(powerFraction, 40, 200) * qualityMultiplier * 1.5);
        int calculatedMaxAge = (int) (Mth.lerp(powerFraction, 30, 70) * qualityMultiplier / 3.0);

        // A positive quality whose values truncate to zero is raised to 1 so the effect still
        // runs. A quality of 0 leaves maxAge at 0, so the first tick ends the effect before
        // anything spawns.
        if (qualityMultiplier > 0) {
            if (calculatedParticles == 0) calculatedParticles = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }

        this.particlesPerTick = calculatedParticles;
        this.maxAge = calculatedMaxAge;

        // Example with power 50: the multiplier is 4.25, so the radius is 50 × 4.25 × 3 = 637.5
        // blocks.
        this.maxRadius = power * calculateRadiusMultiplier(power) * 3f;
        // Ranges from 1 at power 0 to 12 at power 100 and above, for example 6.5 at power 50.
        this.particleBaseSize = Mth.lerp(powerFraction, 1.0f, 12.0f);
    }

    /**
     * Piecewise-linear multiplier: 2 up to power 5, then rising to 4 at 40, 5 at 80 and 7 at 100,
     * and flat at 7 beyond. Example with power 50: (50 − 40) / 40 = 0.25 of the way from 4 to 5,
     * giving 4.25.
     */
    private float calculateRadiusMultiplier(float power) {
        if (power <= 5) return 2.0f;
        if (power <= 40) return Mth.lerp((power - 5) / 35.0f, 2.0f, 4.0f);
        if (power <= 80) return Mth.lerp((power - 40) / 40.0f, 4.0f, 5.0f);
        if (power <= 100) return Mth.lerp((power - 80) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    public void tick() {
        if (finished || level == null) {
            return;
        }

        age++;
        if (age > maxAge) {
            finished = true;
            return;
        }

        // Cubic ease-out makes the ring grow fast and then slow down; halfway through its lifetime
        // it already spans 1 − 0.5³ = 87.5% of maxRadius.
        float progress = (float) age / maxAge;
        float easedProgress = 1.0f - (float) Math.pow(1.0f - progress, 3);
        float currentRadius = maxRadius * easedProgress;

        if (age % 10 == 0) {
            double checkAngle = random.nextDouble() * 2 * Math.PI;
            double checkX = initialPosition.x + Math.cos(checkAngle) * currentRadius;
            double checkZ = initialPosition.z + Math.sin(checkAngle) * currentRadius;
            BlockHitResult hitResult = level.clip(new ClipContext(new Vec3(checkX, initialPosition.y + 15, checkZ), new Vec3(checkX, initialPosition.y - 15, checkZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos blockPos = hitResult.getBlockPos();
                level.getBlockState(blockPos);
            }
        }

        // Starts at the explosion height and is updated by each ray hit, so particles between
        // casts inherit the most recent ground height.
        double cachedY = initialPosition.y;

        for (int i = 0; i < particlesPerTick; i++) {
            // Spaces particles evenly around the circle by index, with up to ±0.05 rad of jitter.
            double angle = (double) i / particlesPerTick * 2 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFrac = random.nextDouble();
            // The spawn distance lies between 60% and 100% of the current radius, so the mist
            // forms a ring rather than a disc.
            double spawnRadius = currentRadius * (0.6 + radiusFrac * 0.4);
            double spawnX = initialPosition.x + Math.cos(angle) * spawnRadius;
            double spawnZ = initialPosition.z + Math.sin(angle) * spawnRadius;
            double spawnY = cachedY;

            // Casts a vertical ray from 15 blocks above to 15 below the origin height, hitting
            // block collision shapes and ignoring fluids. A miss skips this particle entirely and
            // leaves cachedY as it was.
            if (i % raycastFrequency == 0) {
                BlockHitResult hitResult = level.clip(new ClipContext(new Vec3(spawnX, initialPosition.y + 15, spawnZ), new Vec3(spawnX, initialPosition.y - 15, spawnZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                if (hitResult.getType() == HitResult.Type.BLOCK) {
                    spawnY = hitResult.getLocation().y;
                    cachedY = spawnY;
                } else {
                    continue;
                }
            }

            Vec3 direction = new Vec3(spawnX - initialPosition.x, 0, spawnZ - initialPosition.z).normalize();
            // Outward speed eases from 0.15 at the start to 0.02 at the end of the lifetime;
            // vertical motion is a small downward drift of 0.01 to 0.03.
            double motionStrength = Mth.lerp(1.0f - progress, 0.02f, 0.15f);
            double motionX = direction.x * motionStrength + (random.nextDouble() - 0.5) * 0.02;
            double motionZ = direction.z * motionStrength + (random.nextDouble() - 0.5) * 0.02;
            double motionY = -0.01 - random.nextDouble() * 0.02;
            // Particle life is 100 to 159 ticks, independent of the effect's own lifetime, so
            // particles linger after spawning stops.
            int lifetime = 100 + random.nextInt(60);

            float r, g, b, a, scale;

            // radiusFrac also picks the look. The inner band (spawn radius up to 68% of the
            // current radius) gets small, denser grey puffs. The middle band (up to 86%) gets
            // lighter ones. The outer band gets larger, fainter puffs tinted with
            // currentMistColor.
            if (radiusFrac <= 0.2) {
                r = g = b = 0.8f;
                a = 0.3f;
                scale = particleBaseSize * 0.1667f;
            } else if (radiusFrac <= 0.65) {
                r = g = b = 0.9f;
                a = 0.2f;
                scale = particleBaseSize * 0.25f;
            } else {
                r = currentMistColor.getRed() / 255.0f;
                g = currentMistColor.getGreen() / 255.0f;
                b = currentMistColor.getBlue() / 255.0f;
                a = 0.15f;
                scale = particleBaseSize * 0.333f;
            }

            // The final size varies by ±20% around the band's scale.
            SmokeParticleOptions options = new SmokeParticleOptions(scale * (0.8f + random.nextFloat() * 0.4f), lifetime, r, g, b, a, false, 0, 0, null);
            // Raises the particle 0.05 above the hit surface and passes true as the force flag.
            level.addParticle(options, true, spawnX, spawnY + 0.05, spawnZ, motionX, motionY, motionZ);

        }
    }

    public boolean isFinished() {
        return finished;
    }
}
