/*
 * Adjusts the arguments of SoundPhysics.setEnvironment before its body runs. An injection at the
 * head passes the source id and all ten float arguments to SoundPhysicsCompatibility.cacheParams.
 * Separate handlers then replace the four send gains and the direct gain through combineGain. The
 * four send cutoffs and the direct cutoff go through combineHF. Sources with AL_SOURCE_RELATIVE
 * set keep every value unchanged.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.sonicether.soundphysics.SoundPhysics;
import com.eldedor.explosionoverhaul.client.SoundPhysicsCompatibility;

import org.lwjgl.openal.AL10;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false makes Mixin look up setEnvironment by its literal name instead of through the
 * game's mappings.
 */
@Mixin(value = SoundPhysics.class, remap = false)
public abstract class SoundPhysicsEnvironmentMixin {

    /**
     * Inject into setEnvironment to capture parameters
     */
    @Inject(
            method = "setEnvironment",
            at = @At("HEAD")
    )
    private static void onSetEnvironment(
            int sourceID,
            float sendGain0, float sendGain1, float sendGain2, float sendGain3,
            float sendCutoff0, float sendCutoff1, float sendCutoff2, float sendCutoff3,
            float directCutoff,
            float directGain,
            CallbackInfo ci
    ) {
        // Cache parameters for compatibility layer
        SoundPhysicsCompatibility.cacheParams(
                sourceID,
                sendGain0, sendGain1, sendGain2, sendGain3,
                sendCutoff0, sendCutoff1, sendCutoff2, sendCutoff3,
                directCutoff, directGain
        );
    }

    // ═══════════════════════════════════════════════════════════════════
    // SEND GAIN MODIFICATION (Reverb send levels)
    // ═══════════════════════════════════════════════════════════════════

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 0,  // sendGain0
            argsOnly = true
    )
    private static float modifySendGain0(float value, int sourceID) {
        // ordinal counts only the float parameters of setEnvironment: 0 to 3 are the send gains, 4
        // to 7 the send cutoffs, 8 directCutoff and 9 directGain. sourceID is the target's int
        // argument, passed in alongside the value.
        if (isRelative(sourceID)) return value;
        // Each handler rewrites only its own parameter, so every value is combined on its own.
        return SoundPhysicsCompatibility.combineGain(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 1,  // sendGain1
            argsOnly = true
    )
    private static float modifySendGain1(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineGain(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 2,  // sendGain2
            argsOnly = true
    )
    private static float modifySendGain2(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineGain(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 3,  // sendGain3
            argsOnly = true
    )
    private static float modifySendGain3(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        // All four send gain slots get the same treatment; only the ordinal differs.
        return SoundPhysicsCompatibility.combineGain(value);
    }

    // ═══════════════════════════════════════════════════════════════════
    // CUTOFF MODIFICATION (Frequency rolloff)
    // ═══════════════════════════════════════════════════════════════════

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 4,  // sendCutoff0
            argsOnly = true
    )
    private static float modifySendCutoff0(float value, int sourceID) {
        // Cutoff handlers use combineHF rather than combineGain, so high-frequency values are
        // combined separately from the gains.
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineHF(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 5,  // sendCutoff1
            argsOnly = true
    )
    private static float modifySendCutoff1(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineHF(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 6,  // sendCutoff2
            argsOnly = true
    )
    private static float modifySendCutoff2(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineHF(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 7,  // sendCutoff3
            argsOnly = true
    )
    private static float modifySendCutoff3(float value, int sourceID) {
        if (isRelative(sourceID)) return value;
        // The four send cutoffs, ordinals 4 to 7, each go through combineHF on their own and never
        // read one another's values.
        return SoundPhysicsCompatibility.combineHF(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 8,  // directCutoff
            argsOnly = true
    )
    private static float modifyDirectCutoff(float value, int sourceID) {
        // The direct-path cutoff, ordinal 8, follows the same combineHF rule as the four send
        // cutoffs.
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineHF(value);
    }

    @ModifyVariable(
            method = "setEnvironment",
            at = @At("HEAD"),
            ordinal = 9,  // directGain
            argsOnly = true
    )
    private static float modifyDirectGain(float value, int sourceID) {
        // directGain is the last float parameter, ordinal 9, and is combined like the send gains.
        if (isRelative(sourceID)) return value;
        return SoundPhysicsCompatibility.combineGain(value);
    }

    // ═══════════════════════════════════════════════════════════════════
    // HELPER
    // ═══════════════════════════════════════════════════════════════════

    private static boolean isRelative(int sourceID) {
        // Returns true only when OpenAL reports AL_SOURCE_RELATIVE as 1 (AL_TRUE) for this source.
        try {
            return AL10.alGetSourcei(sourceID, 514 /* AL_SOURCE_RELATIVE */) == 1;
        } catch (Throwable ignored) {
            // If the query throws, the source counts as non-relative, so its values are still
            // combined.
            return false;
        }
    }
}
