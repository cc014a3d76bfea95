// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.ChannelAccess: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

/**
 * The live channels. Work on a channel runs through the sound executor (the sound thread in the game).
 */
public class ChannelAccess {
    private final Set<ChannelHandle> channels = new HashSet<>();
    private final Library library;
    private final Executor executor;

    public ChannelAccess(Library library, Executor executor) {
        this.library = library;
        this.executor = executor;
    }

    public CompletableFuture<ChannelHandle> createHandle() {
        CompletableFuture<ChannelHandle> future = new CompletableFuture<>();
        this.executor.execute(() -> {
            Channel channel = this.library.acquireChannel();
            ChannelHandle handle = new ChannelHandle(channel);
            this.channels.add(handle);
            future.complete(handle);
        });
        return future;
    }

    public void executeOnChannels(Consumer<Stream<Channel>> action) {
        this.executor.execute(() -> action.accept(this.channels.stream().map(h -> h.channel).filter(c -> c != null)));
    }

    /** Drops the channels that have stopped, giving them back to the library. */
    public void scheduleTick() {
        this.executor.execute(() -> {
            Iterator<ChannelHandle> it = this.channels.iterator();
            while (it.hasNext()) {
                ChannelHandle handle = it.next();
                if (handle.channel == null || handle.channel.stopped()) {
                    handle.release();
                    it.remove();
                }
            }
        });
    }

    public void clear() {
        this.channels.forEach(ChannelHandle::release);
        this.channels.clear();
    }

    public class ChannelHandle {
        private Channel channel;
        private boolean stopped;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public boolean isStopped() {
            return this.stopped;
        }

        public void execute(Consumer<Channel> action) {
            ChannelAccess.this.executor.execute(() -> {
                if (this.channel != null) {
                    action.accept(this.channel);
                }
            });
        }

        public void release() {
            this.stopped = true;
            if (this.channel != null) {
                ChannelAccess.this.library.releaseChannel(this.channel);
                this.channel = null;
            }
        }
    }
}
