/*
 * Registers the mod's menu types in a deferred register keyed by the mod id; register(bus) must be
 * called with the mod event bus so the entries exist once registration runs.
 */
package com.dornetix.cosmetics.gui;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModInventories {
    public static final DeferredRegister<MenuType<?>> INVENTORIES = DeferredRegister.create(Registries.MENU, ModInformation.MODID);

    public static void register(IEventBus bus) {
        INVENTORIES.register(bus);
    }

    public static final DeferredHolder<MenuType<?>, MenuType<PlayerAccessoryContainer>>
            PLAYER_ACCESSORY = INVENTORIES.register(
            ModInformation.ACCESORIES_PATH,
            () -> new MenuType<>((id, playerInv) -> new PlayerAccessoryContainer(ModInventories.PLAYER_ACCESSORY.get(), id, playerInv),
                    FeatureFlags.DEFAULT_FLAGS));
}
