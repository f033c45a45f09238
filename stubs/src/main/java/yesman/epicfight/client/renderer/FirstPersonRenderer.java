// Stand-in for Epic Fight's FirstPersonRenderer (not served here): draws the local player's arms in first person.
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.Supplier;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class FirstPersonRenderer extends PatchedLivingEntityRenderer {
    public Supplier<HumanoidMesh> getMeshProvider(LocalPlayerPatch patch) {
        return Meshes.BIPED;
    }

    /** The player's mesh in its skin, then its outer skin layer, then the layers, on the current joint poses. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(LocalPlayer entity, LocalPlayerPatch patch, LivingEntityRenderer<?, ?> renderer, MultiBufferSource buffer,
                       PoseStack poseStack, int packedLight, float partialTicks) {
        OpenMatrix4f[] poses = patch.getArmature().getPoseMatrices(patch.getClientAnimator().getPose(partialTicks));
        RenderType skin = RenderType.entityTranslucent(((LivingEntityRenderer) renderer).getTextureLocation(entity));
        SkinnedMesh mesh = getMeshProvider(patch).get();
        mesh.draw(poseStack, buffer, skin, packedLight, 1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.NO_OVERLAY, patch.getArmature(), poses);
        mesh.draw(poseStack, buffer, skin, packedLight, 1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.NO_OVERLAY, patch.getArmature(), poses);
        renderLayer(renderer, patch, entity, poses, buffer, poseStack, packedLight, partialTicks);
    }

    /** The worn armor on the arms, drawn as the patched renderer's armor layer draws it. */
    protected void renderLayer(LivingEntityRenderer<?, ?> renderer, LocalPlayerPatch patch, LocalPlayer entity, OpenMatrix4f[] poses,
                               MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        renderArmor(renderer, patch, entity, poses, buffer, poseStack, packedLight);
    }
}
