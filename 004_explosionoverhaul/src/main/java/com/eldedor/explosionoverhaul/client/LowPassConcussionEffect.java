/*
 * Drives a client-side muffling effect by lowering the high-frequency gain and overall gain of one
 * OpenAL EFX low-pass filter, fed by timed concussion events and by a server-supplied deafness
 * level. start() sets a target strength and hold time and moves a phase machine IDLE → FADE_IN →
 * HOLD → FADE_OUT → IDLE, which onClientTick() advances once per client tick after register()
 * hooks it. Each tick computes eased HF and gain values, multiplies in the deafness gain, and
 * queues the filter writes on SoundEngineAudioQueue, so every EFX call, filter creation included,
 * runs on the audio thread. attachFilterToSource() and detachFilterFromSource() bind and unbind
 * that one shared filter on individual sources.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;

public class LowPassConcussionEffect {

    /**
     * IDLE means no timed effect; ticksInPhase increments on each tick of the other phases and
     * resets to 0 at every phase change.
     */
    private enum Phase { IDLE, FADE_IN, HOLD, FADE_OUT }

    /**
     * HF_MIN is the floor for GAINHF, so full strength still passes 1% of high frequencies;
     * strength 0..1 maps linearly onto HF_MAX..HF_MIN.
     */
    private static final float HF_MIN = 0.01f;
    private static final float HF_MAX = 1.0f;
    private static final float GAIN_MIN = 0.1f;
    private static final int FADE_IN_TICKS  = 40;   // 2s at 20 TPS
    private static final int FADE_OUT_TICKS = 100;  // 5s at 20 TPS

    // ── Effect state ──────────────────────────────────────────────────────────
    private static volatile Phase phase = Phase.IDLE;
    /**
     * Length of HOLD in client ticks; a fresh start sets seconds*20, and stacked starts add to it
     * up to 2000.
     */
    private static volatile int holdTicks = 0;
    private static volatile int ticksInPhase = 0;

    // ── OpenAL EFX state ──────────────────────────────────────────────────────
    private static final AtomicBoolean efxAvailable = new AtomicBoolean(false);
    /**
     * Written on the audio thread by ensureFilterExists() and read from the client thread, hence
     * volatile; 0 means no filter has been generated yet.
     */
    private static volatile int filterId = 0;
    /**
     * Targets the fades move toward; targetHfMin also encodes the accumulated strength, which
     * later start() calls recover from it.
     */
    private static volatile float targetHfMin = HF_MAX;
    private static volatile float targetGainMin = 1.0f;

    // ── Server deafness state (separate, layered on top of directional effect) ─
    private static volatile float currentDeafnessGain = 1.0f; // 1=normal, 0=silent

    // ── Sound Physics Remastered compatibility ────────────────────────────────
    // When true, the own EFX filter is not set up here and the direct filter
    // parameters are re-applied through SoundPhysicsCompatibility instead.
    private static volatile boolean compatibilityMode = false;

    // ── Config toggle ─────────────────────────────────────────────────────────
    public static volatile boolean enabled = true;
    public static volatile boolean debugShowChat = false;

    /**
     * Last values passed through applyFilterParamsOnAudioThread(); the getters expose them, and
     * onClientTick() compares lastAppliedGain with the deafness gain to decide whether one more
     * write is needed.
     */
    private static volatile float lastAppliedHf = HF_MAX;
    private static volatile float lastAppliedGain = 1.0f;

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Set the server-side deafness gain level (0=silent, 1=full hearing).
     * Does NOT trigger the directional low-pass effect pipeline.
     */
    public static void setDeafnessGain(float gain) {
        // Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
        currentDeafnessGain = Math.max(0f, Math.min(1f, gain));

        // Make sure the EFX filter exists — only if directional effect is IDLE
        if (phase == Phase.IDLE && currentDeafnessGain < 0.99f && !compatibilityMode) {
            // Gains of 0.99 and above count as full hearing and need no filter; isActive() and
            // onClientTick() use the same threshold.
            SoundEngineAudioQueue.enqueueAudio(() -> ensureFilterExists());
        }
    }

    public static void start(int seconds, float intensity) {
        if (!enabled) return;
        // seconds is clamped to 1..600, which is 20..12000 ticks.
        if (seconds < 1) seconds = 1;
        if (seconds > 600) seconds = 600;

        // With low-pass disabled in config, strength collapses to 0.001, giving targetHfMin ≈
        // 0.999, so high frequencies barely change while the gain still fades to 0.1.
        float effectiveIntensity = Config.CLIENT.enableLowPass.get() ? intensity : 0.001f;
        float addedStrength = Math.max(0f, Math.min(1f, effectiveIntensity));

        if (phase != Phase.IDLE) {
            // Recovers the strength already in effect from targetHfMin and adds the new one,
            // capped at 1. Example: targetHfMin 0.505 gives (1-0.505)/0.99 = 0.5; adding 0.3 gives
            // 0.8 and a new targetHfMin of 1-0.8*0.99 = 0.208.
            float currentStrength = (HF_MAX - targetHfMin) / (HF_MAX - HF_MIN);
            float totalStrength = Math.min(1f, currentStrength + addedStrength);
            targetHfMin = HF_MAX - totalStrength * (HF_MAX - HF_MIN);

            // Durations stack up to 2000 ticks, 100 s at 20 TPS.
            holdTicks = Math.min(2000, holdTicks + seconds * 20);

            // A running fade-out jumps straight back to full strength in HOLD, and its hold time
            // restarts at only the new duration rather than the stacked sum.
            if (phase == Phase.FADE_OUT) {
                phase = Phase.HOLD;
                ticksInPhase = 0;
                holdTicks = Math.min(2000, seconds * 20);
            }
        } else {
            float totalStrength = addedStrength;
            targetHfMin = HF_MAX - totalStrength * (HF_MAX - HF_MIN);
            
            // The gain target is fixed at 0.1 whatever the intensity; only HF depends on strength.
            targetGainMin = 0.1f;
            holdTicks = seconds * 20;
            ticksInPhase = 0;
            phase = Phase.FADE_IN;
        }

        // Initialisiere Filter, falls nötig (nur wenn keine Sound Physics Kompatibilität)
        if (!compatibilityMode) {
            // A failure during filter creation marks EFX unavailable, after which
            // applyFilterParamsOnAudioThread() stops queuing filter writes.
            SoundEngineAudioQueue.enqueueAudio(() -> {
                try {
                    ensureFilterExists();
                } catch (Throwable ex) {
                    efxAvailable.set(false);
                }
            });
            // Warteschlange sofort abarbeiten
            SoundEngineAudioQueue.drainNow();
        }

        if (debugShowChat) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                mc.field_1724.method_7353(
                        class_2561.method_43470("Low pass test queued for " + seconds + "s (strength="
                                + addedStrength + ")"),
                        false
                );
            }
        }
    }

    public static void start(int seconds, float intensity, double effectivePercent, String visibility, int intensityPercent) {
        // Показываем информационное сообщение
        if (debugShowChat) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470("__________________________________________"), false);
                // effectivePercent, visibility and intensityPercent are only used in this message;
                // the effect itself depends on seconds and intensity alone.
                String msg = String.format("Потужність контузії %.1f%% (%s) — Сила приглушення %d%%, Час приглушення %.1f сек",
                        effectivePercent, visibility, intensityPercent, (double) seconds);
                mc.field_1724.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1068), false);
                mc.field_1724.method_7353(class_2561.method_43470("__________________________________________"), false);
            }
        }
        // Запускаем эффект
        start(seconds, intensity);
    }

    /**
     * Resets to IDLE and sets lastApplied* to neutral at once, then queues writes that open the
     * filter fully. currentDeafnessGain is untouched, so the next tick reapplies any deafness
     * still in force.
     */
    public static void stop() {
        phase = Phase.IDLE;
        ticksInPhase = 0;
        lastAppliedHf = HF_MAX;
        lastAppliedGain = 1.0f;
        targetGainMin = 1.0f;

        // Reapply wrappers with full parameters first (covers Sound Physics override case)
        if (compatibilityMode) {
            SoundEngineAudioQueue.enqueueAudio(SoundPhysicsCompatibility::reapplyDirectFilterParameters);
        }

        SoundEngineAudioQueue.enqueueAudio(() -> {
            if (filterId != 0) {
                try {
                    EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, HF_MAX);
                    EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, 1.0f);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static boolean isActive() {
        // True while a timed phase runs or deafness is below 0.99.
        return phase != Phase.IDLE || currentDeafnessGain < 0.99f;
    }

    public static int getFilterId() {
        return filterId;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tick pipeline
    // ─────────────────────────────────────────────────────────────────────────

    public static void register() {
        // onClientTick() runs at the end of every client tick; all timing in this class is counted
        // in those ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    public static void onClientTick() {
        class_310 mc = class_310.method_1551();
        // Returns with no state change while mc.method_1493() is true, so phases do not advance on
        // such ticks.
        if (mc != null && mc.method_1493()) return;
        // Skips the tick when nothing is active, except for one last pass while lastAppliedGain
        // differs from the deafness gain: deafness going from 0.5 back to 1 leaves lastAppliedGain
        // at 0.5, so one tick writes gain 1 and later ticks skip.
        if (!(currentDeafnessGain < 0.99f || phase != Phase.IDLE || lastAppliedGain != currentDeafnessGain)) return;

        // Calculate current HF and GAIN from phase + server deafness
        float hf = HF_MAX;
        float gain = 1.0f;

        if (phase != Phase.IDLE) {
            ticksInPhase++;
            switch (phase) {
                case FADE_IN -> {
                    // Ease-out over 40 ticks: at tick 20, t = 0.5 and easeOutQuad = 0.75, so with
                    // targetHfMin 0.505 HF is 1 + (0.505-1)*0.75 ≈ 0.629 and gain is 1 +
                    // (0.1-1)*0.75 = 0.325.
                    float t = Math.min(1f, (float) ticksInPhase / FADE_IN_TICKS);
                    hf = lerp(HF_MAX, targetHfMin, easeOutQuad(t));
                    gain = lerp(1.0f, targetGainMin, easeOutQuad(t));
                    if (ticksInPhase >= FADE_IN_TICKS) {
                        phase = Phase.HOLD; ticksInPhase = 0;
                        hf = targetHfMin; gain = targetGainMin;
                    }
                }
                case HOLD -> {
                    hf = targetHfMin; gain = targetGainMin;
                    // HOLD ends once ticksInPhase reaches holdTicks; start() calls during HOLD
                    // raise holdTicks and lengthen it.
                    if (ticksInPhase >= holdTicks) {
                        phase = Phase.FADE_OUT; ticksInPhase = 0;
                    }
                }
                case FADE_OUT -> {
                    float t = Math.min(1f, (float) ticksInPhase / FADE_OUT_TICKS);
                    // Ease-in over 100 ticks makes recovery start slowly: halfway, easeInQuad
                    // gives 0.25, so three quarters of the muffling remains.
                    hf = lerp(targetHfMin, HF_MAX, easeInQuad(t));
                    gain = lerp(targetGainMin, 1.0f, easeInQuad(t));
                    // stop() resets to IDLE and queues a neutral reset; this tick still applies HF
                    // 1 and gain 1, times deafness, through the normal path.
                    if (ticksInPhase >= FADE_OUT_TICKS) { stop(); hf = HF_MAX; gain = 1.0f; }
                }
            }
        }

        // Apply server deafness on top — multiply, not override
        gain = gain * currentDeafnessGain;
        // After the deafness multiply (HOLD gain 0.1 × deafness 0.5 = 0.05) the gain is clamped to
        // 0..1; HF is never affected by deafness.
        gain = Math.max(0f, Math.min(1f, gain));

        applyFilterParamsOnAudioThread(hf, gain);
    }

    /**
     * Clamps and records the values, then queues the OpenAL EFX parameter
     * writes for the audio thread.
     */
    private static void applyFilterParamsOnAudioThread(float hf, float gain) {
        float clampedHf = Math.max(HF_MIN, Math.min(HF_MAX, hf));
        float clampedGain = Math.max(0f, Math.min(1f, gain));

        // Recorded before the EFX checks, so the getters report current values even when no filter
        // exists, as in compatibility mode.
        lastAppliedHf = clampedHf;
        lastAppliedGain = clampedGain;

        // In compatibility mode, use SoundPhysics wrappers (pass parameters now)
        if (compatibilityMode) {
            SoundEngineAudioQueue.enqueueAudio(SoundPhysicsCompatibility::reapplyDirectFilterParameters);
        }

        if (!efxAvailable.get()) return;
        // Copied so the queued writes target the filter id read when they were queued.
        int fid = filterId;
        if (fid == 0) return;

        SoundEngineAudioQueue.enqueueAudio(() -> {
            try {
                EXTEfx.alFilterf(fid, EXTEfx.AL_LOWPASS_GAINHF, clampedHf);
                EXTEfx.alFilterf(fid, EXTEfx.AL_LOWPASS_GAIN, clampedGain);
            } catch (Throwable ignored) {
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OpenAL EFX filter init (runs on audio thread, lazy)
    // ─────────────────────────────────────────────────────────────────────────

    private static void ensureFilterExists() {
        // EFX support is checked on the device of the current ALC context; a positive result is
        // cached, so the query repeats only until support is found.
        if (!efxAvailable.get()) {
            long ctx = ALC10.alcGetCurrentContext();
            long dev = ALC10.alcGetContextsDevice(ctx);
            if (!ALC10.alcIsExtensionPresent(dev, "ALC_EXT_EFX")) {
                efxAvailable.set(false);
                return;
            }
            efxAvailable.set(true);
        }

        // The filter is generated once, starts fully open and is reused; every attached source
        // shares it, so each parameter write affects them all together.
        if (filterId == 0) {
            filterId = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(filterId, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, 1.0f);
            EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, 1.0f);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * easeOutQuad front-loads change for a fast onset, easeInQuad back-loads it for a slow
     * recovery; both map 0 to 0 and 1 to 1.
     */
    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }

    private static float easeInQuad(float t) { return t * t; }

    /**
     * Maps OpenAL error codes to their constant names; unrecognised codes become AL_UNKNOWN_ERROR.
     */
    private static String alErrorName(int err) {
        return switch (err) {
            case AL10.AL_NO_ERROR -> "AL_NO_ERROR";
            case AL10.AL_INVALID_NAME -> "AL_INVALID_NAME";
            case AL10.AL_INVALID_ENUM -> "AL_INVALID_ENUM";
            case AL10.AL_INVALID_VALUE -> "AL_INVALID_VALUE";
            case AL10.AL_INVALID_OPERATION -> "AL_INVALID_OPERATION";
            case AL10.AL_OUT_OF_MEMORY -> "AL_OUT_OF_MEMORY";
            default -> "AL_UNKNOWN_ERROR";
        };
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Sound Physics Remastered interaction
    // ─────────────────────────────────────────────────────────────────────────


    /**
     * Sets whether Sound Physics Remastered compatibility is active.
     * When active, the own EFX filter is not set up from start() or
     * setDeafnessGain(), and parameters are re-applied through
     * SoundPhysicsCompatibility.
     */
    public static void setCompatibilityMode(boolean compatibilityActive) {
        compatibilityMode = compatibilityActive;
    }

    /** Returns current HF multiplier (0.01-1) */
    public static float getCurrentHfMultiplier() {
        return Math.max(HF_MIN, Math.min(HF_MAX, lastAppliedHf));
    }

    /** Returns current gain multiplier (0-1) */
    public static float getCurrentGainMultiplier() {
        return Math.max(0f, Math.min(1f, lastAppliedGain));
    }

    /**
     * Manually attach the contusion filter to a source.
     * Sources relative to the listener are left unfiltered.
     */
    public static void attachFilterToSource(int sourceId) {
        // Does nothing for non-positive ids, before EFX support is confirmed, or before the filter
        // exists; AL exceptions are swallowed.
        if (sourceId <= 0) return;
        if (!efxAvailable.get() || filterId == 0) return;
        try {
            if (!AL10.alIsSource(sourceId)) return;
            if (AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_RELATIVE) == AL10.AL_TRUE) return;
            AL10.alSourcei(sourceId, EXTEfx.AL_DIRECT_FILTER, filterId);
        } catch (Throwable ignored) {}
    }

    /**
     * Detach the contusion filter from a source (set DIRECT_FILTER back to NULL).
     */
    public static void detachFilterFromSource(int sourceId) {
        // Unlike attaching, no EFX or id checks are made here; alIsSource screens out ids that no
        // longer name a source.
        try {
            if (AL10.alIsSource(sourceId)) {
                AL10.alSourcei(sourceId, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
            }
        } catch (Throwable ignored) {}
    }
}
