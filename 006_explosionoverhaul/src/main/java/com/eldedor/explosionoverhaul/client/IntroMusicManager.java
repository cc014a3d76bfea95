/*
 * Plays the mod's intro music and a one-shot boom sound from a lazily created singleton, and keeps
 * the game's own music silent while the intro runs. start launches both sounds and sets the
 * playing and blocking flags, and startFadeOut hands the fade to the music instance. tick, called
 * repeatedly while playing, watches for the fade to end and then calls stop. stop halts any
 * remaining sound and clears every flag, so start can run again.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Manages the intro music with verbose logging
 */
public class IntroMusicManager {
    /**
     * Created on the first getInstance call and reused afterwards; no locking is done.
     */
    private static IntroMusicManager INSTANCE;

    private FadingMusicInstance musicInstance;
    private SimpleSoundInstance boomInstance;

    private boolean isPlaying = false;
    private boolean isFadingOut = false;
    private boolean vanillaMusicBlocked = false;

    /**
     * Seconds handed to the music instance's fade.
     */
    private static final float FADE_OUT_DURATION = 3.0f;

    private IntroMusicManager() {}

    public static IntroMusicManager getInstance() {
        if (INSTANCE == null) INSTANCE = new IntroMusicManager();
        return INSTANCE;
    }

    public void start() {
        // Repeated calls are ignored until stop clears isPlaying.
        if (isPlaying) return;

        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        musicInstance = new FadingMusicInstance((SoundEvent) ModSounds.INTRO_MUSIC.get(), 0.25f, SoundSource.MASTER);
        soundManager.play(musicInstance);
        ExplosionOverhaul.LOGGER.info("Started intro music with FadingMusicInstance");

        boomInstance = SimpleSoundInstance.forUI((SoundEvent) ModSounds.INTRO_BOOM.get(), 1.0f, 1.0f);
        soundManager.play(boomInstance);

        isPlaying = true;
        vanillaMusicBlocked = true;
        stopVanillaMusic();
    }

    public void startFadeOut() {
        ExplosionOverhaul.LOGGER.info("startFadeOut called. isPlaying={}, isFadingOut={}", isPlaying, isFadingOut);

        // The fade starts at most once per playback. isFadingOut is set even when no music
        // instance exists, and tick then skips the fade check, so stop is not reached through it.
        if (isPlaying && !isFadingOut) {
            if (musicInstance != null) {
                musicInstance.fadeOutAndStop(FADE_OUT_DURATION);
                ExplosionOverhaul.LOGGER.info("Started smooth fade out over {} seconds", FADE_OUT_DURATION);
            }
            isFadingOut = true;
        } else {
            ExplosionOverhaul.LOGGER.warn("Cannot start fade out - already fading or not playing");
        }
    }

    public void stopBoomSound() {
        // Stops only the boom and leaves the music playing. Any exception from the sound manager
        // is logged, and the reference is kept.
        if (boomInstance != null) {
            try {
                SoundManager soundManager = Minecraft.getInstance().getSoundManager();
                soundManager.stop(boomInstance);
                boomInstance = null;
                ExplosionOverhaul.LOGGER.info("Boom sound stopped.");
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to stop boom sound: {}", e.toString());
            }
        }
    }

    public void stop() {
        // Logs a throwable so the caller's stack trace appears in the log.
        ExplosionOverhaul.LOGGER.info("stop() called! Stack trace:", new Exception("Music stop trace"));

        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        if (musicInstance != null) {
            soundManager.stop(musicInstance);
            musicInstance = null;
        }
        if (boomInstance != null) {
            soundManager.stop(boomInstance);
            boomInstance = null;
        }

        // Clearing all three flags stops tick from doing work and lets start play again.
        isPlaying = false;
        isFadingOut = false;
        vanillaMusicBlocked = false;
        ExplosionOverhaul.LOGGER.info("Music stopped completely.");
    }

    // The fade is handled by FadingMusicInstance, so we just need to check if it's finished
    public void tick(float deltaTime) {
        if (!isPlaying) return;

        if (isFadingOut && musicInstance != null) {
            if (musicInstance.hasFinishedFading()) {
                ExplosionOverhaul.LOGGER.info("Music fade out complete!");
                stop();
                return;
            }

            float currentVolume = musicInstance.getCurrentVolume();
            // A remainder under 0.05 holds for the lower half of each tenth: 0.43 logs and 0.47
            // does not. It can therefore log on many consecutive ticks.
            if (currentVolume % 0.1f < 0.05f) { // Log roughly every 10%
                ExplosionOverhaul.LOGGER.info("Fade out progress - volume: {}", currentVolume);
            }
        }

        // Stopped again on every tick while blocked, so vanilla music that begins during the intro
        // is cut off at once.
        if (vanillaMusicBlocked) {
            stopVanillaMusic();
        }
    }

    private void stopVanillaMusic() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getMusicManager() != null) {
            mc.getMusicManager().stopPlaying();
        }
    }

    public boolean isPlaying() { return isPlaying; }
    public boolean isFadingOut() { return isFadingOut; }
    public boolean isVanillaMusicBlocked() { return vanillaMusicBlocked; }

    // Get fade progress (0.0 to 1.0)
    public float getFadeProgress() {
        if (isFadingOut && musicInstance != null) {
            // Progress is one minus the instance's current volume, and 0 whenever no fade is
            // running.
            return 1.0f - musicInstance.getCurrentVolume();
        }
        return 0.0f;
    }
}
