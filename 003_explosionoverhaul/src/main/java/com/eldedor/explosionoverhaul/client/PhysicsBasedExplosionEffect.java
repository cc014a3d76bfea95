/*
 * Drives one client-side explosion visual: the constructor turns a power value into a radius,
 * particle counts and a scale, and tick() spawns glow particles and plasma sparks from them over
 * the first eight ticks. Power is clamped to 1..100 and mapped linearly, so every derived size
 * grows in step with it. Spark directions are computed once as an even spread over a sphere, then
 * shuffled, and each tick takes the next ones in list order. tick() picks the REALISTIC_2 or
 * regular spawner from the client config on every call. isFinished() turns true when no level
 * exists, when explosion particles are disabled, or once age passes maxAge.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;
import com.eldedor.explosionoverhaul.PlasmaParticleOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class PhysicsBasedExplosionEffect {

    private final ClientLevel level;
    private final Random random;
    private final Vec3 position;
    private final float power;

    /**
     * Incremented before any spawning, so the first tick runs with age 1 and the last spawning
     * tick with age 8.
     */
    private int age = 0; // Лічильник тіків
    /**
     * Length of the spawning window, and the divisor that spreads both glow particles and sparks
     * across it.
     */
    private final int maxAge = 8; // Кількість тіків спавну частинок
    private final float maxRadius; 
    private final int particleCount;
    private final float particleScaleBase; // Базовий розмір частинок

    private final int totalLifetime;  // Повний час життя ефекту в тіках

    private boolean finished = false; // Прапорець завершення ефекту

    private final int totalSparks; // Загальна кількість іскр для цього вибуху
    /**
     * Carries the fractional part of the spark rate between ticks. With 3 sparks the rate is 0.375
     * per tick, so it reaches 1.125 on tick 3, 1.25 on tick 6 and exactly 1.0 on tick 8, giving
     * one spark on each of those ticks.
     */
    private float sparkSpawnAccumulator = 0.0f; // Накопичувач для дробового спавну іскор
    private final List<Vec3> sparkDirections; // Унікальні напрямки для кожної іскри
    private int sparkIndex = 0; // Індекс наступної іскри

    public PhysicsBasedExplosionEffect(Vec3 position, float power) {
        this.position = position;
        this.power = power;
        this.random = new Random();
        this.level = Minecraft.getInstance().level;

        // With no client level, every final field is set to zero and finished is already true, so
        // tick() returns at once.
        if (level == null) {
            this.finished = true;
            this.maxRadius = 0;
            this.particleCount = 0;
            this.particleScaleBase = 0;
            this.totalLifetime = 0;
            this.totalSparks = 0;
            this.sparkDirections = new ArrayList<>();
            return;
        }

        // Рівномірна шкала сили 1..100. 1 => радіус 3 м, 100 => радіус 40 м, між ними — лінійна інтерполяція
        float calcPower = Mth.clamp(power, 1.0F, 100.0F);
        // Because power is clamped to at least 1, t is at least 0.01. For example, power 50 gives
        // t = 0.5 and a radius of 3 + 37 × 0.5 = 21.5.
        float t = calcPower / 100.0F; // 0..1
        this.maxRadius = Mth.lerp(t, 3.0F, 40.0F);

        // Параметри, лінійно залежні від сили
        this.particleCount = (int) Mth.lerp(t, 40.0F, 400.0F);          // к-сть частинок
        // At t = 0.5 the base scale is 21.25, there are 220 particles, and there are 76 sparks
        // (76.5 truncated).
        this.particleScaleBase = Mth.lerp(t, 5.0F, 37.5F);              // базовий розмір частинок
        // Adds a random offset of -50..49 to a base of 300..1800 ticks. At t = 0.5 the base is
        // 1050, so the result falls between 1000 and 1099.
        this.totalLifetime = (int)Mth.lerp(t, 300.0F, 1800.0F) + this.random.nextInt(100) - 50; // Повний час життя ефекту в тіках (лінійний + випадковість, ±50)

        // Кількість іскор — лінійна залежність від сили (від 3 до 150)
        this.totalSparks = (int) Mth.lerp(t, 3.0F, 150.0F);
        this.sparkDirections = new ArrayList<>();

        // Генерація рівномірних напрямків (сфера Фібоначчі)
        if (totalSparks > 0) {
            // Because t is at least 0.01, totalSparks is at least 4, which keeps totalSparks - 1
            // in the loop below above zero.
            double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
            double angleIncrement = Math.PI * 2 * goldenRatio;

            for (int i = 0; i < totalSparks; i++) {
                // y steps evenly from 1 down to -1, and radius is the ring size at that height; x²
                // + z² + y² therefore comes to 1.
                double y = 1.0 - (i / (double)(totalSparks - 1)) * 2.0; 
                double radius = Math.sqrt(1.0 - y * y); 
                double theta = angleIncrement * i; 

                double x = Math.cos(theta) * radius;
                double z = Math.sin(theta) * radius;
                // The vertical component y is stored as the Z axis and the sine term becomes the
                // vertical Y. normalize only corrects rounding error, since the vector is already
                // unit length.
                this.sparkDirections.add(new Vec3(x, z, y).normalize()); // X, Z, Y для Minecraft
            }
            // The sparks are consumed in list order, so without this shuffle each tick would fire
            // a band running from one pole toward the other.
            Collections.shuffle(this.sparkDirections, random); // Перемішуємо, щоб не було патернів
        }
    }

    public void tick() {
        if (finished) return;

        // The config is read on every tick, so turning explosion particles off ends an effect that
        // is still running.
        if (!Config.CLIENT.enableExplosionParticles.get()) {
            this.finished = true;
            return;
        }

        age++;
        // With maxAge 8, particles spawn on calls 1 to 8, and the ninth call only marks the effect
        // finished.
        if (age > maxAge) {
            this.finished = true;
            return;
        }

        // Any mode other than REALISTIC_2 uses the regular spawner.
        if (Config.CLIENT.particleRenderMode.get() == Config.Client.ParticleRenderMode.REALISTIC_2) {
            tickRealistic2();
        } else {
            // Використовуємо REGULAR режим для REALISTIC як fallback
            tickRegular();
        }
    }

    /**
     * Spawns a single glow particle, only on tick 1, while sparks keep spawning on every tick
     * until the window closes.
     */
    private void tickRealistic2() {
        // В REALISTIC_2 режимі спавнимо одну частинку на першому тіку
        if (age == 1) { // Спавнимо на першому тіку
            float progress = age / (float)this.maxAge;
            // At progress 1/8 the radius factor is 0.125^0.4 ≈ 0.435, so the particle is offset
            // inside a cube about 0.435 × maxRadius wide.
            float currentRadius = this.maxRadius * (float)Math.pow(progress, 0.4);

            // Генерація позиції
            Vec3 particlePos = this.position.add(
                    (random.nextDouble() - 0.5) * currentRadius,
                    (random.nextDouble() - 0.5) * currentRadius,
                    (random.nextDouble() - 0.5) * currentRadius
            );

            // Генерація руху
            Vec3 motion = new Vec3(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );

            // Обчислюємо відносну відстань від центру в межах радіуса вибуху (0.25..1)
            double dy = particlePos.distanceTo(this.position);
            // Relative distance from the centre, clamped to 0.25..1, falling back to 0.5 when the
            // radius is not positive; it sets both the wind speed and a value passed to the
            // particle.
            double heightScaleClient = this.maxRadius <= 0.0 ? 0.5 : Mth.clamp(dy / (double) this.maxRadius, 0.25, 1.0);

            // Додавання вітру
            Vec3 windDir = com.eldedor.explosionoverhaul.client.ExplosionWindController.getWindDirection();
            double w = com.eldedor.explosionoverhaul.client.ExplosionWindController.computeGlowSpeed(heightScaleClient);
            // No wind is added when the controller returns Vec3.ZERO or a speed that is not
            // positive.
            if (windDir != Vec3.ZERO && w > 0.0) {
                Vec3 windMotion = windDir.scale(w * 0.6); // множитель для плавності
                motion = motion.add(windMotion);
            }

            // Визначення типу частинки
            double distance = particlePos.distanceTo(this.position);
            // Type 1 marks the inner 40% of the radius. With a radius of 21.5 that is any distance
            // under 8.6 blocks.
            int particleType = (distance / this.maxRadius < 0.4) ? 1 : 0;

            // Масштаб частинки фіксований і базується на силі вибуху
            float finalScale = this.particleScaleBase * (1.0f) * Config.CLIENT.particleSizeScale.get().floatValue();
            int animationVariant = 0;
            // Explosions of power 5 or below always use variant 2, and stronger ones pick 0 or 1
            // with equal odds.
            if (this.power <= 5.0f) {
                // Для слабых взрывов используем вариант 2
                animationVariant = 2;
            } else {
                animationVariant = (this.random.nextInt(2) == 0) ? 0 : 1;
            }

            // Создаем опции частицы
            CustomGlowParticleOptions options = new CustomGlowParticleOptions(
                    particleType,
                    this.power,
                    finalScale,
                    animationVariant,
                    (float)this.position.y,
                    (float)this.maxRadius,
                    (float)heightScaleClient
            );
            level.addParticle(options, particlePos.x, particlePos.y, particlePos.z, motion.x, motion.y, motion.z);
        }

        // --- СПАВН ПЛАЗМЕННЫХ ИСКР В REALISTIC_2 РЕЖИМЕ ---
        if (this.totalSparks > 0 && sparkIndex < this.totalSparks) {
                if (Config.CLIENT.enablePlasmaParticles.get()) {
                float progress = age / (float)this.maxAge;
                float currentRadius = this.maxRadius * (float)Math.pow(progress, 0.4); // Та же кривая роста, что и у основных частиц

                // With 76 sparks the rate is 9.5 per tick, so the accumulator alternates between 9
                // and 10 sparks and spawns 76 over the eight ticks.
                float sparkSpawnRatePerTick = (float) this.totalSparks / this.maxAge;
                sparkSpawnAccumulator += sparkSpawnRatePerTick;

                int sparksToActuallySpawn = (int) sparkSpawnAccumulator;
                if (sparksToActuallySpawn > 0) {
                    sparkSpawnAccumulator -= sparksToActuallySpawn;

                    for (int j = 0; j < sparksToActuallySpawn; j++) {
                        // Guards against running past the direction list if rounding in the
                        // accumulator ever produces an extra spark.
                        if (sparkIndex >= this.totalSparks) break;

                        Vec3 plasmaMotion = sparkDirections.get(sparkIndex);
                        sparkIndex++;

                        // Sparks start at 80% of the current radius along their own direction, not
                        // at the centre.
                        Vec3 plasmaSpawnPos = this.position.add(plasmaMotion.scale(currentRadius * 0.8));

                        float percentOfMaxPower = this.power / 100.0f;

                        float strongSparkChance = 0.1f;  // 10% шанс мощных искр
                        if (power > 10f) {
                            // The chance of a strong spark rises linearly from 0.1 at power 10 to
                            // 0.35 at power 100; power 55 gives 0.225.
                            float powerFactor = Mth.inverseLerp(this.power, 10.0f, 100.0f);
                            strongSparkChance = Mth.lerp(powerFactor, 0.1f, 0.35f); // до 35%
                        }

                        float initialSpeed;
                        if (random.nextFloat() < strongSparkChance) {
                            // Мощные искры
                            float base = Mth.lerp(percentOfMaxPower, 2.0f, 14.0f);
                            // At power 50 a strong spark has a base of 8 and a speed of 7.2 to
                            // 10.4.
                            initialSpeed = base * (0.9f + random.nextFloat() * 0.4f);
                        } else {
                            // Средние искры
                            float base = Mth.lerp(percentOfMaxPower, 1.3f, 6.5f);
                            // At power 50 a medium spark has a base of 3.9 and a speed of 2.34 to
                            // 3.9.
                            initialSpeed = base * (0.6f + random.nextFloat() * 0.4f);
                        }

                        // The direction vector has unit length, so scaling it gives a velocity
                        // whose magnitude is exactly initialSpeed.
                        plasmaMotion = plasmaMotion.scale(initialSpeed);

                        PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                        level.addParticle(plasmaOptions, true,
                                plasmaSpawnPos.x, plasmaSpawnPos.y, plasmaSpawnPos.z,
                                plasmaMotion.x, plasmaMotion.y, plasmaMotion.z);
                    }
                }
            }
        }

        finished = false;
    }

    private void tickRegular() {
        // Рассчитываем количество частиц для спавна в текущем тике (распределяем общее количество по maxAge тикам)
        int particlesThisTick = this.particleCount / this.maxAge;
        if (this.age == this.maxAge) {
            // Добавляем остаток в последнем тике, чтобы покрыть все частицы
            particlesThisTick = this.particleCount - (particlesThisTick * (this.maxAge - 1));
        }

        float progress = this.age / (float)this.maxAge; // 0..1
        // The radius grows as progress^0.4, so the shell expands quickly at first and slows down,
        // reaching maxRadius on tick 8.
        float currentRadius = this.maxRadius * (float)Math.pow(progress, 0.4);

        for (int i = 0; i < particlesThisTick; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = Math.PI * 2 * u;
            // Taking theta as uniform and phi as acos(2v − 1) spreads the points evenly over the
            // surface of the sphere. Particles sit on a shell of currentRadius, not inside it.
            double phi = Math.acos(2 * v - 1);

            Vec3 particlePos = this.position.add(
                    currentRadius * Math.sin(phi) * Math.cos(theta),
                    currentRadius * Math.sin(phi) * Math.sin(theta),
                    currentRadius * Math.cos(phi)
            );
            Vec3 motion = new Vec3(
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05,
                    (random.nextDouble() - 0.5) * 0.05
            );

            // 1. Вычисляем относительное расстояние от центра (0.25..1) для этой конкретной частицы
            double dy = particlePos.distanceTo(this.position);
            // The same clamped 0.25..1 relative distance as in REALISTIC_2, worked out for each
            // particle.
            double heightScale = this.maxRadius <= 0.0F ? 0.5 : Mth.clamp(dy / (double)this.maxRadius, 0.25, 1.0);

            // 2. Получаем глобальное направление флюгера и общую "силу ветра" на этом уровне
            Vec3 windDir = com.eldedor.explosionoverhaul.client.ExplosionWindController.getWindDirection();
            double w = com.eldedor.explosionoverhaul.client.ExplosionWindController.computeGlowSpeed(heightScale);

            // 3. Добавляем ветер к базовому движению частицы
            if (windDir != Vec3.ZERO && w > 0.0) {
                motion = motion.add(windDir.scale(w * 0.6));
            }

            double distance = particlePos.distanceTo(this.position);
            int particleType = (distance / this.maxRadius < 0.4) ? 1 : 0;

            // Unlike REALISTIC_2, each particle's size varies randomly between 0.8 and 1.2 times
            // the base, and is then scaled by the client size setting.
            float finalScale = this.particleScaleBase * (0.8f + random.nextFloat() * 0.4f) * Config.CLIENT.particleSizeScale.get().floatValue();

            // Определяем тип анимации для текущей частицы.
            int animationVariant = 0;
            if (this.power <= 5.0f) {
                // Для слабых взрывов используем вариант 2
                animationVariant = 2;
            } else {
                // Во всех остальных случаях случайно выбираем вариант 0 или 1.
                animationVariant = (this.random.nextInt(2) == 0) ? 0 : 1;
            }

            // Создаем опции частицы
            CustomGlowParticleOptions options = new CustomGlowParticleOptions(
                    particleType,
                    this.power,
                    finalScale,
                    animationVariant, // Передаем вычисленный тип анимации
                    (float)this.position.y,
                    (float)this.maxRadius,
                    (float)heightScale
            );
            level.addParticle(options, particlePos.x, particlePos.y, particlePos.z, motion.x, motion.y, motion.z);
        }

        // --- СПАВН ПЛАЗМЕННЫХ ИСКР ---
        if (this.totalSparks > 0 && sparkIndex < this.totalSparks) {
            // Uses the same accumulator and direction-list logic as the REALISTIC_2 spark block,
            // except that currentRadius here comes from the current tick's progress.
            if (Config.CLIENT.enablePlasmaParticles.get()) {
                float sparkSpawnRatePerTick = (float) this.totalSparks / this.maxAge;
                sparkSpawnAccumulator += sparkSpawnRatePerTick;

                int sparksToActuallySpawn = (int) sparkSpawnAccumulator;
                if (sparksToActuallySpawn > 0) {
                    sparkSpawnAccumulator -= sparksToActuallySpawn;

                    for (int j = 0; j < sparksToActuallySpawn; j++) {
                        if (sparkIndex >= this.totalSparks) break;

                        Vec3 plasmaMotion = sparkDirections.get(sparkIndex);
                        sparkIndex++;

                        // Плазменные искры вылетают не из центра, а немного "изнутри" от поверхности взрыва
                        Vec3 plasmaSpawnPos = this.position.add(plasmaMotion.scale(currentRadius * 0.8));

                        float percentOfMaxPower = this.power / 100.0f;

                        float strongSparkChance = 0.1f;  // 10% шанс мощных искр
                        if (power > 10f) {
                            float powerFactor = Mth.inverseLerp(this.power, 10.0f, 100.0f);
                            strongSparkChance = Mth.lerp(powerFactor, 0.1f, 0.35f); // до 35%
                        }

                        float initialSpeed;
                        if (random.nextFloat() < strongSparkChance) {
                            // Мощные искры
                            float base = Mth.lerp(percentOfMaxPower, 2.0f, 14.0f);
                            initialSpeed = base * (0.9f + random.nextFloat() * 0.4f);
                        } else {
                            // Средние искры
                            float base = Mth.lerp(percentOfMaxPower, 1.3f, 6.5f);
                            initialSpeed = base * (0.6f + random.nextFloat() * 0.4f);
                        }

                        plasmaMotion = plasmaMotion.scale(initialSpeed);

                        PlasmaParticleOptions plasmaOptions = new PlasmaParticleOptions(this.power);
                        // Искры спавнятся с `force` = `true`
                        level.addParticle(plasmaOptions, true,
                                plasmaSpawnPos.x, plasmaSpawnPos.y, plasmaSpawnPos.z,
                                plasmaMotion.x, plasmaMotion.y, plasmaMotion.z);
                    }
                }
            }
        }

        finished = false;
    }

    /**
     * Only becomes true in the constructor or in tick(); the two spawners set finished back to
     * false.
     */
    public boolean isFinished() {
        return finished;
    }
}
