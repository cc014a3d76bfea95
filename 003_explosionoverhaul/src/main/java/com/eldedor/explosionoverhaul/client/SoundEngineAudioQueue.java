package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Thread-safe queue of OpenAL calls (filter creation, filter parameters, attaching filters to sources).
 *
 * Any thread may enqueue; the queue is drained on the sound thread: each sound engine tick
 * ({@code SoundEngineAudioQueueMixin}) and when a channel starts or stops playing ({@code ChannelLowpassMixin}).
 * {@link #drainNow()} runs the pending calls in order on the calling thread.
 */
@OnlyIn(Dist.CLIENT)
public final class SoundEngineAudioQueue {

    private static final ConcurrentLinkedQueue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();

    private SoundEngineAudioQueue() {}

    public static void enqueueAudio(Runnable audioCall) {
        if (audioCall == null) return;
        QUEUE.add(audioCall);
    }

    /** Runs every queued OpenAL call now, in the order they were queued. */
    public static void drainNow() {
        Runnable audioCall;
        while ((audioCall = QUEUE.poll()) != null) {
            try {
                audioCall.run();
            } catch (Throwable t) {
                ExplosionOverhaul.LOGGER.debug("Queued OpenAL call failed", t);
            }
        }
    }
}
