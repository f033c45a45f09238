// Stand-in for NeoForge 21.1's DeferredRegister (not served here).
package net.neoforged.neoforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name));
        // Stub holders compare by identity, so a repeated name gets past this check, which
        // NeoForge's key-equal holders would trip.
        if (entries.containsKey(holder)) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        entries.put(holder, supplier);
        return holder;
    }

    /**
     * A second call just adds a second listener here; NeoForge's register throws when called
     * again.
     */
    public void register(IEventBus bus) {
        bus.addListener(this::addEntries);
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        registered = true;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            ((DeferredHolder<T, T>) entry.getKey()).bind(value);
        }
    }
}
