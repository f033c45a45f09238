// Stand-in for NeoForge 21.1's GatherDataEvent (not served here).
package net.neoforged.neoforge.data.event;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.DataGenerator;
import net.neoforged.bus.api.Event;

public class GatherDataEvent extends Event {
    private final DataGenerator generator;
    private final boolean server;
    private final boolean client;

    public GatherDataEvent(DataGenerator generator, boolean server, boolean client) {
        this.generator = generator;
        this.server = server;
        this.client = client;
    }

    public DataGenerator getGenerator() { return generator; }

    public boolean includeServer() { return server; }

    /**
     * Always RegistryAccess.BUILT_IN here; NeoForge's returns the lookup provider the event was
     * created with.
     */
    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return CompletableFuture.completedFuture(RegistryAccess.BUILT_IN);
    }
}
