// Stand-in for Minecraft 1.21.1's HumanoidModel (not served here).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Head, hat, body, two arms and two legs, posed by setupAnim. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The standard humanoid cubes (64-wide skin layout), inflated by deformation and lowered by yOffset. */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.extend(0.5F)), PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                .addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    /** Starts each main part from its baked pose, then turns the head and swings the limbs. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.loadPose(part.getInitialPose());
        }
        // Only the head turn, limb swing, arm sway and crouch are posed here; the game's model
        // also poses riding, held items, attacks and swimming, and bobs the arms' xRot.
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = Mth.cos(swing + Mth.PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(swing) * limbSwingAmount;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(swing + Mth.PI) * 1.4F * limbSwingAmount;
        float breathe = Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.zRot += breathe;
        leftArm.zRot -= breathe;
        if (crouching) {
            body.xRot = 0.5F;
            body.y += 3.2F;
            head.y += 4.2F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightArm.y += 3.2F;
            leftArm.y += 3.2F;
            rightLeg.z += 4.0F;
            leftLeg.z += 4.0F;
            rightLeg.y += 0.2F;
            leftLeg.y += 0.2F;
        }
        hat.copyFrom(head);
    }

    /** Copies the flags and the main parts' poses onto another humanoid model. */
    public void copyPropertiesTo(HumanoidModel<T> model) {
        model.riding = riding;
        model.young = young;
        model.crouching = crouching;
        model.head.copyFrom(head);
        model.hat.copyFrom(hat);
        model.body.copyFrom(body);
        model.rightArm.copyFrom(rightArm);
        model.leftArm.copyFrom(leftArm);
        model.rightLeg.copyFrom(rightLeg);
        model.leftLeg.copyFrom(leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Ignores young, which the game uses to shrink and shift a child model's head and body.
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg, hat}) {
            part.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
    }
}
