// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundEngine: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Plays sound instances on channels and keeps them running: tickable sounds tick and follow their
 * position and volume, delayed sounds wait, finished sounds are stopped and their channels released.
 * The mod's mixins hook {@code tick(Z)V} and read {@code channelAccess}.
 *
 * <p>Each sound about to start is first posted as a {@link PlaySoundEvent} on {@link NeoForge#EVENT_BUS};
 * a listener may replace it or cancel it (set it to null). What remains gets a channel: a real OpenAL
 * source once {@link #open()} has opened the device, whose OpenAL work runs on the "Sound engine" thread.
 *
 * <p>No audio is decoded, so a sound's length is unknown: a non-looping sound ends after
 * {@link #NOMINAL_SOUND_TICKS} unpaused ticks (its source plays a silent buffer longer than that), or
 * earlier if OpenAL reports its source stopped. Looping sounds play until stopped.
 */
public class SoundEngine {
    /** Without audio data a sound's length is unknown; a non-looping sound counts as playing for this many ticks. */
    public static final int NOMINAL_SOUND_TICKS = 100;
    /** Distance (blocks) over which a linearly attenuated sound at volume 1 fades out. */
    public static final float ATTENUATION_DISTANCE = 16.0f;

    private final SoundManager soundManager;
    private final Options options;
    private final Library library = new Library();
    private final Executor soundExecutor;
    private final ChannelAccess channelAccess;
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> soundDeleteTime = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final Map<SoundInstance, Integer> queuedSounds = new LinkedHashMap<>();
    private final Map<SoundInstance, double[]> lastState = new HashMap<>();
    private int tickCount;
    private boolean destroyed;
    private volatile Listener listener = new Listener() {
    };
    private final List<ChannelStartHook> channelStartHooks = new CopyOnWriteArrayList<>();

    /** Work another sound mod adds to sound playback (Sound Physics does): runs on the sound thread once a channel has started. */
    public interface ChannelStartHook {
        void started(Channel channel, SoundInstance sound);
    }

    public void addChannelStartHook(ChannelStartHook hook) {
        this.channelStartHooks.add(hook);
    }

    /** What the engine does with sounds, for the host to print. Every method runs on the calling (client) thread. */
    public interface Listener {
        /** A sound started on the channel with this OpenAL source id (0 without an OpenAL device). */
        default void played(SoundInstance sound, int sourceId, double x, double y, double z, float volume, float pitch) {
        }

        /** A playing tickable sound moved or changed its volume or pitch. */
        default void moved(SoundInstance sound, double x, double y, double z, float volume, float pitch) {
        }

        /** A sound ended: stopped, finished, or its source stopped in OpenAL. */
        default void stopped(SoundInstance sound) {
        }

        /** A {@link PlaySoundEvent} listener cancelled the sound. */
        default void cancelled(SoundInstance sound) {
        }
    }

    public SoundEngine(SoundManager soundManager, Options options, Executor soundExecutor) {
        this.soundManager = soundManager;
        this.options = options;
        this.soundExecutor = soundExecutor;
        this.channelAccess = new ChannelAccess(this.library, soundExecutor);
    }

    /**
     * Opens the OpenAL device and context (on the sound thread). Without a device the engine still runs,
     * with channels that only keep their state (source id 0).
     */
    public synchronized void open() {
        if (this.destroyed) {
            return;
        }
        this.runOnSoundThreadAndWait(this.library::init);
    }

    /** True once an OpenAL device and context are open. */
    public boolean isOpen() {
        return this.library.isOpen();
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? new Listener() {
        } : listener;
    }

    /** Hands a line "sound &lt;id&gt; at x y z volume v pitch p" to {@code lines} for each sound that starts. */
    public void setPlayListener(Consumer<String> lines) {
        if (lines == null) {
            this.setListener(null);
            return;
        }
        this.setListener(new Listener() {
            @Override
            public void played(SoundInstance sound, int sourceId, double x, double y, double z, float volume, float pitch) {
                lines.accept(describe(sound, x, y, z, volume, pitch));
            }
        });
    }

    /** "sound &lt;id&gt; at x y z volume v pitch p". */
    public static String describe(SoundInstance sound, double x, double y, double z, float volume, float pitch) {
        return String.format(Locale.ROOT, "sound %s at %.2f %.2f %.2f volume %.2f pitch %.2f",
                sound.getLocation(), x, y, z, volume, pitch);
    }

    /** Plays the sound now, or after its own delay (in ticks) when it has one. */
    public synchronized void play(SoundInstance sound) {
        if (sound != null && sound.getDelay() > 0) {
            this.playDelayed(sound, sound.getDelay());
        } else {
            this.start(sound);
        }
    }

    /** Posts the PlaySoundEvent, then plays what the listeners left. */
    private void start(SoundInstance sound) {
        if (sound == null || this.destroyed || !sound.canPlaySound()) {
            return;
        }
        PlaySoundEvent event = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        SoundInstance resolved = event.getSound();
        if (resolved == null) {
            this.listener.cancelled(sound);
            return;
        }
        this.playNow(resolved);
    }

    private void playNow(SoundInstance sound) {
        if (!sound.canPlaySound() || this.instanceToChannel.containsKey(sound)) {
            return;
        }
        float volume = this.calculateVolume(sound);
        if (volume == 0.0f && !sound.canStartSilent()) {
            return;
        }
        float pitch = this.calculatePitch(sound);
        boolean looping = sound.isLooping();
        boolean relative = sound.isRelative();
        boolean attenuated = sound.getAttenuation() == SoundInstance.Attenuation.LINEAR;
        float attenuationDistance = Math.max(sound.getVolume(), 1.0f) * ATTENUATION_DISTANCE;
        double x = sound.getX();
        double y = sound.getY();
        double z = sound.getZ();
        ChannelAccess.ChannelHandle handle = this.channelAccess.createHandle().join();
        if (handle == null) {
            return;
        }
        this.instanceToChannel.put(sound, handle);
        this.soundDeleteTime.put(sound, this.tickCount + NOMINAL_SOUND_TICKS);
        this.lastState.put(sound, new double[] {x, y, z, volume, pitch});
        if (sound instanceof TickableSoundInstance tickable) {
            this.tickingSounds.add(tickable);
        }
        handle.execute(channel -> {
            channel.setPitch(pitch);
            channel.setVolume(volume);
            if (attenuated) {
                channel.linearAttenuation(attenuationDistance);
            } else {
                channel.disableAttenuation();
            }
            channel.setLooping(looping);
            channel.setSelfPosition(x, y, z);
            channel.setRelative(relative);
            channel.play();
            this.channelStartHooks.forEach(hook -> hook.started(channel, sound));
        });
        this.listener.played(sound, handle.sourceId(), x, y, z, volume, pitch);
    }

    public synchronized void playDelayed(SoundInstance sound, int delayTicks) {
        if (sound != null && !this.destroyed) {
            this.queuedSounds.put(sound, this.tickCount + delayTicks);
        }
    }

    public synchronized void stop(SoundInstance sound) {
        this.queuedSounds.remove(sound);
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.remove(sound);
        if (handle != null) {
            handle.execute(channel -> channel.stop());
            this.forget(sound);
        }
    }

    /** Drops the engine's bookkeeping for a sound that has left {@link #instanceToChannel}. */
    private void forget(SoundInstance sound) {
        this.soundDeleteTime.remove(sound);
        this.lastState.remove(sound);
        if (sound instanceof TickableSoundInstance tickable) {
            this.tickingSounds.remove(tickable);
        }
        this.listener.stopped(sound);
    }

    public synchronized void stopAll() {
        for (SoundInstance sound : new ArrayList<>(this.instanceToChannel.keySet())) {
            this.stop(sound);
        }
        this.queuedSounds.clear();
        this.tickingSounds.clear();
    }

    public synchronized boolean isActive(SoundInstance sound) {
        if (this.queuedSounds.containsKey(sound)) {
            return true;
        }
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
        return handle != null && !handle.isStopped();
    }

    /** The sounds playing now. */
    public synchronized List<SoundInstance> getPlayingSounds() {
        return new ArrayList<>(this.instanceToChannel.keySet());
    }

    /** The OpenAL source id of a playing sound; 0 when it is not playing or there is no OpenAL device. */
    public synchronized int getSourceId(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
        return handle == null ? 0 : handle.sourceId();
    }

    /** Places the listener (the player's ears) for positional sounds. */
    public void setListenerPosition(double x, double y, double z) {
        this.soundExecutor.execute(() -> this.library.setListenerPosition(x, y, z));
    }

    /** Runs once per client tick. */
    public synchronized void tick(boolean isGamePaused) {
        if (this.destroyed) {
            return;
        }
        if (!isGamePaused) {
            this.tickNonPaused();
        }
        this.channelAccess.scheduleTick();
    }

    private void tickNonPaused() {
        this.tickCount++;
        for (TickableSoundInstance sound : new ArrayList<>(this.tickingSounds)) {
            if (!sound.canPlaySound()) {
                this.stop(sound);
                continue;
            }
            sound.tick();
            if (sound.isStopped()) {
                this.stop(sound);
                continue;
            }
            ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
            if (handle == null) {
                continue;
            }
            float volume = this.calculateVolume(sound);
            float pitch = this.calculatePitch(sound);
            double x = sound.getX();
            double y = sound.getY();
            double z = sound.getZ();
            handle.execute(channel -> {
                channel.setVolume(volume);
                channel.setPitch(pitch);
                channel.setSelfPosition(x, y, z);
            });
            double[] now = {x, y, z, volume, pitch};
            double[] before = this.lastState.put(sound, now);
            if (before != null && !java.util.Arrays.equals(before, now)) {
                this.listener.moved(sound, x, y, z, volume, pitch);
            }
        }
        Iterator<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> it = this.instanceToChannel.entrySet().iterator();
        List<SoundInstance> ended = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry = it.next();
            SoundInstance sound = entry.getKey();
            ChannelAccess.ChannelHandle handle = entry.getValue();
            if (handle.isStopped()) {
                // its source stopped in OpenAL and the channel was released
                it.remove();
                ended.add(sound);
                continue;
            }
            if (sound.isLooping()) {
                continue;
            }
            Integer deleteAt = this.soundDeleteTime.get(sound);
            if (deleteAt != null && deleteAt <= this.tickCount) {
                handle.execute(channel -> channel.stop());
                it.remove();
                ended.add(sound);
            }
        }
        ended.forEach(this::forget);
        List<SoundInstance> due = new ArrayList<>();
        Iterator<Map.Entry<SoundInstance, Integer>> queued = this.queuedSounds.entrySet().iterator();
        while (queued.hasNext()) {
            Map.Entry<SoundInstance, Integer> entry = queued.next();
            if (this.tickCount >= entry.getValue()) {
                due.add(entry.getKey());
                queued.remove();
            }
        }
        due.forEach(this::start);
    }

    private float calculatePitch(SoundInstance sound) {
        return Math.max(0.5f, Math.min(2.0f, sound.getPitch()));
    }

    private float calculateVolume(SoundInstance sound) {
        SoundSource source = sound.getSource();
        float master = this.options.getSoundSourceOptionInstance(SoundSource.MASTER).get().floatValue();
        float category = source == SoundSource.MASTER ? 1.0f : this.options.getSoundSourceOptionInstance(source).get().floatValue();
        return Math.max(0.0f, Math.min(1.0f, sound.getVolume() * category * master));
    }

    /** The EFX filters in OpenAL now (id to description), read on the sound thread after the work queued so far. */
    public Map<Integer, String> describeFilters() {
        if (this.destroyed || !(this.soundExecutor instanceof SoundEngineExecutor soundThread) || soundThread.isShutDown()) {
            return Map.of();
        }
        return soundThread.isSameThread() ? this.library.describeFilters()
                : CompletableFuture.supplyAsync(this.library::describeFilters, this.soundExecutor).join();
    }

    /** Waits until the sound thread has done all the channel work queued so far. */
    public void flush() {
        if (this.soundExecutor instanceof SoundEngineExecutor soundThread) {
            soundThread.flush();
        } else {
            this.runOnSoundThreadAndWait(() -> {
            });
        }
    }

    private void runOnSoundThreadAndWait(Runnable work) {
        if (this.soundExecutor instanceof SoundEngineExecutor soundThread
                && (soundThread.isSameThread() || soundThread.isShutDown())) {
            if (soundThread.isSameThread()) {
                work.run();
            }
            return;
        }
        CompletableFuture.runAsync(work, this.soundExecutor).join();
    }

    /** Stops every sound, deletes the sources, closes the OpenAL context and device, and ends the sound thread. */
    public synchronized void destroy() {
        if (this.destroyed) {
            return;
        }
        this.stopAll();
        this.channelAccess.clear();
        this.runOnSoundThreadAndWait(this.library::cleanup);
        this.destroyed = true;
        if (this.soundExecutor instanceof SoundEngineExecutor soundThread) {
            soundThread.shutDown();
        }
    }
}
