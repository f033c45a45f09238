// Stand-in for NeoForge 21.1's FMLEnvironment (not served here); the loader sets it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static boolean production = true;
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
