/*
 * Plays a short client-side explosion burst: the constructor derives radius, glow particle count,
 * scale and spark count from power and precomputes a shuffled set of spark directions, then each
 * tick() call for eight ticks spawns glow particles and a share of the sparks into the client
 * level. The render mode is read on every tick, so the realistic mode emits one static glow
 * particle on the first tick while the regular mode spreads particleCount glow particles over a
 * growing sphere. Both modes share the age counter, spark accumulator and spark index, so sparks
 * leave at the same rate whichever mode runs. The owner keeps calling tick() until isFinished()
 * turns true.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;
import com.eldedor.explosionoverhaul.PlasmaParticleOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

public class PhysicsBasedExplosionEffect {

    private final class_638 level;
    private final Random random;
    private final class_243 position;
    private final float power;

    /**
     * Counts tick() calls that got past the config check; spawning stops once it passes maxAge, so
     * there are at most eight spawning ticks.
     */
    private int age = 0;
    private final int maxAge = 8;
    private final float maxRadius;
    private final int particleCount;
    private final float particleScaleBase;
    private final int totalLifetime;
    private boolean finished = false;
    private final int totalSparks;
    /**
     * Fractional sparks carried over between ticks, so a non-integer share per tick still adds up
     * to the whole count over the eight ticks.
     */
    private float sparkSpawnAccumulator = 0f;
    private final List<class_243> sparkDirections;
    /**
     * Index of the next unused entry in sparkDirections; it only grows, and each direction is used
     * once.
     */
    private int sparkIndex = 0;

    /**
     * The level is taken from the running client when the effect is built; without one, every size
     * is zeroed and the effect starts finished, so tick() returns at once.
     */
    public PhysicsBasedExplosionEffect(class_243 position, float power) {
        this.position = position;
        this.power = power;
        this.random = new Random();
        this.level = class_310.method_1551().field_1687;
        if (this.level == null) {
            this.finished = true;
            this.maxRadius = 0;
            this.particleCount = 0;
            this.particleScaleBase = 0;
            this.totalLifetime = 0;
            this.totalSparks = 0;
            this.sparkDirections = new ArrayList<>();
            return;
        }
        // Power is clamped to 1..100 and scaled to a fraction. Example at power 50: pr 0.5,
        // maxRadius 21.5, particleCount 220, particleScaleBase 21.25, totalSparks 76.
        final float p = class_3532.method_15363(power, 1.0f, 100.0f);
        final float pr = p / 100.0f;
        this.maxRadius = class_3532.method_16439(pr, 3.0f, 40.0f);
        this.particleCount = (int) class_3532.method_16439(pr, 40, 400);
        this.particleScaleBase = class_3532.method_16439(pr, 5.0f, 37.5f) * 1.0f;
        // Example at power 50: 1050 plus a random offset from -50 to +49.
        this.totalLifetime = (int) class_3532.method_16439(pr, 300, 1800) + random.nextInt(100) - 50;
        this.totalSparks = (int) class_3532.method_16439(pr, 3, 150);
        this.sparkDirections = new ArrayList<>();
        if (this.totalSparks > 0) {
            // Равномерное распределение направлений искр по сфере (спираль Фибоначчи)
            final double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
            final double angleIncrement = Math.PI * 2.0 * goldenRatio;

            for (int i = 0; i < this.totalSparks; i++) {
                // y steps evenly from 1 down to -1 across the sparks; totalSparks is at least 4
                // here (power is clamped to at least 1), so the divisor is never zero.
                final double y = 1.0 - (i / (double) (this.totalSparks - 1)) * 2.0;
                final double radius = Math.sqrt(1.0 - y * y);

                // Each step turns the angle by 2π times the golden ratio, which keeps neighbouring
                // points from lining up in rows.
                final double theta = angleIncrement * i;

                final double x = Math.cos(theta) * radius;
                final double z = Math.sin(theta) * radius;

                // The components go in as (x, z, y), so the spiral's poles lie on the world Z
                // axis; the unit length lets later scaling by radius or force give distances
                // directly.
                this.sparkDirections.add(new class_243(x, z, y).method_1029());
            }
            // The spiral runs in order from one pole to the other, so without shuffling each
            // tick's batch would fill one band of the sphere instead of scattering over it.
            Collections.shuffle(this.sparkDirections, random);
        }
    }

    /**
     * Ends the effect for good once the explosion-particle option is off or after the eighth
     * spawning tick; a finished effect ignores further calls.
     */
    public void tick() {
        if (finished) return;
        if (!Config.CLIENT.enableExplosionParticles.get()) {
            finished = true;
            return;
        }

        age++;
        if (age > maxAge) {
            finished = true;
            return;
        }

        // The mode is checked each tick, so switching it mid-effect changes how the remaining
        // ticks spawn.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            tickRealistic2();
        } else {
            tickRegular();
        }
    }

    /**
     * Spawns one slow glow particle on the first tick only, then releases sparks on each tick like
     * the regular mode.
     */
    private void tickRealistic2() {
        // Генерируем только одну, статичную частицу
        if (age == 1) { // Создаем ее только один раз, на самом первом тике.

            // At age 1 the progress is 0.125, and 0.125^0.4 ≈ 0.435, so the spread is about 0.435
            // of maxRadius.
            float progress = age / (float) maxAge;
            float distExp = 0.4f;
            float currentRadius = maxRadius * (float) Math.pow(progress, distExp);
            // 1. Генерируем очень медленное, почти неподвижное направление
            // Ускорением для таких медленных частиц можно пренебречь, но ветер все еще будет влиять.
            class_243 particlePos = position.method_1031(
                    (random.nextDouble() - 0.5) * currentRadius, // Берем текущий радиус для рандомизации
                    (random.nextDouble() - 0.5) * currentRadius,
                    (random.nextDouble() - 0.5) * currentRadius
            );

            class_243 motion = new class_243(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );

            // 2. Вычисляем параметры свечения на основе финального, максимального радиуса
            double distance3D = particlePos.method_1022(position);
            // Distance as a share of the final radius, held between 0.25 and 1.0; a zero radius
            // gives 0.5 instead of dividing by zero.
            double heightPercent = maxRadius <= 0 ? 0.5 : class_3532.method_15350(distance3D / maxRadius, 0.25, 1.0);

            // 3. Применяем ветер (даже к такой частице)
            class_243 windDirection = ExplosionWindController.getWindDirection();
            double glowSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            // Wind is added only when the controller returns a direction other than the shared
            // zero vector and a positive speed, scaled by 0.6.
            if (windDirection != class_243.field_1353 && glowSpeed > 0.0) {
                motion = motion.method_1019(windDirection.method_1021(glowSpeed * 0.6));
            }


            double distance = particlePos.method_1022(position);
            // Offsets lie within a cube of half-side 0.5·currentRadius, so the farthest corner is
            // about 0.866·0.435 ≈ 0.377 of maxRadius, below 0.4, and this particle gets zone 1.
            int zone = (distance / maxRadius < 0.4) ? 1 : 0; // Проверяем относительно финального радиуса

            // The scale has no random spread here, unlike the regular mode's 0.8 to 1.2.
            float particleScale = particleScaleBase * 1.0f * Config.CLIENT.particleSizeScale.get().floatValue();

            int animationType;
            // Explosions of power 5 or less always get animation 2; stronger ones pick 0 or 1 at
            // random.
            if (power <= 5.0f) {
                animationType = 2;
            } else {
                animationType = random.nextInt(2);
            }
            CustomGlowParticleOptions options = new CustomGlowParticleOptions(
                    zone, power, particleScale, animationType, (float) position.field_1351, maxRadius, (float) heightPercent
            );

            level.method_8406(options,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    motion.field_1352, motion.field_1351, motion.field_1350);
        }

        // --- Логика искр ---
        if (totalSparks > 0 && this.sparkIndex < this.totalSparks && Config.CLIENT.enablePlasmaParticles.get()) {
            // Sparks start from the same 0.4-power curve as the glow radius.
            float progress = age / (float) maxAge;
            float distExp = 0.4f;
            float sparkRadius = maxRadius * (float) Math.pow(progress, distExp);

            // Example with 76 sparks: 9.5 per tick, so ticks spawn 9, 10, 9, 10 and so on while
            // the leftover half carries over.
            final float sparksToSpawnThisTick = (float) this.totalSparks / this.maxAge;
            sparkSpawnAccumulator += sparksToSpawnThisTick;

            int sparksToActuallySpawn = (int) sparkSpawnAccumulator;

            if (sparksToActuallySpawn > 0) {
                sparkSpawnAccumulator -= sparksToActuallySpawn;
                for (int j = 0; j < sparksToActuallySpawn; j++) {
                    // Guards against rounding in the accumulator pulling more directions than
                    // exist.
                    if (this.sparkIndex >= this.totalSparks) break;

                    class_243 plasmaMotion = this.sparkDirections.get(this.sparkIndex);
                    this.sparkIndex++;

                    // Sparks start at 80% of the current radius along their own direction, just
                    // inside the glow shell.
                    class_243 plasmaSpawnPos = position.method_1019(plasmaMotion.method_1021(sparkRadius * 0.8));
                    // The strong-spark chance stays at 10% up to power 10, then climbs to 35% at
                    // power 100; at power 55 it is 22.5%.
                    float strongSparkChance = 0.10f;
                    if (this.power > 10) {
                        float powerFractionForChance = class_3532.method_37960(this.power, 10.0f, 100.0f);
                        strongSparkChance = class_3532.method_16439(powerFractionForChance, 0.10f, 0.35f);
                    }

                    float force;
                    if (random.nextFloat() < strongSparkChance) {
                        // At power 50 a strong spark gets 8 times 0.9 to 1.3, a normal one 3.9
                        // times 0.6 to 1.0; the raw power is used here, so power above 100 goes
                        // past these ends.
                        force = class_3532.method_16439(this.power / 100.0f, 2.0f, 14.0f) * (0.9f + random.nextFloat() * 0.4f);
                    } else {
                        force = class_3532.method_16439(this.power / 100.0f, 1.3f, 6.5f) * (0.6f + random.nextFloat() * 0.4f);
                    }
                    plasmaMotion = plasmaMotion.method_1021(force);

                    PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                    // Sparks use the overload with the extra boolean set to true, unlike the glow
                    // particles.
                    level.method_8466(plasmaOptions, true,
                            plasmaSpawnPos.field_1352, plasmaSpawnPos.field_1351, plasmaSpawnPos.field_1350,
                            plasmaMotion.field_1352, plasmaMotion.field_1351, plasmaMotion.field_1350);
                }
            }
        }

        this.finished = false;
    }


    /**
     * Splits particleCount evenly over the eight ticks; with 220 particles, ticks 1 to 7 spawn 27
     * each.
     */
    private void tickRegular() {
        // --- Спавн фейковых частиц ---
        int particlesThisTick = particleCount / maxAge;
        // The last tick takes the remainder (220 − 27·7 = 31), so exactly particleCount particles
        // spawn in total.
        if (age == maxAge) {
            particlesThisTick = particleCount - particlesThisTick * (maxAge - 1);
        }

        float progress = age / (float) maxAge;
        float distExp = 0.4f;
        float currentRadius = maxRadius * (float) Math.pow(progress, distExp);

        for (int i = 0; i < particlesThisTick; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = 2 * Math.PI * u;
            // A uniform angle with phi from acos(2v−1) spreads the points evenly over the sphere
            // surface instead of bunching them at the poles.
            double phi = Math.acos(2 * v - 1);

            class_243 particlePos = position.method_1031(
                    currentRadius * Math.sin(phi) * Math.cos(theta),
                    currentRadius * Math.sin(phi) * Math.sin(theta),
                    currentRadius * Math.cos(phi)
            );

            class_243 motion = new class_243(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );

            // --- Свечение и ветер ---
            double distance3D = particlePos.method_1022(position);
            // Same height share as the realistic mode: clamped to 0.25..1.0, or 0.5 when the
            // radius is zero.
            double heightPercent = maxRadius <= 0 ? 0.5 : class_3532.method_15350(distance3D / maxRadius, 0.25, 1.0);

            class_243 windDirection = ExplosionWindController.getWindDirection();
            double glowSpeed = ExplosionWindController.computeGlowSpeed(heightPercent);
            if (windDirection != class_243.field_1353 && glowSpeed > 0.0) {
                motion = motion.method_1019(windDirection.method_1021(glowSpeed * 0.6));
            }


            // --- ПОСТ-ЭФФЕКТИНГ: Определение слоя и создание опций ---
            double distance = particlePos.method_1022(position);
            // Zone 1 marks particles within 40% of the final radius.
            int zone = (distance / maxRadius < 0.4) ? 1 : 0;
            // Each particle's size varies from 0.8 to 1.2 of the base, times the configured size
            // scale.
            float particleScale = particleScaleBase * (0.8f + random.nextFloat() * 0.4f) * Config.CLIENT.particleSizeScale.get().floatValue();
            int animationType;
            if (power <= 5.0f) {
                animationType = 2;
            } else {
                animationType = random.nextInt(2);
            }
            CustomGlowParticleOptions options = new CustomGlowParticleOptions(
                    zone, power, particleScale, animationType, (float) position.field_1351, maxRadius, (float) heightPercent
            );

            level.method_8406(options, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350, motion.field_1352, motion.field_1351, motion.field_1350);
        }


        // --- ИСКРЫ ---
        if (totalSparks > 0 && this.sparkIndex < this.totalSparks && Config.CLIENT.enablePlasmaParticles.get()) {
            // Same fractional spark schedule as the realistic mode, sharing the accumulator and
            // index.
            final float sparksToSpawnThisTick = (float) this.totalSparks / this.maxAge;
            sparkSpawnAccumulator += sparksToSpawnThisTick;
            int sparksToActuallySpawn = (int) sparkSpawnAccumulator;
            if (sparksToActuallySpawn > 0) {
                sparkSpawnAccumulator -= sparksToActuallySpawn;

                for (int j = 0; j < sparksToActuallySpawn; j++) {
                    if (this.sparkIndex >= this.totalSparks) break;

                    class_243 plasmaMotion = this.sparkDirections.get(this.sparkIndex);
                    this.sparkIndex++;

                    // Sparks start at 80% of this tick's glow radius, so later sparks start
                    // farther out.
                    class_243 plasmaSpawnPos = position.method_1019(plasmaMotion.method_1021(currentRadius * 0.8));
                    float strongSparkChance = 0.10f;
                    if (this.power > 10) {
                        float powerFractionForChance = class_3532.method_37960(this.power, 10.0f, 100.0f);
                        strongSparkChance = class_3532.method_16439(powerFractionForChance, 0.10f, 0.35f);
                    }

                    float force;
                    if (random.nextFloat() < strongSparkChance) {
                        force = class_3532.method_16439(this.power / 100.0f, 2.0f, 14.0f) * (0.9f + random.nextFloat() * 0.4f);
                    } else {
                        force = class_3532.method_16439(this.power / 100.0f, 1.3f, 6.5f) * (0.6f + random.nextFloat() * 0.4f);
                    }
                    plasmaMotion = plasmaMotion.method_1021(force);

                    PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                    level.method_8466(plasmaOptions, true, plasmaSpawnPos.field_1352, plasmaSpawnPos.field_1351, plasmaSpawnPos.field_1350, plasmaMotion.field_1352, plasmaMotion.field_1351, plasmaMotion.field_1350);
                }
            }
        }

        this.finished = false;
    }

    /**
     * Polled by the owner to decide when to drop the effect.
     */
    public boolean isFinished() {
        return finished;
    }
}
