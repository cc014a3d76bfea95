package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;

/**
 * Client-side global low-pass filter effect used for concussion-like muffling.
 *
 * Notes:
 * - All OpenAL calls are executed via Minecraft SoundEngine audio queue where possible.
 * - Tick updates only schedule audio commands; the SoundEngine applies them.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "explosionoverhaul", value = Dist.CLIENT)
public class LowPassConcussionEffect {

    /**
     * Floor for the high-frequency multiplier. Full strength 1 maps to this value, and
     * applyFilterParamsOnAudioThread never sends anything lower.
     */
    private static final float HF_MIN = 0.01f;   // value for extreme muffling
    private static final float HF_MAX = 1.0f;
    private static final float GAIN_MIN = 0.1f;

    /**
     * Durations are in client ticks. At 20 ticks per second, fade-in is 2 s and fade-out is 5 s.
     */
    private static final int FADE_IN_TICKS = 40;
    private static final int FADE_OUT_TICKS = 100;

    /**
     * The cycle runs FADE_IN -> HOLD -> FADE_OUT -> IDLE, and stop() sets IDLE. A start() during
     * FADE_OUT sends the effect back to HOLD.
     */
    private enum Phase { IDLE, FADE_IN, HOLD, FADE_OUT }
    private static volatile Phase phase = Phase.IDLE;

    // Keep ticks + timers volatile if read from different threads (hold/tick updates are in client tick)
    private static volatile int holdTicks = 0;
    private static volatile int ticksInPhase = 0;

    private static final AtomicBoolean efxAvailable = new AtomicBoolean(false);
    /**
     * 0 means no filter has been generated yet. ensureFilterExists generates one only while this
     * is 0, and nothing here deletes it.
     */
    private static volatile int filterId = 0;

    // Targets & state
    private static volatile float targetHfMin = HF_MAX;
    private static volatile float targetGainMin = 1.0f;
    // current deafness multiplier (0..1). 1 == full hearing.
    private static volatile float currentDeafnessGain = 1.0f;

    // User toggle for this effect
    public static volatile boolean enabled = true;

    // Debug toggle for chat messages
    public static volatile boolean debugShowChat = false;

    // Compatibility integration
    private static volatile boolean compatibilityMode = false;

    // Track last applied values so other systems can read current multipliers
    private static volatile float lastAppliedHf = 1.0f;
    private static volatile float lastAppliedGain = 1.0f;

    /** Update the global deafness gain (0..1). */
    public static void setDeafnessGain(float g) {
        // Values of 0.99 and above count as full hearing in isActive and in the tick's early
        // return.
        currentDeafnessGain = Math.max(0f, Math.min(1f, g));

        // If no explosion-driven fade is active, setting deafness may require the filter to exist.
        // Ensure the filter exists lazily on the audio thread.
        if (phase == Phase.IDLE && currentDeafnessGain < 0.99f && !compatibilityMode) {
            SoundEngineAudioQueue.enqueueAudio(LowPassConcussionEffect::ensureFilterExists);
        }
    }

    // Lazy init helper used from audio queue thread
    private static void ensureFilterExists() {
        // The extension is probed only until it is found once. If it is absent, filterId stays 0
        // and the direct EFX path stays off.
        if (!efxAvailable.get()) {
            long ctx = ALC10.alcGetCurrentContext();
            long dev = ALC10.alcGetContextsDevice(ctx);
            if (!ALC10.alcIsExtensionPresent(dev, "ALC_EXT_EFX")) {
                efxAvailable.set(false);
                return;
            } else {
                efxAvailable.set(true);
            }
        }

        // The filter is generated once and reused. stop() only resets its parameters.
        if (filterId == 0) {
            filterId = EXTEfx.alGenFilters();
            // set filter type (best-effort)
            EXTEfx.alFilteri(filterId, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            // initialize params to neutral so the first bind is audible and not silent
            EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, HF_MAX);
            EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, 1.0f);
        }
    }

    // Public API to start the global filter fade. Scheduled safely onto SoundEngine audio thread.
    public static void start(int holdSeconds, float intensity) {
        // respect local user toggle
        if (!enabled) return;
        // Hold is clamped to 1..600 s, which is 20..12000 ticks for a fresh effect.
        if (holdSeconds < 1) holdSeconds = 1;
        if (holdSeconds > 600) holdSeconds = 600;
        // If the config setting for low-pass is disabled, force a negligible intensity so
        // the applied HF multiplier remains effectively 1.0 (no audible change).
        float effectiveIntensity = Config.CLIENT.enableLowPass.get() ? intensity : 0.001f;
        // clamp intensity (0..1) and compute strength value
        float addedStrength = Math.max(0f, Math.min(1f, effectiveIntensity));

        // If already active, add addedStrength to current strength and extend hold time.
        if (phase != Phase.IDLE) {
            // compute current strength from current targetHfMin: currentStrength = (HF_MAX - targetHfMin) / (HF_MAX - HF_MIN)
            float currentStrength = (HF_MAX - targetHfMin) / (HF_MAX - HF_MIN);
            // Strengths add and saturate at 1. Example: targetHfMin 0.505 gives current strength
            // 0.495 / 0.99 = 0.5, and adding 0.7 caps at 1, so targetHfMin becomes 0.01.
            float totalStrength = Math.min(1f, currentStrength + addedStrength);
            targetHfMin = HF_MAX - totalStrength * (HF_MAX - HF_MIN);
            // extend hold time (keep consistent absolute duration semantics)
            holdTicks = Math.min(2000, holdTicks + holdSeconds * 20);
            // If we were fading out, re-enter hold so the new effect is clearly visible.
            if (phase == Phase.FADE_OUT) {
                // From FADE_OUT the hold restarts from the new duration alone. The next tick jumps
                // straight to targetHfMin with no fade-in.
                holdTicks = Math.min(2000, holdSeconds * 20);
                phase = Phase.HOLD;
                ticksInPhase = 0;
            }
        } else {
            // start new effect
            float totalStrength = addedStrength;
            // Example: intensity 0.5 gives 1 - 0.5 * 0.99 = 0.505.
            targetHfMin = HF_MAX - totalStrength * (HF_MAX - HF_MIN);
            // Gain always dips to GAIN_MIN, whatever the intensity.
            targetGainMin = GAIN_MIN;
            // The 2000-tick cap applies only on the extension path above, not here.
            holdTicks = holdSeconds * 20;
            ticksInPhase = 0;
            phase = Phase.FADE_IN;
        }

        // Ensure EFX filter object exists in a queued task (best-effort).
        // In compatibility mode the filter is not created here.
        if (!compatibilityMode) {
            // Any failure while creating the filter marks EFX unavailable, so later ticks skip
            // direct filter writes.
            SoundEngineAudioQueue.enqueueAudio(() -> {
                try {
                    ensureFilterExists();
                } catch (Throwable t) {
                    efxAvailable.set(false);
                }
            });
            SoundEngineAudioQueue.drainNow();
        }

        if (debugShowChat) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.player != null) {
                mc.player.displayClientMessage(Component.literal("Low pass test queued for " + holdSeconds + "s (strength=" + addedStrength + ")"), false);
            }
        }
    }

    // Overload that also shows a concussion summary in chat when debugging.
    public static void start(int holdSeconds, float intensity, double finalDamagePct, String visibility, int finalIntensityPct) {
        if (debugShowChat) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.player != null) {
                mc.player.displayClientMessage(Component.literal("__________________________________________"), false);

                // holdSeconds is shown before start() clamps it, so a 0 shows as 0.0 while 1 s is
                // applied.
                String msg = String.format(
                        "Потужність контузії %.1f%% (%s) — Сила приглушення %d%%, Час приглушення %.1f сек",
                        finalDamagePct,
                        visibility,
                        finalIntensityPct,
                        (double) holdSeconds
                );
                mc.player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.WHITE), false);

                mc.player.displayClientMessage(Component.literal("__________________________________________"), false);
            }
        }
        // delegate to existing start to do actual fade handling
        start(holdSeconds, intensity);
    }

    /**
     * Resets phase and the reported multipliers at once. holdTicks, targetHfMin and the deafness
     * gain are left as they are. The filter itself resets later, on the audio queue.
     */
    public static void stop() {
        phase = Phase.IDLE;
        ticksInPhase = 0;
        lastAppliedHf = HF_MAX;
        lastAppliedGain = 1.0f;
        targetGainMin = 1.0f;

        // If compatibility is active, immediately restore direct-filter parameters.
        if (compatibilityMode) {
            // In compatibility mode the dispatcher reapply is queued first, then the EFX reset
            // below.
            SoundEngineAudioQueue.enqueueAudio(SoundPhysicsCompatibility::reapplyDirectFilterParameters);
            // still enqueue full-reset to ensure the EFX filter is reset too
        }

        SoundEngineAudioQueue.enqueueAudio(() -> {
            // filterId is read when the task runs, not when it is queued.
            if (filterId != 0) {
                try {
                    EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, 1.0f);
                    EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, 1.0f);
                } catch (Throwable ignored) { }
            }
        });
    }

    public static boolean isActive() {
        // active if explosion-driven phase active OR deafness implies muffling
        return phase != Phase.IDLE || currentDeafnessGain < 0.99f;
    }

    // Exposed for compatibility/dispatcher: provide current filter id
    public static int getFilterId() {
        return filterId;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        onClientTick();
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Pausing freezes the phase timers and queues nothing.
        if (mc != null && mc.isPaused()) return; // respect pause

        // If both explosion phase idle and deafness neutral, nothing to do.
        if (currentDeafnessGain >= 0.99f && phase == Phase.IDLE && lastAppliedGain == currentDeafnessGain) {
            return; // nothing to do
        }

        float hf = HF_MAX;
        float gainInterp = 1.0f;

        if (phase != Phase.IDLE) {
            // The counter advances before it is checked, so fade-in reaches t = 1 on tick 40.
            ticksInPhase++;
            switch (phase) {
                case FADE_IN -> {
                    // Example: tick 20 gives t 0.5 and easeOutQuad 0.75. With targetHfMin 0.505,
                    // hf = 1 - 0.75 * 0.495 ≈ 0.629.
                    float t = Math.min(1f, (float) ticksInPhase / (float) FADE_IN_TICKS);
                    hf = lerp(HF_MAX, targetHfMin, easeOutQuad(t));
                    gainInterp = lerp(1.0f, targetGainMin, easeOutQuad(t));
                    if (ticksInPhase >= FADE_IN_TICKS) {
                        phase = Phase.HOLD;
                        ticksInPhase = 0;
                        hf = targetHfMin;
                        gainInterp = targetGainMin;
                    }
                }
                case HOLD -> {
                    hf = targetHfMin;
                    gainInterp = targetGainMin;
                    // start() may raise holdTicks mid-hold. ticksInPhase is not reset, so the hold
                    // simply lasts longer.
                    if (ticksInPhase >= holdTicks) {
                        phase = Phase.FADE_OUT;
                        ticksInPhase = 0;
                    }
                }
                case FADE_OUT -> {
                    float t = Math.min(1f, (float) ticksInPhase / (float) FADE_OUT_TICKS);
                    // easeInQuad starts slowly: at tick 50 of 100 the value is only 25% of the way
                    // back.
                    hf = lerp(targetHfMin, HF_MAX, easeInQuad(t));
                    gainInterp = lerp(targetGainMin, 1.0f, easeInQuad(t));
                    if (ticksInPhase >= FADE_OUT_TICKS) {
                        // This tick still applies hf 1 and a gain equal to the deafness gain,
                        // after stop() has queued its reset.
                        stop();
                        hf = HF_MAX;
                        gainInterp = 1.0f;
                    }
                }
                default -> { /* no-op */ }
            }
        }

        // apply deafness multiplier
        float combinedGain = Math.max(0f, Math.min(1f, gainInterp * currentDeafnessGain));
        applyFilterParamsOnAudioThread(hf, combinedGain);
    }

    /**
     * Called from the client tick. The last-applied values update at once, so the getters reflect
     * them before the audio thread does. In compatibility mode the direct path below can still be
     * queued too.
     */
    private static void applyFilterParamsOnAudioThread(float hf, float gain) {
        // clamp and store last applied
        float clampedHf = Math.max(HF_MIN, Math.min(HF_MAX, hf));
        float clampedGain = Math.max(0f, Math.min(1f, gain));
        lastAppliedHf = clampedHf;
        lastAppliedGain = clampedGain;

        // If compatibility mode active, delegate application to central dispatcher via audio queue.
        if (compatibilityMode) {
            // Use reapply dispatcher which queries LowPassConcussionEffect getters on audio thread.
            SoundEngineAudioQueue.enqueueAudio(SoundPhysicsCompatibility::reapplyDirectFilterParameters);
            // Note: we still update last applied values locally for other readers.
        }

        // Direct EFX path (only if the filter was created)
        if (!efxAvailable.get()) return;
        // The id is captured at tick time for the queued task.
        final int fid = filterId;
        if (fid == 0) return;

        SoundEngineAudioQueue.enqueueAudio(() -> {
            try {
                // set both HF and GAIN on audio thread
                EXTEfx.alFilterf(fid, EXTEfx.AL_LOWPASS_GAINHF, clampedHf);
                EXTEfx.alFilterf(fid, EXTEfx.AL_LOWPASS_GAIN, clampedGain);
            } catch (Throwable ignored) { }
        });
    }

    // Math helpers
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Example: t 0.5 gives 0.75, while easeInQuad gives 0.25.
     */
    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }
    private static float easeInQuad(float t) { return t * t; }

    @SuppressWarnings("unused")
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

    // Compatibility API for dispatcher / opt-in systems
    public static void setCompatibilityMode(boolean active) { compatibilityMode = active; }

    // Read current applied multipliers (for other direct-filter writers)
    public static float getCurrentHfMultiplier() { return Math.max(HF_MIN, Math.min(HF_MAX, lastAppliedHf)); }
    public static float getCurrentGainMultiplier() { return Math.max(0f, Math.min(1f, lastAppliedGain)); }

    // Attach/detach the global lowpass filter to a source.
    public static void attachFilterToSource(int alSource) {
        if (alSource <= 0) return;
        // A source is attached only when a filter exists. Listener-relative sources are skipped
        // below.
        if (!efxAvailable.get() || filterId == 0) return;
        try {
            if (!AL10.alIsSource(alSource)) return;
            int relative = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_RELATIVE);
            if (relative == AL10.AL_TRUE) return; // don't attach to listener-relative sources
            int AL_DIRECT_FILTER = 0x20005;
            AL10.alSourcei(alSource, AL_DIRECT_FILTER, filterId);
        } catch (Throwable ignored) { }
    }

    /**
     * No id or EFX checks here. alIsSource alone decides, and filter 0 clears the source's direct
     * filter.
     */
    public static void detachFilterFromSource(int alSource) {
        try {
            if (AL10.alIsSource(alSource)) {
                int AL_DIRECT_FILTER = 0x20005;
                AL10.alSourcei(alSource, AL_DIRECT_FILTER, 0);
            }
        } catch (Throwable ignored) { }
    }
}
