/*
 * Wraps one PlayerAccessoryInventory as attachment data and passes NBT saving and loading straight
 * to it, so the accessory slots persist with their holder.
 */
package com.dornetix.cosmetics.capabilities.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class PlayerAccessoryProvider implements INBTSerializable<CompoundTag> {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, ModInformation.ACCESORIES_PATH);

    /**
     * Created once per provider and never replaced, so every caller of getInventory shares the
     * instance that save and load act on.
     */
    private final PlayerAccessoryInventory inventory = new PlayerAccessoryInventory();

    public PlayerAccessoryInventory getInventory() {
        return inventory;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        return inventory.save(registries);
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag nbt) {
        inventory.load(registries, nbt);
    }
}
