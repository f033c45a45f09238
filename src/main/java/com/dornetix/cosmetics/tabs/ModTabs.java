/*
 * Declares two creative-mode tabs in a deferred register keyed to the mod id, one listing every
 * entry of the armor cosmetics register and one every entry of the item cosmetics register. The
 * tabs only come into being once register hands the deferred register to an event bus.
 */
package com.dornetix.cosmetics.tabs;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.items.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTabs
{
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ModInformation.MODID);

    /**
     * The builder supplier runs only when the registry event fires, so the item lookups in the
     * icon and display lambdas are deferred until the tab is built or shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARMOR_COSMETICS_TAB = TABS.register(ModInformation.MODID + "armors", () -> CreativeModeTab.builder()
            .title(Component.translatable("tab." + ModInformation.MODID +".armors"))
            .icon(() -> new ItemStack(ModItems.VEGETA[0].get()))
            .displayItems((parameters, output) ->
            {
               ModItems.ARMORS_COSMETIC.getEntries().forEach(item -> output.accept(item.get()));
            })
            .build());

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ITEM_COSMETICS_TAB = TABS.register(ModInformation.MODID + "items", () -> CreativeModeTab.builder()
            .title(Component.translatable("tab." + ModInformation.MODID +".items"))
            .icon(() -> new ItemStack(ModItems.SACRED_STAFF.get()))
            .displayItems((parameters, output) ->
            {
               ModItems.ITEMS_COSMETIC.getEntries().forEach(item -> output.accept(item.get()));
            })
            .build());

    /**
     * Must be given the mod event bus early enough that the creative tab registry event still
     * reaches this register.
     */
    public static void register(IEventBus eventBus)
    {
        TABS.register(eventBus);
    }
}
