/*
 * Provides the shared humanoid base for these armor models: static factories build the texture
 * layers, setupAnim records the limb swing and poses the vanilla humanoid, and it then calls the
 * animate hook that subclasses override. renderToBuffer draws the main parts directly, and child
 * pieces render along with their parents.
 */
package com.dornetix.cosmetics.client.models.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class ModelArmorBase<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * These are stored on each setupAnim call so that subclass animate code can read the latest
     * swing values.
     */
    public float limbSwing;
    public float limbSwingAmount;

    public ModelArmorBase(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createInnerLayer() {
        // Inner and outer layers differ only in how far the cubes are inflated (0.1 vs 0.02),
        // which keeps the two shells from overlapping.
        MeshDefinition definition = HumanoidModel.createMesh(new CubeDeformation(0.1F), 0.0F);
        return LayerDefinition.create(definition, 64, 32);
    }

    public static LayerDefinition createOuterLayer() {
        MeshDefinition definition = HumanoidModel.createMesh(new CubeDeformation(0.02F), 0.0F);
        return LayerDefinition.create(definition, 64, 32);
    }

    public static LayerDefinition createPoliceLayer()      {return ModelArmorPolice.createBodyLayer();}
    public static LayerDefinition createAnimeLayer()       {return ModelArmorAnime.createBodyLayer();}
    public static LayerDefinition createAccesoriesLayer()  {return ModelArmorAccessories.createBodyLayer();}

    /**
     * The custom body layers start from this mesh: cubes inflated by 0.25 and a 0.155 Y offset,
     * and their extra pieces are added to its root.
     */
    public static MeshDefinition createBodyMesh() {
        return HumanoidModel.createMesh(new CubeDeformation(0.25F), 0.155F);
    }

    public static PartDefinition createBodyLayer(MeshDefinition mesh) {
        return mesh.getRoot();
    }

    /**
     * This does nothing by default and runs after the vanilla pose is set, so overrides can
     * replace rotations.
     */
    public void animate(T entity, float animationTime) {}

    @Override
    public void setupAnim(T entityIn, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
        this.limbSwing = limbSwing;
        // The stored amount is clamped to 0..1 after taking its magnitude, so -1.4 becomes 1.0;
        // the vanilla pose still receives the raw value.
        this.limbSwingAmount = Mth.clamp(Math.abs(limbSwingAmount), 0.0f, 1.0f);
        super.setupAnim(entityIn, limbSwing, limbSwingAmount, age, headYaw, headPitch);
        animate(entityIn, age);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        // Six parts are drawn in a fixed order, and the hat part is not among them.
        this.head.render(poseStack, consumer, light, overlay, color);
        this.body.render(poseStack, consumer, light, overlay, color);
        this.rightArm.render(poseStack, consumer, light, overlay, color);
        this.leftArm.render(poseStack, consumer, light, overlay, color);
        this.rightLeg.render(poseStack, consumer, light, overlay, color);
        this.leftLeg.render(poseStack, consumer, light, overlay, color);
    }
}
