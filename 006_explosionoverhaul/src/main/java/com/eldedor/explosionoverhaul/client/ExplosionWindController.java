/*
 * Keeps one slowly drifting horizontal wind in static state and turns it into particle drift. Each
 * tick() call eases currentWind 3% of the way toward a random compass direction at BASE_SPEED, and
 * picks a new direction every 80 to 199 calls. reset() zeroes the state, so the next tick draws a
 * fresh direction at once. The getters read currentWind and apply the client config switch and
 * speed multiplier. The dust and glow methods pair the normalized horizontal direction with a
 * speed read from a height profile, raised by 1.5 during precipitation.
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

    /**
     * Heights from 0 to 1 at which the two speed profiles are given; sampleProfile indexes the
     * profile arrays with these positions, so each profile must be as long as this array. Dust is
     * flat at 0.02, while glow gains 0.02 per quarter of height.
     */
    private static final double[] HEIGHT_STOPS = new double[]{0.0, 0.25, 0.5, 0.75, 1.0};
    private static final double[] DUST_SPEEDS = new double[]{0.02, 0.02, 0.02, 0.02, 0.02};
    private static final double[] GLOW_SPEEDS = new double[]{0.0, 0.02, 0.04, 0.06, 0.08};

    private static Vec3 currentWind = Vec3.f_82478_;
    private static Vec3 targetDirection = Vec3.f_82478_;
    /**
     * Counted down once per tick; starting at 0 makes the first tick pick a direction.
     */
    private static int ticksUntilDirectionShift = 0;

    private ExplosionWindController() {
    }

    public static void tick() {
        // Pick a new target direction periodically
        if (ticksUntilDirectionShift-- <= 0) {
            targetDirection = randomHorizontalDirection();
            // nextInt(120) returns 0 to 119, so the next shift comes 80 to 199 ticks later.
            ticksUntilDirectionShift = 80 + RANDOM.nextInt(120);
        }

        // With LERP_FACTOR 0.03, each tick closes 3% of the remaining gap: from calm toward a 0.05
        // target, the first tick gives 0.0015 and about 23 ticks reach half.
        Vec3 desiredWind = targetDirection.m_82490_(BASE_SPEED);

        // Smooth interpolation toward new wind
        currentWind = lerp(currentWind, desiredWind, LERP_FACTOR);

        // Clamp overall magnitude
        if (currentWind.m_82553_() > MAX_SPEED) {
            currentWind = currentWind.m_82541_().m_82490_(MAX_SPEED);
        }
    }

    public static void reset() {
        currentWind = Vec3.f_82478_;
        // currentWind then grows back from calm through the lerp, while the zeroed counter forces
        // a new direction on the next tick.
        targetDirection = Vec3.f_82478_;
        ticksUntilDirectionShift = 0;
    }

    public static Vec3 getWind() {
        // While the wind effect is disabled this returns Vec3.f_82478_; otherwise the stored wind
        // is scaled by the config multiplier, and getScaledWind also applies the caller's scale.
        if (!Config.CLIENT.enableWindEffect.get()) return Vec3.f_82478_;
        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        return currentWind.m_82490_(multiplier);
    }

    public static Vec3 getScaledWind(double scale) {
        if (!Config.CLIENT.enableWindEffect.get()) return Vec3.f_82478_;
        double multiplier = Config.CLIENT.windSpeedMultiplier.get();
        return currentWind.m_82490_(scale * multiplier);
    }

    /**
     * Returns the horizontal wind direction as a normalized vector
     */
    public static Vec3 getWindDirection() {
        if (!Config.CLIENT.enableWindEffect.get()) return Vec3.f_82478_;
        // Only x and z count, so any vertical part is dropped. Below a length of 0.0001 the shared
        // constant is returned instead of dividing by a near-zero length, and the dust and glow
        // vector methods detect that case by reference comparison.
        double length = Math.sqrt(currentWind.f_82479_ * currentWind.f_82479_ + currentWind.f_82481_ * currentWind.f_82481_);
        if (length < 0.0001) return Vec3.f_82478_;
        return new Vec3(currentWind.f_82479_ / length, 0, currentWind.f_82481_ / length);
    }

    /**
     * Calculates a multiplier based on the current weather in the world.
     */
    private static double getWeatherMultiplier() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            minecraft.f_91073_.m_204166_(minecraft.f_91074_.m_20183_()).m_203334_().m_264600_(minecraft.f_91074_.m_20183_());
            if (minecraft.f_91073_.m_46471_() || minecraft.f_91073_.m_46470_()) {
                return 1.5; // Apply a 50% speed boost during precipitation
            }
        }
        return 1.0; // No boost otherwise
    }

    /**
     * Computes the horizontal wind speed for dust particles at a given height percent based on config strength.
     */
    public static double computeDustSpeed(double heightPercent) {
        // The dust profile is flat, so with multiplier 1 the result is 0.02, or 0.03 during
        // precipitation.
        if (!Config.CLIENT.enableWindEffect.get()) return 0.0;
        double base = sampleProfile(heightPercent, DUST_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        return base * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    /**
     * Computes the horizontal wind speed for glow particles at a given height percent based on config strength.
     */
    public static double computeGlowSpeed(double heightPercent) {
        if (!Config.CLIENT.enableWindEffect.get()) return 0.0;
        // Glow speed rises with height: heightPercent 0.6 gives 0.048 before the config and
        // weather factors.
        double base = sampleProfile(heightPercent, GLOW_SPEEDS);
        double weatherMultiplier = getWeatherMultiplier();
        return base * Config.CLIENT.windSpeedMultiplier.get() * weatherMultiplier;
    }

    /**
     * Horizontal wind vector for dust particles (y=0), scaled by strength.
     */
    public static Vec3 getDustWindVector(double heightPercent) {
        Vec3 dir = getWindDirection();
        if (dir == Vec3.f_82478_) return dir;
        double speed = computeDustSpeed(heightPercent);
        return dir.m_82490_(speed);
    }

    /**
     * Horizontal wind vector for glow particles (y=0), scaled by strength.
     */
    public static Vec3 getGlowWindVector(double heightPercent) {
        Vec3 dir = getWindDirection();
        if (dir == Vec3.f_82478_) return dir;
        double speed = computeGlowSpeed(heightPercent);
        return dir.m_82490_(speed);
    }

    private static double sampleProfile(double heightPercent, double[] profile) {
        // The input is clamped to 0..1, and the first stop at or above it selects a segment. For
        // 0.6 the segment is 0.5..0.75, localT = 0.1 / 0.25 = 0.4, and glow gives 0.04 + 0.02 ×
        // 0.4 = 0.048. Equal stops yield localT 0 instead of dividing by zero.
        double value = Math.max(0.0, Math.min(1.0, heightPercent));
        for (int i = 1; i < HEIGHT_STOPS.length; i++) {
            double previousStop = HEIGHT_STOPS[i - 1];
            double nextStop = HEIGHT_STOPS[i];
            if (value <= nextStop) {
                double localT = (nextStop <= previousStop) ? 0.0 : (value - previousStop) / (nextStop - previousStop);
                double previousValue = profile[i - 1];
                double nextValue = profile[i];
                return previousValue + (nextValue - previousValue) * localT;
            }
        }
        // Reached only when every comparison fails, as with a NaN height, which then yields the
        // top profile value.
        return profile[profile.length - 1];
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        // t is clamped, so the result never passes either endpoint.
        double clampedT = Math.max(0.0, Math.min(1.0, t));
        double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * clampedT;
        double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * clampedT;
        double z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * clampedT;
        return new Vec3(x, y, z);
    }

    private static Vec3 randomHorizontalDirection() {
        // A uniform angle in 0..2π becomes a unit vector in the x–z plane with y 0.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double x = Math.cos(angle);
        double z = Math.sin(angle);
        return new Vec3(x, 0, z);
    }
}
