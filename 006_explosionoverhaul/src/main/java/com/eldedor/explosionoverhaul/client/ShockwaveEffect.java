/*
 * Spawns an expanding shell of vanilla explosion particles around a point. The constructor derives
 * duration, final radius, particles per tick and shell thickness from the power. Each tick() then
 * places particles on a sphere whose radius eases out toward maxRadius, until the effect finishes.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ShockwaveEffect {

    private final ClientLevel level;
    private final Vec3 position;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final int particlesPerTick;

    private final float shellThickness;

    private boolean finished = false;

    public ShockwaveEffect(Vec3 position, float power) {
        this.level = Minecraft.getInstance().level;
        this.position = position;
        this.power = power;

        // inverseLerp does not clamp, so power outside 5 to 100 extrapolates; power 50 gives 45 /
        // 95 ≈ 0.474 and maxAge 4 + 3 × 0.474 ≈ 5.4, cast to 5 ticks.
        float powerFraction = Mth.inverseLerp(this.power, 5.0f, 100.0f);
        this.maxAge = (int) Mth.lerp(powerFraction, 4.0f, 7.0f);

        float fireballPowerFraction = Mth.clamp(power, 1.0f, 100.0f) / 100.0f;
        float fireballRadius = Mth.lerp(fireballPowerFraction, 3.0f, 40.0f);

        float normalizedPowerSqrt = Mth.inverseLerp((float) Math.sqrt(this.power), (float) Math.sqrt(5), (float) Math.sqrt(100));
        float shockwaveMultiplier = Mth.lerp(normalizedPowerSqrt, 2.0f, 8.0f);

        // For power 50 the fireball radius is 21.5; the square-root fraction (7.07 - 2.24) / (10 -
        // 2.24) ≈ 0.62 gives a multiplier of about 5.74, so maxRadius is about 21.5 × 5.74 × 3 ≈
        // 370.
        this.maxRadius = fireballRadius * shockwaveMultiplier * 3.0f;

        // Power 50 gives about 226 particles per tick and a shell about 2.16 thick.
        this.particlesPerTick = (int) Mth.lerp(powerFraction, 70, 400);

        this.shellThickness = Mth.lerp(powerFraction, 0.5f, 4.0f);
    }

    public void tick() {
        if (this.finished || this.level == null) {
            return;
        }

        if (!Config.CLIENT.enableShockwaveEffect.get()) {
            this.finished = true;
            return;
        }

        // Ages 1 through maxAge emit particles; the next call marks the effect finished.
        this.age++;

        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        float progress = (float) this.age / this.maxAge;

        // Ease-out: the shell expands fast at first and slows near the end
        float easedProgress = Mth.sin(progress * (float) Math.PI / 2.0f);
        // sin(progress · π/2) reaches 1 on the last tick, so the shell ends exactly on maxRadius;
        // with maxAge 5, tick 1 sits at sin(0.2 · π/2) ≈ 0.31 of it.
        float currentRadius = this.maxRadius * easedProgress;

        for (int i = 0; i < this.particlesPerTick; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);

            // Each particle is pushed up to half the shell thickness inward or outward to give the
            // shell depth, and the check below keeps a small early radius from going negative.
            float radiusOffset = (random.nextFloat() - 0.5f) * this.shellThickness;
            float finalRadius = currentRadius + radiusOffset;

            if (finalRadius < 0) {
                finalRadius = 0;
            }

            Vec3 particlePos = this.position.add(
                    finalRadius * Math.sin(phi) * Math.cos(theta),
                    finalRadius * Math.sin(phi) * Math.sin(theta),
                    finalRadius * Math.cos(phi)
            );

            // The particles get no velocity, so the shell's expansion comes only from the growing
            // radius from tick to tick.
            this.level.addParticle(
                    ParticleTypes.EXPLOSION,
                    true,
                    particlePos.x, particlePos.y, particlePos.z,
                    0.0, 0.0, 0.0
            );
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
