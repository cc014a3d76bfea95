package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Concussion camera sway: a slow, drifting figure-eight of the view (disorientation) that fades in,
 * holds and fades out, in step with the concussion blur.
 *
 * Like the camera shake in {@link ClientEffects}, each tick first undoes the previous tick's
 * yaw/pitch offset on the local player and then applies the new one, so the player's own aim is kept.
 * The radius is the given intensity (already scaled by {@code cameraSwayIntensity} for explosions).
 */
@OnlyIn(Dist.CLIENT)
public class CameraShakeConcussionEffect {

    private static final int FADE_IN_TICKS = 10;
    private static final int FADE_OUT_TICKS = 100;
    /** Sway radius at intensity 1, in {@code Entity.turn} units (x0.15 = degrees). */
    private static final float YAW_RADIUS = 25.0f;
    private static final float PITCH_RADIUS = 15.0f;
    /** One sway loop takes about three seconds; the radius breathes at a slower, unrelated rate. */
    private static final float SWAY_SPEED = (float) (2.0 * Math.PI / 60.0);
    private static final float BREATH_SPEED = (float) (2.0 * Math.PI / 97.0);

    private enum Phase { IDLE, FADE_IN, HOLD, FADE_OUT }

    private static Phase phase = Phase.IDLE;
    private static int ticksInPhase = 0;
    private static int holdTicksLeft = 0;
    private static float targetIntensity = 0.0f;
    private static float fadeFrom = 0.0f;
    private static float currentIntensity = 0.0f;
    private static int swayTicks = 0;

    private static float lastYawOffset = 0.0f;
    private static float lastPitchOffset = 0.0f;

    /**
     * Starts the sway, or strengthens and extends the running one.
     *
     * @param seconds   how long the sway holds at full strength (fade in and out come on top)
     * @param intensity sway radius multiplier (1 = normal)
     */
    public static void start(int seconds, float intensity) {
        if (!Config.CLIENT.enableCameraSway.get()) return;
        int holdTicks = Math.max(1, Math.min(600, seconds)) * 20;
        float radius = Math.max(0.0f, Math.min(5.0f, intensity));
        if (radius <= 0.0f) return;

        if (phase == Phase.IDLE) {
            targetIntensity = radius;
            holdTicksLeft = holdTicks;
            swayTicks = 0;
            enterFadeIn();
            return;
        }

        holdTicksLeft = Math.max(holdTicksLeft, holdTicks);
        if (radius > targetIntensity) {
            targetIntensity = radius;
            enterFadeIn();
        } else if (phase == Phase.FADE_OUT) {
            enterFadeIn();
        }
    }

    /** Stops the sway at once; the last offset is taken back on the next tick. */
    public static void stop() {
        phase = Phase.IDLE;
        ticksInPhase = 0;
        holdTicksLeft = 0;
        targetIntensity = 0.0f;
        fadeFrom = 0.0f;
        currentIntensity = 0.0f;
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            lastYawOffset = 0.0f;
            lastPitchOffset = 0.0f;
            if (phase != Phase.IDLE) stop();
            return;
        }

        // Undo the previous tick's sway offset before applying a new one
        if (lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
            player.turn(-lastYawOffset, -lastPitchOffset);
            lastYawOffset = 0.0f;
            lastPitchOffset = 0.0f;
        }

        if (phase != Phase.IDLE && !Config.CLIENT.enableCameraSway.get()) {
            stop();
        }
        if (phase == Phase.IDLE) return;

        ticksInPhase++;
        switch (phase) {
            case FADE_IN -> {
                float t = Math.min(1.0f, (float) ticksInPhase / FADE_IN_TICKS);
                currentIntensity = lerp(fadeFrom, targetIntensity, easeOutQuad(t));
                if (ticksInPhase >= FADE_IN_TICKS) {
                    currentIntensity = targetIntensity;
                    phase = Phase.HOLD;
                    ticksInPhase = 0;
                }
            }
            case HOLD -> {
                currentIntensity = targetIntensity;
                holdTicksLeft--;
                if (holdTicksLeft <= 0) {
                    holdTicksLeft = 0;
                    fadeFrom = currentIntensity;
                    phase = Phase.FADE_OUT;
                    ticksInPhase = 0;
                }
            }
            case FADE_OUT -> {
                float t = Math.min(1.0f, (float) ticksInPhase / FADE_OUT_TICKS);
                currentIntensity = lerp(fadeFrom, 0.0f, easeInQuad(t));
                if (ticksInPhase >= FADE_OUT_TICKS) {
                    stop();
                    return;
                }
            }
            default -> { /* no-op */ }
        }

        swayTicks++;
        float angle = swayTicks * SWAY_SPEED;
        float breath = 0.8f + 0.2f * Mth.sin(swayTicks * BREATH_SPEED);
        float yawOffset = Mth.sin(angle) * YAW_RADIUS * currentIntensity * breath;
        float pitchOffset = Mth.sin(angle * 2.0f) * 0.5f * PITCH_RADIUS * currentIntensity * breath;

        player.turn(yawOffset, pitchOffset);
        lastYawOffset = yawOffset;
        lastPitchOffset = pitchOffset;
    }

    private static void enterFadeIn() {
        fadeFrom = currentIntensity;
        phase = Phase.FADE_IN;
        ticksInPhase = 0;
    }

    // Math helpers
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }
    private static float easeInQuad(float t) { return t * t; }
}
