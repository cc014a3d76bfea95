/*
 * Each client tick, fades a low sound in or out from the concussion effects: full volume when blur
 * and deafness are active, 0.4 for blur with low-pass, and a fade-out otherwise. Without a world
 * or player, the sound is stopped at once.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "explosionoverhaul", value = Dist.CLIENT)
public class ConcussionSoundManager {
    /**
     * The single instance being faded; it is replaced when the sound manager no longer reports it
     * active.
     */
    private static FadingMusicInstance currentLowSound = null;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world stops the sound outright instead of fading it, and the reference is
        // cleared.
        if (mc.level == null || mc.player == null) {
            if (currentLowSound != null) {
                mc.getSoundManager().stop(currentLowSound);
                currentLowSound = null;
            }
            return;
        }

        if (mc.isPaused()) {
            return;
        }

        boolean deafness = DeafnessConcussionEffect.isActive();
        boolean lowpass = LowPassConcussionEffect.isActive();
        boolean blur = Blur.isActive();

        // Without blur the target stays 0, whatever the other effects are.
        float targetVolume = 0f;
        if (blur) {
            if (deafness) {
                targetVolume = 1.0f;
            } else if (lowpass) {
                targetVolume = 0.4f;
            }
        }

        if (targetVolume > 0) {
            // A new instance starts at 0.01 volume and fades toward the target.
            if (currentLowSound == null || !mc.getSoundManager().isActive(currentLowSound)) {
                currentLowSound = new FadingMusicInstance(ModSounds.LOW_SOUND.get(), 0.01f, SoundSource.MASTER);
                currentLowSound.fadeTo(targetVolume, 1.0f);
                mc.getSoundManager().play(currentLowSound);
            } else {
                // Retargets with the shorter fade when the volume is more than 0.01 from the
                // target and hasFinishedFading returns false.
                if (Math.abs(currentLowSound.getCurrentVolume() - targetVolume) > 0.01f && !currentLowSound.hasFinishedFading()) {
                    currentLowSound.fadeTo(targetVolume, 0.5f);
                }
            }
        } else {
            if (currentLowSound != null && mc.getSoundManager().isActive(currentLowSound) && !currentLowSound.hasFinishedFading()) {
                currentLowSound.fadeOutAndStop(1.0f);
            }
        }
    }
}
