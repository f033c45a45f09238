// Stand-in for NeoForge 21.1's FMLPaths (not served here); the loader sets the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() { return gameDir.resolve(relative).toAbsolutePath().normalize(); }

    public static void setGameDir(Path dir) { gameDir = dir; }
}
