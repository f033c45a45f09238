// Stand-in for NeoForge 21.1's ModConfig (not served here).
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    public String getFileName() { return fileName; }
}
