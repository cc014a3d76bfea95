/*
 * Keeps the concussion low-pass filter in step with each class_4224 as it starts and stops. At the
 * head of play it queues an attach of the filter to field_18893 while LowPassConcussionEffect
 * reports active. At the head of stop it queues a detach. Both tasks go through
 * SoundEngineAudioQueue and run only when drainNow is called.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;
import com.eldedor.explosionoverhaul.client.SoundEngineAudioQueue;
import com.eldedor.explosionoverhaul.client.SoundPhysicsCompatibility;

import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4224.class)
public class ChannelLowpassMixin {

    /**
     * Source id passed to the attach and detach calls and to
     * SoundPhysicsCompatibility.onSourceStop.
     */
    @Shadow @Final private int field_18893;

    @Inject(method = "play", at = @At("HEAD"))
    private void onPlay(CallbackInfo ci) {
        try {
            boolean active = LowPassConcussionEffect.isActive();

            // КРИТИЧНО: если мы на потоке звукового движка - выполняем немедленно!
            if ("Sound engine".equals(Thread.currentThread().getName())) {
                // Flushes tasks queued earlier before the new attach is added, so earlier attaches
                // or detaches still run in order.
                SoundEngineAudioQueue.drainNow();
            }

            if (active) {
                // Накладываем фильтр ДО воспроизведения (callback)
                SoundEngineAudioQueue.enqueueAudio(
                        () -> LowPassConcussionEffect.attachFilterToSource(field_18893)
                );

                // Если мы всё ещё на потоке звукового движка - выполняем немедленно
                if ("Sound engine".equals(Thread.currentThread().getName())) {
                    // Off that thread the task stays queued until a later drainNow, such as the
                    // one in SoundEngineAudioQueueMixin's tick hook.
                    SoundEngineAudioQueue.drainNow();
                }
            }
        } catch (Throwable ignored) {}
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void onStop(CallbackInfo ci) {
        // Сообщаем SoundPhysics что источник выключен
        if (SoundPhysicsCompatibility.isCompatibilityEnabled()) {
            SoundPhysicsCompatibility.onSourceStop(field_18893);
        }

        // Отключаем фильтр ДО остановки (callback)
        try {
            // The detach is queued even when the effect is inactive, and any throwable here is
            // swallowed so the original stop still runs.
            SoundEngineAudioQueue.enqueueAudio(
                    () -> LowPassConcussionEffect.detachFilterFromSource(field_18893)
            );

            if ("Sound engine".equals(Thread.currentThread().getName())) {
                SoundEngineAudioQueue.drainNow();
            }
        } catch (Throwable ignored) {}
    }
}
