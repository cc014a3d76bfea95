// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.audio.Channel: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.audio;

/**
 * One sound channel bound to an OpenAL source id. The mod's mixins read the private {@code source}
 * field and hook {@code play()} and {@code stop()} by name. For now the state is plain fields;
 * the host may later back it with real OpenAL calls.
 */
public class Channel {
    private final int source;
    private boolean playing;
    private boolean paused;
    private boolean stopped;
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

    public void play() {
        this.playing = true;
        this.paused = false;
        this.stopped = false;
    }

    public void pause() {
        if (this.playing) {
            this.paused = true;
        }
    }

    public void unpause() {
        this.paused = false;
    }

    public void stop() {
        this.playing = false;
        this.paused = false;
        this.stopped = true;
    }

    public boolean playing() {
        return this.playing && !this.paused;
    }

    public boolean stopped() {
        return this.stopped;
    }

    public void destroy() {
        stop();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSelfPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
