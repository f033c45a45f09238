/*
 * Defines extra armor geometry on top of ArmorModelBase: helmet add-ons, a collar, a back panel,
 * pockets, two multi-piece swords and a staff, each attached under one of the base head, body, arm
 * or leg parts. createBodyLayer builds the mesh and gives every added part a string name. The
 * constructor must then receive a root baked from that layer, because it looks up each of those
 * names under the same parent and stores the result in a public field. Every added part starts
 * with f_104207_ false, and both overrides pass straight through to the base class.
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

/**
 * T is only passed through to ArmorModelBase; no code in this class reads the entity, since both
 * overrides only delegate.
 */
public class ArmorAccessoriesModel<T extends LivingEntity> extends ArmorModelBase<T>
{

    /**
     * One part per base limb, each read in the constructor from the same parent it was attached to
     * in createBodyLayer, for example accessoriesRightArm from f_102811_ because createBodyLayer
     * adds it under right_arm.
     */
    public final ModelPart accessoriesHead;
    public final ModelPart accessoriesBody;
    public final ModelPart accessoriesRightArm;
    public final ModelPart accessoriesLeftArm;
    public final ModelPart accessoriesRightLeg;
    public final ModelPart accessoriesLeftLeg;


    /**
     * All three are children of the head part, so they are read from f_102808_ rather than from
     * the body.
     */
    public final ModelPart head_mask;
    public final ModelPart head_visor;
    public final ModelPart head_crown;

    /**
     * These two and every field below them are children of the body part and are read from
     * f_102810_.
     */
    public final ModelPart angelCollar;
    public final ModelPart bodyBack;

    public final ModelPart bulmaPocketLeft;
    public final ModelPart bulmaPocketRight;

    //Trunks Sword
    public final ModelPart trunksSword7;
    /**
     * Seven body pieces: pieces 7, 6, 3, 2 and 1 share the last pose value -0.8727F, while 5 and 4
     * use -0.48F and -1.2043F, so tilting the whole group means editing each pose on its own.
     */
    public final ModelPart trunksSword6;
    public final ModelPart trunksSword5;
    public final ModelPart trunksSword4;
    public final ModelPart trunksSword3;
    public final ModelPart trunksSword2;
    public final ModelPart trunksSword1;

    //Kisame Sword
    public final ModelPart kisameSword3;
    /**
     * Three body pieces that use the same last pose value, -0.8727F, as the staff and most of the
     * Trunks pieces.
     */
    public final ModelPart kisameSword2;
    public final ModelPart kisameSword1;

    public final ModelPart sacredStaff;

    public ArmorAccessoriesModel(ModelPart root)
    {
        // super(root) must run first, because the parent fields f_102808_ to f_102814_ that every
        // lookup below reads from are inherited and are set by the base constructor.
        super(root);
        this.accessoriesHead = f_102808_.m_171324_("accessories_head");
        this.accessoriesBody = f_102810_.m_171324_("accessories_body");
        this.accessoriesRightArm = f_102811_.m_171324_("accessories_right_arm");
        this.accessoriesLeftArm = f_102812_.m_171324_("accessories_left_arm");
        this.accessoriesRightLeg = f_102813_.m_171324_("accessories_right_leg");
        this.accessoriesLeftLeg = f_102814_.m_171324_("accessories_left_leg");

        // Each string here must match a name given in createBodyLayer, under the same parent;
        // renaming a part in one place means renaming it in the other too.
        this.head_mask = f_102808_.m_171324_("head_mask");
        this.head_visor = f_102808_.m_171324_("head_visor");
        this.head_crown = f_102808_.m_171324_("head_crown");

        this.angelCollar = f_102810_.m_171324_("angel_collar");
        this.bodyBack = f_102810_.m_171324_("body_back");

        this.bulmaPocketLeft = f_102810_.m_171324_("bulma_pocket_left");
        this.bulmaPocketRight = f_102810_.m_171324_("bulma_pocket_right");

        this.trunksSword7 = f_102810_.m_171324_("trunks_sword_7");
        this.trunksSword6 = f_102810_.m_171324_("trunks_sword_6");
        this.trunksSword5 = f_102810_.m_171324_("trunks_sword_5");
        this.trunksSword4 = f_102810_.m_171324_("trunks_sword_4");
        this.trunksSword3 = f_102810_.m_171324_("trunks_sword_3");
        this.trunksSword2 = f_102810_.m_171324_("trunks_sword_2");
        this.trunksSword1 = f_102810_.m_171324_("trunks_sword_1");

        this.kisameSword3 = f_102810_.m_171324_("kisame_sword_3");
        this.kisameSword2 = f_102810_.m_171324_("kisame_sword_2");
        this.kisameSword1 = f_102810_.m_171324_("kisame_sword_1");

        this.sacredStaff = f_102810_.m_171324_("sacred_staff");

        // All 24 added parts start with f_104207_ false, and nothing in this class sets it back; a
        // new part added above needs its own line here to start the same way.
        this.accessoriesHead.f_104207_ = false;
        this.accessoriesBody.f_104207_ = false;
        this.accessoriesRightArm.f_104207_ = false;
        this.accessoriesLeftArm.f_104207_ = false;
        this.accessoriesRightLeg.f_104207_ = false;
        this.accessoriesLeftLeg.f_104207_ = false;

        this.head_mask.f_104207_ = false;
        this.head_visor.f_104207_ = false;
        this.head_crown.f_104207_ = false;

        this.angelCollar.f_104207_ = false;
        this.bodyBack.f_104207_ = false;

        this.bulmaPocketLeft.f_104207_ = false;
        this.bulmaPocketRight.f_104207_ = false;

        this.trunksSword7.f_104207_ = false;
        this.trunksSword6.f_104207_ = false;
        this.trunksSword5.f_104207_ = false;
        this.trunksSword4.f_104207_ = false;
        this.trunksSword3.f_104207_ = false;
        this.trunksSword2.f_104207_ = false;
        this.trunksSword1.f_104207_ = false;

        this.kisameSword3.f_104207_ = false;
        this.kisameSword2.f_104207_ = false;
        this.kisameSword1.f_104207_ = false;

        this.sacredStaff.f_104207_ = false;

    }

