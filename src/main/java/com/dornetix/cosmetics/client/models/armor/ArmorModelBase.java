/*
 * Shared base for the cosmetic armour models. It supplies the humanoid meshes and layer factories
 * the subclasses start from, and renders six humanoid parts. createBodyMesh and
 * createBodyLayer(MeshDefinition) are the first two steps of a subclass layer build. The police,
 * anime and accessories factories each hand off to that model's own createBodyLayer.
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
import net.minecraft.world.entity.LivingEntity;

public class ArmorModelBase<T extends LivingEntity> extends HumanoidModel<T>{

	public ArmorModelBase(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createInnerLayer() {
		// A plain humanoid mesh grown by 0.1 on a 64 by 32 texture sheet, with no added pieces.
		MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(0.1F), 0.0F);
		return LayerDefinition.m_171565_(meshdefinition, 64, 32);
	}

	public static LayerDefinition createOuterLayer() {
		// Same as the inner layer, but grown by only 0.02.
		MeshDefinition meshdefinition = HumanoidModel.m_170681_(new CubeDeformation(0.02F), 0.0F);
		return LayerDefinition.m_171565_(meshdefinition, 64, 32);
	}

	public static LayerDefinition createPoliceLayer() {
		return ArmorPoliceModel.createBodyLayer();
	}

	public static LayerDefinition createAnimeLayer() {
		return ArmorAnimeModel.createBodyLayer();
	}

	public static LayerDefinition createAccesoriesLayer() {
		return ArmorAccessoriesModel.createBodyLayer();
	}

	public static MeshDefinition createBodyMesh() {
		// A 0.25 deformation, larger than either plain layer, with 0.155 passed as the mesh's
		// second setting; ArmorAnimeModel builds on this mesh.
		return HumanoidModel.m_170681_(new CubeDeformation(0.25F), 0.155F);

	}

	public static PartDefinition createBodyLayer(MeshDefinition meshdefinition) {
		// Returns the root of the given mesh, so parts added through it change that mesh, and the
		// caller must later pack that same mesh object.
		return meshdefinition.m_171576_();
	}

	@Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		
        // Keeps the standard humanoid animation, which moves any added child pieces along with
        // their parents.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float r, float g, float b, float a) {

        // Each of the six parts is drawn with the same pose stack, light, overlay and colour, and
        // the children of a part are drawn with it.
        this.f_102808_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
        this.f_102810_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
        this.f_102811_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
        this.f_102812_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
        this.f_102813_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);
        this.f_102814_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, r, g, b, a);

    }

	


}
