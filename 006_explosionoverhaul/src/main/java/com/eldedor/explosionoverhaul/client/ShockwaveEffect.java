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
        this.level = Minecraft.m_91087_().f_91073_;
        this.position = position;
        this.power = power;

        float powerFraction = Mth.m_184655_(this.power, 5.0f, 100.0f);
        this.maxAge = (int) Mth.m_14179_(powerFraction, 4.0f, 7.0f);

        float fireballPowerFraction = Mth.m_14036_(power, 1.0f, 100.0f) / 100.0f;
        float fireballRadius = Mth.m_14179_(fireballPowerFraction, 3.0f, 40.0f);

        float normalizedPowerSqrt = Mth.m_184655_((float) Math.sqrt(this.power), (float) Math.sqrt(5), (float) Math.sqrt(100));
        float shockwaveMultiplier = Mth.m_14179_(normalizedPowerSqrt, 2.0f, 8.0f);

        this.maxRadius = fireballRadius * shockwaveMultiplier * 3.0f;

        this.particlesPerTick = (int) Mth.m_14179_(powerFraction, 70, 400);

        this.shellThickness = Mth.m_14179_(powerFraction, 0.5f, 4.0f);
    }

    public void tick() {
        if (this.finished || this.level == null) {
            return;
        }

        if (!Config.CLIENT.enableShockwaveEffect.get()) {
            this.finished = true;
            return;
        }

        this.age++;

        if (this.age > this.maxAge) {
            this.finished = true;
            return;
        }

        float progress = (float) this.age / this.maxAge;

        // Ease-out: the shell expands fast at first and slows near the end
        float easedProgress = Mth.m_14031_(progress * (float) Math.PI / 2.0f);
        float currentRadius = this.maxRadius * easedProgress;

        for (int i = 0; i < this.particlesPerTick; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);

            float radiusOffset = (random.nextFloat() - 0.5f) * this.shellThickness;
            float finalRadius = currentRadius + radiusOffset;

            if (finalRadius < 0) {
                finalRadius = 0;
            }

            Vec3 particlePos = this.position.m_82520_(
                    finalRadius * Math.sin(phi) * Math.cos(theta),
                    finalRadius * Math.sin(phi) * Math.sin(theta),
                    finalRadius * Math.cos(phi)
            );

            this.level.m_6493_(
                    ParticleTypes.f_123813_,
                    true,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    0.0, 0.0, 0.0
            );
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