    public static LayerDefinition createBodyLayer()
    {
        // The mesh comes from the base class, and the PartDefinition it returns is where the base
        // limbs named "head", "body" and so on are fetched from below.
        MeshDefinition meshdefinition = ArmorModelBase.createBodyMesh();
        PartDefinition partdefinition = ArmorModelBase.createBodyLayer(meshdefinition);
        // These names must be ones the base createBodyLayer created, because every accessory is
        // attached as a child of the limb fetched here and so moves with that limb's pose.
        PartDefinition head = partdefinition.m_171597_("head");
        PartDefinition body = partdefinition.m_171597_("body");
        PartDefinition right_arm = partdefinition.m_171597_("right_arm");
        PartDefinition left_arm = partdefinition.m_171597_("left_arm");
        PartDefinition right_leg = partdefinition.m_171597_("right_leg");
        PartDefinition left_leg = partdefinition.m_171597_("left_leg");

        head.m_171599_("accessories_head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.f_171404_);

        head.m_171599_("head_mask",
                CubeListBuilder.m_171558_().m_171514_(5, 35).m_171481_(-4.0F, -8.0F, -4.1F, 8.0F, 8.0F, 0.0F),
                PartPose.f_171404_);

        // The first four cubes are each wrapped in m_171480_ and m_171555_(false), and the last
        // five are not; the paired cubes use matching first offsets whose second values differ by
        // 10, for example (0, 89) with (0, 79) and (11, 91) with (11, 81).
        head.m_171599_("head_visor",
                CubeListBuilder.m_171558_().m_171514_(0, 89).m_171480_().m_171481_(-5.5F, -5.0F, -2.75F, 2.0F, 3.0F, 3.0F).m_171555_(false)
                        .m_171514_(11, 91).m_171480_().m_171481_(-5.25F, -4.5F, -4.75F, 1.0F, 2.0F, 2.0F).m_171555_(false)
                        .m_171514_(18, 92).m_171480_().m_171481_(-4.5F, -4.5F, -4.75F, 1.0F, 2.0F, 1.0F).m_171555_(false)
                        .m_171514_(23, 92).m_171480_().m_171481_(-3.75F, -5.0F, -4.15F, 4.0F, 3.0F, 0.0F).m_171555_(false)
                        .m_171514_(0, 79).m_171481_(3.75F, -5.0F, -2.75F, 2.0F, 3.0F, 3.0F)
                        .m_171514_(11, 81).m_171481_(4.5F, -4.5F, -4.75F, 1.0F, 2.0F, 2.0F)
                        .m_171514_(18, 82).m_171481_(3.5F, -4.5F, -4.75F, 1.0F, 2.0F, 1.0F)
                        .m_171514_(23, 82).m_171481_(-0.25F, -5.0F, -4.15F, 4.0F, 3.0F, 0.0F)
                        .m_171514_(23, 87).m_171481_(-4.0F, -5.0F, -4.15F, 8.0F, 3.0F, 0.0F),
                PartPose.f_171404_);

        // Six stacked cubes that all share the head origin; the tallest runs from y -20 with
        // height 11, down to y -9.
        head.m_171599_("head_crown",
                CubeListBuilder.m_171558_().m_171514_(99, 0).m_171481_(-3.5F, -13.0F, -3.5F, 7.0F, 0.0F, 7.0F)
                        .m_171514_(97, 26).m_171481_(-4.0F, -12.0F, -4.0F, 8.0F, 4.0F, 8.0F)
                        .m_171514_(101, 39).m_171481_(-4.0F, -9.0F, -8.0F, 8.0F, 1.0F, 4.0F)
                        .m_171514_(89, 45).m_171481_(-6.0F, -9.0F, -6.0F, 12.0F, 1.0F, 12.0F)
                        .m_171514_(97, 59).m_171481_(-4.0F, -13.0F, -4.0F, 8.0F, 4.0F, 8.0F)
                        .m_171514_(97, 72).m_171481_(-4.0F, -20.0F, -4.0F, 8.0F, 11.0F, 8.0F),
                PartPose.f_171404_);

        body.m_171599_("accessories_body", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.f_171404_);

        // This is the only non-sword body part with its own pose: it sits at (1, -1.5, -2) and
        // uses -0.9599F as the first of its last three pose values instead of the last.
        body.m_171599_("angel_collar", CubeListBuilder.m_171558_()
                        .m_171514_(43, 53).m_171481_(-8.0F, -8.5F, 1.0F, 14.0F, 14.0F, 0.0F),
                PartPose.m_171423_(1.0F, -1.5F, -2.0F, -0.9599F, 0.0F, 0.0F));

        body.m_171599_("body_back",
                CubeListBuilder.m_171558_().m_171514_(95, 8).m_171481_(-9.0F, -21.0F, 8.0F, 18.0F, 17.0F, 0.0F),
                PartPose.f_171404_);

        body.m_171599_("bulma_pocket_left",
                CubeListBuilder.m_171558_().m_171514_(74, 78).m_171481_(2.0F, 8.0F, -3.0F, 3.0F, 4.0F, 2.0F),
                PartPose.f_171404_);

        body.m_171599_("bulma_pocket_right",
                CubeListBuilder.m_171558_().m_171514_(50, 78).m_171481_(-5.0F, 8.0F, -3.0F, 3.0F, 4.0F, 2.0F),
                PartPose.f_171404_);


        // This piece's pose origin (19.85, 21.05) is far from the others, which lie within about
        // 10 units of zero, so its small 1x1x1 cube lands well away from the body's own origin.
        body.m_171599_("trunks_sword_7",
                CubeListBuilder.m_171558_().m_171514_(19, 126).m_171481_(-1.0F, -14.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171423_(19.85F, 21.05F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("trunks_sword_6",
                CubeListBuilder.m_171558_().m_171514_(11, 106).m_171481_(-1.0F, -14.5F, -0.5F, 2.0F, 21.0F, 1.0F),
                PartPose.m_171423_(3.5F, 8.0F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("trunks_sword_5",
                CubeListBuilder.m_171558_().m_171514_(18, 115).m_171481_(-0.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-9.1865F, 1.3356F, 2.5F, 0.0F, 0.0F, -0.48F));

        // This uses the same cube and offset (18, 115) as trunks_sword_5, so one shape is placed
        // twice, with different positions and last pose values.
        body.m_171599_("trunks_sword_4",
                CubeListBuilder.m_171558_().m_171514_(18, 115).m_171481_(-0.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-5.4365F, -3.4144F, 2.5F, 0.0F, 0.0F, -1.2043F));

        body.m_171599_("trunks_sword_3",
                CubeListBuilder.m_171558_().m_171514_(25, 125).m_171481_(-3.0F, -11.5F, -1.0F, 6.0F, 1.0F, 2.0F),
                PartPose.m_171423_(0.5F, 5.5F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("trunks_sword_2",
                CubeListBuilder.m_171558_().m_171514_(18, 120).m_171481_(-1.0F, -14.5F, -0.5F, 2.0F, 4.0F, 1.0F),
                PartPose.m_171423_(0.0F, 5.0F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("trunks_sword_1",
                CubeListBuilder.m_171558_().m_171514_(18, 111).m_171481_(-1.0F, -14.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 3.75F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("kisame_sword_3",
                CubeListBuilder.m_171558_().m_171514_(24, 64).m_171481_(-6.0F, -2.5F, -1.5F, 7.0F, 5.0F, 2.0F),
                PartPose.m_171423_(11.75F, 12.0F, 3.0F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("kisame_sword_2",
                CubeListBuilder.m_171558_().m_171514_(3, 44).m_171481_(-7.0F, -16.5F, -1.5F, 8.0F, 25.0F, 2.0F),
                PartPose.m_171423_(3.75F, 4.75F, 3.0F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("kisame_sword_1",
                CubeListBuilder.m_171558_().m_171514_(24, 54).m_171481_(-1.0F, -16.5F, -0.5F, 2.0F, 8.0F, 1.0F),
                PartPose.m_171423_(-4.25F, 1.5F, 2.5F, 0.0F, 0.0F, -0.8727F));

        body.m_171599_("sacred_staff",
                CubeListBuilder.m_171558_().m_171514_(0, 104).m_171481_(-1.0F, -14.5F, -1.0F, 2.0F, 22.0F, 2.0F),
                PartPose.m_171423_(2.5F, 6.75F, 3.0F, 0.0F, 0.0F, -0.8727F));

        right_arm.m_171599_("accessories_right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16).m_171481_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.f_171404_);

        left_arm.m_171599_("accessories_left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16).m_171481_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.f_171404_);

        right_leg.m_171599_("accessories_right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.f_171404_);

        left_leg.m_171599_("accessories_left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.f_171404_);

        // The first arguments to m_171514_ above go up to 101 and the second up to 126, for
        // trunks_sword_7; both stay within the 256 and 128 given here, and any new part's offsets
        // must do the same.
        return LayerDefinition.m_171565_(meshdefinition, 256, 128);
    }

    @Override
    public void m_6973_(T armorEntity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(armorEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }



    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
