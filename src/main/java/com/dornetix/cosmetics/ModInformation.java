package com.dornetix.cosmetics;

import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Names shared across the mod: the mod id, the display name and the accessory registry path.
 */
public class ModInformation {

    public static final String MODID = "armani_cosmetics";
    public static final String NAME = "Armani Cosmetics";
    /**
     * Path of the accessory menu type and of the accessory attachment id.
     */
    public static final String ACCESORIES_PATH = "armani_accesories";

    /**
     * True in a development run, as the loader reports it.
     */
    public static boolean isDev() {
        return !FMLEnvironment.production;
    }
}
