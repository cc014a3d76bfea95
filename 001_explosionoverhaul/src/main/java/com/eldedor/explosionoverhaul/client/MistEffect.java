/*
 * Spawns a short burst of white, slowly sinking smoke that spreads outward over the ground after
 * an explosion. The constructor reads a config switch and the client world; when either check
 * fails, the effect is finished at construction, so tick never spawns. Otherwise radius, lifetime
 * and a per-tick particle cap come from the power, by one formula up to power 5 and another above
 * it, scaled by a quality multiplier. Each tick grows the radius along a cubic ease-out, spawns a
 * count that falls along a cosine to none at 60% of the lifetime, and sets particle heights from
 * periodic downward ray casts.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Показывает выброс пара после взрыва
 *
 */
public class MistEffect {
    private final ClientLevel level;
    private final Vec3 initialPosition;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    /**
     * Not final because the disabled path in the constructor assigns these early and returns.
     */
    private int maxAge;

    private float maxRadius;
    private final float particleBaseSize;
    private int maxParticlesPerTick;

    private boolean finished = false;
    private final int raycastFrequency;

    /**
     * Возвращает множитель радиуса в зависимости от силы взрыва
     */
    private float calculateRadiusMultiplier(float power) {
        if (power <= 5.0f) return 2.0f;
        if (power <= 40.0f) return Mth.lerp((power - 5.0f) / 35.0f, 2.0f, 4.0f);
        if (power <= 80.0f) return Mth.lerp((power - 40.0f) / 40.0f, 4.0f, 5.0f);
        if (power <= 100.0f) return Mth.lerp((power - 80.0f) / 20.0f, 5.0f, 7.0f);
        return 7.0f;
    }

    public MistEffect(Vec3 position, float power) {
        this.level = Minecraft.getInstance().level;
        this.initialPosition = position;
        this.power = power;
        this.particleBaseSize = 0.75f;

        // Disabled path: all sizes are zero, raycastFrequency gets 1 only to fill the final field,
        // and finished makes tick return at once.
        if (!Config.CLIENT.enableGroundMistEffect.get() || level == null) {
            this.finished = true;
            this.maxAge = 0;
            this.maxRadius = 0;
            this.maxParticlesPerTick = 0;
            this.raycastFrequency = 1;
            return;
        }

        this.raycastFrequency = Config.CLIENT.groundMistRaycastFrequency.get();
        final double qualityMultiplier = Config.CLIENT.groundMistQuality.get();

        // РАСЧЕТ ДЛЯ СЛАБЫХ ВЗРЫВОВ (0-5)
        if (this.power <= 5.0f) {
            final float radiusPowerFraction = Mth.inverseLerp(this.power, 1.0f, 4.0f);
            this.maxRadius = Mth.lerp(radiusPowerFraction, 20.0f, 48.0f);

            final float generalPowerFraction = Mth.inverseLerp(this.power, 0.1f, 5.0f);
            this.maxAge = (int)(Mth.lerp(generalPowerFraction, 10, 25) * qualityMultiplier);
            this.maxParticlesPerTick = (int)(Mth.lerp(generalPowerFraction, 60, 250) * qualityMultiplier);
        }
        // РАСЧЕТ ДЛЯ СИЛЬНЫХ ВЗРЫВОВ (>5)
        else {
            final float baseRadius = power * calculateRadiusMultiplier(power);
            // Множитель для радиуса эффекта, чтобы облако было шире пыли
            final float visualRadiusMultiplier = 2.25f;
            this.maxRadius = baseRadius * visualRadiusMultiplier;

            final float powerFraction = Mth.clamp(power, 0, 100) / 100.0f;

            // Power 60 gives fraction 0.6 and, at quality 1, maxAge 25 + 0.6 * 35 = 46 ticks; its
            // particle fraction (60 - 40) / 60 = 1/3 sets the cap to 1500.
            this.maxAge = (int)(Mth.lerp(powerFraction, 25, 60) * qualityMultiplier);

            // Логика расчета частиц
            if (power <= 40) {
                float particlePowerFraction = Mth.inverseLerp(power, 5.0f, 40.0f);
                this.maxParticlesPerTick = (int)(Mth.lerp(particlePowerFraction, 250, 1000) * qualityMultiplier);
            } else if (power <= 100) {
                float particlePowerFraction = Mth.inverseLerp(power, 40.0f, 100.0f);
                this.maxParticlesPerTick = (int)(Mth.lerp(particlePowerFraction, 1000, 2500) * qualityMultiplier);
            } else {
                this.maxParticlesPerTick = (int)(2500 * qualityMultiplier);
            }
        }

        // Only maxAge is raised to 1; a cap truncated to 0 stays 0 and the effect runs its
        // lifetime without spawning.
        if (qualityMultiplier > 0) {
            if (this.maxAge == 0) this.maxAge = 1;
        }
    }

