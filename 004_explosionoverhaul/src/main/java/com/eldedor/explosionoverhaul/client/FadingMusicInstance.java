/*
 * A looping sound instance whose volume can be faded over time and that can stop itself once
 * silent. fadeTo() records a target and a per-tick step. The per-tick method_16896 then moves the
 * volume field toward the target by that step. After fadeOutAndStop(), it ends the sound once the
 * volume drops to about zero.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

public class FadingMusicInstance extends class_1101 {

    private float targetVolume = 1.0F;
    private float fadeSpeed = 0.0F;
    /**
     * Set only by fadeOutAndStop. A later fadeTo does not clear it, so the sound still stops
     * whenever its volume next reaches zero.
     */
    private boolean shouldStop = false;

    public FadingMusicInstance(class_3414 sound, float volume, class_3419 source) {
        super(sound, source, class_5819.method_43047());
        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5442 = volume;
        this.field_5441 = 1.0F;
        this.field_5439 = 0.0;
        this.field_5450 = 0.0;
        this.field_5449 = 0.0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.targetVolume = volume;
    }

    @Override
    public void method_16896() {
        // Step the volume linearly toward the target
        if (Math.abs(this.field_5442 - targetVolume) > 0.001F) {
            if (fadeSpeed != 0.0F) {
                // Overshoot is clamped to the target on the same tick, so the final step may be
                // shorter than fadeSpeed.
                this.field_5442 += fadeSpeed;

                // Clamp to target
                if (fadeSpeed > 0.0F && this.field_5442 >= targetVolume) {
                    this.field_5442 = targetVolume;
                } else if (fadeSpeed < 0.0F && this.field_5442 <= targetVolume) {
                    this.field_5442 = targetVolume;
                }

                // Clamp to reasonable bounds
                this.field_5442 = Math.max(0.0F, Math.min(1.0F, this.field_5442));
            } else {
                // Instant change
                this.field_5442 = targetVolume;
            }
        }

        // Stop the sound when we've faded to 0 (and we want to stop)
        if (shouldStop && this.field_5442 <= 0.001F) {
            this.method_24876();
        }
    }

    public void fadeTo(float targetVolume, float durationSeconds) {
        this.targetVolume = Math.max(0.0F, Math.min(1.0F, targetVolume));

        // Calculate fade speed per tick (20 ticks per second)
        float totalTicks = durationSeconds * 20.0F;
        float volumeDifference = this.targetVolume - this.field_5442;
        // Example: volume 1.0 faded to 0.25 over 2 s gives 40 ticks and a step of −0.01875. A
        // duration of 0 divides by zero to an infinite step, so the next tick jumps straight to
        // the target through the clamp.
        this.fadeSpeed = volumeDifference / totalTicks;
    }

    public void fadeOutAndStop(float durationSeconds) {
        fadeTo(0.0F, durationSeconds);
        this.shouldStop = true;
    }

    public float getCurrentVolume() {
        return this.field_5442;
    }

    public boolean hasFinishedFading() {
        // Mirrors the stop condition checked in method_16896.
        return shouldStop && this.field_5442 <= 0.001F;
    }
}
