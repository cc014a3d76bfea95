/*
 * Spawns a ring of smoke and dust particles that spreads outward across the ground around an
 * explosion point for a limited number of ticks. The constructor turns power and quality settings
 * into particle count, lifetime, maximum radius and particle size. tick() must be called once per
 * client tick. It grows the ring on an ease-out curve, drops particles onto the ground by downward
 * raycasts, and colours outer particles from blocks sampled at the ring edge. Each particle's
 * starting velocity combines an outward push, jitter and a share of the wind from
 * ExplosionWindController; isFinished() reports when the ring has run its course.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import java.awt.Color;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * A dust effect that spawns on the ground after an explosion.
 * It expands outward from the center.
 * It also tints itself based on the colors of nearby blocks.
 */
public class GroundDustEffect {

    /**
     * Captured at construction; while it is null, tick() does nothing.
     */
    private final class_638 level;
    private final class_243 initialPosition;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final float particleBaseSize;
    private final int particlesPerTick;

    /**
     * Updated every tenth tick from ground sampling; only outer-zone particles use it.
     */
    private Color currentDustColor = new Color(128, 128, 128); // Default grey

    private boolean finished = false;
    /**
     * Every raycastFrequency-th particle in a tick casts its own ray; the particles in between
     * reuse the last hit height.
     */
    private final int raycastFrequency; // CACHED

    public GroundDustEffect(class_243 position, float power) {
        this.level = class_310.method_1551().field_1687;
        this.initialPosition = position;
        this.power = power;

        double qualityMultiplier = Config.CLIENT.groundDustQuality.get();
        this.raycastFrequency = Config.CLIENT.groundDustRaycastFrequency.get(); // Read once

        // Power is normalised to 0–1, with 100 as full. Example: power 50 gives 0.5, so 120
        // particles per tick, a 50-tick life at quality 1.0, and base size 6.5.
        float powerFraction = class_3532.method_15363(this.power / 100.0f, 0.0f, 1.0f);
        int calculatedParticles = (int) (class_3532.method_16439(powerFraction, 40.0f, 200.0f) * qualityMultiplier);
        int calculatedMaxAge = (int) (class_3532.method_16439(powerFraction, 30.0f, 70.0f) * qualityMultiplier);

        // Keeps a positive quality from truncating either value to zero. A quality of zero leaves
        // both at zero, so the first tick ends the effect.
        if (qualityMultiplier > 0) {
            if (calculatedParticles == 0) calculatedParticles = 1;
            if (calculatedMaxAge == 0) calculatedMaxAge = 1;
        }
        this.particlesPerTick = calculatedParticles;
        this.maxAge = calculatedMaxAge;

        // Example: power 50 falls in the 40–80 band, so the multiplier is 4 + 0.25 × 1 = 4.25 and
        // the ring grows to 212.5.
        this.maxRadius = power * calculateRadiusMultiplier(power);
        this.particleBaseSize = class_3532.method_16439(powerFraction, 1.0f, 12.0f);
    }

    /**
     * The bands are piecewise linear and meet at their ends, so the multiplier rises continuously
     * from 2 to 7 as power goes from 5 to 100.
     */
    private float calculateRadiusMultiplier(float power) {
        if (power <= 5.0f) return 2.0f; // Cap mini-explosions to 2x
        if (power <= 40.0f) return class_3532.method_16439((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return class_3532.method_16439((power - 40.0f) / 40.0f, 4.0f, 5.0f); // Restrict 40-80 to 4x-5x
        if (power <= 100.0f) return class_3532.method_16439((power - 80.0f) / 20.0f, 5.0f, 7.0f); // Restrict 80-100 to 5x-7x
        return 7.0f; // Cap at 7x
    }

    private Color getDustColorForState(class_2680 state) {
        // A null result tells the caller to keep its previous colour instead of using this block.
        if (state.method_26164(class_3481.field_15503) || state.method_26205(this.level, class_2338.field_10980) == class_3620.field_16008) {
            return null;
        }

        // These two special cases take the colour of another block's default state instead of
        // their own.
        if (state.method_27852(class_2246.field_10219)) {
            return new Color(class_2246.field_10566.method_9564().method_26205(this.level, class_2338.field_10980).field_16011);
        }
        if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491)) {
            return new Color(class_2246.field_10491.method_9564().method_26205(this.level, class_2338.field_10980).field_16011);
        }

        return new Color(state.method_26205(this.level, class_2338.field_10980).field_16011);
    }

