/*
 * Spawns an expanding spherical shockwave of plain particles for a few ticks. The constructor
 * derives lifetime, particles per tick, front thickness and a radius far beyond the fireball's
 * from power. Each tick() call grows the radius along an easing curve and scatters particles with
 * no velocity in a thin shell at that radius. The owner calls tick() until isFinished() is true.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.Random;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

public class ShockwaveEffect {

    private final class_638 level;
    private final class_243 position;
    private final float power;
    private final Random random = new Random();

    private int age = 0;
    private final int maxAge;
    private final float maxRadius;
    private final int particlesPerTick;
    private final float shellThickness; // Толщина "фронта" взрыва
    private boolean finished = false;

    public ShockwaveEffect(class_243 position, float power) {
        this.level = class_310.method_1551().field_1687;
        this.position = position;
        this.power = power;

        // 1. Время жизни: от 4 до 7 тактов (масштабируется к более мощным взрывам БЕЗ ЭКСПОНЕНТЫ)
        final float powerFractionForAge = class_3532.method_37960(this.power, 5.0f, 100.0f);
        // Power is mapped to a fraction over 5..100; at power 50 the fraction is about 0.474,
        // giving 4 + 3·0.474 ≈ 5.4, so 5 ticks.
        this.maxAge = (int) class_3532.method_16439(powerFractionForAge, 4.0f, 7.0f);

        // Расчет максимального радиуса
        final float powerFractionForRadius = class_3532.method_15363(power, 1.0f, 100.0f) / 100.0f;
        final float baseFireballRadius = class_3532.method_16439(powerFractionForRadius, 3.0f, 40.0f);
        // The multiplier follows the square root of power; at power 50: (7.07 − 2.24)/(10 − 2.24)
        // ≈ 0.623, so 2 + 6·0.623 ≈ 5.74.
        final float powerCbrt = (float) Math.sqrt(power);
        final float minCbrt = (float) Math.sqrt(5);
        final float maxCbrt = (float) Math.sqrt(100);
        final float shockwaveMultiplierLerp = class_3532.method_37960(powerCbrt, minCbrt, maxCbrt);
        final float shockwaveMultiplier = class_3532.method_16439(shockwaveMultiplierLerp, 2.0f, 8.0f);

        // At power 50: 21.5 × 5.74 × 3 ≈ 370 blocks.
        this.maxRadius = baseFireballRadius * shockwaveMultiplier * 3f; // Множитель * 3

        // 2. ЛОГИКА ЧАСТИЦ 2.0
        // Количество частиц линейно растет от 70 до 400 за тик.
        this.particlesPerTick = (int) class_3532.method_16439(powerFractionForAge, 70.0f, 400.0f);

        // At power 50 this gives about 226 particles per tick and a shell about 2.16 thick.
        this.shellThickness = class_3532.method_16439(powerFractionForAge, 0.5f, 4.0f);
    }

    public void tick() {
        // Nothing spawns without a client level, and such an effect never reports finished.
        if (finished || level == null) {
            return;
        }
        if (!Config.CLIENT.enableShockwaveEffect.get()) {
            finished = true;
            return;
        }
        age++;
        if (age > maxAge) {
            finished = true;
            return;
        }

        float progress = age / (float) maxAge; // Прогресс от 0.0 до 1.0

        // 3. СКОРОСТЬ ВОЛНЫ: замедление (easing out)
        // Используем синусоиду: красиво замедляет к концу
        float easedProgress = (float) class_3532.method_15374(progress * (float) (0.5 * Math.PI));
        float currentRadius = maxRadius * easedProgress;

        // 4. ЛОГИКА ЧАСТИЦ 2.0: Генерация
        for (int i = 0; i < particlesPerTick; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);

            // 5. Эффект "фронта": случайный разброс в радиусе
            float radiusOffset = (random.nextFloat() - 0.5f) * shellThickness;
            // Each particle sits within half the shell thickness inside or outside the front,
            // giving it depth.
            float finalRadius = currentRadius + radiusOffset;
            // Clamped so an early, small radius never turns negative and lands on the far side of
            // the centre.
            if (finalRadius < 0) finalRadius = 0;

            // Points are spread evenly over the sphere as in the fireball effect; the particles
            // get zero velocity, so the front moves only by respawning each tick.
            class_243 particlePos = position.method_1031(
                    finalRadius * Math.sin(phi) * Math.cos(theta),
                    finalRadius * Math.sin(phi) * Math.sin(theta),
                    finalRadius * Math.cos(phi)
            );

            // Используем простую частицу из ванили.
            this.level.method_8466(class_2398.field_11236, true, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350, 0, 0, 0);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
