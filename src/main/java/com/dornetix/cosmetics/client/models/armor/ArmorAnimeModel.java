/*
 * Builds and holds an armour model that adds extra box pieces to the standard humanoid parts.
 * createBodyLayer starts from the shared base mesh, attaches named pieces under the body, both
 * arms and both legs, and packs the result into a 128 by 128 texture layer. The constructor then
 * looks those same names up on the baked parts and keeps them in fields. Because every piece is a
 * child of a humanoid part, the inherited animation and rendering move and draw each piece along
 * with its parent, and the two overrides add nothing beyond the base calls.
 */
package com.dornetix.cosmetics.client.models.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class ArmorAnimeModel<T extends LivingEntity> extends ArmorModelBase<T> {
	/**
	 * Handles to the added pieces, filled once in the constructor; each one is a child of a
	 * humanoid part, so posing the parent also moves the piece.
	 */
	public final ModelPart animeBody;
	public final ModelPart narutoFrontSupport2;
	public final ModelPart narutoFrontSupport1;

	public final ModelPart animeRightArm;
	public final ModelPart narutoRightArmFin3;
	public final ModelPart narutoRightArmFin2;
	public final ModelPart animeLeftArm;
	public final ModelPart narutoLeftArmFin3;
	public final ModelPart narutoLeftArmFin2;

	public final ModelPart narutoRightFin;
	public final ModelPart dbRightFin;
	public final ModelPart narutoLeftFin;
	public final ModelPart dbLeftFin;

	public final ModelPart narutoFrontFin;
	public final ModelPart narutoBackFin;

	public final ModelPart dbFrontFin;
	public final ModelPart dbBackFin;

	/**
	 * The root passed in must come from a layer built by createBodyLayer, because every name
	 * looked up below has to exist there.
	 */
	public ArmorAnimeModel(ModelPart root) {
		super(root);
		// Each string must match a name from createBodyLayer and be read from the part it was
		// added under; anime_body was added under body, so a lookup on any other part would find
		// no child of that name.
		animeBody = f_102810_.m_171324_("anime_body");

		animeRightArm = f_102811_.m_171324_("anime_right_arm");
		narutoRightArmFin3 = f_102811_.m_171324_("naruto_right_arm_fin_3_r1");
		narutoRightArmFin2 = f_102811_.m_171324_("naruto_right_arm_fin_2_r1");

		animeLeftArm = f_102812_.m_171324_("anime_left_arm");
		narutoLeftArmFin3 = f_102812_.m_171324_("naruto_left_arm_fin_3_r1");
		narutoLeftArmFin2 = f_102812_.m_171324_("naruto_left_arm_fin_2_r1");

		narutoRightFin = f_102813_.m_171324_("naruto_right_fin_r1");
		dbRightFin = f_102813_.m_171324_("db_right_fin_r1");

		narutoLeftFin = f_102814_.m_171324_("naruto_left_fin_r1");
		dbLeftFin = f_102814_.m_171324_("db_left_fin_r1");

		// These resolve to the later definitions made under these names, the ones posed at y 19.0.
		narutoFrontFin = f_102810_.m_171324_("naruto_front_fin_r1");
		narutoBackFin = f_102810_.m_171324_("naruto_back_fin_r1");

		dbFrontFin = f_102810_.m_171324_("db_front_fin_r1");
		dbBackFin = f_102810_.m_171324_("db_back_fin_r1");

		narutoFrontSupport2 = f_102810_.m_171324_("naruto_front_support_2_r1");
		narutoFrontSupport1 = f_102810_.m_171324_("naruto_front_support_1_r1");
	}

	/**
	 * Additions are made in order, and under one parent a later add with an existing name takes
	 * the place of the earlier one.
	 */
	public static LayerDefinition createBodyLayer() {
		// Starts from the humanoid mesh grown by a 0.25 cube deformation, using the settings in
		// createBodyMesh.
		MeshDefinition meshdefinition = ArmorModelBase.createBodyMesh();
		// Root of that same mesh; pieces added below change meshdefinition itself, which is the
		// object packed into the layer at the end.
		PartDefinition partdefinition = ArmorModelBase.createBodyLayer(meshdefinition);

		// These are the humanoid parts the base mesh already made; adding pieces under them rather
		// than under the root makes each piece follow its limb.
		PartDefinition body = partdefinition.m_171597_("body");
		PartDefinition right_arm = partdefinition.m_171597_("right_arm");
		PartDefinition left_arm = partdefinition.m_171597_("left_arm");
		PartDefinition right_leg = partdefinition.m_171597_("right_leg");
		PartDefinition left_leg = partdefinition.m_171597_("left_leg");

		// A texture offset of (0,96) with an 8x10x5 box uses 2*(5+8)=26 by 5+10=15 texels, so it
		// ends at (26,111), inside the 128-square sheet.
		body.m_171599_("anime_body",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 96).m_171488_(-5.0F, 1.4F, -2.5F, 8.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(1.0F, 0.0F, 0.0F));

		// Both supports share texture (93,121), where a 1x2x5 box covers 12 by 7 texels and
		// reaches (105,128), the bottom edge of the sheet. The last three pose values are
		// rotations in radians, so 0.4363 on z is about 25 degrees, and the other support uses the
		// opposite sign.
		body.m_171599_("naruto_front_support_2_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(93, 121).m_171488_(-1.0F, -3.0F, -1.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(3.0F, 2.9F, -1.4F, 0.0F, 0.0F, 0.4363F));

		body.m_171599_("naruto_front_support_1_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(93, 121).m_171488_(-1.0F, -3.0F, -1.1F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-2.0F, 2.65F, -1.3F, 0.0F, 0.0F, -0.4363F));

		// All four boxes sit in one part and share its +1.0 x offset, so they move together.
		right_arm.m_171599_("anime_right_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 35)
						.m_171488_(-7.5F, -2.9F, -2.5F, 8.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171514_(0, 119)
						.m_171488_(-0.75F, -4.65F, -3.0F, 1.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
						.m_171514_(18, 122)
						.m_171488_(-3.5F, -2.65F, -2.5F, 3.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171514_(77, 119)
						.m_171488_(-5.0F, 2.75F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)),

				PartPose.m_171419_(1.0F, 0.0F, 0.0F));

		// A z rotation of -1.4835 radians is about -85 degrees; the second fin below uses -0.9599,
		// about -55 degrees.
		right_arm.m_171599_("naruto_right_arm_fin_3_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(56, 122).m_171488_(-2.8F, -1.0F, -1.0F, 4.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)),

				PartPose.m_171423_(-2.8F, 0.25F, -1.5F, 0.0F, 0.0F, -1.4835F));

		right_arm.m_171599_("naruto_right_arm_fin_2_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(38, 122).m_171488_(-0.8F, -1.0F, -1.0F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)),

				PartPose.m_171423_(-2.45F, -1.05F, -1.5F, 0.0F, 0.0F, -0.9599F));

		// Each box is wrapped in mirror on and mirror off, so the flipped texture applies to that
		// box alone. The first three boxes are x-mirrors of the right arm's boxes once the shared
		// +1 offset is added: the right 8-wide box spans -7.5..0.5, which becomes -6.5..1.5, and
		// its mirror, -1.5..6.5, equals this box's -2.5..5.5 shifted by 1.
		left_arm.m_171599_("anime_left_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(29, 35).m_171480_().m_171488_(-2.5F, -2.9F, -2.5F, 8.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171555_(false)
						.m_171514_(0, 119).m_171480_().m_171488_(-2.25F, -4.65F, -3.0F, 1.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
						.m_171555_(false)
						.m_171514_(18, 122).m_171480_().m_171488_(-1.5F, -2.65F, -2.5F, 3.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171555_(false)
						.m_171514_(77, 119).m_171480_().m_171488_(1.9F, 2.75F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171555_(false),

				PartPose.m_171419_(1.0F, 0.0F, 0.0F));

		// The rotation sign is the reverse of the right arm fin; 1.5184 radians is about 87
		// degrees.
		left_arm.m_171599_("naruto_left_arm_fin_3_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(56, 122).m_171480_().m_171488_(-2.8F, -1.0F, -1.0F, 4.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171555_(false),

				PartPose.m_171423_(2.9F, 1.85F, -1.5F, 0.0F, 0.0F, 1.5184F));

		left_arm.m_171599_("naruto_left_arm_fin_2_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(38, 122).m_171480_().m_171488_(-0.8F, -1.0F, -1.0F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.m_171555_(false),

				PartPose.m_171423_(2.2F, -1.45F, -1.5F, 0.0F, 0.0F, 0.9599F));

		// A 1x9x5 box at (116,114) covers 12 by 14 texels, ending exactly at (128,128), the corner
		// of the sheet; both leg fins of this shape reuse that area.
		right_leg.m_171599_("naruto_right_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(116, 114).m_171488_(-2.0F, -6.0F, -1.0F, 1.0F, 9.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-2.0F, 5.0F, -1.5F, 0.0F, 0.0F, 0.3054F));

		// A shorter fin, 6 high and 4 deep, with the same 0.3054 radian tilt (about 17.5 degrees).
		right_leg.m_171599_("db_right_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(21, 45).m_171488_(-2.0F, -6.0F, -1.0F, 1.0F, 6.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-2.0F, 4.8F, -1.0F, 0.0F, 0.0F, 0.3054F));

		left_leg.m_171599_("naruto_left_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(116, 114).m_171480_().m_171488_(-2.0F, -6.0F, -1.0F, 1.0F, 9.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(4.7F, 4.0F, -1.5F, 0.0F, 0.0F, -0.3054F));

		// This fin takes its texture from (21,57), a different area from the right fin's (21,45).
		left_leg.m_171599_("db_left_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(21, 57).m_171480_().m_171488_(-2.0F, -6.0F, -1.0F, 1.0F, 6.0F, 4.0F, new CubeDeformation(0.0F))
						.m_171555_(false),
				PartPose.m_171423_(4.9F, 4.0F, -1.0F, 0.0F, 0.0F, -0.3054F));

		body.m_171599_("naruto_front_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 67).m_171481_(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F),
				PartPose.m_171423_(4.5F, 6.75F, -3.6F, -0.3054F, 0.0F, 0.0F));

		body.m_171599_("naruto_back_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 81).m_171480_().m_171481_(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F).m_171555_(false),
				PartPose.m_171423_(4.5F, 6.75F, 4.4F, 0.3054F, 0.0F, 0.0F));

		// Same names as the two parts above, so these definitions replace them
		body.m_171599_("naruto_front_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 67).m_171488_(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(4.5F, 19.0F, -3.6F, -0.3054F, 0.0F, 0.0F));

		body.m_171599_("naruto_back_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 81).m_171480_().m_171488_(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false),
				PartPose.m_171423_(4.5F, 19.0F, 4.4F, 0.3054F, 0.0F, 0.0F));

		// The front and back pieces tilt by opposite signs of 0.2182 radians (about 12.5 degrees)
		// about x.
		body.m_171599_("db_front_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(1, 55).m_171488_(-7.0F, -6.0F, -1.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(4.0F, 16.8F, -2.7F, -0.2182F, 0.0F, 0.0F));

		body.m_171599_("db_back_fin_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(1, 46).m_171480_().m_171488_(-7.0F, -6.0F, -1.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false),
				PartPose.m_171423_(4.0F, 16.9F, 3.4F, 0.2182F, 0.0F, 0.0F));

		// The 128 by 128 size must match the texture the model is drawn with, since every offset
		// above is laid out within it.
		return LayerDefinition.m_171565_(meshdefinition, 128, 128);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// No pose changes are added, so each piece keeps its fixed offset and rotation relative to
		// its parent.
		super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			float red, float green, float blue, float alpha) {
		// The pieces are not drawn here by name; they are drawn as children of the parts that the
		// base method renders.
		super.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}


}
