/*
 * Renders cosmetic accessories on the arms in the Epic Fight first-person view and temporarily
 * changes the local player's armor slots for that pass. The HEAD injection saves each armor slot
 * it changes into a per-thread backup map. It puts a matching visible armor cosmetic in the slot,
 * or empties the slot when that armor index is hidden. The TAIL injection draws each visible
 * accessory on the armature's arm joints and then, in a finally block, writes the backed-up stacks
 * back. A per-thread flag records whether anything was changed, so the restore step does nothing
 * otherwise.
 */
package com.dornetix.cosmetics.mixins;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ArmorAccessoriesModel;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

@Pseudo
@Mixin(targets = "yesman/epicfight/client/renderer/FirstPersonRenderer", remap = false)
public abstract class EpicFightFirstPersonCosmeticMixin {

    /**
     * These are the only slots swapped for the first-person pass. Each maps to an armor-visibility
     * index through armani$getArmorIndex.
     */
    @Unique
    private static final EquipmentSlot[] armani$ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Holds the original stack for each slot changed at HEAD until TAIL writes it back. Being
     * ThreadLocal keeps each render thread's HEAD/TAIL pair separate.
     */
    @Unique
    private static final ThreadLocal<Map<EquipmentSlot, ItemStack>> armani$backup =
            ThreadLocal.withInitial(() -> new EnumMap<>(EquipmentSlot.class));

