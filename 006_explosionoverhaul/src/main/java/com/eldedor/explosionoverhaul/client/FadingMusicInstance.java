package com.eldedor.explosionoverhaul.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A sound instance that supports smooth volume fading
 */
public class FadingMusicInstance extends AbstractTickableSoundInstance {
    
    private float targetVolume;
    private float fadeSpeed;
    private boolean shouldStop;
    
    public FadingMusicInstance(SoundEvent sound, float volume, SoundSource category) {
        super(sound, category, RandomSource.m_216327_());
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = volume;
        this.f_119574_ = 1.0f;
        this.f_119575_ = 0.0;
        this.f_119576_ = 0.0;
        this.f_119577_ = 0.0;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        
        this.targetVolume = volume;
        this.fadeSpeed = 0.0f;
        this.shouldStop = false;
    }
    
    /**
     * The 0.001 tolerance stops the float volume from chasing an exact match it may never reach.
     */
    @Override
    public void m_7788_() {
        // Update volume if fading
        if (Math.abs(f_119573_ - targetVolume) > 0.001f) {
            if (fadeSpeed != 0.0f) {
                f_119573_ += fadeSpeed;
                
                // Clamp to target
                if (fadeSpeed > 0.0f && f_119573_ >= targetVolume) {
                    f_119573_ = targetVolume;
                } else if (fadeSpeed < 0.0f && f_119573_ <= targetVolume) {
                    f_119573_ = targetVolume;
                }
                
                // Clamp volume to valid range
                f_119573_ = Math.max(0.0f, Math.min(1.0f, f_119573_));
            } else {
                // A zero speed jumps straight to the target instead of never arriving.
                f_119573_ = targetVolume;
            }
        }
        
        // Stop if faded out completely
        if (shouldStop && f_119573_ <= 0.001f) {
            this.m_119609_();
        }
    }
    
    /**
     * Fade to a target volume over the specified duration
     * @param targetVol Target volume (0.0 to 1.0)
     * @param durationSeconds Duration of fade in seconds
     */
    public void fadeTo(float targetVol, float durationSeconds) {
        this.targetVolume = Math.max(0.0f, Math.min(1.0f, targetVol));
        // 20 ticks per second. Fading 1.0 to 0.0 over 2 s gives 40 ticks at -0.025 per tick. A
        // zero duration gives an infinite step, which the clamps below turn into a jump in one
        // tick.
        float durationTicks = durationSeconds * 20.0f; // Convert to ticks
        float volumeDiff = targetVolume - this.f_119573_;
        this.fadeSpeed = volumeDiff / durationTicks;
    }
    
    /**
     * Fade out and stop playback
     * @param durationSeconds Duration of fade in seconds
     */
    public void fadeOutAndStop(float durationSeconds) {
        fadeTo(0.0f, durationSeconds);
        // shouldStop is never cleared, so once it is set, any later fall to about zero volume ends
        // playback.
        this.shouldStop = true;
    }
    
    /**
     * Get current volume level
     */
    public float getCurrentVolume() {
        return f_119573_;
    }
    
    /**
     * Check if fading is complete
     */
    public boolean hasFinishedFading() {
        return shouldStop && f_119573_ <= 0.001f;
    }
}
