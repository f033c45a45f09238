// Stand-in for NeoForge 21.1's ParallelDispatchEvent (not served here): work is queued and run after dispatch.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return CompletableFuture.completedFuture(null);
    }

    /** Stand-in: the loader runs the queued work on the main thread once the event is dispatched. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