    /**
     * Set at HEAD only when at least one slot was changed; it lets armani$restore skip any pass
     * where nothing was backed up.
     */
    @Unique
    private static final ThreadLocal<Boolean> armani$changed =
            ThreadLocal.withInitial(() -> false);

    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/player/LocalPlayer;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At("HEAD"),
            remap = false
    )
    private void armani$prepareFirstPerson(
            LivingEntityRenderer<?, ?> renderer,
            LocalPlayerPatch playerpatch,
            LocalPlayer player,
            OpenMatrix4f[] poses,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks,
            CallbackInfo ci
    ) {
        // These guards match the ones at TAIL, so slots are only changed on a pass where TAIL will
        // also run its restore.
        if (player == null || playerpatch == null) return;
        if (!EpicFightUtils.isEpicFightBattleMode(player)) return;

        // Clears any leftover entries before filling, so a stale backup from an earlier call is
        // never written back.
        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();
        backup.clear();
        armani$changed.set(false);

        // Temporarily swap worn armor for visible cosmetics (or hide it); restored at TAIL
        player.getCapability(ModCapabilities.PLAYER_ACCESSORIES).ifPresent(capability -> {
            PlayerAccessoryInventory inventory = (PlayerAccessoryInventory) capability;

            // A cosmetic takes priority over the hide rule. A slot is only emptied when no
            // cosmetic exists, the armor index is hidden and something is actually worn, so an
            // empty slot is never backed up.
            for (EquipmentSlot slot : armani$ARMOR_SLOTS) {
                ItemStack original = player.m_6844_(slot);
                ItemStack cosmetic = armani$getArmorCosmetic(inventory, slot);
                int armorIndex = armani$getArmorIndex(slot);

                if (!cosmetic.m_41619_()) {
                    backup.put(slot, original);
                    player.m_8061_(slot, cosmetic.m_41777_());
                    armani$changed.set(true);
                } else if (armorIndex >= 0 && !inventory.isArmorVisible(armorIndex) && !original.m_41619_()) {
                    backup.put(slot, original);
                    player.m_8061_(slot, ItemStack.f_41583_);
                    armani$changed.set(true);
                }
            }
        });
    }

    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/player/LocalPlayer;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At("TAIL"),
            remap = false
    )
    private void armani$renderFirstPersonCosmetics(
            LivingEntityRenderer<?, ?> renderer,
            LocalPlayerPatch playerpatch,
            LocalPlayer player,
            OpenMatrix4f[] poses,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks,
            CallbackInfo ci
    ) {
        // Restoring inside finally means every early return below, and any exception, still puts
        // the original armor back.
        try {
            if (player == null || playerpatch == null) return;
            if (!EpicFightUtils.isEpicFightBattleMode(player)) return;
            // The arm parts come from this renderer's model, so non-player renderers are skipped
            // entirely.
            if (!(renderer instanceof PlayerRenderer playerRenderer)) return;

            Armature armatureObj = playerpatch.getArmature();
            if (armatureObj == null) return;

            PlayerAccessoryInventory inventory = player.getCapability(ModCapabilities.PLAYER_ACCESSORIES)
                    .map(handler -> (PlayerAccessoryInventory) handler)
                    .orElse(null);
            if (inventory == null) return;

            HumanoidModel<?> parentModel = playerRenderer.m_7200_();

            // Each visible, non-empty slot holding an ItemAccesoryCosmetic is drawn in slot order.
            // Other item types in the inventory are ignored here.
            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; ++i) {
                if (!inventory.isVisible(i)) continue;

                ItemStack stack = inventory.m_8020_(i);
                if (stack.m_41619_()) continue;

                if (!(stack.m_41720_() instanceof ItemAccesoryCosmetic accessory)) continue;

                armani$renderAccessory(
                        player,  
                        parentModel  , 
                        stack  , 
                        accessory  , 
                        armatureObj  , 
                        poses,buffer,poseStack,packedLight);
            }
        } finally {
            armani$restore(player);
        }
    }

    /**
     * Writes each backed-up stack back into its slot. The finally block clears the map and flag
     * even if a write throws, so the next frame starts empty.
     */
    @Unique
    private void armani$restore(LocalPlayer player) {
        if (player == null) return;
        if (!armani$changed.get()) return;

        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();
        try {
            for (Map.Entry<EquipmentSlot, ItemStack> entry : backup.entrySet()) {
                player.m_8061_(entry.getKey(), entry.getValue());
            }
        } finally {
            backup.clear();
            armani$changed.set(false);
        }
    }

    /**
     * Resolves the accessory's model and texture and draws only the model's two arm parts. It
     * gives up silently if the model is not an ArmorAccessoriesModel or any lookup fails.
     */
    @Unique
    private void armani$renderAccessory(
            LocalPlayer player,
            HumanoidModel<?> parentModel,
            ItemStack stack,
            ItemAccesoryCosmetic accessory,
            Armature armature,
            OpenMatrix4f[] poses,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight
    ) {
        HumanoidModel<?> model;
        try {
            // The model is requested for the CHEST slot with the player renderer's model as
            // parent; any error from the item's client extension skips this accessory.
            model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable ignored) {
            return;
        }

        if (!(model instanceof ArmorAccessoriesModel<?> accesoryModel)) return;

        String textureString;
        try {
            textureString = accessory.getArmorTexture(  stack  , player, 
                    EquipmentSlot.HEAD,
                    ""
            );
        } catch (Throwable ignored) {
            return;
        }
        // A missing or empty texture path, or one m_135820_ cannot turn into a ResourceLocation,
        // skips the accessory instead of drawing with an undefined texture.
        if (textureString == null || textureString.isEmpty()) return;

        ResourceLocation texture = ResourceLocation.m_135820_(textureString);
        if (texture == null) return;

        // Falls back to DEFAULT_COLOR if getColor throws.
        int c = ItemAccesoryCosmetic.DEFAULT_COLOR;
        try {
            c = accessory.getColor(stack);
        } catch (Throwable ignored) {
        }
        // Unpacks 0xRRGGBB into 0..1 floats; for example, 0xFF8040 gives r = 255/255 = 1.0, g =
        // 128/255 ≈ 0.502 and b = 64/255 ≈ 0.251.
        float r = ((c >> 16) & 0xFF) / 255.0F;
        float g = ((c >> 8) & 0xFF) / 255.0F;
        float b = (c & 0xFF) / 255.0F;

        // Both arm parts share this one vertex consumer and therefore the same texture and tint.
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(texture));

        // The joint names are public field names on the armature class, resolved by reflection in
        // armani$getJointId.
        armani$renderPartOnJoint(accesoryModel.f_102811_, armature, poses, "rightArm", poseStack, vertexConsumer, packedLight,r,g,b);
        armani$renderPartOnJoint(accesoryModel.f_102812_, armature, poses, "leftArm", poseStack, vertexConsumer, packedLight,r,g,b);
    }

    /**
     * Draws a single model part at the pose of a named armature joint. The part is skipped if it
     * is hidden, the joint cannot be found, or the pose array has no matrix at that index.
     */
    @Unique
    private void armani$renderPartOnJoint(
            ModelPart part,
            Armature armature,
            OpenMatrix4f[] poses,
            String jointName,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,float r,float g,float b
    ) {
        if (part == null || !part.f_104207_) return;

        int jointId = armani$getJointId(armature, jointName);
        if (jointId < 0) return;
        // The joint id indexes directly into poses, so an id past the array end is treated as a
        // missing pose.
        if (poses == null || jointId >= poses.length) return;

        OpenMatrix4f pose = poses[jointId];
        if (pose == null) return;

        // The pop is placed after the try, not inside it, so push and pop stay paired even when
        // the matrix maths or render throws.
        poseStack.m_85836_();
        try {
            // Mirrors X and Y before applying the joint pose; mulFront puts the pose in front of
            // this flip, and the result is multiplied onto the current pose stack.
            OpenMatrix4f adjust = new OpenMatrix4f().scale(new Vec3f(-1f, -1f, 1f));
            OpenMatrix4f finalMatrix = adjust.mulFront(pose);

            MathUtils.mulStack(poseStack, finalMatrix);
            part.m_104306_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,r,g,b,1.0f);
        } catch (Throwable ignored) {
        }
        poseStack.m_85849_();
    }

    /**
     * Same joint-pose setup as armani$renderPartOnJoint, but it draws a fixed list of named
     * children of the given part under one push/pop.
     */
    @Unique
    private void armani$renderBodyChildren(
            ModelPart body,
            Armature armature,
            OpenMatrix4f[] poses,
            String jointName,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,float r,float g,float b
    ) {
        if (body == null) return;

        int jointId = armani$getJointId(armature, jointName);
        if (jointId < 0) return;
        if (poses == null || jointId >= poses.length) return;

        OpenMatrix4f pose = poses[jointId];
        if (pose == null) return;

        poseStack.m_85836_();
        try {
            OpenMatrix4f adjust = new OpenMatrix4f().scale(new Vec3f(-1f, -1f, 1f));
            OpenMatrix4f finalMatrix = adjust.mulFront(pose);
            MathUtils.mulStack(poseStack, finalMatrix);

            // Each child is looked up and drawn independently, so a missing name fails only for
            // that child and the rest still render.
            armani$renderBodyChild(body, "trunks_sword_1_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_2_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_3_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_4_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_5_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_6_r1", poseStack, vertexConsumer, packedLight,r,g,b);
            armani$renderBodyChild(body, "trunks_sword_7_r1", poseStack, vertexConsumer, packedLight,r,g,b);
        } catch (Throwable ignored) {
        }
        poseStack.m_85849_();
    }

    /**
     * Looks up one child part by name and draws it if it is present and its visibility flag is
     * set. Any exception from the lookup or render is swallowed so the caller's loop continues.
     */
    @Unique
    private void armani$renderBodyChild(
            ModelPart body,
            String childName,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,float r,float g,float b
    ) {
        try {
            ModelPart part = body.m_171324_(childName);
            if (part == null) return;
            if (!part.f_104207_) return;
            part.m_104306_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,r,g,b,1.0f);
        } catch (Throwable ignored) {
        }
    }

    // Looks up a joint field on the armature by name via reflection
    @Unique
    private int armani$getJointId(Armature armature, String fieldName) {
        if (armature == null) return -1;
        try {
            // getField finds only public fields, including inherited ones. A missing name throws
            // and ends up as -1, which callers treat as "no joint".
            Field field = armature.getClass().getField(fieldName);
            Object value = field.get(armature);
            if (!(value instanceof Joint joint)) return -1;
            // A field holding Joint.EMPTY counts as absent, so nothing is drawn on a placeholder
            // joint.
            if (joint == Joint.EMPTY) return -1;
            return joint.getId();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns the first visible armor cosmetic whose m_266204_().m_266308_() equals the requested
     * slot. Later matches for the same slot are ignored. When nothing matches it returns
     * ItemStack.f_41583_, which the caller tests with m_41619_.
     */
    @Unique
    private static ItemStack armani$getArmorCosmetic(PlayerAccessoryInventory inventory, EquipmentSlot slot) {
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; ++i) {
            if (!inventory.isVisible(i)) continue;
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof ItemArmorCosmetic armorCosmetic) {
                if (armorCosmetic.m_266204_().m_266308_() == slot) {
                    return stack;
                }
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Maps the four armor slots to the indexes passed to isArmorVisible (HEAD 0, CHEST 1, LEGS 2,
     * FEET 3); every other slot gives -1.
     */
    @Unique
    private static int armani$getArmorIndex(EquipmentSlot slot) {
        switch (slot) {
            case HEAD: return 0;
            case CHEST: return 1;
            case LEGS: return 2;
            case FEET: return 3;
            default: return -1;
        }
    }

}
