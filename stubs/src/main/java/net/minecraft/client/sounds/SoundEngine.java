// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundEngine: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.audio.Library;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Plays sound instances on channels and keeps them running: tickable sounds tick, delayed
 * sounds wait, finished sounds are stopped. The mod's mixins hook {@code tick(Z)V} and read
 * {@code channelAccess}.
 */
public class SoundEngine {
    /** Without audio data a sound's length is unknown; a non-looping sound counts as playing for this many ticks. */
    public static final int NOMINAL_SOUND_TICKS = 100;

    private final SoundManager soundManager;
    private final Options options;
    private final Library library = new Library();
    private final ChannelAccess channelAccess;
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> soundDeleteTime = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final Map<SoundInstance, Integer> queuedSounds = new HashMap<>();
    private int tickCount;

    public SoundEngine(SoundManager soundManager, Options options, Executor soundExecutor) {
        this.soundManager = soundManager;
        this.options = options;
        this.channelAccess = new ChannelAccess(this.library, soundExecutor);
    }

    /** Plays the sound now, or after its own delay (in ticks) when it has one. */
    public void play(SoundInstance sound) {
        if (sound != null && sound.getDelay() > 0) {
            this.playDelayed(sound, sound.getDelay());
        } else {
            this.playNow(sound);
        }
    }

    private void playNow(SoundInstance sound) {
        if (sound == null || !sound.canPlaySound()) {
            return;
        }
        if (this.instanceToChannel.containsKey(sound)) {
            return;
        }
        float volume = this.calculateVolume(sound);
        if (volume == 0.0f && !sound.canStartSilent()) {
            return;
        }
        float pitch = Math.max(0.5f, Math.min(2.0f, sound.getPitch()));
        boolean looping = sound.isLooping();
        boolean relative = sound.isRelative();
        double x = sound.getX();
        double y = sound.getY();
        double z = sound.getZ();
        ChannelAccess.ChannelHandle handle = this.channelAccess.createHandle().join();
        this.instanceToChannel.put(sound, handle);
        this.soundDeleteTime.put(sound, this.tickCount + NOMINAL_SOUND_TICKS);
        if (sound instanceof TickableSoundInstance tickable) {
            this.tickingSounds.add(tickable);
        }
        handle.execute(channel -> {
            channel.setPitch(pitch);
            channel.setVolume(volume);
            channel.setLooping(looping);
            channel.setSelfPosition(x, y, z);
            channel.setRelative(relative);
            channel.play();
        });
    }

    public void playDelayed(SoundInstance sound, int delayTicks) {
        this.queuedSounds.put(sound, this.tickCount + delayTicks);
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.remove(sound);
        this.soundDeleteTime.remove(sound);
        this.queuedSounds.remove(sound);
        if (sound instanceof TickableSoundInstance tickable) {
            this.tickingSounds.remove(tickable);
        }
        if (handle != null) {
            handle.execute(channel -> channel.stop());
        }
    }

    public void stopAll() {
        for (SoundInstance sound : new ArrayList<>(this.instanceToChannel.keySet())) {
            this.stop(sound);
        }
        this.queuedSounds.clear();
        this.tickingSounds.clear();
    }

    public boolean isActive(SoundInstance sound) {
        if (this.queuedSounds.containsKey(sound)) {
            return true;
        }
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
        return handle != null && !handle.isStopped();
    }

    /** The sounds playing now. */
    public List<SoundInstance> getPlayingSounds() {
        return new ArrayList<>(this.instanceToChannel.keySet());
    }

    public void tick(boolean isGamePaused) {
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
            } else {
                float volume = this.calculateVolume(sound);
                float pitch = Math.max(0.5f, Math.min(2.0f, sound.getPitch()));
                double x = sound.getX();
                double y = sound.getY();
                double z = sound.getZ();
                ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
                if (handle != null) {
                    handle.execute(channel -> {
                        channel.setVolume(volume);
                        channel.setPitch(pitch);
                        channel.setSelfPosition(x, y, z);
                    });
                }
            }
        }
        Iterator<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> it = this.instanceToChannel.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry = it.next();
            SoundInstance sound = entry.getKey();
            if (sound.isLooping() || sound instanceof TickableSoundInstance) {
                continue;
            }
            Integer deleteAt = this.soundDeleteTime.get(sound);
            if (deleteAt != null && deleteAt <= this.tickCount) {
                entry.getValue().execute(channel -> channel.stop());
                this.soundDeleteTime.remove(sound);
                it.remove();
            }
        }
        Iterator<Map.Entry<SoundInstance, Integer>> queued = this.queuedSounds.entrySet().iterator();
        List<SoundInstance> due = new ArrayList<>();
        while (queued.hasNext()) {
            Map.Entry<SoundInstance, Integer> entry = queued.next();
            if (this.tickCount >= entry.getValue()) {
                due.add(entry.getKey());
                queued.remove();
            }
        }
        due.forEach(this::playNow);
    }

    private float calculateVolume(SoundInstance sound) {
        SoundSource source = sound.getSource();
        float master = this.options.getSoundSourceOptionInstance(SoundSource.MASTER).get().floatValue();
        float category = source == SoundSource.MASTER ? 1.0f : this.options.getSoundSourceOptionInstance(source).get().floatValue();
        return Math.max(0.0f, Math.min(1.0f, sound.getVolume() * category * master));
    }

    public void destroy() {
        this.stopAll();
        this.channelAccess.clear();
        this.library.cleanup();
    }
}
