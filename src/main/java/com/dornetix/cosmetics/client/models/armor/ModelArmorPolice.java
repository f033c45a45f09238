/*
 * Defines a police armor model on top of ModelArmorBase. createBodyLayer starts from the base
 * mesh, adds parts under its body and both legs, and bakes them into a 128 by 128 texture layer.
 * The constructor then fetches those parts by name from the baked root, so the names used in both
 * places must agree. Animation and rendering are left to the base class, and the added parts move
 * with their parents because they are child parts.
 */
package com.dornetix.cosmetics.client.models.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class ModelArmorPolice<T extends LivingEntity> extends ModelArmorBase<T> {
	public final ModelPart policeBody;
	public final ModelPart oxygenTank;

	public final ModelPart policeRightLeg;
	public final ModelPart policeLeftLeg;

	public ModelArmorPolice(ModelPart root) {
		super(root);
		// ModelPart.getChild throws when no child has the given name, so renaming a part in
		// createBodyLayer without changing it here breaks construction.
		policeBody = body.getChild("police_body");
		oxygenTank = body.getChild("oxygen_tank");
		policeRightLeg = rightLeg.getChild("police_right_leg");
		policeLeftLeg = leftLeg.getChild("police_left_leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = ModelArmorBase.createBodyMesh();
		PartDefinition partdefinition = ModelArmorBase.createBodyLayer(meshdefinition);


        // These lookups depend on the base mesh having created parts named body, right_leg and
        // left_leg.
        PartDefinition body = partdefinition.getChild("body");
        PartDefinition right_leg = partdefinition.getChild("right_leg");
        PartDefinition left_leg = partdefinition.getChild("left_leg");

        // addOrReplaceChild would overwrite a base part of the same name. This adds one 4 by 4 by
        // 1 cube whose texture starts at pixel 0,45.
        body.addOrReplaceChild("police_body", CubeListBuilder.create()
                .texOffs(0, 45).addBox(0.5F, 1.4F, -2.335F, 4.0F, 4.0F, 1.0F),
                PartPose.ZERO);

        // No cubes yet: the tank part exists so it can be shown and hidden with the chest.
        body.addOrReplaceChild("oxygen_tank", CubeListBuilder.create(), PartPose.ZERO);

        right_leg.addOrReplaceChild("police_right_leg", CubeListBuilder.create()
                .texOffs(0, 33).addBox(-4.1F, -2.0F, -2.0F, 2.0F, 9.0F, 2.0F)
                .texOffs(0, 33).addBox(-4.0F, 0.0F, 0.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);

        // Same cube sizes and texture offset as the right leg, placed at positive X instead of
        // negative.
        left_leg.addOrReplaceChild("police_left_leg", CubeListBuilder.create()
                .texOffs(0, 33).addBox(1.9F, -2.0F, -2.0F, 2.0F, 9.0F, 2.0F)
                .texOffs(0, 33).addBox(2.0F, 0.0F, 0.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);


		// Texture offsets such as 0,33 and 0,45 are read as pixels of a 128 by 128 sheet, so the
		// armor texture must have that size.
		return LayerDefinition.create(meshdefinition, 128, 128);
	}

	@Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {

        super.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

}
