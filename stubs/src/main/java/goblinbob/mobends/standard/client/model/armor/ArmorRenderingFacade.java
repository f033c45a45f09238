// Stand-in for the Mo' Bends API's ArmorRenderingFacade (not served here): draws an armor model on a biped.
package goblinbob.mobends.standard.client.model.armor;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import goblinbob.mobends.standard.data.BipedEntityData;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ArmorRenderingFacade {
    /** Plain: the model as it stands (no bending) into the buffer of the texture's render type; no colour is white. */
    public void renderArmorLayer(PoseStack poseStack, MultiBufferSource buffers, int packedLight, LivingEntity entity,
                                 EquipmentSlot slot, ItemStack stack, HumanoidModel<?> model, BipedEntityData<?> data,
                                 ResourceLocation texture, Integer color, Function<ResourceLocation, RenderType> renderType) {
        model.renderToBuffer(poseStack, buffers.getBuffer(renderType.apply(texture)), packedLight, OverlayTexture.NO_OVERLAY,
                color == null ? -1 : color);
    }
}
