/*
 * Intercepts SoundPhysics setEnvironment, which takes an OpenAL source id followed by ten floats:
 * four send gains, four send cutoffs, a direct cutoff and a direct gain. One inject hands every
 * incoming value to SoundPhysicsCompatibility.cacheParams. Each float also has its own
 * ModifyVariable handler that rewrites it before the method body runs: gains go through
 * combineGain and cutoffs through combineHF. Sources with the OpenAL relative flag set keep all
 * ten values unchanged.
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

/// Injects into {@link SoundPhysics#setEnvironment} to combine the concussion effect with the gain and cutoff parameters of non-relative sources.
@Mixin(value = SoundPhysics.class, remap = false)
public abstract class SoundPhysicsEnvironmentMixin {

    /// Caches the parameters SoundPhysics passes in.
    @Inject(method = "setEnvironment", at = @At("HEAD"), remap = false)
    private static void onSetEnvironment(int sourceID, float sg0, float sg1, float sg2, float sg3, float sc0, float sc1, float sc2, float sc3, float dc, float dg, CallbackInfo ci) {
        SoundPhysicsCompatibility.cacheParams(sourceID, sg0, sg1, sg2, sg3, sc0, sc1, sc2, sc3, dc, dg);
    }

    /**
     * Ordinal counts only the float parameters, so 0 to 3 are sg0 to sg3, 4 to 7 are sc0 to sc3, 8
     * is dc and 9 is dg; the int parameter is the source id used for the relative check.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 0, argsOnly = true)
    private static float modifySendGain0(float original, int sourceID) {
        // A source with AL_SOURCE_RELATIVE set is positioned relative to the listener, and its
        // value is returned as passed in.
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineGain(original);
    }

    /**
     * Same pass-through rule, applied to the second send gain, sg1.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 1, argsOnly = true)
    private static float modifySendGain1(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineGain(original);
    }

    /**
     * Third send gain, sg2, combined the same way.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 2, argsOnly = true)
    private static float modifySendGain2(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineGain(original);
    }

    /**
     * Fourth and last send gain, sg3; the next ordinal begins the cutoffs.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 3, argsOnly = true)
    private static float modifySendGain3(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineGain(original);
    }

    /**
     * Ordinal 4 is the first send cutoff, sc0; from here through ordinal 8 values go through
     * combineHF instead of combineGain.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 4, argsOnly = true)
    private static float modifySendCutoff0(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineHF(original);
    }

    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 5, argsOnly = true)
    private static float modifySendCutoff1(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineHF(original);
    }

    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 6, argsOnly = true)
    private static float modifySendCutoff2(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineHF(original);
    }

    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 7, argsOnly = true)
    private static float modifySendCutoff3(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineHF(original);
    }

    /**
     * Ordinal 8 is dc, the direct cutoff, which comes before the direct gain in the parameter list
     * and so is combined as a cutoff.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 8, argsOnly = true)
    private static float modifyDirectCutoff(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineHF(original);
    }

    /**
     * Ordinal 9, dg, is the last float parameter and is combined as a gain.
     */
    @ModifyVariable(method = "setEnvironment", at = @At("HEAD"), remap = false, ordinal = 9, argsOnly = true)
    private static float modifyDirectGain(float original, int sourceID) {
        if (isRelative(sourceID)) {
            return original;
        }
        return SoundPhysicsCompatibility.combineGain(original);
    }

    /**
     * Reads the source's AL_SOURCE_RELATIVE flag and compares it with AL_TRUE. Any Throwable from
     * the query gives false, so a source whose flag cannot be read is treated as non-relative and
     * its values are still combined. Each of the ten handlers calls this on its own, so one
     * setEnvironment call queries the flag ten times.
     */
    private static boolean isRelative(int sourceID) {
        try { return AL10.alGetSourcei(sourceID, AL10.AL_SOURCE_RELATIVE) == AL10.AL_TRUE; }
        catch (Throwable t) { return false; }
    }
}
