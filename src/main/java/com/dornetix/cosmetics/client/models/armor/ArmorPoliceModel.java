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

/**
 * Adds one chest cube and a two-cube strip on each leg on top of the shared armor mesh.
 */
public class ArmorPoliceModel<T extends LivingEntity> extends ArmorModelBase<T> {
	public final ModelPart policeBody;

	public final ModelPart policeRightLeg;
	public final ModelPart policeLeftLeg;

	/**
	 * Names must match those given in createBodyLayer, and looking up a missing child throws.
	 */
	public ArmorPoliceModel(ModelPart root) {
		super(root);
		policeBody = f_102810_.m_171324_("police_body");
		policeRightLeg = f_102813_.m_171324_("police_right_leg");
		policeLeftLeg = f_102814_.m_171324_("police_left_leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = ArmorModelBase.createBodyMesh();
		PartDefinition partdefinition = ArmorModelBase.createBodyLayer(meshdefinition);


        PartDefinition body = partdefinition.m_171597_("body");
        PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        // With a zero pose, the cube coordinates are used unchanged in the body's space. The cube
        // spans x 0.5 to 4.5 and z -2.335 to -1.335.
        body.m_171599_("police_body", CubeListBuilder.m_171558_()
                .m_171514_(0, 45).m_171481_(0.5F, 1.4F, -2.335F, 4.0F, 4.0F, 1.0F),
                PartPose.f_171404_);

        // Both cubes read texture offset (0, 33). The 2x9x2 cube spans 2*(2+2)=8 by 2+9=11 pixels,
        // which covers the 2x2x2 cube's 8 by 4 area, so the two cubes share texels.
        right_leg.m_171599_("police_right_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 33).m_171481_(-4.1F, -2.0F, -2.0F, 2.0F, 9.0F, 2.0F)
                .m_171514_(0, 33).m_171481_(-4.0F, 0.0F, 0.0F, 2.0F, 2.0F, 2.0F),
                PartPose.f_171404_);

        left_leg.m_171599_("police_left_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 33).m_171481_(1.9F, -2.0F, -2.0F, 2.0F, 9.0F, 2.0F)
                .m_171514_(0, 33).m_171481_(2.0F, 0.0F, 0.0F, 2.0F, 2.0F, 2.0F),
                PartPose.f_171404_);


		// The highest box, the chest cube at row 45, needs 1+4=5 rows, so it stays well inside the
		// 128x128 sheet.
		return LayerDefinition.m_171565_(meshdefinition, 128, 128);
	}

	@Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float r, float g, float b, float a) {

        super.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
    }

}
