// Stand-in for Sound Physics Remastered's com.sonicether.soundphysics.SoundPhysics: a plain replacement written from this mod's callers.
package com.sonicether.soundphysics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.sounds.SoundEngine;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;

/**
 * The entry point the mod's SoundPhysicsEnvironmentMixin injects into (by name and descriptor
 * {@code setEnvironment(IFFFFFFFFFF)V}) and SoundPhysicsCompatibility calls to re-apply cached values.
 *
 * <p>When the host loads this stand-in as a present mod, {@link #init(SoundEngine)} hooks sound playback: each sound
 * that starts gets its environment through {@link #setEnvironment}. The environment is plain open air (no reverb sends,
 * nothing occluded: direct gain and cutoff 1). {@code setEnvironment} sets its low-pass filters (one direct filter and
 * one per send) and attaches them to the source through OpenAL, as Sound Physics does.
 */
public class SoundPhysics {
    private static final int SENDS = 4;
    private static int directFilter;
    private static final int[] SEND_FILTERS = new int[SENDS];
    private static final Map<Integer, String> LAST_APPLIED = new ConcurrentHashMap<>();
    private static final Map<Integer, String> SOUNDS = new ConcurrentHashMap<>();
    private static volatile Consumer<String> output = line -> {
    };

    /** Hooks sound playback of this engine (Sound Physics' own mixins do this in the real game); lines go to {@code out}. */
    public static void init(SoundEngine engine, Consumer<String> out) {
        output = out;
        engine.addChannelStartHook((channel, sound) -> onPlaySound(channel.sourceId(), String.valueOf(sound.getLocation())));
    }

    /** A sound started on this source (sound thread): works out its environment and applies it. */
    public static void onPlaySound(int sourceID, String sound) {
        if (sourceID == 0) {
            return;
        }
        SOUNDS.put(sourceID, sound);
        LAST_APPLIED.remove(sourceID);
        setEnvironment(sourceID, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Applies a source's reverb send gains and cutoffs (four slots) and its direct cutoff and gain: sets the filters
     * and attaches them to the source. Runs on the sound thread, with the OpenAL context current.
     */
    public static void setEnvironment(int sourceID, float sendGain0, float sendGain1, float sendGain2, float sendGain3,
                                      float sendCutoff0, float sendCutoff1, float sendCutoff2, float sendCutoff3,
                                      float directCutoff, float directGain) {
        if (!AL10.alIsSource(sourceID)) {
            return;
        }
        if (directFilter == 0) {
            directFilter = lowPassFilter();
            for (int i = 0; i < SENDS; i++) {
                SEND_FILTERS[i] = lowPassFilter();
            }
        }
        float[] gains = {sendGain0, sendGain1, sendGain2, sendGain3};
        float[] cutoffs = {sendCutoff0, sendCutoff1, sendCutoff2, sendCutoff3};
        for (int i = 0; i < SENDS; i++) {
            EXTEfx.alFilterf(SEND_FILTERS[i], EXTEfx.AL_LOWPASS_GAIN, gains[i]);
            EXTEfx.alFilterf(SEND_FILTERS[i], EXTEfx.AL_LOWPASS_GAINHF, cutoffs[i]);
            // a context with fewer auxiliary sends rejects the higher ones; that error is cleared
            AL11.alSource3i(sourceID, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, i, SEND_FILTERS[i]);
            AL10.alGetError();
        }
        EXTEfx.alFilterf(directFilter, EXTEfx.AL_LOWPASS_GAIN, directGain);
        EXTEfx.alFilterf(directFilter, EXTEfx.AL_LOWPASS_GAINHF, directCutoff);
        AL10.alSourcei(sourceID, EXTEfx.AL_DIRECT_FILTER, directFilter);
        String applied = String.format(Locale.ROOT, "source %d (%s): direct filter %d gain %.2f gainhf %.2f",
                sourceID, SOUNDS.getOrDefault(sourceID, "?"), directFilter,
                EXTEfx.alGetFilterf(directFilter, EXTEfx.AL_LOWPASS_GAIN), EXTEfx.alGetFilterf(directFilter, EXTEfx.AL_LOWPASS_GAINHF));
        if (!applied.equals(LAST_APPLIED.put(sourceID, applied))) {
            output.accept("sound physics: " + applied);
        }
    }

    private static int lowPassFilter() {
        int filter = EXTEfx.alGenFilters();
        EXTEfx.alFilteri(filter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
        return filter;
    }
}
