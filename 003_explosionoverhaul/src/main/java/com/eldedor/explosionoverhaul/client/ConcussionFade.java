package com.eldedor.explosionoverhaul.client;

/**
 * The strength curve of a concussion effect: fades in, holds for its time and fades out.
 * The concussion blur ({@link Blur}) and camera sway ({@link CameraShakeConcussionEffect}) each run one.
 */
final class ConcussionFade {

    private static final int FADE_IN_TICKS = 10;
    private static final int FADE_OUT_TICKS = 100;

    private enum Phase { IDLE, FADE_IN, HOLD, FADE_OUT }

    private Phase phase = Phase.IDLE;
    private int ticksInPhase = 0;
    private int holdTicksLeft = 0;
    private float targetStrength = 0.0f;
    private float fadeFrom = 0.0f;
    private float currentStrength = 0.0f;

    /**
     * Starts the fade, or strengthens and extends the running one.
     *
     * @param seconds  how long the strength holds (fade in and out come on top)
     * @param strength the strength to hold
     */
    void start(int seconds, float strength) {
        int holdTicks = Math.max(1, Math.min(600, seconds)) * 20;

        if (phase == Phase.IDLE) {
            targetStrength = strength;
            holdTicksLeft = holdTicks;
            enterFadeIn();
            return;
        }

        holdTicksLeft = Math.max(holdTicksLeft, holdTicks);
        if (strength > targetStrength) {
            targetStrength = strength;
            enterFadeIn();
        } else if (phase == Phase.FADE_OUT) {
            // Fading out: come back up to the running strength
            enterFadeIn();
        }
    }

    void stop() {
        phase = Phase.IDLE;
        ticksInPhase = 0;
        holdTicksLeft = 0;
        targetStrength = 0.0f;
        fadeFrom = 0.0f;
        currentStrength = 0.0f;
    }

    boolean isActive() {
        return phase != Phase.IDLE;
    }

    float strength() {
        return currentStrength;
    }

    /** Advances one tick; at the end of the fade-out the fade stops (strength 0). */
    void tick() {
        if (phase == Phase.IDLE) return;
        ticksInPhase++;
        switch (phase) {
            case FADE_IN -> {
                float t = Math.min(1.0f, (float) ticksInPhase / FADE_IN_TICKS);
                currentStrength = lerp(fadeFrom, targetStrength, easeOutQuad(t));
                if (ticksInPhase >= FADE_IN_TICKS) {
                    currentStrength = targetStrength;
                    phase = Phase.HOLD;
                    ticksInPhase = 0;
                }
            }
            case HOLD -> {
                currentStrength = targetStrength;
                holdTicksLeft--;
                if (holdTicksLeft <= 0) {
                    holdTicksLeft = 0;
                    fadeFrom = currentStrength;
                    phase = Phase.FADE_OUT;
                    ticksInPhase = 0;
                }
            }
            case FADE_OUT -> {
                float t = Math.min(1.0f, (float) ticksInPhase / FADE_OUT_TICKS);
                currentStrength = lerp(fadeFrom, 0.0f, easeInQuad(t));
                if (ticksInPhase >= FADE_OUT_TICKS) {
                    stop();
                }
            }
            default -> { /* no-op */ }
        }
    }

    private void enterFadeIn() {
        fadeFrom = currentStrength;
        phase = Phase.FADE_IN;
        ticksInPhase = 0;
    }

    // Math helpers
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }
    private static float easeInQuad(float t) { return t * t; }
}
