package com.dornetix.cosmetics;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.config.ArmaniCosmeticsServerConfig;
import com.dornetix.cosmetics.gui.ModInventories;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.network.ModMessages;
import com.dornetix.cosmetics.tabs.ModTabs;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * Main entry point for the Armani Cosmetics mod.
 * <p>
 * Responsible for initializing all mod systems during startup.
 */
// The value here should match an entry in the META-INF/neoforge.mods.toml file.
@Mod("armani_cosmetics")

public class ArmanyCosmeticsMod {

    public static ModInformation MOD_INFORMATION = new ModInformation();
    /**
     * Network channel id in this mod's namespace, with the path "main".
     */
    public static final ResourceLocation CHANNEL = ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, "main");
    /**
     * Constructor called by the mod loader.
     * Registers core mod systems.
     */
    public ArmanyCosmeticsMod(IEventBus modEventBus, ModContainer modContainer) {
        // Each register call below hooks its deferred entries onto the mod event bus. It has to
        // happen in this constructor, before the loader fires the registry events.
        getModInformation();
        getChannel();
        ModCapabilities.register(modEventBus);
        ArmorTier.register(modEventBus);
        ModItems.register(modEventBus);
        ModTabs.register(modEventBus);
        ModInventories.register(modEventBus);
        ModMessages.register(modEventBus);
        // Register server config
        modContainer.registerConfig(
                ModConfig.Type.COMMON,
                ArmaniCosmeticsServerConfig.SPEC,
                "armanicosmetics-server.toml"
        );
    }
    /**
     * Both getters return the static fields, which are set when the class loads.
     */
    public static ModInformation getModInformation(){
        return MOD_INFORMATION;
    }

    public static ResourceLocation getChannel(){
        return CHANNEL;
    }
}
