// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * The client's sound front end: hands sounds to the {@link SoundEngine}.
 */
public class SoundManager {
    private final SoundEngine soundEngine;

    public SoundManager(Options options) {
        this(options, Runnable::run);
    }

    public SoundManager(Options options, Executor soundExecutor) {
        this.soundEngine = new SoundEngine(this, options, soundExecutor);
    }

    public void play(SoundInstance sound) {
        this.soundEngine.play(sound);
    }

    public void playDelayed(SoundInstance sound, int delayTicks) {
        this.soundEngine.playDelayed(sound, delayTicks);
    }

    public void stop(SoundInstance sound) {
        this.soundEngine.stop(sound);
    }

    public void stop() {
        this.soundEngine.stopAll();
    }

    public boolean isActive(SoundInstance sound) {
        return this.soundEngine.isActive(sound);
    }

    public void tick(boolean isGamePaused) {
        this.soundEngine.tick(isGamePaused);
    }

    /** The sounds playing now. */
    public List<SoundInstance> getPlayingSounds() {
        return this.soundEngine.getPlayingSounds();
    }

    public void destroy() {
        this.soundEngine.destroy();
    }
}
