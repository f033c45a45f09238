// Stand-in for NeoForge 21.1's ClientHooks (not served here).
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class ClientHooks {
    private ClientHooks() {}

    /** The model the stack's item draws for that armor slot, or the default model when it keeps it. */
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        return IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, defaultModel);
    }

    /** The texture an armor piece is drawn with: the item's own, else its material layer's. */
    public static ResourceLocation getArmorTexture(Entity entity, ItemStack armor, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot) {
        ResourceLocation texture = armor.getItem().getArmorTexture(armor, entity, slot, layer, innerModel);
        return texture != null ? texture : layer.texture(innerModel);
    }
}
