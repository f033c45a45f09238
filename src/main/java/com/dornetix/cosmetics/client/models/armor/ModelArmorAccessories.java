/*
 * Draws an armor layer of extra cosmetic parts a little larger than the wearer, on top of the base
 * armor model. The static createBodyLayer starts from the base mesh, hangs named accessory
 * children on the head, body, arms and legs, and packs them into a 256x128 texture layer. The
 * constructor then looks up the same names from the baked root, so every name must be spelled the
 * same in both places. renderToBuffer wraps the inherited render in a uniform scale, and setupAnim
 * passes straight through to the base model.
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

public class ModelArmorAccessories<T extends LivingEntity> extends ModelArmorBase<T>
{
	// Accessories
	public static float SCALE = 1.0075F;
	public final ModelPart 
		accessoriesHead,
		accessoriesBody, accessoriesRightArm, accessoriesLeftArm, accessoriesRightLeg, accessoriesLeftLeg;
	// Specific Accessories
	public final ModelPart 
		head_mask, head_visor,
		angelCollar, bodyBack,
		bulmaPocketLeft, bulmaPocketRight, 
		trunksSword7, trunksSword6, trunksSword5, trunksSword4, trunksSword3, trunksSword2, trunksSword1,
		kisameSword3, kisameSword2, kisameSword1, sacredStaff, roshiShell, head_crown;

	/**
	 * Looks up the child parts added in createBodyLayer; a name missing from that mesh makes its
	 * lookup fail during construction.
	 */
	public ModelArmorAccessories(ModelPart root) {
		super(root);
		// head, body and the limb fields are set by the super constructor, which is why these
		// lookups can follow it.
		this.accessoriesHead = this.head.getChild("accessories_head");
		this.accessoriesBody = this.body.getChild("accessories_body");
		this.accessoriesRightArm = this.rightArm.getChild("accessories_right_arm");
		this.accessoriesLeftArm = this.leftArm.getChild("accessories_left_arm");
		this.accessoriesRightLeg = this.rightLeg.getChild("accessories_right_leg");
		this.accessoriesLeftLeg = this.leftLeg.getChild("accessories_left_leg");
		
		// The specific accessories hang only from the head and body, so they follow those two
		// parts' poses.
		this.head_mask = this.head.getChild("head_mask");
		this.head_visor = this.head.getChild("head_visor");
		this.head_crown = this.head.getChild("head_crown");
		this.angelCollar = this.body.getChild("angel_collar");
		this.bodyBack = this.body.getChild("body_back");
		this.bulmaPocketLeft = this.body.getChild("bulma_pocket_left");
		this.bulmaPocketRight = this.body.getChild("bulma_pocket_right");
		this.trunksSword7 = this.body.getChild("trunks_sword_7");
		this.trunksSword6 = this.body.getChild("trunks_sword_6");
		this.trunksSword5 = this.body.getChild("trunks_sword_5");
		this.trunksSword4 = this.body.getChild("trunks_sword_4");
		this.trunksSword3 = this.body.getChild("trunks_sword_3");
		this.trunksSword2 = this.body.getChild("trunks_sword_2");
		this.trunksSword1 = this.body.getChild("trunks_sword_1");
		this.kisameSword3 = this.body.getChild("kisame_sword_3");
		this.kisameSword2 = this.body.getChild("kisame_sword_2");
		this.kisameSword1 = this.body.getChild("kisame_sword_1");
		this.sacredStaff = this.body.getChild("sacred_staff");
		this.roshiShell = this.body.getChild("roshi_shell");
	}

	public static LayerDefinition createBodyLayer() 
	{
		MeshDefinition mesh = createBodyMesh();
		PartDefinition root = createBodyLayer(mesh);

	    // These six names must already exist in the mesh built by the base helpers, or the
	    // children below have no parent.
	    PartDefinition head = root.getChild("head");
	    PartDefinition body = root.getChild("body");
	    PartDefinition rightArm = root.getChild("right_arm");
	    PartDefinition leftArm = root.getChild("left_arm");
	    PartDefinition rightLeg = root.getChild("right_leg");
	    PartDefinition leftLeg = root.getChild("left_leg");
		
		// Same size and texture origin as a plain head box; it only sits over the wearer because
		// of the SCALE applied at render time.
		head.addOrReplaceChild("accessories_head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8), 
				PartPose.ZERO);
		
		// Spans z -5 to -3 against a face at z -4, so it sticks out one unit in front of the face.
		head.addOrReplaceChild("head_mask", CubeListBuilder.create()
				.texOffs(3, 33).addBox(-4.0F, -8.0F, -5.0F, 8.0F, 8.0F, 2.0F), 
				PartPose.ZERO);

		// The boxes on the negative-x side are mirrored, and each mirror(false) resets the flag so
		// the next box is not mirrored by accident; boxes with a zero size are flat planes.
		head.addOrReplaceChild("head_visor", CubeListBuilder.create()
				.texOffs(0, 89).mirror().addBox(-5.5F, -5.0F, -2.75F, 2.0F, 3.0F, 3.0F).mirror(false)
				.texOffs(11, 91).mirror().addBox(-5.25F, -4.5F, -4.75F, 1.0F, 2.0F, 2.0F).mirror(false)
				.texOffs(18, 92).mirror().addBox(-4.5F, -4.5F, -4.75F, 1.0F, 2.0F, 1.0F).mirror(false)
				.texOffs(23, 92).mirror().addBox(-3.75F, -5.0F, -4.15F, 4.0F, 3.0F, 0.0F).mirror(false)
				.texOffs(0, 79).addBox(3.75F, -5.0F, -2.75F, 2.0F, 3.0F, 3.0F)
				.texOffs(11, 81).addBox(4.5F, -4.5F, -4.75F, 1.0F, 2.0F, 2.0F)
				.texOffs(18, 82).addBox(3.5F, -4.5F, -4.75F, 1.0F, 2.0F, 1.0F)
				.texOffs(23, 82).addBox(-0.25F, -5.0F, -4.15F, 4.0F, 3.0F, 0.0F)
				.texOffs(23, 87).addBox(-4.0F, -5.0F, -4.15F, 8.0F, 3.0F, 0.0F),
				PartPose.ZERO);
		
		// The tallest box runs from y -20 to -9, so the crown rises 12 units above the head top at
		// -8, with a 12x12 brim at y -9.
		head.addOrReplaceChild("head_crown", CubeListBuilder.create()
				.texOffs(99, 0).addBox(-3.5F, -13.0F, -3.5F, 7.0F, 0.0F, 7.0F)
				.texOffs(97, 26).addBox(-4.0F, -12.0F, -4.0F, 8.0F, 4.0F, 8.0F)
				.texOffs(101, 39).addBox(-4.0F, -9.0F, -8.0F, 8.0F, 1.0F, 4.0F)
				.texOffs(89, 45).addBox(-6.0F, -9.0F, -6.0F, 12.0F, 1.0F, 12.0F)
				.texOffs(97, 59).addBox(-4.0F, -13.0F, -4.0F, 8.0F, 4.0F, 8.0F)
				.texOffs(97, 72).addBox(-4.0F, -20.0F, -4.0F, 8.0F, 11.0F, 8.0F),
				PartPose.ZERO);

		// Normal accessories ----------------------------
		body.addOrReplaceChild("accessories_body", CubeListBuilder.create()
				.texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8, 10, 4), 
				PartPose.ZERO);
		
		// The box spans x -3.5 to 5.5, and the -1 offset moves it to -4.5..4.5, centred on the
		// body; z 2 to 6 puts it behind the back.
		body.addOrReplaceChild("roshi_shell", CubeListBuilder.create()
				.texOffs(134, 0).addBox(-3.5F, 0.0F, 2.0F, 9.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), 
				PartPose.offset(-1.0F, 0.0F, 0.0F));
		
		// A flat 14x14 plane tilted -0.9599 rad about X around a pivot at the top front of the
		// body.
		body.addOrReplaceChild("angel_collar",  CubeListBuilder.create()
				.texOffs(43, 53).addBox(-8.0F, -8.5F, 1.0F, 14, 14, 0), 
				PartPose.offsetAndRotation(1.0F, -1.5F, -2.0F, -0.9599F, 0.0F, 0.0F));

		// A flat 18x17 plane at z 8 running from y -21 to -4, behind and above the body.
		body.addOrReplaceChild("body_back", CubeListBuilder.create()
				.texOffs(95, 8).addBox(-9.0F, -21.0F, 8.0F, 18, 17, 0), 
				PartPose.ZERO);
		
		// The two pockets mirror each other across x = 0 (2..5 and -5..-2) and reach from z -3 to
		// -1.
		body.addOrReplaceChild("bulma_pocket_left", CubeListBuilder.create()
				.texOffs(74, 78).addBox(2.0F, 8.0F, -3.0F, 3.0F, 4.0F, 2.0F), 
				PartPose.ZERO);

		body.addOrReplaceChild("bulma_pocket_right", CubeListBuilder.create()
				.texOffs(50, 78).addBox(-5.0F, 8.0F, -3.0F, 3.0F, 4.0F, 2.0F), 
				PartPose.ZERO);
		
		// Most sword pieces share the -0.8727 rad Z roll, so they line up along one diagonal; each
		// piece has its own pivot, which places it along that line.
		body.addOrReplaceChild("trunks_sword_7", CubeListBuilder.create()
				.texOffs(19, 126).addBox(-1.0F, -14.5F, -0.5F, 1.0F, 1.0F, 1.0F), 
				PartPose.offsetAndRotation(19.85F, 21.05F, 2.5F, 0.0F, 0.0F, -0.8727F));
		
		body.addOrReplaceChild("trunks_sword_6", CubeListBuilder.create()
				.texOffs(11, 106).addBox(-1.0F, -14.5F, -0.5F, 2.0F, 21.0F, 1.0F), 
				PartPose.offsetAndRotation(3.5F, 8.0F, 2.5F, 0.0F, 0.0F, -0.8727F));
		
		// Pieces 5 and 4 use the same box and texture origin and differ only in pivot and roll.
		body.addOrReplaceChild("trunks_sword_5", CubeListBuilder.create()
				.texOffs(18, 115).addBox(-0.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F), 
				PartPose.offsetAndRotation(-9.1865F, 1.3356F, 2.5F, 0.0F, 0.0F, -0.48F));
		
		body.addOrReplaceChild("trunks_sword_4", CubeListBuilder.create()
				.texOffs(18, 115).addBox(-0.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F), 
				PartPose.offsetAndRotation(-5.4365F, -3.4144F, 2.5F, 0.0F, 0.0F, -1.2043F));
		
		body.addOrReplaceChild("trunks_sword_3", CubeListBuilder.create()
				.texOffs(25, 125).addBox(-3.0F, -11.5F, -1.0F, 6.0F, 1.0F, 2.0F), 
				PartPose.offsetAndRotation(0.5F, 5.5F, 2.5F, 0.0F, 0.0F, -0.8727F));
		
		body.addOrReplaceChild("trunks_sword_2", CubeListBuilder.create()
				.texOffs(18, 120).addBox(-1.0F, -14.5F, -0.5F, 2.0F, 4.0F, 1.0F), 
				PartPose.offsetAndRotation(0.0F, 5.0F, 2.5F, 0.0F, 0.0F, -0.8727F));
		
		body.addOrReplaceChild("trunks_sword_1", CubeListBuilder.create()
				.texOffs(18, 111).addBox(-1.0F, -14.5F, -0.5F, 2.0F, 2.0F, 1.0F), 
				PartPose.offsetAndRotation(-1.5F, 3.75F, 2.5F, 0.0F, 0.0F, -0.8727F));
	
		// Same roll as the trunks pieces, but pivots mostly at z 3 rather than 2.5, so these
		// pieces sit slightly further out from the back.
		body.addOrReplaceChild("kisame_sword_3", CubeListBuilder.create()
				.texOffs(24, 64).addBox(-6.0F, -2.5F, -1.5F, 7.0F, 5.0F, 2.0F), 
				PartPose.offsetAndRotation(11.75F, 12.0F, 3.0F, 0.0F, 0.0F, -0.8727F));
		
		body.addOrReplaceChild("kisame_sword_2", CubeListBuilder.create()
				.texOffs(3, 44).addBox(-7.0F, -16.5F, -1.5F, 8.0F, 25.0F, 2.0F), 
				PartPose.offsetAndRotation(3.75F, 4.75F, 3.0F, 0.0F, 0.0F, -0.8727F));
		
		body.addOrReplaceChild("kisame_sword_1", CubeListBuilder.create()
				.texOffs(24, 54).addBox(-1.0F, -16.5F, -0.5F, 2.0F, 8.0F, 1.0F), 
				PartPose.offsetAndRotation(-4.25F, 1.5F, 2.5F, 0.0F, 0.0F, -0.8727F));
	
		body.addOrReplaceChild("sacred_staff", CubeListBuilder.create()
				.texOffs(0, 104).addBox(-1.0F, -14.5F, -1.0F, 2.0F, 22.0F, 2.0F), 
				PartPose.offsetAndRotation(2.5F, 6.75F, 3.0F, 0.0F, 0.0F, -0.8727F));
		
		
		// The arm boxes mirror each other (x -3..1 and -1..3) and share one texture region, as do
		// the two leg boxes below.
		rightArm.addOrReplaceChild("accessories_right_arm", CubeListBuilder.create()
				.texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4), 
				PartPose.ZERO);

		leftArm.addOrReplaceChild("accessories_left_arm", CubeListBuilder.create()
				.texOffs(40, 16).addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4), 
				PartPose.ZERO);

		rightLeg.addOrReplaceChild("accessories_right_leg", CubeListBuilder.create()
				.texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4), 
				PartPose.ZERO);

		leftLeg.addOrReplaceChild("accessories_left_leg", CubeListBuilder.create()
				.texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4), 
				PartPose.ZERO);
		
		// Texture origins such as u = 134 for the shell only fit because the width is 256; the
		// texture used must match this 256x128 size.
		return LayerDefinition.create(mesh, 256, 128);
	}

	/**
	 * Adds no pose of its own, so every accessory moves only with the base part it is attached to.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
	{
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, int color)
	{
		// The push keeps the scale local to this draw; the finally block pops even if the
		// inherited render throws, so the stack stays balanced for later renders.
		poseStack.pushPose();
		
		try {
			// Scale (to be bigger than the player)
			poseStack.scale(SCALE, SCALE, SCALE);
			
			// Render
			super.renderToBuffer(poseStack, vertexConsumer, light, overlay, color);
		} finally {
			poseStack.popPose();
		}
	}
}
