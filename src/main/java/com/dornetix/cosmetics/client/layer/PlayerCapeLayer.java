/*
 * Draws a cosmetic cape from the player's accessory inventory over the player model, using either
 * the vanilla layer path or an EpicFight torso-joint path. render skips players in EpicFight
 * battle mode and lets the cape follow the parent model's body part. renderEpicFight instead
 * multiplies the pose stack by the animated torso joint transform. Both paths pick the first
 * visible cape stack, resolve its armor texture and color, and reach renderCapeModel, which gives
 * the shared cape model the parent's copied properties and the player's tick age. Every pose-stack
 * push is popped in a finally block.
 */
package com.dornetix.cosmetics.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.models.armor.ModelAccesoryCape;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.base.ItemArmorBase;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerCapeLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Baked once and shared by every player this layer draws; renderCapeModel refreshes its copied
     * properties and visibility before each draw, and per-player motion lives in the model's
     * static per-entity simulation map.
     */
    private final ModelAccesoryCape<AbstractClientPlayer> cosmeticCapeModel;

    // Only applied in native EpicFight animation mode. These offsets are
    // specific to EpicFight bind-pose rendering.
    private static final float EPIC_FIGHT_CAPE_Y_OFFSET = -0.75f;
    private static final float EPIC_FIGHT_CAPE_Z_OFFSET = -0.025f;

    /**
     * Bakes the ACCESORY_CAPE layer from the client's entity model set, so that layer definition
     * must already be registered when the renderer is built.
     */
    public PlayerCapeLayer(PlayerRenderer renderer) {
        super(renderer);

        ModelPart cosmeticRoot = Minecraft.getInstance()
                .getEntityModels()
                .bakeLayer(ClientListener.ACCESORY_CAPE);

        this.cosmeticCapeModel = new ModelAccesoryCape<>(cosmeticRoot);
    }


    @Override
    public void render(PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       AbstractClientPlayer player,
                       float limbSwing,
                       float limbSwingAmount,
                       float partialTick,
                       float ageInTicks,
                       float netHeadYaw,
                       float headPitch) {

        // Battle-mode players are left entirely to renderEpicFight, which places the cape by the
        // torso joint rather than by the vanilla body part.
        if (EpicFightUtils.isEpicFightBattleMode(player)) {
            return; // EF cape rendered in renderEpicFight
        }

        if (player.isInvisible()) {
            return;
        }

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);

        // A worn elytra suppresses the cosmetic cape here and in renderEpicFight alike.
        if (chest.getItem() instanceof ElytraItem) {
            return;
        }

        PlayerModel<AbstractClientPlayer> parent = this.getParentModel();
        if (parent == null) {
            return;
        }

        // EMPTY means no visible slot holds a registered cape item; see getCosmeticCape.
        ItemStack cosmeticCape = getCosmeticCape(player);
        if (cosmeticCape.isEmpty()) {
            return;
        }

        // Passing true makes renderCapeModel apply the parent body part's translation and
        // rotation, so the cape tracks the vanilla model's body pose.
        renderCosmeticCape(
                poseStack,
                bufferSource,
                packedLight,
                player,
                parent,
                cosmeticCape,
                partialTick,
                true // normal MC body transform
        );
    }

    /**
     * Applies the same filters as render except the battle-mode check. It then needs a chain of
     * EpicFight lookups: animator, interpolated pose, torso joint and bound transform. Any missing
     * link silently skips the cape for this frame.
     */
    public void renderEpicFight(PoseStack poseStack,
                                MultiBufferSource buffers,
                                int light,
                                AbstractClientPlayer player,
                                float partialTick,
                                LivingEntityPatch patch,
                                Armature armature) {

        if (player.isInvisible()) {
            return;
        }

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);

        if (chest.getItem() instanceof ElytraItem) {
            return;
        }

        if (patch == null || armature == null) {
            return;
        }

        PlayerModel<AbstractClientPlayer> parent = this.getParentModel();
        if (parent == null) {
            return;
        }

        ItemStack cosmeticCape = getCosmeticCape(player);
        if (cosmeticCape.isEmpty()) {
            return;
        }

        ClientAnimator animator = patch.getClientAnimator();
        if (animator == null) {
            return;
        }

        Pose pose = animator.getPose(partialTick);
        if (pose == null) {
            return;
        }

        Joint torso = getTorsoJoint(armature);
        if (torso == null) {
            return;
        }

        // Gives the torso joint's transform for the pose interpolated at partialTick.
        OpenMatrix4f boundTransform = armature.getBoundTransformFor(pose, torso);
        if (boundTransform == null) {
            return;
        }

        // EF bind pose comes flipped on X and Y.
        OpenMatrix4f correction = new OpenMatrix4f()
                .scale(new Vec3f(-1.0F, -1.0F, 1.0F));

        // Combines the axis flip with the torso transform; the cape geometry is then drawn in this
        // flipped frame.
        OpenMatrix4f finalTransform = correction.mulFront(boundTransform);

        // Pushed before the try so the finally block always pops exactly one level, even if
        // rendering throws.
        poseStack.pushPose();

        try {
            // After this multiply, the stack's origin and axes are those of the flipped torso
            // joint, so the offset translation that follows is measured along those axes and not
            // along world axes.
            MathUtils.mulStack(poseStack, finalTransform);

            // EpicFight cape alignment only for native EpicFight mode.
            poseStack.translate(0.0D, EPIC_FIGHT_CAPE_Y_OFFSET, EPIC_FIGHT_CAPE_Z_OFFSET);

            renderCosmeticCape(
                    poseStack,
                    buffers,
                    light,
                    player,
                    parent,
                    cosmeticCape,
                    partialTick,
                    false // patch + bindMatrix already transformed
            );
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Accepts only ItemArmorBase stacks. The texture is whatever the item reports for the chest
     * slot using the first layer of its armor material. Any exception from that lookup, including
     * one from an empty layer list, just skips the cape. Colorable ItemAccesoryCosmetic stacks
     * supply their own RGB; others use DEFAULT_COLOR.
     */
    private void renderCosmeticCape(PoseStack poseStack,
                                    MultiBufferSource buffers,
                                    int light,
                                    AbstractClientPlayer player,
                                    PlayerModel<AbstractClientPlayer> parent,
                                    ItemStack stack,
                                    float partialTick,
                                    boolean applyBodyTransform) {

        if (!(stack.getItem() instanceof ItemArmorBase base)) {
            return;
        }

        ResourceLocation texture;

        try {
            ArmorMaterial.Layer layer = base.getMaterial().value().layers().get(0);
            texture = base.getArmorTexture(stack, player, EquipmentSlot.CHEST, layer, false);
        } catch (Throwable ignored) {
            return;
        }

        if (texture == null) {
            return;
        }

        int colorRgb = ItemAccesoryCosmetic.DEFAULT_COLOR;

        if (stack.getItem() instanceof ItemAccesoryCosmetic cosmetic
                && cosmetic.isColorable(stack)) {
            colorRgb = cosmetic.getColor(stack);
        }

        // The color is made fully opaque before it reaches the translucent buffer.
        int packedColor = getPackedColor(colorRgb);

        renderCapeModel(
                poseStack,
                buffers,
                light,
                player,
                parent,
                this.cosmeticCapeModel,
                texture,
                partialTick,
                packedColor,
                applyBodyTransform
        );
    }

    /**
     * Draws with the shared model: it copies the parent's properties onto it, forces the cape
     * visible for this draw only, and passes tickCount + partialTick as the simulation clock. For
     * example, tick 100 at partialTick 0.4 gives 100.4. The model steps its spring by the
     * difference from the previous clock value.
     */
    private void renderCapeModel(PoseStack poseStack,
                                 MultiBufferSource buffers,
                                 int light,
                                 AbstractClientPlayer player,
                                 PlayerModel<AbstractClientPlayer> parent,
                                 ModelAccesoryCape<AbstractClientPlayer> capeModel,
                                 ResourceLocation texture,
                                 float partialTick,
                                 int packedColor,
                                 boolean applyBodyTransform) {

        parent.copyPropertiesTo(capeModel);

        // Restored in the finally block so the forced visibility below never outlasts this call.
        boolean oldVisible = capeModel.cape.visible;

        float capeAge = player.tickCount + partialTick;

        capeModel.cape.visible = true;

        capeModel.setArmPose(parent.leftArm, parent.rightArm);

        // entityTranslucent keeps the texture's alpha channel.
        VertexConsumer buffer =
                buffers.getBuffer(RenderType.entityTranslucent(texture));

        poseStack.pushPose();

        try {
            // False on the EpicFight path, where the stack already carries the torso transform;
            // applying the body part as well would offset the cape twice.
            if (applyBodyTransform) {
                parent.body.translateAndRotate(poseStack);
            }

            capeModel.renderCape(
                    poseStack,
                    buffer,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    packedColor,
                    player,
                    capeAge
            );

        } finally {
            poseStack.popPose();
            capeModel.cape.visible = oldVisible;
        }
    }

    /**
     * Scans slots in ascending order, skipping hidden and empty ones, and returns the first stack
     * whose item is identical to an entry of COSMETIC_CAPE_MODEL_ACCESORIES. With visible capes in
     * slots 2 and 5, slot 2 wins. Returns ItemStack.EMPTY when nothing matches, which both render
     * paths treat as no cape.
     */
    private ItemStack getCosmeticCape(AbstractClientPlayer player) {
        PlayerAccessoryInventory inventory = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        for (int slot = 0; slot < PlayerAccessoryInventory.SLOT_COUNT; slot++) {
            if (!inventory.isVisible(slot)) {
                continue;
            }

            ItemStack stack = inventory.getItem(slot);

            if (stack.isEmpty()) {
                continue;
            }

            boolean isCosmeticCape = ModItems.COSMETIC_CAPE_MODEL_ACCESORIES.stream()
                    .anyMatch(capeItem -> capeItem.get() == stack.getItem());

            if (isCosmeticCape) {
                return stack;
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Reads a public field named torso from the armature's runtime class by reflection. Returns
     * null if the field is absent, is not a Joint, or is Joint.EMPTY, and swallows any reflection
     * error.
     */
    private Joint getTorsoJoint(Armature armature) {
        try {
            Field field = armature.getClass().getField("torso");
            Object value = field.get(armature);

            if (value instanceof Joint joint && joint != Joint.EMPTY) {
                return joint;
            }

        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Keeps the low 24 RGB bits and sets alpha to 0xFF; & binds tighter than |, so 0x12345678
     * becomes 0xFF345678.
     */
    private int getPackedColor(int rgb) {
        return 0xFF000000 | rgb & 0xFFFFFF;
    }
}