    public void tick() {
        if (this.finished || this.level == null) return;
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;

        this.age++;
        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        // Cubic ease-out: progress 0.5 gives 1 − 0.5³ = 0.875, so the ring covers most of its
        // radius early and slows near the end.
        float progress = (float) this.age / this.maxAge;
        float easedProgress = 1.0f - (float) Math.pow(1.0f - progress, 3);
        float currentRadius = this.maxRadius * easedProgress;

        // Every 10 ticks, the colour is resampled at one random point on the current ring edge,
        // casting from 15 above to 15 below the explosion height.
        if (this.age % 10 == 0) {
            double checkAngle = random.nextDouble() * 2 * Math.PI;
            double checkX = this.initialPosition.field_1352 + Math.cos(checkAngle) * currentRadius;
            double checkZ = this.initialPosition.field_1350 + Math.sin(checkAngle) * currentRadius;
            class_3959 downRay = new class_3959(
                new class_243(checkX, this.initialPosition.field_1351 + 15, checkZ),
                new class_243(checkX, this.initialPosition.field_1351 - 15, checkZ),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player
            );
            class_3965 downHit = this.level.method_17742(downRay);
            if (downHit.method_17783() == class_239.class_240.field_1332) {
                class_2338 hitPos = downHit.method_17777();
                class_2680 groundState = this.level.method_8320(hitPos);
                Color newColor = getDustColorForState(groundState);
                if (newColor != null) {
                    this.currentDustColor = newColor;
                }
            }
        }

        // Reset to the explosion height every tick, so particles that reuse it before any ray this
        // tick has hit spawn at that height.
        double cachedY = this.initialPosition.field_1351;

        for (int i = 0; i < this.particlesPerTick; i++) {
            // Angles are spread evenly around the circle by index, with up to ±0.05 radians of
            // jitter.
            double angle = ((double) i / this.particlesPerTick) * 2 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFrac = random.nextDouble();
            // Spawn distance is 60–100% of the current radius. radiusFrac also picks the colour
            // zone below; e.g. 0.1 gives 0.64 of the radius and the dark core look.
            double spawnRadius = currentRadius * (0.6 + (radiusFrac * 0.4));

            double spawnX = this.initialPosition.field_1352 + Math.cos(angle) * spawnRadius;
            double spawnZ = this.initialPosition.field_1350 + Math.sin(angle) * spawnRadius;
            
            if (i % this.raycastFrequency == 0) { 
                class_3959 downRay = new class_3959(new class_243(spawnX, this.initialPosition.field_1351 + 15, spawnZ), new class_243(spawnX, this.initialPosition.field_1351 - 15, spawnZ), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
                class_3965 downHit = this.level.method_17742(downRay);
                // A ray that hits nothing skips that particle, so fewer than particlesPerTick may
                // spawn over empty ground.
                if (downHit.method_17783() != class_239.class_240.field_1332) continue;
                cachedY = downHit.method_17784().field_1351;
            }
            double spawnY = cachedY;

            class_243 direction = new class_243(spawnX - this.initialPosition.field_1352, 0, spawnZ - this.initialPosition.field_1350).method_1029();
            // The outward push fades from 0.45 at the start of the effect to 0.05 at its end.
            double motionStrength = class_3532.method_16439(1.0f - progress, 0.05f, 0.45f);
            double motionX = direction.field_1352 * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionZ = direction.field_1350 * motionStrength + (random.nextDouble() - 0.5) * 0.05;
            double motionY = (random.nextDouble() - 0.5) * 0.02;
            
            // Apply wind using vector
            double heightPercent = 0.0; // Ground dust is height 0%
            class_243 windDir = ExplosionWindController.getWindDirection();
            double windSpeed = ExplosionWindController.computeDustSpeed(heightPercent);
            
            // Share of the wind speed added to the initial velocity
            double initialBoostFactor = 0.65; 

            // Wind adds only 65% of the dust speed to the starting velocity; the full speed and
            // the height are also passed into the particle options.
            if (windDir != class_243.field_1353 && windSpeed > 0) {
                 // Push the initial velocity along the wind direction
                 motionX += windDir.field_1352 * windSpeed * initialBoostFactor;
                 motionZ += windDir.field_1350 * windSpeed * initialBoostFactor;
            }

            // Particle lifetime is 100–159 ticks, independent of the effect's own maxAge.
            int lifetime = 100 + random.nextInt(60);

            // --- SMOKE SMUDGE LOGIC ---
            // Determine particle look based on distance from center with 3-zone logic
            float r, g, b, alpha;
            float scale;
            // Zones follow the random fraction, not the actual distance, so dark core particles
            // sit in the inner 60–68% band of the ring.
            if (radiusFrac <= 0.20) {
                // Zone 1: Dense smoke core (0.0 to 0.2 normalized distance)
                r = 0.2f;
                g = 0.2f;
                b = 0.2f;
                alpha = 0.9f; // More opaque for dense smoke
                scale = this.particleBaseSize * 0.5f;
            } else if (radiusFrac <= 0.65) {
                // Zone 2: Mixed smoke/dust transition (0.2 to 0.65 normalized distance)
                r = 0.4f;
                g = 0.4f;
                b = 0.4f;
                alpha = 0.6f; // Medium opacity
                scale = this.particleBaseSize * 0.75f;
            } else {
                // Zone 3: Ground dust (0.65 to 1.0 normalized distance)
                r = (float)this.currentDustColor.getRed() / 255.0f;
                g = (float)this.currentDustColor.getGreen() / 255.0f;
                b = (float)this.currentDustColor.getBlue() / 255.0f;
                alpha = 0.35f; // Low opacity
                scale = this.particleBaseSize;
            }
            

            // Final size varies ±20% around the zone scale.
            SmokeParticleOptions options = new SmokeParticleOptions(
                scale * (0.8f + random.nextFloat() * 0.4f), // Size
                lifetime,
                r, g, b, // RGB
                alpha, // Alpha
                false, // No spin
                (float)windSpeed, // Wind speed
                (float)heightPercent, // Height percent
                null  // No settings
            );

            // Spawns 0.2 above the ground height found for this particle.
            this.level.method_8466(options, true, spawnX, spawnY + 0.2, spawnZ, motionX, motionY, motionZ);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
