/*
 * Draws the cosmetic armour and accessory items held in the player's accessory inventory on top of
 * the player model. The render layer handles the full body, and the static method handles the
 * first-person arm. Each item's humanoid model comes from IClientItemExtensions and is posed from
 * the player model. The model is then given temporary visibility and scale changes, drawn with a
 * translucent render type, and restored from backups so the changes do not carry over into the
 * next draw of that model. Both paths draw in three passes: accessories that stay under armour,
 * then armour, then accessories marked to render above armour. A reflectively found children field
 * of ModelPart decides whether an accessory arm part is nested under the arm part.
 */
package com.dornetix.cosmetics.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.base.ItemArmorBase;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class CosmeticArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Resolved once when the class loads. It is null when no Map field can be made accessible, and
     * then isPartInside only recognises a part as inside itself.
     */
    private static final Field MODEL_PART_CHILDREN = findModelPartChildrenField();
    /**
     * Kept so that render can fetch the renderer's current PlayerModel each frame and copy its
     * pose.
     */
    private final PlayerRenderer playerRenderer;

    /**
     * Base growth of an accessory over the body, so it sits just outside the skin; the legs use
     * the same factor.
     */
    private static final float ACCESSORY_SCALE = 1.025f;
    /**
     * Added to ACCESSORY_SCALE for above-armour accessories: 1.025 + 0.1 = 1.125, the same as
     * CHEST_ARMOR_SCALE.
     */
    private static final float EXTRA_ACCESSORY_RENDER_SCALE = 0.1f;
    private static final float ACCESSORY_ARM_COVER_SCALE = 1.02f;
    private static final float CHEST_ARMOR_SCALE = 1.125f;
    private static final float LEGGINGS_ARMOR_SCALE = 1.105f;

    /**
     * Arm scale centres in model pixels. Each is used with its sign flipped for the right arm, so
     * the two arms are handled as mirror images.
     */
    private static final float ACCESSORY_ARM_CENTER_X = 20.0f;
    private static final float ACCESSORY_ARM_CENTER_Y = 2.0f;

    private static final float EXTRA_ACCESSORY_ARM_CENTER_X = -2.5f;
    private static final float EXTRA_ACCESSORY_ARM_CENTER_Y = 2.0f;

    private static final float ARMOR_ARM_CENTER_X = -4.0f;
    private static final float ARMOR_ARM_CENTER_Y = 2.0f;

    /**
     * First-person factors are separate from the third-person ones because the first-person arm is
     * drawn on its own, without the body.
     */
    private static final float FIRST_PERSON_ACCESSORY_SCALE = 1.045f;
    private static final float FIRST_PERSON_EXTRA_ACCESSORY_RENDER_SCALE = 0.3f;
    private static final float FIRST_PERSON_ACCESSORY_ARM_COVER_SCALE = 1.02f;
    private static final float FIRST_PERSON_CHEST_ARMOR_SCALE = 1.115f;
    /**
     * Multiplies only the X scale of an arm in both views, so arms widen a little less than they
     * lengthen.
     */
    private static final float FIRST_PERSON_DEFAULT_ARM_SCALE = 0.95f;

    private static final float FIRST_PERSON_ARM_CENTER_X = -0.5f;
    private static final float FIRST_PERSON_ARM_CENTER_Y = 4.0f;

    public CosmeticArmorLayer(PlayerRenderer playerRenderer) {
        super(playerRenderer);
        this.playerRenderer = playerRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        PlayerModel<AbstractClientPlayer> parentModel = this.playerRenderer.getModel();
        // A renderer with no model has nothing to copy the pose from, so nothing is drawn.
        if (parentModel == null) {
            return;
        }

        PlayerAccessoryInventory accessories = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        // The three passes draw in this order so that under-armour accessories come first, armour
        // covers them, and above-armour accessories are drawn last over both. Hidden slots are
        // skipped in every pass.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            // Capes are left out of the accessory passes here. Items that are not
            // ItemAccesoryCosmetic are left to the armour pass.
            if (stack.isEmpty() || ClientListener.isCapeCosmetic(stack) || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory) || accessory.rendersAboveArmor()) {
                continue;
            }

            this.renderAccessory(poseStack, bufferSource, packedLight, player, parentModel, stack, false, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemArmorCosmetic cosmetic)) {
                continue;
            }

            EquipmentSlot slot = cosmetic.getType().getSlot();
            // Only the four body armour slots have a part layout in renderArmor; any other slot is
            // skipped.
            if (slot != EquipmentSlot.HEAD && slot != EquipmentSlot.CHEST && slot != EquipmentSlot.LEGS && slot != EquipmentSlot.FEET) {
                continue;
            }

            this.renderArmor(poseStack, bufferSource, packedLight, player, parentModel, stack, slot, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            if (stack.isEmpty() || ClientListener.isCapeCosmetic(stack) || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory) || !accessory.rendersAboveArmor()) {
                continue;
            }

            this.renderAccessory(poseStack, bufferSource, packedLight, player, parentModel, stack, true, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }

    private void renderAccessory(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> parentModel, ItemStack stack, boolean rendersAboveArmor, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // When ClientListener.isCancelVanillaArmor is true for this player, no accessory is drawn.
        // renderArmor makes the same check.
        if (ClientListener.isCancelVanillaArmor(player)) {
            return;
        }

        HumanoidModel<?> model;
        try {
            // Accessory models are always requested for the CHEST slot. A throwing provider or a
            // null model skips only this item.
            model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable throwable) {
            return;
        }
        if (model == null) {
            return;
        }

        ResourceLocation texture = null;
        if (stack.getItem() instanceof ItemArmorBase accessory) {
            try {
                // The texture is always looked up for the HEAD slot with the outer layer. A stack
                // whose item is not an ItemArmorBase keeps a null texture and is not drawn.
                texture = getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD, false);
            } catch (Throwable throwable) {
                return;
            }
        }
        if (texture == null) {
            return;
        }

        int rgbColor = ItemAccesoryCosmetic.DEFAULT_COLOR;
        // Only the low 24 bits are read below, so any alpha in the colour is ignored. For example,
        // 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0.0.
        if (stack.getItem() instanceof ItemAccesoryCosmetic accessory && accessory.isColorable(stack)) {
            rgbColor = accessory.getColor(stack);
        }

        float red = ((rgbColor >> 16) & 0xFF) / 255.0F;
        float green = ((rgbColor >> 8) & 0xFF) / 255.0F;
        float blue = (rgbColor & 0xFF) / 255.0F;

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));

        ((HumanoidModel) model).setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // setupAnim runs first and then the seven main parts are overwritten with the player
        // model's current pose. Any other part keeps whatever setupAnim gave it.
        copyModelParts(model, parentModel);

        // The backup is taken before everything is forced visible, so restoreVisibility at the end
        // returns every part to its state before this call.
        Map<ModelPart, Boolean> visibilityBackup = backupVisibility(model);
        setAllPartsVisible(model, true);
        // The hat layer is never drawn by this layer.
        model.hat.visible = false;

        // For an under-armour accessory the scale is 1.025. For one drawn above armour it is 1.025
        // + 0.1 = 1.125.
        float accessoryScale = ACCESSORY_SCALE + (rendersAboveArmor ? EXTRA_ACCESSORY_RENDER_SCALE : 0.0F);
        // The scale backup is taken after copyModelParts, so the restore puts back the copied
        // player pose, not the model's earlier pose.
        Map<ModelPart, float[]> scaleBackup = backupAndApplyAccessoryScale(model, accessoryScale, rendersAboveArmor);
        boolean originalHeadVisible = model.head.visible;
        // The head is hidden in the full-model pass so it is drawn only once, by the separate head
        // pass below.
        model.head.visible = false;

        try {
            // The body pass uses the player's overlay coordinates, while the head pass uses
            // NO_OVERLAY, so the two can tint differently.
            model.renderToBuffer(poseStack, consumer, packedLight, LivingEntityRenderer.getOverlayCoords(player, 0.0F), getPackedColor(red, green, blue));

            // The head is drawn separately with the unscaled pose of the player's head
            model.head.copyFrom(parentModel.head);
            model.head.visible = true;
            model.head.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, getPackedColor(red, green, blue));
        } finally {
            // The head's visibility is restored first and restoreVisibility then sets it again
            // from the backup. The scale restore also puts back the pose that head.copyFrom
            // changed.
            model.head.visible = originalHeadVisible;
            restoreScale(scaleBackup);
            restoreVisibility(visibilityBackup);
        }
    }

    private void renderArmor(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> parentModel, ItemStack stack, EquipmentSlot slot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        if (ClientListener.isCancelVanillaArmor(player)) {
            return;
        }

        HumanoidModel<?> model;
        try {
            // Unlike accessories, armour models are requested for the item's own slot.
            model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, parentModel);
        } catch (Throwable throwable) {
            return;
        }
        if (model == null) {
            return;
        }

        ResourceLocation texture = null;
        if (stack.getItem() instanceof ItemArmorBase armor) {
            try {
                // Leggings use the inner armour texture layer; every other slot uses the outer
                // one.
                texture = getArmorTexture(armor, stack, player, slot, slot == EquipmentSlot.LEGS);
            } catch (Throwable throwable) {
                return;
            }
        }
        if (texture == null) {
            return;
        }

        ((HumanoidModel) model).setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyModelParts(model, parentModel);

        Map<ModelPart, Boolean> visibilityBackup = backupVisibility(model);
        // Every part is hidden first, then only the parts belonging to the slot are shown. Chest
        // armour covers the body and both arms, leggings cover the body and both legs, boots cover
        // only the legs.
        setAllPartsVisible(model, false);
        switch (slot) {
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
            case FEET -> {
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            default -> {
                return;
            }
        }
        model.hat.visible = false;

        // Only chest armour uses 1.125. Head, leggings and boots all use 1.105, so a chest piece
        // drawn over leggings sits slightly outside them.
        float armorScale = slot == EquipmentSlot.CHEST ? CHEST_ARMOR_SCALE : LEGGINGS_ARMOR_SCALE;
        Map<ModelPart, float[]> scaleBackup = backupAndApplyArmorScale(model, armorScale);

        try {
            // White with full alpha, so armour is never tinted, unlike accessories.
            model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, LivingEntityRenderer.getOverlayCoords(player, 0.0F), 0xFFFFFFFF);
        } finally {
            // Scale, position and rotation are restored before visibility. Each restore touches
            // its own fields, so the order between them does not matter.
            restoreScale(scaleBackup);
            restoreVisibility(visibilityBackup);
        }
    }

    /**
     * Draws the cosmetics for one first-person arm in the same three-pass order as render. It
     * returns early when there is no local player, the player is in Epic Fight battle mode, the
     * camera is not first person, or the player's renderer is not a PlayerRenderer. Each model
     * part it changes is backed up and restored, and each draw is wrapped in its own push and pop
     * of the pose stack.
     */
    public static void renderFirstPersonCosmeticArm(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, HumanoidArm handSide) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        LocalPlayer player = minecraft.player;
        if (EpicFightUtils.isEpicFightBattleMode(player)) {
            return;
        }

        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }

        if (!(minecraft.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer playerRenderer)) {
            return;
        }

        PlayerModel<AbstractClientPlayer> parentModel = playerRenderer.getModel();
        // The vanilla arm already holds the first-person pose, and each cosmetic arm copies it.
        ModelPart vanillaArm = handSide == HumanoidArm.RIGHT ? parentModel.rightArm : parentModel.leftArm;
        // The centre is mirrored: the right arm uses +0.5 and the left arm uses -0.5.
        float armCenterX = handSide == HumanoidArm.RIGHT ? -FIRST_PERSON_ARM_CENTER_X : FIRST_PERSON_ARM_CENTER_X;

        PlayerAccessoryInventory accessories = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        // Under-armour accessories come first. Unlike the third-person pass, capes are not
        // filtered out here.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory)) {
                continue;
            }

            if (accessory.rendersAboveArmor()) {
                continue;
            }

            HumanoidModel<?> accessoryModel;
            try {
                accessoryModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
            } catch (Throwable throwable) {
                continue;
            }
            // Only ModelArmorAccessories models have the separate accessory arm parts this pass
            // needs; any other model is skipped.
            if (!(accessoryModel instanceof ModelArmorAccessories<?> wearableModel)) {
                continue;
            }

            ModelPart parentArm = handSide == HumanoidArm.RIGHT ? wearableModel.rightArm : wearableModel.leftArm;
            ModelPart aboveArm = handSide == HumanoidArm.RIGHT ? wearableModel.accessoriesRightArm : wearableModel.accessoriesLeftArm;
            if (parentArm == null || aboveArm == null) {
                continue;
            }

            ResourceLocation texture;
            try {
                // The texture is looked up in the same way as in renderAccessory: HEAD slot, outer
                // layer.
                texture = getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD, false);
            } catch (Throwable throwable) {
                continue;
            }
            if (texture == null) {
                continue;
            }

            int rgbColor = accessory.isColorable(stack) ? accessory.getColor(stack) : ItemAccesoryCosmetic.DEFAULT_COLOR;
            float red = ((rgbColor >> 16) & 0xFF) / 255.0F;
            float green = ((rgbColor >> 8) & 0xFF) / 255.0F;
            float blue = (rgbColor & 0xFF) / 255.0F;

            float[] parentArmBackup = backupPart(parentArm);
            // A second backup is needed only when the accessory arm is a different part, because
            // restoring parentArm already covers the shared case.
            float[] aboveArmBackup = aboveArm == parentArm ? null : backupPart(aboveArm);
            boolean originalAboveArmVisible = aboveArm.visible;

            poseStack.pushPose();
            try {
                // The parent arm takes the vanilla arm's pose. The accessory arm is zeroed so that
                // it is placed purely by the parent's transform applied through
                // translateAndRotate.
                parentArm.copyFrom(vanillaArm);
                aboveArm.x = 0.0f;
                aboveArm.y = 0.0f;
                aboveArm.z = 0.0f;
                aboveArm.xRot = 0.0f;
                aboveArm.yRot = 0.0f;
                aboveArm.zRot = 0.0f;
                // The scale is 1.045 × 1.02 = 1.0659 and the X scale is 1.0659 × 0.95 ≈ 1.0126.
                // With the Y centre at 4, the pivot moves by 4 × (1 − 1.0659) ≈ −0.264.
                float scale = FIRST_PERSON_ACCESSORY_SCALE * FIRST_PERSON_ACCESSORY_ARM_COVER_SCALE;
                applyCenteredArmScale(aboveArm, scale * FIRST_PERSON_DEFAULT_ARM_SCALE, scale, scale, armCenterX, FIRST_PERSON_ARM_CENTER_Y);
                aboveArm.visible = true;
                // The parent's translation and rotation go onto the pushed pose, and only the
                // accessory arm is drawn. The popPose in the finally block removes them again.
                parentArm.translateAndRotate(poseStack);
                aboveArm.render(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, OverlayTexture.NO_OVERLAY, getPackedColor(red, green, blue));
            } finally {
                // The finally block restores the parts and pops the pose even when rendering
                // throws, so the stack stays balanced.
                aboveArm.visible = originalAboveArmVisible;
                restorePart(parentArm, parentArmBackup);
                if (aboveArmBackup != null) {
                    restorePart(aboveArm, aboveArmBackup);
                }
                poseStack.popPose();
            }
        }

        // Chest armour is the only armour piece drawn on the first-person arm.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemArmorCosmetic cosmetic) || cosmetic.getType().getSlot() != EquipmentSlot.CHEST) {
                continue;
            }

            HumanoidModel<?> armorModel;
            try {
                armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
            } catch (Throwable throwable) {
                continue;
            }
            if (armorModel == null) {
                continue;
            }

            ResourceLocation texture;
            try {
                // Chest armour uses the CHEST slot and the outer texture layer here, as in
                // renderArmor.
                texture = getArmorTexture(cosmetic, stack, player, EquipmentSlot.CHEST, false);
            } catch (Throwable throwable) {
                continue;
            }
            if (texture == null) {
                continue;
            }

            ModelPart armorArm = handSide == HumanoidArm.RIGHT ? armorModel.rightArm : armorModel.leftArm;
            float[] armorArmBackup = backupPart(armorArm);
            boolean originalArmorVisible = armorArm.visible;

            poseStack.pushPose();
            try {
                armorArm.copyFrom(vanillaArm);
                armorArm.visible = true;
                // The X scale is 1.115 × 0.95 ≈ 1.059, and the Y and Z scales are 1.115, centred
                // on the same mirrored point as the accessories.
                applyCenteredArmScale(armorArm, FIRST_PERSON_CHEST_ARMOR_SCALE * FIRST_PERSON_DEFAULT_ARM_SCALE, FIRST_PERSON_CHEST_ARMOR_SCALE, FIRST_PERSON_CHEST_ARMOR_SCALE, armCenterX, FIRST_PERSON_ARM_CENTER_Y);
                armorArm.render(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            } finally {
                armorArm.visible = originalArmorVisible;
                restorePart(armorArm, armorArmBackup);
                poseStack.popPose();
            }
        }

        // Above-armour accessories are drawn last so they cover the armour arm.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!accessories.isVisible(i)) {
                continue;
            }

            ItemStack stack = accessories.getItem(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory) || !accessory.rendersAboveArmor()) {
                continue;
            }

            HumanoidModel<?> model;
            try {
                model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
            } catch (Throwable throwable) {
                continue;
            }
            if (!(model instanceof ModelArmorAccessories<?> accessoryModel)) {
                continue;
            }

            ModelPart parentArm = handSide == HumanoidArm.RIGHT ? accessoryModel.rightArm : accessoryModel.leftArm;
            ModelPart aboveArm = handSide == HumanoidArm.RIGHT ? accessoryModel.accessoriesRightArm : accessoryModel.accessoriesLeftArm;
            if (parentArm == null || aboveArm == null) {
                continue;
            }

            ResourceLocation texture;
            try {
                texture = getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD, false);
            } catch (Throwable throwable) {
                continue;
            }
            if (texture == null) {
                continue;
            }

            int rgbColor = accessory.isColorable(stack) ? accessory.getColor(stack) : ItemAccesoryCosmetic.DEFAULT_COLOR;
            float red = ((rgbColor >> 16) & 0xFF) / 255.0F;
            float green = ((rgbColor >> 8) & 0xFF) / 255.0F;
            float blue = (rgbColor & 0xFF) / 255.0F;

            float[] parentArmBackup = backupPart(parentArm);
            float[] aboveArmBackup = aboveArm == parentArm ? null : backupPart(aboveArm);
            boolean originalParentVisible = parentArm.visible;
            boolean originalParentSkipDraw = parentArm.skipDraw;
            boolean originalAboveArmVisible = aboveArm.visible;
            // Checked before any pose changes. A nested accessory arm is drawn through the
            // parent's render call and inherits the parent's scale.
            boolean aboveArmInsideParent = isPartInside(parentArm, aboveArm);

            poseStack.pushPose();
            try {
                parentArm.copyFrom(vanillaArm);
                parentArm.visible = true;
                // With skipDraw the parent arm's own cubes are not drawn, but its children still
                // are, so only the accessory geometry shows.
                parentArm.skipDraw = true;
                // The scale is (1.045 + 0.3) × 1.02 = 1.3719, with an X scale of 1.3719 × 0.95 ≈
                // 1.3033.
                float extraScale = (FIRST_PERSON_ACCESSORY_SCALE + FIRST_PERSON_EXTRA_ACCESSORY_RENDER_SCALE) * FIRST_PERSON_ACCESSORY_ARM_COVER_SCALE;
                if (aboveArmInsideParent) {
                    applyCenteredArmScale(parentArm, extraScale * FIRST_PERSON_DEFAULT_ARM_SCALE, extraScale, extraScale, armCenterX, FIRST_PERSON_ARM_CENTER_Y);
                } else {
                    // When the accessory arm is not a child, the parent keeps nearly its own size:
                    // only the 0.95 X factor is applied. The larger scale is then applied to the
                    // separate part below.
                    applyCenteredArmScale(parentArm, FIRST_PERSON_DEFAULT_ARM_SCALE, 1.0f, 1.0f, armCenterX, FIRST_PERSON_ARM_CENTER_Y);
                }

                aboveArm.visible = true;
                parentArm.render(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, OverlayTexture.NO_OVERLAY, getPackedColor(red, green, blue));
                // An arm part outside the parent's children is not drawn by the parent and needs its own pass
                if (!aboveArmInsideParent && aboveArm != parentArm) {
                    // The separate part is zeroed and then placed relative to the parent's
                    // transform. It gets the full extra scale itself because it inherits none from
                    // the parent.
                    aboveArm.x = 0.0f;
                    aboveArm.y = 0.0f;
                    aboveArm.z = 0.0f;
                    aboveArm.xRot = 0.0f;
                    aboveArm.yRot = 0.0f;
                    aboveArm.zRot = 0.0f;
                    applyCenteredArmScale(aboveArm, extraScale * FIRST_PERSON_DEFAULT_ARM_SCALE, extraScale, extraScale, armCenterX, FIRST_PERSON_ARM_CENTER_Y);
                    poseStack.pushPose();
                    try {
                        // This nested push keeps the parent's transform from leaking into later
                        // draws; the outer popPose still runs afterwards.
                        parentArm.translateAndRotate(poseStack);
                        aboveArm.render(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)), packedLight, OverlayTexture.NO_OVERLAY, getPackedColor(red, green, blue));
                    } finally {
                        poseStack.popPose();
                    }
                }
            } finally {
                parentArm.visible = originalParentVisible;
                parentArm.skipDraw = originalParentSkipDraw;
                aboveArm.visible = originalAboveArmVisible;
                restorePart(parentArm, parentArmBackup);
                if (aboveArmBackup != null) {
                    restorePart(aboveArm, aboveArmBackup);
                }
                poseStack.popPose();
            }
        }
    }

    /**
     * Copies the seven main humanoid parts one by one from the player model. Parts not listed here
     * keep their own pose.
     */
    private static void copyModelParts(HumanoidModel<?> target, HumanoidModel<?> source) {
        target.head.copyFrom(source.head);
        target.body.copyFrom(source.body);
        target.rightArm.copyFrom(source.rightArm);
        target.leftArm.copyFrom(source.leftArm);
        target.rightLeg.copyFrom(source.rightLeg);
        target.leftLeg.copyFrom(source.leftLeg);
        target.hat.copyFrom(source.hat);
    }

    /**
     * An IdentityHashMap keys each entry by part reference, so two distinct parts never share an
     * entry. Null parts are skipped, as they are in every helper that walks getModelParts.
     */
    private static Map<ModelPart, Boolean> backupVisibility(HumanoidModel<?> model) {
        Map<ModelPart, Boolean> backup = new IdentityHashMap<>();
        for (ModelPart part : getModelParts(model)) {
            if (part != null) {
                backup.put(part, part.visible);
            }
        }
        return backup;
    }

    private static void setAllPartsVisible(HumanoidModel<?> model, boolean visible) {
        for (ModelPart part : getModelParts(model)) {
            if (part != null) {
                part.visible = visible;
            }
        }
    }

    /**
     * A new array is built on each call, so callers can loop over it without affecting one
     * another.
     */
    private static ModelPart[] getModelParts(HumanoidModel<?> model) {
        return new ModelPart[] {
                model.head,
                model.hat,
                model.body,
                model.rightArm,
                model.leftArm,
                model.rightLeg,
                model.leftLeg
        };
    }

    private static void restoreVisibility(Map<ModelPart, Boolean> backup) {
        for (Map.Entry<ModelPart, Boolean> entry : backup.entrySet()) {
            entry.getKey().visible = entry.getValue();
        }
    }

    /**
     * The head and legs scale uniformly by headScale, and the body scales only in X and Z. The
     * arms use headScale × 1.02, with X further scaled by 0.95. For an under-armour accessory this
     * gives an arm scale of 1.0455 and an X scale of 0.993225. The right arm's centre of −20 then
     * shifts its pivot by −20 × (1 − 0.993225) = −0.1355 in X and 2 × (1 − 1.0455) = −0.091 in Y.
     */
    private static Map<ModelPart, float[]> backupAndApplyAccessoryScale(HumanoidModel<?> model, float headScale, boolean rendersAboveArmor) {
        Map<ModelPart, float[]> backup = backupScaleState(model);
        float armScale = headScale * ACCESSORY_ARM_COVER_SCALE;
        float xScale = armScale * FIRST_PERSON_DEFAULT_ARM_SCALE;
        // Under-armour accessories scale arms around X = ±20, and above-armour ones around X =
        // ∓2.5; both use Y = 2.
        float armCenterX = rendersAboveArmor ? EXTRA_ACCESSORY_ARM_CENTER_X : ACCESSORY_ARM_CENTER_X;
        float armCenterY = rendersAboveArmor ? EXTRA_ACCESSORY_ARM_CENTER_Y : ACCESSORY_ARM_CENTER_Y;

        applyScale(model.head, headScale, headScale, headScale);
        applyBodyScale(model.body, headScale);
        applyCenteredArmScale(model.rightArm, xScale, armScale, armScale, -armCenterX, armCenterY);
        applyCenteredArmScale(model.leftArm, xScale, armScale, armScale, armCenterX, armCenterY);

        if (model instanceof ModelArmorAccessories<?> accessoryModel) {
            // The accessory arm parts are not among the seven backed-up parts, so the helper adds
            // them to the same backup that restoreScale later walks.
            applyCenteredAccessoryArmScale(backup, model.rightArm, accessoryModel.accessoriesRightArm, xScale, armScale, armScale, -armCenterX, armCenterY);
            applyCenteredAccessoryArmScale(backup, model.leftArm, accessoryModel.accessoriesLeftArm, xScale, armScale, armScale, armCenterX, armCenterY);
        }

        applyScale(model.rightLeg, headScale, headScale, headScale);
        applyScale(model.leftLeg, headScale, headScale, headScale);
        return backup;
    }

    private static void applyCenteredAccessoryArmScale(Map<ModelPart, float[]> backup, ModelPart parentArm, ModelPart accessoryArm, float scaleX, float scaleY, float scaleZ, float centerX, float centerY) {
        // There is nothing to do when either part is missing or when the accessory arm is the arm
        // part itself, which has already been scaled.
        if (accessoryArm == null || accessoryArm == parentArm || parentArm == null) {
            return;
        }

        // putIfAbsent keeps the first saved state if a part is met twice, so the restore never
        // puts back an already scaled value.
        backup.putIfAbsent(accessoryArm, backupPart(accessoryArm));
        // A child of the parent arm already inherits the parent's scale
        if (isPartInside(parentArm, accessoryArm)) {
            return;
        }

        applyCenteredArmScale(accessoryArm, scaleX, scaleY, scaleZ, centerX, centerY);
    }

    /**
     * Every non-arm part scales uniformly, apart from the body, which keeps its height. Both arms
     * scale around X = ±4 and Y = 2. For chest armour, the right arm's X scale is 1.125 × 0.95 =
     * 1.06875, giving a pivot shift of 4 × (1 − 1.06875) = −0.275 in X and 2 × (1 − 1.125) = −0.25
     * in Y.
     */
    private static Map<ModelPart, float[]> backupAndApplyArmorScale(HumanoidModel<?> model, float scale) {
        Map<ModelPart, float[]> backup = backupScaleState(model);
        float armScaleX = scale * FIRST_PERSON_DEFAULT_ARM_SCALE;

        applyScale(model.head, scale, scale, scale);
        applyBodyScale(model.body, scale);
        applyCenteredArmScale(model.rightArm, armScaleX, scale, scale, -ARMOR_ARM_CENTER_X, ARMOR_ARM_CENTER_Y);
        applyCenteredArmScale(model.leftArm, armScaleX, scale, scale, ARMOR_ARM_CENTER_X, ARMOR_ARM_CENTER_Y);
        applyScale(model.rightLeg, scale, scale, scale);
        applyScale(model.leftLeg, scale, scale, scale);
        return backup;
    }

    /**
     * Each backup holds position, rotation and scale, so restoring it also undoes the pivot shifts
     * made by applyCenteredArmScale.
     */
    private static Map<ModelPart, float[]> backupScaleState(HumanoidModel<?> model) {
        Map<ModelPart, float[]> backup = new IdentityHashMap<>();
        for (ModelPart part : getModelParts(model)) {
            if (part != null) {
                backup.put(part, backupPart(part));
            }
        }
        return backup;
    }

    /**
     * Y is left unscaled, so the body grows wider and deeper but not taller.
     */
    private static void applyBodyScale(ModelPart part, float scale) {
        if (part == null) {
            return;
        }

        part.xScale *= scale;
        part.zScale *= scale;
    }

    /**
     * All inputs are in model pixel units, the same units as the part's pivot. With no rotation
     * the offset is added to x and y unchanged.
     */
    private static void applyCenteredArmScale(ModelPart part, float scaleX, float scaleY, float scaleZ, float centerX, float centerY) {
        if (part == null) {
            return;
        }

        // Shift the pivot so that scaling happens around (centerX, centerY) in the part's rotated frame
        float offsetX = centerX * (1.0F - scaleX);
        float offsetY = centerY * (1.0F - scaleY);
        // The offset is turned by the part's rotation because the scale is applied after that
        // rotation when the part is drawn.
        float[] localOffset = rotateOffset(part, offsetX, offsetY, 0.0F);

        part.x += localOffset[0];
        part.y += localOffset[1];
        part.z += localOffset[2];
        // The scale multiplies the current scale. This relies on the backup and restore around
        // every draw; a second call without a restore would compound it.
        applyScale(part, scaleX, scaleY, scaleZ);
    }

    /**
     * Rotates the vector about X, then Y, then Z, using the part's own angles. The first result
     * element is the new x, the second the new y and the third the new z.
     */
    private static float[] rotateOffset(ModelPart part, float x, float y, float z) {
        float cosX = (float) Math.cos(part.xRot);
        float sinX = (float) Math.sin(part.xRot);
        float afterXY = y * cosX - z * sinX;
        float afterXZ = y * sinX + z * cosX;

        float cosY = (float) Math.cos(part.yRot);
        float sinY = (float) Math.sin(part.yRot);
        float afterYX = x * cosY + afterXZ * sinY;
        float afterYZ = -x * sinY + afterXZ * cosY;

        float cosZ = (float) Math.cos(part.zRot);
        float sinZ = (float) Math.sin(part.zRot);
        float afterZX = afterYX * cosZ - afterXY * sinZ;
        float afterZY = afterYX * sinZ + afterXY * cosZ;

        return new float[] {afterZX, afterZY, afterYZ};
    }

    /**
     * Multiplies rather than sets, so any scale already on the part is kept and compounded.
     */
    private static void applyScale(ModelPart part, float xScale, float yScale, float zScale) {
        if (part == null) {
            return;
        }

        part.xScale *= xScale;
        part.yScale *= yScale;
        part.zScale *= zScale;
    }

    /**
     * A null backup is accepted and does nothing.
     */
    private static void restoreScale(Map<ModelPart, float[]> backup) {
        if (backup == null) {
            return;
        }

        for (Map.Entry<ModelPart, float[]> entry : backup.entrySet()) {
            restorePart(entry.getKey(), entry.getValue());
        }
    }

    // Reflective access to the first Map field of ModelPart, its children map
    private static Field findModelPartChildrenField() {
        // A setAccessible failure gives null at once rather than trying a later Map field.
        for (Field field : ModelPart.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    // Whether target is parent itself or one of its descendants
    private static boolean isPartInside(ModelPart parent, ModelPart target) {
        // Any null part counts as not inside.
        if (parent == null || target == null) {
            return false;
        }

        if (parent == target) {
            return true;
        }

        if (MODEL_PART_CHILDREN == null) {
            return false;
        }

        // This is a depth-first search through the children map's values, and non-ModelPart values
        // are ignored. Any reflection failure gives false, so the caller then treats the part as
        // separate.
        try {
            Object children = MODEL_PART_CHILDREN.get(parent);
            if (!(children instanceof Map<?, ?> childMap)) {
                return false;
            }

            for (Object child : childMap.values()) {
                if (child instanceof ModelPart childPart && isPartInside(childPart, target)) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            return false;
        }

        return false;
    }

    /**
     * The nine values are stored in a fixed order: position, then rotation, then scale.
     * restorePart reads them back by the same indices. Visibility is not included, so callers save
     * it separately.
     */
    private static float[] backupPart(ModelPart part) {
        return new float[] {
                part.x, part.y, part.z,
                part.xRot, part.yRot, part.zRot,
                part.xScale, part.yScale, part.zScale
        };
    }

    private static void restorePart(ModelPart part, float[] values) {
        part.x = values[0];
        part.y = values[1];
        part.z = values[2];
        part.xRot = values[3];
        part.yRot = values[4];
        part.zRot = values[5];
        part.xScale = values[6];
        part.yScale = values[7];
        part.zScale = values[8];
    }

    /**
     * Only the first texture layer of the armour material is used. A material with no layers gives
     * null, which every caller treats as "do not draw this item". Exceptions from the item's
     * getArmorTexture reach the caller, and each caller catches them.
     */
    private static ResourceLocation getArmorTexture(ItemArmorBase armorItem, ItemStack stack, Entity entity, EquipmentSlot slot, boolean innerModel) {
        ArmorMaterial material = armorItem.getMaterial().value();
        if (material.layers().isEmpty()) {
            return null;
        }

        return armorItem.getArmorTexture(stack, entity, slot, material.layers().get(0), innerModel);
    }

    /**
     * Alpha is always 1.0, so the tint never adds transparency of its own.
     */
    private static int getPackedColor(float red, float green, float blue) {
        return FastColor.ARGB32.colorFromFloat(1.0F, red, green, blue);
    }
}
