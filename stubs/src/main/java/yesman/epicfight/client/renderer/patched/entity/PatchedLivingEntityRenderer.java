// Stand-in for Epic Fight's PatchedLivingEntityRenderer (not served here): draws a living entity on its patch's armature.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Draws the biped mesh in the entity's skin, then each worn armor piece baked into a mesh, all on
 * the patch's current joint poses; Epic Fight's class is abstract and generic over entity, patch
 * and mesh.
 */
public class PatchedLivingEntityRenderer {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final HumanoidModel<LivingEntity> armorModel =
            new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32).bakeRoot());

    /** The entity's mesh in its skin, then the layers, on the joint poses of the patch's current pose. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(LivingEntity entity, LivingEntityPatch<?> patch, LivingEntityRenderer<?, ?> renderer, MultiBufferSource buffer,
                       PoseStack poseStack, int packedLight, float partialTicks) {
        OpenMatrix4f[] poses = patch.getArmature().getPoseMatrices(patch.getClientAnimator().getPose(partialTicks));
        ResourceLocation skin = ((LivingEntityRenderer) renderer).getTextureLocation(entity);
        // The biped mesh is drawn for any entity here, where Epic Fight's renderers take the mesh
        // from their mesh provider.
        Meshes.BIPED.get().draw(poseStack, buffer, RenderType.entityTranslucent(skin), packedLight, 1.0F, 1.0F, 1.0F, 1.0F,
                OverlayTexture.NO_OVERLAY, patch.getArmature(), poses);
        renderLayer(renderer, patch, entity, poses, buffer, poseStack, packedLight, partialTicks);
    }

    /** The entity's layers: here Epic Fight's armor layer. */
    protected void renderLayer(LivingEntityRenderer<?, ?> renderer, LivingEntityPatch<?> patch, LivingEntity entity, OpenMatrix4f[] poses,
                               MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        renderArmor(renderer, patch, entity, poses, buffer, poseStack, packedLight);
    }

    /** Each worn armor piece, baked from the model its item draws with, drawn in its armor texture. */
    protected void renderArmor(LivingEntityRenderer<?, ?> renderer, LivingEntityPatch<?> patch, LivingEntity entity, OpenMatrix4f[] poses,
                               MultiBufferSource buffer, PoseStack poseStack, int packedLight) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ArmorItem armor)) {
                continue;
            }
            HumanoidModel<?> model = (HumanoidModel<?>) ClientHooks.getArmorModel(entity, stack, slot, armorModel);
            ArmorMaterial.Layer layer = armor.getMaterial().value().layers().get(0);
            ResourceLocation texture = ClientHooks.getArmorTexture(entity, stack, layer, false, slot);
            HumanoidModelBaker.bakeArmor(entity, stack, armor, slot, armorModel, model, (HumanoidModel<?>) renderer.getModel(), Meshes.BIPED.get())
                    .draw(poseStack, buffer, RenderType.entityTranslucent(texture), packedLight, 1.0F, 1.0F, 1.0F, 1.0F,
                            OverlayTexture.NO_OVERLAY, patch.getArmature(), poses);
        }
    }
}
