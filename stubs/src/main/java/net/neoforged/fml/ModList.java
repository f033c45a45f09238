// Stand-in for NeoForge 21.1's ModList (not served here): the mods the loader treats as present.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public Set<String> getModIds() { return mods.keySet(); }

    /** Stand-in: the loader adds each present mod here. */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
}
