// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent: a plain replacement written from this mod's callers.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Base of the setup events; work enqueued here runs right away on the loading thread. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
