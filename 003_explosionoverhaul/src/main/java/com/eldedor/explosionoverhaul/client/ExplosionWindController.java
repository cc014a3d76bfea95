/*
 * Simulates a slowly wandering horizontal wind for explosion particles, kept entirely in static
 * state. tick() runs once per client tick: now and then it picks a new random heading, then eases
 * the current wind vector toward it. The getters scale that vector by the configured multiplier,
 * or return zero when the wind effect is disabled. The dust and glow helpers combine the
 * normalized heading with a speed taken from a height profile, raised in rain or thunder.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class ExplosionWindController {

    private static final double BASE_SPEED = 0.05;
    private static final double MAX_SPEED = 0.06;
    private static final double LERP_FACTOR = 0.03;
    private static final Random RANDOM = new Random();

    private static final double[] HEIGHT_STOPS = {0.0, 0.25, 0.5, 0.75, 1.0};
    private static final double[] DUST_SPEEDS = {0.02, 0.02, 0.02, 0.02, 0.02};
    /**
     * These are speed profiles sampled at HEIGHT_STOPS: dust holds a constant 0.02 at every
     * height, while glow rises linearly from 0 at the bottom to 0.08 at the top.
     */
    private static final double[] GLOW_SPEEDS = {0.0, 0.02, 0.04, 0.06, 0.08};

    private static Vec3 currentWind = Vec3.ZERO;
    private static Vec3 targetDirection = Vec3.ZERO;
    private static int ticksUntilDirectionShift = 0;

    private ExplosionWindController() {
    }

    public static void tick() {
        // Because of the post-decrement, the heading changes once the counter is at or below zero,
        // including the first tick after reset. It then waits 80 to 199 ticks.
        if (ticksUntilDirectionShift-- <= 0) {
            targetDirection = randomHorizontalDirection();
            ticksUntilDirectionShift = 80 + RANDOM.nextInt(120);
        }

        Vec3 desiredWind = targetDirection.scale(BASE_SPEED);
        // Each tick closes 3% of the remaining gap, so after a heading change the wind turns
        // gradually over dozens of ticks rather than snapping.
        currentWind = lerp(currentWind, desiredWind, LERP_FACTOR);

        if (currentWind.length() > MAX_SPEED) {
            currentWind = currentWind.normalize().scale(MAX_SPEED);
        }
    }

    public static void reset() {
        currentWind = Vec3.ZERO;
        targetDirection = Vec3.ZERO;
        ticksUntilDirectionShift = 0;
    }

    public static Vec3 getWind() {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return Vec3.ZERO;
        }

        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        return currentWind.scale(multiplier);
    }

    public static Vec3 getScaledWind(double scale) {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return Vec3.ZERO;
        }

        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        return currentWind.scale(scale * multiplier);
    }

    public static Vec3 getWindDirection() {
        if (!Config.CLIENT.enableWindEffect.get()) {
            return Vec3.ZERO;
        }

        // Only x and z are used. Below 1e-4 the heading counts as undefined and the shared
        // Vec3.ZERO constant is returned, which the vector helpers detect by identity.
        double length = Math.sqrt(currentWind.x * currentWind.x + currentWind.z * currentWind.z);
        if (length < 1.0E-4) {
            return Vec3.ZERO;
        }
        return new Vec3(currentWind.x / length, 0.0, currentWind.z / length);
    }

    private static double getWeatherMultiplier() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.player != null) {
            var biome = minecraft.level.getBiome(minecraft.player.blockPosition());
            biome.value().getPrecipitationAt(minecraft.player.blockPosition());

            // Rain or thunder raises the speed by half; with no level or player the multiplier
            // stays 1.0.
            if (minecraft.level.isRaining() || minecraft.level.isThundering()) {
                return 1.5;
            }
        }
        return 1.0;
    }

    public static double computeDustSpeed(double heightPercent) {
        if (!Config.CLIENT.enableWindEffect.get()) return 0.0;
        double baseSpeed = sampleProfile(heightPercent, DUST_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        // e.g. a config multiplier of 1.0 in rain gives 0.02 * 1.0 * 1.5 = 0.03.
        return baseSpeed * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    public static double computeGlowSpeed(double heightPercent) {
        if (!Config.CLIENT.enableWindEffect.get()) return 0.0;
        double baseSpeed = sampleProfile(heightPercent, GLOW_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        return baseSpeed * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    public static Vec3 getDustWindVector(double heightPercent) {
        Vec3 direction = getWindDirection();
        // The identity check works because getWindDirection returns the Vec3.ZERO constant itself
        // both when the wind is disabled and when it is calm.
        if (direction == Vec3.ZERO) {
            return direction;
        }
        return direction.scale(computeDustSpeed(heightPercent));
    }

    public static Vec3 getGlowWindVector(double heightPercent) {
        Vec3 direction = getWindDirection();
        if (direction == Vec3.ZERO) {
            return direction;
        }
        return direction.scale(computeGlowSpeed(heightPercent));
    }

    private static double sampleProfile(double heightPercent, double[] speeds) {
        // Clamps to 0..1, finds the first stop at or above the value and interpolates from the
        // previous stop. E.g. 0.6 on the glow profile lies between 0.5 and 0.75, so t = 0.4,
        // giving 0.04 + 0.02 * 0.4 = 0.048. A NaN input fails every comparison and falls through
        // to the last speed.
        double clamped = Math.max(0.0, Math.min(1.0, heightPercent));
        for (int i = 1; i < HEIGHT_STOPS.length; i++) {
            double prevStop = HEIGHT_STOPS[i - 1];
            double stop = HEIGHT_STOPS[i];
            if (clamped <= stop) {
                double t = stop <= prevStop ? 0.0 : (clamped - prevStop) / (stop - prevStop);
                double prevValue = speeds[i - 1];
                double value = speeds[i];
                return prevValue + (value - prevValue) * t;
            }
        }
        return speeds[speeds.length - 1];
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double factor) {
        double clamped = Math.max(0.0, Math.min(1.0, factor));
        double x = from.x + (to.x - from.x) * clamped;
        double y = from.y + (to.y - from.y) * clamped;
        double z = from.z + (to.z - from.z) * clamped;
        return new Vec3(x, y, z);
    }

    private static Vec3 randomHorizontalDirection() {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double x = Math.cos(angle);
        double z = Math.sin(angle);
        return new Vec3(x, 0.0, z);
    }
}
