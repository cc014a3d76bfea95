// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundEngineExecutor: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sound thread: one thread named "Sound engine" that runs the channel work (OpenAL calls) handed to it,
 * in order. The mod's mixins check for this thread by name.
 */
public class SoundEngineExecutor implements Executor {
    public static final String THREAD_NAME = "Sound engine";
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundEngineExecutor");

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean shutdown;

    public SoundEngineExecutor() {
        this.thread = new Thread(this::run, THREAD_NAME);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    private void run() {
        while (!this.shutdown || !this.tasks.isEmpty()) {
            Runnable task;
            try {
                task = this.tasks.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                continue;
            }
            if (task == null) {
                continue;
            }
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.warn("Sound engine task failed", t);
            }
        }
    }

    /** Queues the task for the sound thread; tasks given after {@link #shutDown()} are dropped. */
    @Override
    public void execute(Runnable task) {
        if (!this.shutdown) {
            this.tasks.add(task);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.thread;
    }

    public boolean isShutDown() {
        return this.shutdown;
    }

    /** Waits until every task queued so far has run (returns at once on the sound thread itself). */
    public void flush() {
        if (isSameThread() || this.shutdown) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        this.tasks.add(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs what is queued, then ends the thread. */
    public void shutDown() {
        if (this.shutdown) {
            return;
        }
        this.shutdown = true;
        if (!isSameThread()) {
            try {
                this.thread.join(10_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
