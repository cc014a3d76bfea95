// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.audio.Library: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio device: hands out channels (one source id each) and takes them back.
 */
public class Library {
    private final List<Channel> channels = new ArrayList<>();
    private int nextSource = 1;

    public void init() {
    }

    public void cleanup() {
        for (Channel channel : this.channels) {
            channel.destroy();
        }
        this.channels.clear();
    }

    public Channel acquireChannel() {
        Channel channel = new Channel(this.nextSource++);
        this.channels.add(channel);
        return channel;
    }

    public void releaseChannel(Channel channel) {
        channel.destroy();
        this.channels.remove(channel);
    }

    public List<Channel> getChannels() {
        return this.channels;
    }
}
