/*
 * Each sound engine tick, flushes queued audio work and keeps every channel's filter in step with
 * the concussion effect. The current state is compared with the one saved on the previous tick.
 * While active, the filter is attached to all channels on every tick; on the tick it turns off, it
 * is detached from all of them; otherwise channels are untouched. For example, states true, true,
 * false, false give attach, attach, detach, nothing.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;
import com.eldedor.explosionoverhaul.client.SoundEngineAudioQueue;

import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that drains SoundEngineAudioQueue on the sound thread each tick and attaches or detaches
 * the concussion filter on all channels as the effect turns on or off.
 */
@Mixin(SoundEngine.class)
public class SoundEngineAudioQueueMixin {

    @Shadow(remap = false)
    @Final
    private ChannelAccess channelAccess;

    /**
     * Starts false, so no detach pass runs before the effect has ever been on.
     */
    @Unique
    private boolean explosionoverhaul$wasActive = false;

    @Inject(
            method = "tick(Z)V",
            at = @At("HEAD"),
            remap = false
    )
    private void explosionoverhaul$drainAudioQueue(boolean paused, CallbackInfo ci) {
        boolean active = LowPassConcussionEffect.isActive();
        // Both values are copied into locals so the channel callback uses this tick's decision
        // even if it runs after the field below is updated.
        boolean wasActive = explosionoverhaul$wasActive;

        channelAccess.executeOnChannels(channels -> {
            // Draining inside the callback runs queued attach and detach work in the same place as
            // the per-channel filter calls that follow.
            SoundEngineAudioQueue.drainNow();

            if (active) {
                channels.forEach(channel -> LowPassConcussionEffect.attachFilterToSource(((ChannelAccessor) channel).explosionoverhaul$getSource()));
            } else if (wasActive) {
                channels.forEach(channel -> LowPassConcussionEffect.detachFilterFromSource(((ChannelAccessor) channel).explosionoverhaul$getSource()));
            }
        });

        explosionoverhaul$wasActive = active;
    }

}
