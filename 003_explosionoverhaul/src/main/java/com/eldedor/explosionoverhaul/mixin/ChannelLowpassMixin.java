/*
 * Hooks Channel play and stop so the concussion low-pass filter follows each OpenAL source. Filter
 * work goes through SoundEngineAudioQueue and runs at once only when the current thread is named
 * "Sound engine"; otherwise it waits for the next drain. Any Throwable from that work is
 * discarded, so playback and stopping go on.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.mojang.blaze3d.audio.Channel;
import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;
import com.eldedor.explosionoverhaul.client.SoundEngineAudioQueue;
import com.eldedor.explosionoverhaul.client.SoundPhysicsCompatibility;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for applying low-pass filter to sounds when concussion effect is active.
 */
@Mixin(value = Channel.class, remap = false)
public class ChannelLowpassMixin {

    @Shadow(remap = false)
    @Final
    private int source;

    @Inject(
            method = "play",
            at = @At("HEAD"),
            remap = false
    )
    private void onPlay(CallbackInfo ci) {
        try {
            boolean active = LowPassConcussionEffect.isActive();
            // Draining before the active check still flushes earlier queued work, such as a
            // pending detach, even when no filter will be attached now.
            if ("Sound engine".equals(Thread.currentThread().getName()))
                SoundEngineAudioQueue.drainNow();
            if (!active)
                return;

            SoundEngineAudioQueue.enqueueAudio(() -> LowPassConcussionEffect.attachFilterToSource(source));
            if ("Sound engine".equals(Thread.currentThread().getName()))
                SoundEngineAudioQueue.drainNow();
        } catch (Throwable ignored) {
        }
    }

    @Inject(
            method = "stop",
            at = @At("HEAD"),
            remap = false
    )
    private void onStop(CallbackInfo ci) {
        // Notify SoundPhysics compatibility of source stop
        if (SoundPhysicsCompatibility.isCompatibilityEnabled()) {
            SoundPhysicsCompatibility.onSourceStop(source);
        }
        // Detach our own filter
        try {
            // Detach is queued whether or not the effect is active, so a source filtered earlier
            // is cleared when it stops even after the effect has ended.
            SoundEngineAudioQueue.enqueueAudio(() -> LowPassConcussionEffect.detachFilterFromSource(source));
            if ("Sound engine".equals(Thread.currentThread().getName()))
                SoundEngineAudioQueue.drainNow();
        } catch (Throwable ignored) {
        }
    }
}
