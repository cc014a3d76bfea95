// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * The client's sound front end: hands sounds to the {@link SoundEngine}, which fires NeoForge's
 * PlaySoundEvent for each sound about to start and plays it on a real OpenAL source.
 *
 * <p>The host calls {@link #open()} once (opens the OpenAL device), {@link #tick(boolean)} each client tick
 * (the stand-in Minecraft's tick does), and {@link #destroy()} at stop; {@link #setPlayListener(Consumer)}
 * or {@link #setListener(SoundEngine.Listener)} report what plays.
 */
public class SoundManager {
    private final SoundEngine soundEngine;

    /** A sound manager whose channel work runs on its own "Sound engine" thread. */
    public SoundManager(Options options) {
        this(options, new SoundEngineExecutor());
    }

    public SoundManager(Options options, Executor soundExecutor) {
        this.soundEngine = new SoundEngine(this, options, soundExecutor);
    }

    /** Opens the OpenAL device and context; without one, sounds still run with plain channels. */
    public void open() {
        this.soundEngine.open();
    }

    public boolean isOpen() {
        return this.soundEngine.isOpen();
    }

    public SoundEngine getSoundEngine() {
        return this.soundEngine;
    }

    public void setListener(SoundEngine.Listener listener) {
        this.soundEngine.setListener(listener);
    }

    /** Hands a line "sound &lt;id&gt; at x y z volume v pitch p" to {@code lines} for each sound that starts. */
    public void setPlayListener(Consumer<String> lines) {
        this.soundEngine.setPlayListener(lines);
    }

    /** The OpenAL source id of a playing sound, 0 when none. */
    public int getSourceId(SoundInstance sound) {
        return this.soundEngine.getSourceId(sound);
    }

    /** Places the listener (the player's ears) for positional sounds. */
    public void setListenerPosition(double x, double y, double z) {
        this.soundEngine.setListenerPosition(x, y, z);
    }

    /** Waits until the sound thread has done the channel work queued so far. */
    public void flush() {
        this.soundEngine.flush();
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
