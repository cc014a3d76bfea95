// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.ChannelAccess: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

/**
 * The live channels. Work on a channel (OpenAL calls) runs through the sound executor: the "Sound engine"
 * thread ({@link SoundEngineExecutor}).
 */
public class ChannelAccess {
    private final Set<ChannelHandle> channels = new LinkedHashSet<>();
    private final Library library;
    private final Executor executor;

    public ChannelAccess(Library library, Executor executor) {
        this.library = library;
        this.executor = executor;
    }

    /**
     * Makes a channel (a new OpenAL source) on the sound thread. The future holds null when no channel
     * could be had (no free source, or the sound thread has shut down).
     */
    public CompletableFuture<ChannelHandle> createHandle() {
        CompletableFuture<ChannelHandle> future = new CompletableFuture<>();
        Runnable create = () -> {
            try {
                Channel channel = this.library.acquireChannel();
                if (channel == null) {
                    future.complete(null);
                    return;
                }
                ChannelHandle handle = new ChannelHandle(channel);
                this.channels.add(handle);
                future.complete(handle);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        };
        if (this.executor instanceof SoundEngineExecutor soundThread) {
            if (soundThread.isShutDown()) {
                future.complete(null);
                return future;
            }
            if (soundThread.isSameThread()) {
                create.run();
                return future;
            }
        }
        this.executor.execute(create);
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

    /** Releases every channel (on the sound thread). */
    public void clear() {
        this.executor.execute(() -> {
            this.channels.forEach(ChannelHandle::release);
            this.channels.clear();
        });
    }

    public class ChannelHandle {
        private volatile Channel channel;
        private volatile boolean stopped;
        private final int sourceId;

        ChannelHandle(Channel channel) {
            this.channel = channel;
            this.sourceId = channel == null ? 0 : channel.sourceId();
        }

        /** The channel's OpenAL source id (0 without an OpenAL device). */
        public int sourceId() {
            return this.sourceId;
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

        /** Stops the channel and deletes its source; runs on the sound thread. */
        public void release() {
            this.stopped = true;
            Channel released = this.channel;
            if (released != null) {
                this.channel = null;
                ChannelAccess.this.library.releaseChannel(released);
            }
        }
    }
}
