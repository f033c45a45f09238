// Stand-in for the Epic Fight API's HumanoidModelBaker (not served here): turns an armor model into a skinned mesh.
package yesman.epicfight.api.client.model.transformer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.mesh.HumanoidMesh;

public final class HumanoidModelBaker {
    private HumanoidModelBaker() {}

    /** Plain: a fresh mesh for any armor model, null when there is none to bake. */
    public static SkinnedMesh bakeArmor(LivingEntity entity, ItemStack stack, ArmorItem armorItem, EquipmentSlot slot,
                                        HumanoidModel<?> originalModel, HumanoidModel<?> armorModel,
                                        HumanoidModel<?> entityModel, HumanoidMesh entityMesh) {
        return armorModel == null ? null : new SkinnedMesh();
    }
}
