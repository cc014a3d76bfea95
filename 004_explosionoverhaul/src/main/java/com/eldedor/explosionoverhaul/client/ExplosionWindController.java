/*
 * Keeps one shared, slowly drifting wind vector in static state and derives per-particle wind from
 * it. tick() must be called regularly. It picks a new random horizontal heading every 80 to 199
 * calls and eases the current vector 3% per call toward that heading at speed 0.05. The getters
 * scale the vector by the configured multiplier, or return the zero vector when wind is disabled.
 * The dust and glow helpers combine its unit direction with speeds read from height profiles and a
 * weather factor.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.Random;

import net.minecraft.class_1959;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Client-side wind model specifically used by the explosion overhaul. It
 * generates a slow, smoothed directional wind with independent height-based
 * profiles for dust and glow particles.
 */
public class ExplosionWindController {

    private static final double BASE_SPEED = 0.05;
    private static final double MAX_SPEED = 0.06;
    private static final double LERP_FACTOR = 0.03;

    private static final Random RANDOM = new Random();

    /**
     * Heights are fractions from 0 to 1. Each speed array needs the same length as this one, since
     * sampleProfile indexes both with the same i.
     */
    private static final double[] HEIGHT_STOPS = { 0.0, 0.25, 0.50, 0.75, 1.0 };

    // Wind speed profiles sampled at HEIGHT_STOPS
    private static final double[] DUST_SPEEDS = { 0.02, 0.02, 0.02, 0.02, 0.02 };
    /**
     * Glow speed rises linearly with height, from still at 0 to 0.08 at the top; dust uses a flat
     * 0.02 at every height.
     */
    private static final double[] GLOW_SPEEDS = { 0.00, 0.02, 0.04, 0.06, 0.08 };

    private static class_243 currentWind = class_243.field_1353;
    private static class_243 targetDirection = class_243.field_1353;
    /**
     * Starting at 0 makes the first tick choose a heading immediately; reset() relies on the same
     * behaviour.
     */
    private static int ticksUntilDirectionShift = 0;

    private ExplosionWindController() {
    }

    public static void tick() {
        // This is a post-decrement: the counter is compared before it drops, so after being set to
        // N the next heading change comes N+1 ticks later.
        if (ticksUntilDirectionShift-- <= 0) {
            targetDirection = randomHorizontalDirection();
            ticksUntilDirectionShift = 80 + RANDOM.nextInt(120);
        }

        class_243 desiredWind = targetDirection.method_1021(BASE_SPEED);
        // With factor 0.03, each tick closes 3% of the remaining gap, so from zero the vector
        // reaches about 0.027 after 25 ticks.
        currentWind = lerp(currentWind, desiredWind, LERP_FACTOR);

        // Caps the magnitude by rescaling to length 0.06 while keeping the direction.
        if (currentWind.method_1033() > MAX_SPEED) {
            currentWind = currentWind.method_1029().method_1021(MAX_SPEED);
        }
    }

    public static void reset() {
        currentWind = class_243.field_1353;
        targetDirection = class_243.field_1353;
        ticksUntilDirectionShift = 0;
    }

    public static class_243 getWind() {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return class_243.field_1353;
        }
        // Apply user multiplier to the raw vector
        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        // The vertical component is kept; the result is the raw vector times the user multiplier,
        // not a unit direction.
        return currentWind.method_1021(multiplier);
    }

    public static class_243 getScaledWind(double scale) {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return class_243.field_1353;
        }
        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        return currentWind.method_1021(scale * multiplier);
    }

    public static class_243 getWindDirection() {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return class_243.field_1353;
        }
        // Length uses only x and z, so the result is a flat unit vector. For example, wind (0.03,
        // 0, 0.04) gives length 0.05 and direction (0.6, 0, 0.8).
        double length = Math.sqrt(currentWind.field_1352 * currentWind.field_1352 + currentWind.field_1350 * currentWind.field_1350);
        if (length < 1.0E-4) {
            // Returns the shared zero constant itself, which getDustWindVector and
            // getGlowWindVector detect by reference comparison.
            return class_243.field_1353;
        }
        return new class_243(currentWind.field_1352 / length, 0.0, currentWind.field_1350 / length);
    }

    private static double getWeatherMultiplier() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 != null && minecraft.field_1724 != null) {
            class_1959 biome = minecraft.field_1687.method_23753(minecraft.field_1724.method_24515())
                    .comp_349();
            biome.method_48162(minecraft.field_1724.method_24515());

            // Either condition raises wind by half. With no level or player loaded, the factor
            // stays 1.0.
            if (minecraft.field_1687.method_8419() || minecraft.field_1687.method_8546()) {
                return 1.5;
            }
        }
        return 1.0; // Normal speed
    }

    public static double computeDustSpeed(double heightPercent) {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return 0.0;
        }
        double baseSpeed = sampleProfile(heightPercent, DUST_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        // Final speed is profile speed times config multiplier times weather factor, e.g. 0.02 ×
        // 1.0 × 1.5 = 0.03.
        return baseSpeed * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    public static double computeGlowSpeed(double heightPercent) {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return 0.0;
        }
        double baseSpeed = sampleProfile(heightPercent, GLOW_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        return baseSpeed * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    public static class_243 getDustWindVector(double heightPercent) {
        class_243 direction = getWindDirection();
        // Identity check against the constant returned for disabled or near-still wind; it skips
        // the speed computation in that case.
        if (direction == class_243.field_1353) {
            return direction;
        }
        return direction.method_1021(computeDustSpeed(heightPercent));
    }

    public static class_243 getGlowWindVector(double heightPercent) {
        class_243 direction = getWindDirection();
        if (direction == class_243.field_1353) {
            return direction;
        }
        return direction.method_1021(computeGlowSpeed(heightPercent));
    }

    private static double sampleProfile(double heightPercent, double[] speeds) {
        // Heights outside 0–1 clamp to the ends. Example with GLOW_SPEEDS at 0.6: the first stop
        // not below it is 0.75 (i = 3), t = (0.6 − 0.5) / 0.25 = 0.4, giving 0.04 + 0.02 × 0.4 =
        // 0.048.
        double clamped = Math.max(0.0, Math.min(1.0, heightPercent));
        for (int i = 1; i < HEIGHT_STOPS.length; i++) {
            double prevStop = HEIGHT_STOPS[i - 1];
            double stop = HEIGHT_STOPS[i];
            if (clamped <= stop) {
                // Guards against division by zero if two consecutive stops were equal.
                double t = (stop <= prevStop) ? 0.0 : (clamped - prevStop) / (stop - prevStop);
                double prevValue = speeds[i - 1];
                double value = speeds[i];
                return prevValue + (value - prevValue) * t;
            }
        }
        return speeds[speeds.length - 1];
    }

    private static class_243 lerp(class_243 from, class_243 to, double factor) {
        // The factor is clamped to 0–1, so the result always lies between from and to.
        double clamped = Math.max(0.0, Math.min(1.0, factor));
        double x = from.field_1352 + (to.field_1352 - from.field_1352) * clamped;
        double y = from.field_1351 + (to.field_1351 - from.field_1351) * clamped;
        double z = from.field_1350 + (to.field_1350 - from.field_1350) * clamped;
        return new class_243(x, y, z);
    }

    private static class_243 randomHorizontalDirection() {
        // The cos and sin of one angle give a vector of length 1 on the horizontal plane.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double x = Math.cos(angle);
        double z = Math.sin(angle);
        return new class_243(x, 0.0, z);
    }
}
