/*
 * Holds a one-shot, non-looping sound at an absolute world position with linear falloff; tick()
 * does nothing, so the position changes only through updatePosition().
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A simple tickable sound instance whose position can be updated.
 */
public class PositionalSoundInstance extends AbstractTickableSoundInstance {

    /**
     * Plays with no delay at absolute coordinates rather than relative to the listener, fading
     * linearly with distance.
     */
    public PositionalSoundInstance(SoundEvent pSound, SoundSource pSource,
                                   float pVolume, float pPitch, RandomSource pRandom,
                                   double pX, double pY, double pZ) {
        super(pSound, pSource, pRandom);
        this.volume = pVolume;
        this.pitch = pPitch;
        this.x = pX;
        this.y = pY;
        this.z = pZ;
        this.looping = false;
        this.delay = 0;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void tick() {
        // No tick logic required
    }

    /**
     * The only way the sound's position changes after creation.
     */
    public void updatePosition(Vec3 newPosition) {
        this.x = newPosition.x();
        this.y = newPosition.y();
        this.z = newPosition.z();
    }

}
