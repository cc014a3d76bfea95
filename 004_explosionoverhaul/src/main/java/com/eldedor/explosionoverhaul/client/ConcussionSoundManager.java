/*
 * Keeps at most one low sound whose volume follows the concussion effects. Blur with deafness aims
 * for full volume, and blur with low-pass for 0.4. Any other state fades the sound out. register
 * hooks onClientTick to the end of every client tick.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ModSounds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3419;

public class ConcussionSoundManager {

    private static FadingMusicInstance currentLowSound = null;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    public static void onClientTick() {
        class_310 mc = class_310.method_1551();
        // Without a world or player the sound is stopped at once instead of faded, and the
        // reference is cleared.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            if (currentLowSound != null) {
                mc.method_1483().method_4870(currentLowSound);
                currentLowSound = null;
            }
            return;
        }

        if (mc.method_1493()) {
            return;
        }

        boolean deafness = DeafnessConcussionEffect.isActive();
        boolean lowpass = LowPassConcussionEffect.isActive();
        boolean blur = Blur.isActive();

        float targetVolume = 0.0f;
        if (blur) {
            if (deafness) {
                targetVolume = 1.0F;
            } else if (lowpass) {
                targetVolume = 0.4f;
            }
        }

        if (targetVolume > 0.0f) {
            // A sound that is still playing is retargeted only when it is more than 0.01 off the
            // target. Otherwise a new one starts at 0.01 and fades up over 1.0.
            if (currentLowSound != null && mc.method_1483().method_4877(currentLowSound)) {
                if (Math.abs(currentLowSound.getCurrentVolume() - targetVolume) > 0.01f && !currentLowSound.hasFinishedFading()) {
                    currentLowSound.fadeTo(targetVolume, 0.5f);
                }
            } else {
                currentLowSound = new FadingMusicInstance(ModSounds.LOW_SOUND.get(), 0.01f, class_3419.field_15250);
                currentLowSound.fadeTo(targetVolume, 1.0f);
                mc.method_1483().method_4873(currentLowSound);
            }
        } else {
            // The sound is only faded out while it is still playing and hasFinishedFading returns
            // false.
            if (currentLowSound != null && mc.method_1483().method_4877(currentLowSound) && !currentLowSound.hasFinishedFading()) {
                currentLowSound.fadeOutAndStop(1.0f);
            }
        }
    }
}
