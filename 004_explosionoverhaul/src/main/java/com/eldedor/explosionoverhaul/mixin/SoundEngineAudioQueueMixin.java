/*
 * At the head of each class_1140 tick, runs a callback through field_18949.method_19727. The
 * callback drains SoundEngineAudioQueue and then syncs the concussion low-pass filter on every
 * channel it is given.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;
import com.eldedor.explosionoverhaul.client.SoundEngineAudioQueue;

import net.minecraft.class_1140;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1140.class)
public class SoundEngineAudioQueueMixin {

    @Shadow
    @Final
    private class_4235 field_18949;

    /**
     * Effect state seen at the previous tick. It lets the filter be removed once, on the first
     * tick after the effect ends.
     */
    @Unique
    private boolean explosionoverhaul$wasActive = false;

    @Inject(method = "tick(Z)V", at = @At("HEAD"))
    private void explosionoverhaul$drainAudioQueue(boolean paused, CallbackInfo ci) {
        boolean active = LowPassConcussionEffect.isActive();
        // Both values are copied into locals so the callback uses what this tick read, not the
        // field that is overwritten below.
        boolean wasActive = explosionoverhaul$wasActive;

        field_18949.method_19727(channels -> {
            SoundEngineAudioQueue.drainNow();

            // Накладываем/снимаем фильтр в зависимости от состояния оглушения
            if (active) {
                // Reattaching on every tick while the effect is active also covers channels
                // started since the last tick.
                channels.forEach(channel ->
                        LowPassConcussionEffect.attachFilterToSource(
                                ((ChannelAccessor) channel).explosionoverhaul$getSource()
                        )
                );
            } else if (wasActive) {
                channels.forEach(channel ->
                        LowPassConcussionEffect.detachFilterFromSource(
                                ((ChannelAccessor) channel).explosionoverhaul$getSource()
                        )
                );
            }
        });

        explosionoverhaul$wasActive = active;
    }
}