    public void tick() {
        if (this.finished || level == null) return;

        age++;
        if (age > maxAge) {
            this.finished = true;
            return;
        }

        final float progress = (float)age / maxAge;
        final float easedProgress = 1.0f - (float)Math.pow(1.0f - progress, 3);
        final float currentRadius = maxRadius * easedProgress;

        // Unlike the dust ring, a missed ray resets this to the explosion height and the particle
        // still spawns.
        double cachedY = initialPosition.y;

        int actualParticlesToSpawn = 0;

        //Делаем начало наиболее плотным, после 60% времени новые частицы не появляются
        if (progress < 0.6f) {
            // Делаем уменьшение плотности частиц более плавным с помощью cos
            final float spawnMultiplier = (float) Math.cos(progress * (Math.PI / 2.0) / 0.6);
            actualParticlesToSpawn = (int) (maxParticlesPerTick * spawnMultiplier);
        }

        for (int i = 0; i < actualParticlesToSpawn; i++) {
            double angle = ((double) i / (actualParticlesToSpawn > 0 ? actualParticlesToSpawn : 1)) * 2 * Math.PI + (random.nextDouble() - 0.5) * 0.1;
            double radiusFrac = random.nextDouble();

            // Radius fraction is uniform from the centre out, so particles fill the whole disk and
            // crowd toward the middle per unit of area.
            double spawnRadius = currentRadius * radiusFrac;

            double spawnX = initialPosition.x + Math.cos(angle) * spawnRadius;
            double spawnZ = initialPosition.z + Math.sin(angle) * spawnRadius;

            if (i % raycastFrequency == 0) {
                BlockHitResult hitResult = level.clip(new ClipContext( new Vec3(spawnX, initialPosition.y + 10.0, spawnZ), new Vec3(spawnX, initialPosition.y - 10.0, spawnZ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                if (hitResult.getType() == HitResult.Type.BLOCK) {
                    cachedY = hitResult.getLocation().y;
                } else {
                    cachedY = initialPosition.y;
                }
            }
            double spawnY = cachedY + 0.25;

            Vec3 direction = new Vec3(spawnX - initialPosition.x, 0, spawnZ - initialPosition.z).normalize();

            // Outward speed falls from 0.4 at progress 0 to 0.1 at progress 1, while the fixed
            // downward motion makes the mist sink.
            double motionStrength = Mth.lerp(1.0F - progress, 0.1F, 0.4F);

            double motionX = direction.x * motionStrength + (random.nextDouble() - 0.5) * 0.02;
            double motionZ = direction.z * motionStrength + (random.nextDouble() - 0.5) * 0.02;

            double motionY = -0.04;

            float r = 1.0f;
            float g = 1.0f;
            float b = 1.0f;

            float a = 0.4f;

            float scale = particleBaseSize * (0.8f + random.nextFloat() * 0.4f);

            // Время жизни частицы
            int lifetime = 40 + random.nextInt(50);

            SmokeParticleOptions options = new SmokeParticleOptions(scale, lifetime, r, g, b, a, true, 0.0f, 0.0f, null);
            level.addParticle(options, true, spawnX, spawnY, spawnZ, motionX, motionY, motionZ);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
