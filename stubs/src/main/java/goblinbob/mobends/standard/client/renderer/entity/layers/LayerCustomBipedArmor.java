// Stand-in for Mo' Bends' LayerCustomBipedArmor (not served here): the armor layer of Mo' Bends' player renderer, drawing
// each worn armor piece through the armor facade.
package goblinbob.mobends.standard.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import goblinbob.mobends.core.data.EntityData;
import goblinbob.mobends.core.data.EntityDatabase;
import goblinbob.mobends.standard.client.model.armor.ArmorRenderingFacade;
import goblinbob.mobends.standard.data.BipedEntityData;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

public class LayerCustomBipedArmor<E extends LivingEntity, M extends HumanoidModel<E>> extends RenderLayer<E, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final ArmorRenderingFacade armorFacade = new ArmorRenderingFacade();
    private final HumanoidModel<E> innerModel = bake(0.5F);
    private final HumanoidModel<E> outerModel = bake(1.0F);

    public LayerCustomBipedArmor(RenderLayerParent<E, M> renderer) {
        super(renderer);
    }

    private static <E extends LivingEntity> HumanoidModel<E> bake(float inflation) {
        return new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(inflation), 0.0F), 64, 32).bakeRoot());
    }

    protected HumanoidModel<E> getHumanoidParentModel() {
        return getParentModel();
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, E entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        EntityData<?> data = EntityDatabase.instance.get(entity);
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                renderArmorPieceContents(poseStack, bufferSource, entity, slot, packedLight, slot == EquipmentSlot.LEGS, data, stack);
            }
        }
    }

    /** One armor piece: the model its item draws with, posed like the parent model, in its armor texture. */
    protected void renderArmorPieceContents(PoseStack poseStack, MultiBufferSource bufferSource, E entity, EquipmentSlot slot, int packedLight,
                                            boolean innerModel, EntityData<?> entityData, ItemStack armorStack) {
        if (!(armorStack.getItem() instanceof ArmorItem armor)) {
            return;
        }
        HumanoidModel<E> original = innerModel ? this.innerModel : outerModel;
        getHumanoidParentModel().copyPropertiesTo(original);
        HumanoidModel<?> model = (HumanoidModel<?>) ClientHooks.getArmorModel(entity, armorStack, slot, original);
        armorFacade.renderArmorLayer(poseStack, bufferSource, packedLight, entity, slot, armorStack, model, (BipedEntityData<?>) entityData,
                ClientHooks.getArmorTexture(entity, armorStack, armor.getMaterial().value().layers().get(0), innerModel, slot), null,
                RenderType::entityTranslucent);
    }
}
