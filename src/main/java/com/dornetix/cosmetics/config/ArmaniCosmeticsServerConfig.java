/*
 * Builds the server config spec with one enum option, death_mode in the accessories section, which
 * defaults to KEEP. ServerListener reads ACCESSORY_DEATH_MODE at each death, so a changed value
 * applies to later deaths.
 */
package com.dornetix.cosmetics.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ArmaniCosmeticsServerConfig {


   public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<DeathMode> ACCESSORY_DEATH_MODE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        
        // The push/pop pair nests death_mode under the accessories key.
        builder.push("accessories");

        ACCESSORY_DEATH_MODE = builder
            .comment(
                "Determines what happens to equipped accessories when the player dies.",
                "KEEP: Accessories are always kept after death.",
                "DROP: Accessories are dropped on the ground after death.",
                "If the world gamerule 'keepInventory' is enabled, accessories are always kept regardless of this setting."
            )
            .defineEnum("death_mode", DeathMode.KEEP);

        builder.pop();
        SPEC = builder.build();
    }

    public enum DeathMode {
        KEEP,
        DROP
    }
}
