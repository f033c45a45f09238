// Stand-in for Minecraft 1.21.1's PlayerRenderer (not served here).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a player: RenderPlayerEvent.Pre (cancel skips everything), the skin body, the built-in vanilla armor layer,
 * every added layer, then RenderPlayerEvent.Post.
 */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> builtIn;

    /** Stand-in constructor: bakes its own player model, wide or slim. */
    public PlayerRenderer(boolean slim) {
        // Minecraft's constructor takes an EntityRendererProvider.Context and adds its armor,
        // held-item, cape and other layers through addLayer; this stub adds none.
        super(new PlayerModel<>(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64).bakeRoot(), slim));
        // The armor layer sits in builtInLayers, so getLayers leaves it out, unlike Minecraft,
        // where HumanoidArmorLayer is an added layer.
        this.builtIn = List.of(new VanillaArmorLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    @Override
    protected List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> builtInLayers() {
        return builtIn;
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTicks, poseStack, buffer, packedLight)).isCanceled()) {
            return;
        }
        super.render(player, entityYaw, partialTicks, poseStack, buffer, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTicks, poseStack, buffer, packedLight));
    }

    /** Draws each worn armor piece as humanoid parts, textured <ns>:textures/models/armor/<item path>.png. */
    private static final class VanillaArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        private final HumanoidModel<AbstractClientPlayer> innerModel = bake(0.5F);
        private final HumanoidModel<AbstractClientPlayer> outerModel = bake(1.0F);

        private VanillaArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        private static HumanoidModel<AbstractClientPlayer> bake(float inflation) {
            return new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(inflation), 0.0F), 64, 32).bakeRoot());
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            for (EquipmentSlot slot : SLOTS) {
                ItemStack stack = player.getItemBySlot(slot);
                // Any non-empty stack is drawn, not only armor items as in Minecraft.
                if (stack.isEmpty()) {
                    continue;
                }
                HumanoidModel<AbstractClientPlayer> model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
                getParentModel().copyPropertiesTo(model);
                for (ModelPart part : new ModelPart[] {model.head, model.hat, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg}) {
                    part.visible = false;
                }
                switch (slot) {
                    // Only the head shows for a helmet; Minecraft's armor layer also shows the hat
                    // part.
                    case HEAD -> model.head.visible = true;
                    case CHEST -> {
                        model.body.visible = true;
                        model.rightArm.visible = true;
                        model.leftArm.visible = true;
                    }
                    case LEGS -> {
                        model.body.visible = true;
                        model.rightLeg.visible = true;
                        model.leftLeg.visible = true;
                    }
                    default -> {
                        model.rightLeg.visible = true;
                        model.leftLeg.visible = true;
                    }
                }
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // Texture path comes from the item id; Minecraft takes it from the armor
                // material's layer textures.
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/models/armor/" + id.getPath() + ".png");
                model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, OverlayTexture.NO_OVERLAY, -1);
            }
        }
    }
}
