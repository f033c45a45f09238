// Stand-in for the Epic Fight API's HumanoidModelBaker (not served here): turns an armor model into a skinned mesh.
package yesman.epicfight.api.client.model.transformer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.client.mesh.HumanoidMesh;

public final class HumanoidModelBaker {
    private HumanoidModelBaker() {}

    /** The armor model's visible parts, as they stand now, baked into a mesh; null when there is no model. */
    public static SkinnedMesh bakeArmor(LivingEntity entity, ItemStack stack, ArmorItem armorItem, EquipmentSlot slot,
                                        HumanoidModel<?> originalModel, HumanoidModel<?> armorModel,
                                        HumanoidModel<?> entityModel, HumanoidMesh entityMesh) {
        if (armorModel == null) {
            return null;
        }
        List<float[]> vertices = new ArrayList<>();
        armorModel.renderToBuffer(new PoseStack(), (x, y, z, color, u, v, overlay, light, nx, ny, nz) ->
                vertices.add(new float[] {x, y, z, u, v, nx, ny, nz}), 0, 0, -1);
        return new SkinnedMesh(vertices);
    }
}
