// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.audio.Channel: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.audio;

import org.lwjgl.openal.AL10;

/**
 * One sound channel bound to an OpenAL source. The mod's mixins read the private {@code source}
 * field and hook {@code play()} and {@code stop()} by name.
 *
 * <p>When the {@link Library} has an OpenAL device, {@code source} is a real source made with
 * {@code alGenSources} and every setter, {@code play}, {@code stop} and the state getters go through
 * OpenAL. Without a device (the library could not open one) {@code source} is 0 and the channel only
 * keeps its state in fields.
 */
public class Channel {
    private final int source;
    private boolean playing;
    private boolean paused;
    private boolean stopped;
    private boolean destroyed;
    private boolean looping;
    private boolean relative;
    private float volume = 1.0f;
    private float pitch = 1.0f;
    private double x;
    private double y;
    private double z;

    public Channel(int source) {
        this.source = source;
    }

    /** The OpenAL source id, 0 when there is no OpenAL device. */
    public int sourceId() {
        return this.source;
    }

    private boolean openAl() {
        return this.source != 0 && !this.destroyed;
    }

    /** Gives the source a buffer to play (the library's silent buffer). */
    public void attachBuffer(int buffer) {
        if (openAl() && buffer != 0) {
            AL10.alSourcei(this.source, AL10.AL_BUFFER, buffer);
        }
    }

    public void play() {
        if (openAl()) {
            AL10.alSourcePlay(this.source);
        }
        this.playing = true;
        this.paused = false;
        this.stopped = false;
    }

    public void pause() {
        if (this.playing && !this.stopped) {
            if (openAl()) {
                AL10.alSourcePause(this.source);
            }
            this.paused = true;
        }
    }

    public void stop() {
        if (openAl()) {
            AL10.alSourceStop(this.source);
        }
        this.playing = false;
        this.paused = false;
        this.stopped = true;
    }

    /** The source's OpenAL state (AL_INITIAL, AL_PLAYING, AL_PAUSED or AL_STOPPED). */
    public int state() {
        if (openAl()) {
            return AL10.alGetSourcei(this.source, AL10.AL_SOURCE_STATE);
        }
        if (this.stopped || this.destroyed) {
            return AL10.AL_STOPPED;
        }
        if (this.paused) {
            return AL10.AL_PAUSED;
        }
        return this.playing ? AL10.AL_PLAYING : AL10.AL_INITIAL;
    }

    public boolean playing() {
        return state() == AL10.AL_PLAYING;
    }

    /** True once the source has stopped: stopped here, or played to its end in OpenAL. */
    public boolean stopped() {
        return state() == AL10.AL_STOPPED;
    }

    /** Stops the source and deletes it from OpenAL. */
    public void destroy() {
        if (this.destroyed) {
            return;
        }
        stop();
        if (this.source != 0) {
            AL10.alSourcei(this.source, AL10.AL_BUFFER, 0);
            AL10.alDeleteSources(this.source);
        }
        this.destroyed = true;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (openAl()) {
            AL10.alSourcei(this.source, AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
        }
    }

    public boolean isLooping() {
        return this.looping;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
        if (openAl()) {
            AL10.alSourcei(this.source, AL10.AL_SOURCE_RELATIVE, relative ? AL10.AL_TRUE : AL10.AL_FALSE);
        }
    }

    public boolean isRelative() {
        return this.relative;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (openAl()) {
            AL10.alSourcef(this.source, AL10.AL_GAIN, volume);
        }
    }

    public float getVolume() {
        return this.volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (openAl()) {
            AL10.alSourcef(this.source, AL10.AL_PITCH, pitch);
        }
    }

    public float getPitch() {
        return this.pitch;
    }

    public void setSelfPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        if (openAl()) {
            AL10.alSource3f(this.source, AL10.AL_POSITION, (float) x, (float) y, (float) z);
        }
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    /** Loudness falls linearly to nothing at {@code distance} blocks from the listener. */
    public void linearAttenuation(float distance) {
        if (openAl()) {
            AL10.alSourcef(this.source, AL10.AL_ROLLOFF_FACTOR, 1.0f);
            AL10.alSourcef(this.source, AL10.AL_REFERENCE_DISTANCE, 0.0f);
            AL10.alSourcef(this.source, AL10.AL_MAX_DISTANCE, distance);
        }
    }

    /** Same loudness at any distance. */
    public void disableAttenuation() {
        if (openAl()) {
            AL10.alSourcef(this.source, AL10.AL_ROLLOFF_FACTOR, 0.0f);
        }
    }
}
