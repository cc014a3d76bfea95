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

    /** Sway radius at intensity 1, in {@code Entity.turn} units (x0.15 = degrees). */
    private static final float YAW_RADIUS = 25.0f;
    private static final float PITCH_RADIUS = 15.0f;
    /** One sway loop takes about three seconds; the radius breathes at a slower, unrelated rate. */
    private static final float SWAY_SPEED = (float) (2.0 * Math.PI / 60.0);
    private static final float BREATH_SPEED = (float) (2.0 * Math.PI / 97.0);

    private static final ConcussionFade FADE = new ConcussionFade();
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
        float radius = Math.max(0.0f, Math.min(5.0f, intensity));
        if (radius <= 0.0f) return;

        if (!FADE.isActive()) {
            swayTicks = 0;
        }
        FADE.start(seconds, radius);
    }

    /** Stops the sway at once; the last offset is taken back on the next tick. */
    public static void stop() {
        FADE.stop();
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            lastYawOffset = 0.0f;
            lastPitchOffset = 0.0f;
            if (FADE.isActive()) stop();
            return;
        }

        // Undo the previous tick's sway offset before applying a new one
        if (lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
            player.turn(-lastYawOffset, -lastPitchOffset);
            lastYawOffset = 0.0f;
            lastPitchOffset = 0.0f;
        }

        if (FADE.isActive() && !Config.CLIENT.enableCameraSway.get()) {
            stop();
        }
        if (!FADE.isActive()) return;

        FADE.tick();
        if (!FADE.isActive()) return;
        float currentIntensity = FADE.strength();

        swayTicks++;
        float angle = swayTicks * SWAY_SPEED;
        float breath = 0.8f + 0.2f * Mth.sin(swayTicks * BREATH_SPEED);
        float yawOffset = Mth.sin(angle) * YAW_RADIUS * currentIntensity * breath;
        float pitchOffset = Mth.sin(angle * 2.0f) * 0.5f * PITCH_RADIUS * currentIntensity * breath;

        player.turn(yawOffset, pitchOffset);
        lastYawOffset = yawOffset;
        lastPitchOffset = pitchOffset;
    }
}
