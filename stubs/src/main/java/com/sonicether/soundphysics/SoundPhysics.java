// Stand-in for Sound Physics Remastered's com.sonicether.soundphysics.SoundPhysics: a plain replacement written from this mod's callers.
package com.sonicether.soundphysics;

/**
 * The entry point the mod's SoundPhysicsEnvironmentMixin injects into (by name and descriptor
 * {@code setEnvironment(IFFFFFFFFFF)V}) and SoundPhysicsCompatibility calls to re-apply cached values.
 */
public class SoundPhysics {
    /**
     * Applies a source's reverb send gains and cutoffs (four slots) and its direct cutoff and gain.
     * Sound Physics Remastered is not present in this host, so nothing is applied to OpenAL here.
     */
    public static void setEnvironment(int sourceID, float sendGain0, float sendGain1, float sendGain2, float sendGain3,
                                      float sendCutoff0, float sendCutoff1, float sendCutoff2, float sendCutoff3,
                                      float directCutoff, float directGain) {
    }
}
