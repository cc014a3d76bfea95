// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.audio.Library: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.EXTEfx;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The audio device: opens the default OpenAL device and a context through LWJGL (with the ALC_EXT_EFX
 * extension the mod's filters use), hands out channels (one OpenAL source each) and takes them back.
 *
 * <p>No audio is decoded. Every source gets the same silent buffer ({@link #SILENT_BUFFER_SECONDS} seconds
 * of mono 8-bit silence) so that it really plays in OpenAL until it is stopped or reaches the buffer's end.
 * Without a sound card OpenAL Soft opens its null device when {@code ALSOFT_DRIVERS=null} is set. When no
 * device can be opened at all, {@link #isOpen()} is false and channels keep their state in plain fields
 * (source id 0).
 *
 * <p>The context is made current for the whole process ({@code alcMakeContextCurrent}), so OpenAL may be
 * called from the sound thread and from the client thread alike.
 */
public class Library {
    private static final Logger LOGGER = LoggerFactory.getLogger("Library");
    /** Length of the silent buffer every source plays. */
    public static final int SILENT_BUFFER_SECONDS = 20;
    private static final int SILENT_BUFFER_RATE = 8000;
    /** Most sources handed out at once, like a real device's limit. */
    public static final int MAX_CHANNELS = 247;

    private final List<Channel> channels = new ArrayList<>();
    private long device;
    private long context;
    private boolean efx;
    private int silentBuffer;

    /** Opens the default OpenAL device; on failure the library stays closed (see {@link #isOpen()}). */
    public void init() {
        if (this.device != 0) {
            return;
        }
        try {
            long dev = ALC10.alcOpenDevice((ByteBuffer) null);
            if (dev == 0) {
                LOGGER.warn("Could not open an OpenAL device; sounds play without OpenAL (set ALSOFT_DRIVERS=null without a sound card)");
                return;
            }
            ALCCapabilities alcCapabilities = ALC.createCapabilities(dev);
            this.efx = alcCapabilities.ALC_EXT_EFX && ALC10.alcIsExtensionPresent(dev, "ALC_EXT_EFX");
            IntBuffer attributes = null;
            if (this.efx) {
                // Ask for the auxiliary sends the EFX extension offers (0-terminated attribute list).
                attributes = BufferUtils.createIntBuffer(3);
                attributes.put(EXTEfx.ALC_MAX_AUXILIARY_SENDS).put(4).put(0).flip();
            } else {
                LOGGER.warn("OpenAL device has no ALC_EXT_EFX extension: filters are unavailable");
            }
            long ctx = ALC10.alcCreateContext(dev, attributes);
            if (ctx == 0 || !ALC10.alcMakeContextCurrent(ctx)) {
                LOGGER.warn("Could not create an OpenAL context");
                if (ctx != 0) {
                    ALC10.alcDestroyContext(ctx);
                }
                ALC10.alcCloseDevice(dev);
                return;
            }
            AL.createCapabilities(alcCapabilities);
            this.device = dev;
            this.context = ctx;
            AL10.alDistanceModel(AL11.AL_LINEAR_DISTANCE_CLAMPED);
            this.silentBuffer = AL10.alGenBuffers();
            int length = SILENT_BUFFER_SECONDS * SILENT_BUFFER_RATE;
            ByteBuffer silence = BufferUtils.createByteBuffer(length);
            for (int i = 0; i < length; i++) {
                silence.put(i, (byte) 0x80);
            }
            AL10.alBufferData(this.silentBuffer, AL10.AL_FORMAT_MONO8, silence, SILENT_BUFFER_RATE);
            int error = AL10.alGetError();
            if (error != AL10.AL_NO_ERROR) {
                LOGGER.warn("OpenAL error {} while making the silent buffer", error);
            }
        } catch (Throwable t) {
            LOGGER.warn("Could not open OpenAL: {}", t.toString());
            this.device = 0;
            this.context = 0;
        }
    }

    public boolean isOpen() {
        return this.device != 0;
    }

    public long getContext() {
        return this.context;
    }

    /** Stops and deletes every source, then closes the context and the device. */
    public void cleanup() {
        for (Channel channel : new ArrayList<>(this.channels)) {
            channel.destroy();
        }
        this.channels.clear();
        if (this.device == 0) {
            return;
        }
        if (this.silentBuffer != 0) {
            AL10.alDeleteBuffers(this.silentBuffer);
            this.silentBuffer = 0;
        }
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(this.context);
        ALC10.alcCloseDevice(this.device);
        AL.setCurrentProcess(null);
        this.context = 0;
        this.device = 0;
        this.efx = false;
    }

    /** A new channel with its own OpenAL source, or null when no more sources can be had. */
    public Channel acquireChannel() {
        if (this.channels.size() >= MAX_CHANNELS) {
            return null;
        }
        Channel channel;
        if (this.device != 0) {
            AL10.alGetError();
            int source = AL10.alGenSources();
            if (AL10.alGetError() != AL10.AL_NO_ERROR || source == 0) {
                return null;
            }
            channel = new Channel(source);
            channel.attachBuffer(this.silentBuffer);
        } else {
            channel = new Channel(0);
        }
        this.channels.add(channel);
        return channel;
    }

    public void releaseChannel(Channel channel) {
        channel.destroy();
        this.channels.remove(channel);
    }

    /** Filter ids OpenAL Soft hands out start at 1 and are reused; the first ones are read back. */
    private static final int FILTER_IDS_READ = 64;

    /**
     * The EFX filters that exist now, read back from OpenAL: id to "lowpass gain G gainhf H" (or the filter type).
     * Call on the sound thread. Empty without an open device with EFX.
     */
    public Map<Integer, String> describeFilters() {
        Map<Integer, String> filters = new TreeMap<>();
        if (this.device == 0 || !this.efx) {
            return filters;
        }
        for (int id = 1; id <= FILTER_IDS_READ; id++) {
            if (!EXTEfx.alIsFilter(id)) {
                continue;
            }
            int type = EXTEfx.alGetFilteri(id, EXTEfx.AL_FILTER_TYPE);
            filters.put(id, type == EXTEfx.AL_FILTER_LOWPASS
                    ? String.format(Locale.ROOT, "lowpass gain %.2f gainhf %.2f",
                            EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAIN), EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAINHF))
                    : "type " + type);
        }
        return filters;
    }

    /** Places the listener (the player's ears) for positional sounds. */
    public void setListenerPosition(double x, double y, double z) {
        if (this.device != 0) {
            AL10.alListener3f(AL10.AL_POSITION, (float) x, (float) y, (float) z);
        }
    }
}
