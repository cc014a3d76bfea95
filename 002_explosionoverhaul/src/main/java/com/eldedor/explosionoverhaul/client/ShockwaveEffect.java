/*
 * Emits a growing spherical shell of particles around an explosion point for a few ticks. The
 * size, duration, particle count and thickness are all fixed from power in the constructor. The
 * caller calls tick once per game tick and can drop the effect once isFinished reports true. If no
 * client level existed at construction, tick does nothing and the effect never finishes.
 */
package com.eldedor.explosionoverhaul.client;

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
        this.level = Minecraft.m_91087_().f_91073_;
        this.position = position;
        this.power = power;

        // powerFraction drives the duration, the particles per tick and the shell thickness, so
        // all three scale together with power.
        float powerFraction = Mth.m_184655_(this.power, 5.0F, 100.0F);

        this.maxAge = (int) Mth.m_14179_(powerFraction, 4, 7);

        float fireballPowerFraction = Mth.m_14036_(power, 1.0F, 100.0F) / 100.0F;
        float fireballRadius = Mth.m_14179_(fireballPowerFraction, 3.0F, 40.0F);

        float normalizedPowerSqrt = Mth.m_184655_((float)Math.sqrt(power), (float)Math.sqrt(5.0), (float)Math.sqrt(100.0));
        float shockwaveMultiplier = Mth.m_14179_(normalizedPowerSqrt, 2.0F, 8.0F);

        // The final radius multiplies a fireball radius, a multiplier taken from the square root
        // of power, and a constant 3.
        this.maxRadius = fireballRadius * shockwaveMultiplier * 3.0F;

        this.particlesPerTick = (int) Mth.m_14179_(powerFraction, 70, 400);

        this.shellThickness = Mth.m_14179_(powerFraction, 0.5F, 4.0F);
    }

    public void tick() {
        if (this.finished || this.level == null) {
            return;
        }

        // Age is incremented before the check, so ticks 1 through maxAge each spawn a shell, and
        // the call after that only marks the effect finished.
        this.age++;
        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        float progress = (float) this.age / this.maxAge;
        float easedProgress = Mth.m_14031_(progress * (float)Math.PI / 2.0F);
        float currentRadius = this.maxRadius * easedProgress;

        for (int i = 0; i < this.particlesPerTick; i++) {
            // Uniformly distributed direction on the sphere
            double u = this.random.nextDouble();
            double v = this.random.nextDouble();
            double theta = 2 * Math.PI * u;
            // Taking the acos of a uniform value in -1..1 spreads points evenly by area instead of
            // bunching them at the poles.
            double phi = Math.acos(2 * v - 1);

            float radiusOffset = (this.random.nextFloat() - 0.5F) * this.shellThickness;
            float finalRadius = currentRadius + radiusOffset;
            // The offset jitters each point up to half the shell thickness to either side; the
            // clamp stops small radii from pushing points through the centre.
            if (finalRadius < 0) finalRadius = 0;

            double x = this.position.f_82479_ + finalRadius * Math.sin(phi) * Math.cos(theta);
            double y = this.position.f_82480_ + finalRadius * Math.sin(phi) * Math.sin(theta);
            double z = this.position.f_82481_ + finalRadius * Math.cos(phi);

            Vec3 particlePos = new Vec3(x, y, z);

            this.level.m_6493_(ParticleTypes.f_123813_, true, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 0, 0, 0);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
