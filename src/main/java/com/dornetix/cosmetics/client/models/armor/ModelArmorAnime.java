/*
 * Builds and animates an armor model that hangs extra cuboids (a torso piece, shoulder pieces and
 * two sets of fins) on the humanoid body, arms and legs. createBodyLayer adds each piece to the
 * inflated humanoid mesh from the base class under a string name, and the constructor looks up
 * those same names on the baked parts, so the two lists must stay in step. The base setupAnim
 * poses the humanoid, then calls animate, which eases the X rotation of the front and back body
 * fins toward targets chosen from the wearer's movement, sprinting, crouching and swimming. That
 * rotation is kept between calls only in the parts' own xRot fields.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class ModelArmorAnime<T extends LivingEntity> extends ModelArmorBase<T> {

    public final ModelPart animeBody;

    public final ModelPart animeLeftArm;
    public final ModelPart animeRightArm;

    /**
     * The side fins keep the pose given in the layer, since animate only changes the X rotation of
     * the front and back fins.
     */
    public final ModelPart dbBackFin, dbFrontFin, dbLeftFin, dbRightFin;

    public final ModelPart narutoBackFin, narutoFrontFin, narutoFrontSupport1, narutoFrontSupport2;

    /**
     * narutoLeftFin hangs from the left leg rather than the arm, so it follows the leg's swing;
     * narutoRightFin does the same on the right leg.
     */
    public final ModelPart narutoLeftArmFin2, narutoLeftArmFin3, narutoLeftFin;

    public final ModelPart narutoRightArmFin2, narutoRightArmFin3, narutoRightFin;



    /**
     * Each name must match, exactly, a child added in createBodyLayer under the same parent part,
     * or the lookup fails when the model is built.
     */
    public ModelArmorAnime(ModelPart root) {
        super(root);

        this.animeBody = this.body.getChild("anime_body");
        this.animeLeftArm = this.leftArm.getChild("anime_left_arm");
        this.animeRightArm = this.rightArm.getChild("anime_right_arm");

        this.dbBackFin = this.body.getChild("db_back_fin");
        this.dbFrontFin = this.body.getChild("db_front_fin");
        this.dbLeftFin = this.body.getChild("db_left_fin");
        this.dbRightFin = this.body.getChild("db_right_fin");

        this.narutoBackFin = this.body.getChild("naruto_back_fin");
        this.narutoFrontFin = this.body.getChild("naruto_front_fin");
        this.narutoFrontSupport1 = this.body.getChild("naruto_front_support_1");
        this.narutoFrontSupport2 = this.body.getChild("naruto_front_support_2");

        this.narutoLeftArmFin2 = this.leftArm.getChild("naruto_left_arm_fin_2");
        this.narutoLeftArmFin3 = this.leftArm.getChild("naruto_left_arm_fin_3");
        this.narutoLeftFin = this.leftLeg.getChild("naruto_left_fin");

        this.narutoRightArmFin2 = this.rightArm.getChild("naruto_right_arm_fin_2");
        this.narutoRightArmFin3 = this.rightArm.getChild("naruto_right_arm_fin_3");
        this.narutoRightFin = this.rightLeg.getChild("naruto_right_fin");
    }

    /**
     * addOrReplaceChild replaces any child that already has the same name, so a repeated name here
     * would silently drop the earlier piece.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = createBodyMesh();
        PartDefinition partdefinition = createBodyLayer(meshdefinition);
        PartDefinition body = partdefinition.getChild("body");
        PartDefinition leftArm  = partdefinition.getChild("left_arm");
        PartDefinition leftLeg  = partdefinition.getChild("left_leg");
        PartDefinition rightArm = partdefinition.getChild("right_arm");
        PartDefinition rightLeg = partdefinition.getChild("right_leg");

        /* Anime Body */
        body.addOrReplaceChild("anime_body", CubeListBuilder.create().texOffs(0, 96).addBox(-5.0F, 1.4F, -2.5F, 8.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(1.0F, 0.0F, 0.0F));

        /* Anime Arms */
        leftArm.addOrReplaceChild("anime_left_arm", CubeListBuilder.create().texOffs(29, 35).mirror().addBox(-3.0F, -2.9F, -2.5F, 8.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false).texOffs(0, 119).mirror().addBox(-2.25F, -4.65F, -3.0F, 1.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false).texOffs(18, 122).mirror().addBox(-1.5F, -2.65F, -2.5F, 3.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false).texOffs(77, 119).mirror().addBox(1.9F, 2.75F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(1.0F, 0.0F, 0.0F));
        // The right arm reuses the left arm's texture offsets without mirror(), with its boxes
        // shifted to negative x so they sit on the outer side of that arm.
        rightArm.addOrReplaceChild("anime_right_arm", CubeListBuilder.create().texOffs(0, 35).addBox(-7.0F, -2.9F, -2.5F, 8.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(0, 119).addBox(-0.75F, -4.65F, -3.0F, 1.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(18, 122).addBox(-3.5F, -2.65F, -2.5F, 3.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(77, 119).addBox(-5.0F, 2.75F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(1.0F, 0.0F, 0.0F));

        /* DragonBall Fins */
        body.addOrReplaceChild("db_back_fin", CubeListBuilder.create().texOffs(1, 46).mirror().addBox(-7.0F, 0.0F, -0.5F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(4.0F, 9.09F, 1.669F, 0.5236F, 0.0F, 0.0F));
        // The front fin starts at -0.5236 rad (-30°), tilted the opposite way to the back fin's
        // +30°; animate overwrites both X rotations on every call.
        body.addOrReplaceChild("db_front_fin", CubeListBuilder.create().texOffs(1, 55).addBox(-7.0F, 0.0F, -1.5F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, 8.99F, -0.969F, -0.5236F, 0.0F, 0.0F));
        body.addOrReplaceChild("db_left_fin", CubeListBuilder.create().texOffs(21, 57).mirror().addBox(-0.5F, 0.0F, -2.0F, 1.0F, 6.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(4.0F, 8.8F, 0.0F, 0.0F, 0.0F, -0.2618F));
        body.addOrReplaceChild("db_right_fin", CubeListBuilder.create().texOffs(21, 45).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 6.0F, 4.0F, new CubeDeformation(0.0F)),     PartPose.offsetAndRotation(-4.0F, 8.8F, 0.0F, 0.0F, 0.0F, 0.2618F));

        /* Naruto Fins */
        body.addOrReplaceChild("naruto_back_fin", CubeListBuilder.create().texOffs(0, 81).mirror().addBox(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(4.5F, 19.0F, 4.4F, 0.3054F, 0.0F, 0.0F));
        body.addOrReplaceChild("naruto_front_fin", CubeListBuilder.create().texOffs(0, 67).addBox(-8.0F, -8.0F, -1.0F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.5F, 19.0F, -3.6F, -0.3054F, 0.0F, 0.0F));
        body.addOrReplaceChild("naruto_front_support_1", CubeListBuilder.create().texOffs(93, 121).addBox(-1.0F, -3.0F, -1.1F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 2.65F, -1.3F, 0.0F, 0.0F, -0.4363F));
        body.addOrReplaceChild("naruto_front_support_2", CubeListBuilder.create().texOffs(93, 121).addBox(-1.0F, -3.0F, -1.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, 2.9F, -1.4F, 0.0F, 0.0F, 0.4363F));

        /* Naruto Fins Arms */
        leftArm.addOrReplaceChild("naruto_left_arm_fin_2", CubeListBuilder.create().texOffs(38, 122).mirror().addBox(-0.8F, -1.0F, -1.0F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(2.2F, -1.45F, -1.5F, 0.0F, 0.0F, 0.9599F));
        leftArm.addOrReplaceChild("naruto_left_arm_fin_3", CubeListBuilder.create().texOffs(56, 122).mirror().addBox(-2.8F, -1.0F, -1.0F, 4.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(2.9F, 1.85F, -1.5F, 0.0F, 0.0F, 1.5184F));
        leftLeg.addOrReplaceChild("naruto_left_fin", CubeListBuilder.create().texOffs(116, 114).mirror().addBox(-2.0F, -6.0F, -1.0F, 1.0F, 9.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.7F, 4.0F, -1.5F, 0.0F, 0.0F, -0.3054F));

        rightArm.addOrReplaceChild("naruto_right_arm_fin_2", CubeListBuilder.create().texOffs(38, 122).addBox(-0.8F, -1.0F, -1.0F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.45F, -1.05F, -1.5F, 0.0F, 0.0F, -0.9599F));
        rightArm.addOrReplaceChild("naruto_right_arm_fin_3", CubeListBuilder.create().texOffs(56, 122).addBox(-2.8F, -1.0F, -1.0F, 4.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.8F, 0.25F, -1.5F, 0.0F, 0.0F, -1.4835F));
        rightLeg.addOrReplaceChild("naruto_right_fin", CubeListBuilder.create().texOffs(116, 114).addBox(-2.0F, -6.0F, -1.0F, 1.0F, 9.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 5.0F, -1.5F, 0.0F, 0.0F, 0.3054F));

        // Every texOffs above must fit inside this 128x128 texture.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    @Override
    public void animate(T entityIn, float ageInTicks) {
        // Runs the base hook first so that the fin rotations set below win over anything it sets.
        super.animate(entityIn, ageInTicks);

        boolean shouldCrouch = entityIn.isCrouching();
        boolean shouldSwim = entityIn.isSwimming();
        // Squared horizontal speed above 0.0001 means more than 0.01 blocks per tick, so small
        // drift does not count as walking.
        boolean isMoving = entityIn.getDeltaMovement().horizontalDistanceSqr() > 0.0001D;
        boolean animating = isMoving && !shouldCrouch && !shouldSwim;
        // The back fin flares to 1.1345 rad (65°) while walking and rests at 0.6109 rad (35°)
        // otherwise.
        float backFinTarget = animating ? 1.1345f : 0.6109f;
        // This is the fraction of the remaining gap closed per call, so sprinting makes the fin
        // settle faster.
        float speedFactor = entityIn.isSprinting() ? 0.045f : 0.025f;

        // Swimming and crouching snap the back fin straight to a fixed angle, while normal
        // standing or walking eases toward the target.
        if (shouldSwim) {
            this.dbBackFin.xRot = 0.5236f;
        } else
        {
            // Example: xRot 0.6109 while walking gives 0.6109 + 0.025 × (1.1345 − 0.6109) ≈
            // 0.6240, and each later call closes 2.5% of what is left.
            if (!shouldCrouch) this.dbBackFin.xRot = Mth.lerp(speedFactor, this.dbBackFin.xRot, backFinTarget);
            else               this.dbBackFin.xRot = 0.6109f;
        }

        // While standing still, the front fin aims for the negative of the back fin's just-updated
        // angle, so this line must stay after the back fin update.
        float frontFinTarget = animating ? -1.1345f : (!shouldCrouch && !shouldSwim) ? -this.dbBackFin.xRot : -1.3963f;
        // Crouching or swimming uses a factor of 1.0, so the lerp below lands exactly on -1.3963
        // rad (-80°) in one call.
        float frontSpeed = animating ? speedFactor : (!shouldCrouch && !shouldSwim) ? speedFactor : 1.0f;

        this.dbFrontFin.xRot = Mth.lerp(frontSpeed, this.dbFrontFin.xRot, frontFinTarget);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // There is no extra drawing here because the added pieces are children of the parts the
        // base class renders, and they are drawn along with them.
        super.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
