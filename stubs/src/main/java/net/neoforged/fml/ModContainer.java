// Stand-in for NeoForge 21.1's ModContainer (not served here).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final ModInfo modInfo;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String version, IEventBus eventBus) {
        this.modId = modId;
        this.modInfo = new ModInfo(modId, version);
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public ModInfo getModInfo() { return modInfo; }

    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        // This stub only keeps the config in a list and never loads or writes a config file,
        // unlike NeoForge.
        configs.add(new ModConfig(type, spec, fileName));
    }

    public List<ModConfig> getConfigs() { return configs; }

    public record ModInfo(String modId, String version) {
        public String getModId() { return modId; }

        public String getVersion() { return version; }
    }
}
