// Stand-in for NeoForge 21.1's IConfigSpec (not served here).
package net.neoforged.fml.config;

public interface IConfigSpec {
}
