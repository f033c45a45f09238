// Stand-in for Minecraft 1.21.1's LivingEntityRenderer (not served here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Poses the model from the entity, draws it, then the built-in layers, then every added layer. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    /** Stand-in member: the layers added so far (read-only). */
    public List<RenderLayer<T, M>> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** The stand-in keeps no hurt state, so only the white flash varies. */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(false));
    }

    /** Layers drawn before the added ones (a stand-in hook; none by default). */
    protected List<RenderLayer<T, M>> builtInLayers() {
        return List.of();
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        if (model instanceof HumanoidModel<?> humanoid) {
            humanoid.crouching = entity.isCrouching();
        }
        // Model space has y pointing down and the feet 24 pixels below the origin.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float ageInTicks = entity.tickCount + partialTick;
        float limbSwingAmount = Mth.clamp((float) entity.getDeltaMovement().horizontalDistance() * 4.0F, 0.0F, 1.0F);
        float limbSwing = ageInTicks * limbSwingAmount;
        float netHeadYaw = 0.0F;
        float headPitch = 0.0F;
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity))),
                    packedLight, getOverlayCoords(entity, 0.0F), -1);
        }
        List<RenderLayer<T, M>> all = new ArrayList<>(builtInLayers());
        all.addAll(layers);
        for (RenderLayer<T, M> layer : all) {
            layer.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                    netHeadYaw, headPitch);
        }
        poseStack.popPose();
    }
}
