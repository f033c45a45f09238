/*
 * Hooks Epic Fight's patched living-entity renderer so a player's cosmetic items show while Epic
 * Fight draws them in battle mode. At the start of render, real armor slots are swapped for
 * matching cosmetic armor, or emptied when that armor is hidden, and the originals are kept in a
 * per-thread map. At the end of render the same map is written back into the slots, so prepare
 * must run before restore on the same thread. After renderLayer, visible accessory and cosmetic
 * armor stacks are drawn on Epic Fight's armature, either as skinned meshes baked from their
 * humanoid armor model or as single model parts placed on the head or torso joint. Part
 * visibility, skip flags, poses and scales are changed only around baking or drawing, and are put
 * back in finally blocks.
 */
package com.dornetix.cosmetics.mixins.epic_fight;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer", remap = false)
public abstract class EpicFightPlayerCosmeticsMixin {
    /**
     * Slots swapped by armani$prepare, in the order that armani$getArmorIndex maps to indices 0
     * through 3.
     */
    @Unique
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET,
    };

    /**
     * Uniform scale for accessory parts drawn on a joint by armani$renderAccessoryParts; a value
     * above 1 slightly enlarges them.
     */
    @Unique
    private static final float ACCESSORY_SCALE = 1.01F;
    /**
     * Scale folded into every joint pose for baked accessory body meshes in
     * armani$renderAccessoryBody; a value below 1 shrinks them slightly.
     */
    @Unique
    private static final float BODY_ACCESSORY_SCALE = 0.955F;
    /**
     * Added to either base scale when an accessory renders above armor: 0.955 + 0.125 = 1.08 for
     * body meshes, and 1.01 + 0.125 = 1.135 for joint parts.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_RENDER_SCALE = 0.125F;
    /**
     * Vertical shift applied after the torso joint transform, before back parts are drawn by
     * armani$renderAccessoryParts; armani$renderArmorParts does not use it.
     */
    @Unique
    private static final float BACK_ACCESSORY_Y_OFFSET = -0.75F;
    /**
     * Vertical shift applied after the head joint transform, used for head parts by both part
     * renderers.
     */
    @Unique
    private static final float HEAD_ACCESSORY_Y_OFFSET = 0.06F;

    /**
     * Original stacks keyed by slot, which armani$prepare fills and armani$restore writes back and
     * clears. Being thread-local keeps renders on different threads from mixing their backups.
     */
    @Unique
    private static final ThreadLocal<Map<EquipmentSlot, ItemStack>> armani$backup = ThreadLocal.withInitial(() -> new EnumMap<>(EquipmentSlot.class));
    /**
     * Set when armani$prepare changed at least one slot. armani$restore does nothing unless it is
     * true, and resets it afterwards.
     */
    @Unique
    private static final ThreadLocal<Boolean> armani$changed = ThreadLocal.withInitial(() -> false);
    /**
     * Baked skinned meshes keyed by item id, slot name and skin model id, shared by all players.
     * armani$getArmorMesh adds entries and nothing in this class removes them, so each combination
     * is baked once it succeeds.
     */
    @Unique
    private static final Map<String, SkinnedMesh> armani$armorMeshes = new HashMap<>();

    // Temporarily swaps equipped armor for cosmetic armor; the originals are put back in armani$restore.
    @Inject(
        method = {"render(Lnet/minecraft/world/entity/LivingEntity;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V"},
        at = {@At(value = "HEAD")},
        remap = false)
    private void armani$prepare(
        LivingEntity entity,
        LivingEntityPatch entityPatch,
        LivingEntityRenderer<?, ?> renderer,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci) {
        // Only players are handled. The following guards also skip MoBends-only players, players
        // not in Epic Fight battle mode and renderers that are not PlayerRenderer.
        if (!(entity instanceof Player player)) {
            return;
        }
        if (MoBendsUtils.isMoBendsOnly(player)) {
            return;
        }
        if (!(EpicFightUtils.isEpicFightBattleMode(player))) {
            return;
        }
        if (!(renderer instanceof PlayerRenderer)) {
            return;
        }

        // The backup and flag are cleared first, so a leftover entry from an earlier render is not
        // written back by the matching restore.
        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();
        backup.clear();
        armani$changed.set(false);

        // Returning here leaves the flag false, so armani$restore will not touch the slots.
        PlayerAccessoryInventory inventory = armani$getAccessoryInventory(player);
        if (inventory == null) {
            return;
        }
        // For each armor slot, a visible cosmetic armor stack for that slot wins over the hidden
        // flag and is copied into the slot. Otherwise a hidden, non-empty real piece is replaced
        // with EMPTY. A slot with no cosmetic whose armor is visible, or which is already empty,
        // is neither changed nor backed up.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            int index = armani$getArmorIndex(slot);
            // ARMOR_SLOTS holds only slots mapped to 0-3, so with the current array this guard is
            // not taken.
            if (index < 0) {
                continue;
            }
            ItemStack original = player.getItemBySlot(slot);
            ItemStack cosmetic = armani$getArmorCosmetic(inventory, slot);
            boolean armorVisible = inventory.isArmorVisible(index);
            if (!cosmetic.isEmpty()) {
                // The original goes into the backup before the slot is overwritten. The cosmetic
                // is copied so the equipped stack is a separate object from the one in the
                // accessory inventory.
                backup.put(slot, original);
                player.setItemSlot(slot, cosmetic.copy());
                armani$changed.set(true);
            } else if (!armorVisible && !original.isEmpty()) {
                backup.put(slot, original);
                player.setItemSlot(slot, ItemStack.EMPTY);
                armani$changed.set(true);
            }
        }
    }

    /**
     * Draws the player's cosmetics after Epic Fight's renderLayer finishes, in three passes over
     * the visible, non-empty accessory slots: accessory body meshes, then accessory parts on the
     * head and torso joints, then cosmetic armor pieces. Each stack is drawn inside its own catch,
     * so one failing item does not stop the rest.
     */
    @Inject(
        method = {"renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/LivingEntity;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V"},
        at = {@At(value = "TAIL")},
        remap = false)
    private void armani$renderAccessories(
        LivingEntityRenderer<?, ?> renderer,
        LivingEntityPatch entityPatch,
        LivingEntity entity,
        OpenMatrix4f[] poses,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        if (MoBendsUtils.isMoBendsOnly(player)) {
            return;
        }
        if (!(EpicFightUtils.isEpicFightBattleMode(player))) {
            return;
        }
        if (!(renderer instanceof PlayerRenderer playerRenderer)) {
            return;
        }
        // poses is the per-joint matrix array handed to the mesh draws; without it or the patch
        // there is nothing to attach cosmetics to.
        if (entityPatch == null || poses == null) {
            return;
        }
        Armature armature = entityPatch.getArmature();
        if (armature == null) {
            return;
        }

        PlayerAccessoryInventory inventory = armani$getAccessoryInventory(player);
        if (inventory == null) {
            return;
        }
        // The player model is passed as the parent model when items are asked for their humanoid
        // armor model.
        HumanoidModel<?> parentModel = playerRenderer.getModel();

        // Baked accessory body meshes are drawn only while MoBends is not active for this player;
        // the later passes run either way.
        if (!(MoBendsUtils.isMoBendsActive(player))) {
            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
                if (!inventory.isVisible(i)) {
                    continue;
                }
                ItemStack stack = inventory.getItem(i);
                if (stack.isEmpty()) {
                    continue;
                }
                if (stack.getItem() instanceof ItemAccesoryCosmetic accessory) {
                    try {
                        armani$renderAccessoryBody(
                            player,
                            parentModel,
                            accessory,
                            stack,
                            Meshes.BIPED.get(),
                            armature,
                            poses,
                            buffer,
                            poseStack,
                            packedLight,
                            accessory.rendersAboveArmor());
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // Second pass: every accessory, including those already drawn as a body mesh above, also
        // gets its head and torso parts drawn at the joints.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof ItemAccesoryCosmetic accessory) {
                try {
                    armani$renderAccessory(player, parentModel, stack, accessory, entityPatch, armature, buffer, poseStack, packedLight, partialTicks);
                } catch (Throwable ignored) {
                }
            }
        }

        // Third pass handles ItemArmorCosmetic stacks; the same stacks may also have been copied
        // into real slots by armani$prepare.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof ItemArmorCosmetic armor) {
                try {
                    armani$renderArmor(player, parentModel, stack, armor, entityPatch, armature, poses, buffer, poseStack, packedLight, partialTicks);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Reads the player's accessory data attachment; callers treat a null inventory as nothing to
     * render.
     */
    @Unique
    private static PlayerAccessoryInventory armani$getAccessoryInventory(Player player) {
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES).getInventory();
    }

    /**
     * Draws an accessory's chest-slot armor model as an Epic Fight skinned mesh. The mesh is
     * tinted by the item color, and every joint pose is scaled by BODY_ACCESSORY_SCALE, plus
     * EXTRA_ACCESSORY_RENDER_SCALE when rendersAboveArmor is true. Accessories that are not an
     * ArmorItem, or whose model is not a ModelArmorAccessories, are skipped.
     */
    @Unique
    private void armani$renderAccessoryBody(
        AbstractClientPlayer player,
        HumanoidModel<?> parentModel,
        ItemAccesoryCosmetic accessory,
        ItemStack stack,
        HumanoidMesh entityMesh,
        Armature armature,
        OpenMatrix4f[] poses,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        boolean rendersAboveArmor) {
        if (!(stack.getItem() instanceof ArmorItem armorItem)) {
            return;
        }
        HumanoidModel<?> armorModel;
        try {
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable ignored) {
            return;
        }
        if (!(armorModel instanceof ModelArmorAccessories<?> accessoryModel)) {
            return;
        }

        // Identity maps record each touched part by reference. Because restore runs in the outer
        // finally, every part's flags and pose come back even on an early return or an exception.
        Map<ModelPart, Boolean> visible = new IdentityHashMap<>();
        Map<ModelPart, Boolean> skipDraw = new IdentityHashMap<>();
        Map<ModelPart, PartPose> restore = new IdentityHashMap<>();
        armani$prepareAccessoryMeshModel(accessoryModel, visible, skipDraw, restore);
        try {
            // Baking happens only on a cache miss; on a hit, the prepared model state is not read.
            SkinnedMesh mesh = armani$getArmorMesh(player, stack, armorItem, EquipmentSlot.CHEST, parentModel, accessoryModel, entityMesh);
            if (mesh == null) {
                return;
            }
            ResourceLocation texture;
            try {
                texture = armani$getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD);
            } catch (Throwable ignored) {
                return;
            }
            if (texture == null) {
                return;
            }
            // Falls back to DEFAULT_COLOR if getColor throws.
            int color = ItemAccesoryCosmetic.DEFAULT_COLOR;
            try {
                color = accessory.getColor(stack);
            } catch (Throwable ignored) {
            }
            // Unpacks 0xRRGGBB into 0-1 channels, ignoring any bits above 24. For 0xFF8040, red =
            // 255/255 = 1.0, green = 128/255 ≈ 0.502 and blue = 64/255 ≈ 0.251.
            float red = (color >> 16 & 255) / 255.0F;
            float green = (color >> 8 & 255) / 255.0F;
            float blue = (color & 255) / 255.0F;
            // With rendersAboveArmor true this is 0.955 + 0.125 = 1.08; otherwise it is 0.955.
            float renderScale = BODY_ACCESSORY_SCALE + (rendersAboveArmor ? EXTRA_ACCESSORY_RENDER_SCALE : 0.0F);
            // New matrices are built, so the poses array from Epic Fight is left as it was for the
            // other draws.
            OpenMatrix4f[] scaledPoses = armani$scalePoses(poses, renderScale);
            try {
                // An initialization failure is ignored and drawing still goes ahead.
                mesh.initialize();
            } catch (Throwable ignored) {
            }
            // Pushing and popping around the draw keeps the caller's pose stack balanced even if
            // draw throws.
            poseStack.pushPose();
            try {
                mesh.draw(
                    poseStack,
                    buffer,
                    RenderType.entityTranslucent(texture),
                    packedLight,
                    red,
                    green,
                    blue,
                    1.0F,
                    OverlayTexture.NO_OVERLAY,
                    armature,
                    scaledPoses);
            } finally {
                poseStack.popPose();
            }
        } finally {
            armani$restoreAccessoryMeshModel(visible, skipDraw, restore);
        }
    }

    /**
     * Draws the accessory's head and torso attachment parts straight from its model into one
     * translucent buffer, using the item color at full alpha. No mesh is baked and the model's
     * flags are not changed, so only parts that are already visible are drawn.
     */
    @Unique
    private void armani$renderAccessory(
        AbstractClientPlayer player,
        HumanoidModel<?> parentModel,
        ItemStack stack,
        ItemAccesoryCosmetic accessory,
        LivingEntityPatch entityPatch,
        Armature armature,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks) {
        HumanoidModel<?> armorModel;
        try {
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable ignored) {
            return;
        }
        if (!(armorModel instanceof ModelArmorAccessories<?> accessoryModel)) {
            return;
        }
        ResourceLocation texture;
        try {
            texture = armani$getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD);
        } catch (Throwable ignored) {
            return;
        }
        if (texture == null) {
            return;
        }
        int color = ItemAccesoryCosmetic.DEFAULT_COLOR;
        try {
            color = accessory.getColor(stack);
        } catch (Throwable ignored) {
        }
        float red = (color >> 16 & 255) / 255.0F;
        float green = (color >> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        // A single vertex consumer serves all parts, so they share one render type and texture.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        armani$renderAccessoryParts(accessoryModel, entityPatch, armature, poseStack, consumer, packedLight, red, green, blue, 1.0F, partialTicks, accessory.rendersAboveArmor());
    }

    /**
     * Draws a cosmetic armor piece for the slot its armor type declares. The slot's root limbs are
     * baked into a skinned mesh and drawn with Epic Fight's unscaled poses and no tint. Then HEAD
     * and CHEST extras are drawn on their joints.
     */
    @Unique
    private void armani$renderArmor(
        AbstractClientPlayer player,
        HumanoidModel<?> parentModel,
        ItemStack stack,
        ItemArmorCosmetic armor,
        LivingEntityPatch entityPatch,
        Armature armature,
        OpenMatrix4f[] poses,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks) {
        EquipmentSlot slot = armor.getType().getSlot();
        HumanoidModel<?> armorModel;
        try {
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, parentModel);
        } catch (Throwable ignored) {
            return;
        }
        if (!(armorModel instanceof ModelArmorAccessories<?> accessoryModel)) {
            return;
        }
        ResourceLocation texture;
        try {
            texture = armani$getArmorTexture(armor, stack, player, slot);
        } catch (Throwable ignored) {
            return;
        }
        if (texture == null) {
            return;
        }
        // Visibility is narrowed to the slot's limbs only while the mesh is fetched. It is
        // restored in finally before drawing, so the part pass below sees the model's own
        // visibility.
        Map<ModelPart, Boolean> visible = armani$prepareArmorSlotModel(accessoryModel, slot);
        SkinnedMesh mesh;
        try {
            mesh = armani$getArmorMesh(player, stack, armor, slot, parentModel, accessoryModel, Meshes.BIPED.get());
        } finally {
            armani$restoreArmorSlotModel(visible);
        }
        if (mesh == null) {
            return;
        }
        try {
            mesh.initialize();
        } catch (Throwable ignored) {
        }
        // Unlike the accessory body path, this draw is not wrapped in a try, so a failure here
        // reaches the per-stack catch in armani$renderAccessories.
        mesh.draw(
            poseStack,
            buffer,
            RenderType.entityTranslucent(texture),
            packedLight,
            1.0F,
            1.0F,
            1.0F,
            1.0F,
            OverlayTexture.NO_OVERLAY,
            armature,
            poses);
        // The buffer is fetched again for the same render type. For LEGS and FEET,
        // armani$renderArmorParts draws nothing.
        armani$renderArmorParts(
            accessoryModel,
            slot,
            entityPatch,
            armature,
            poseStack,
            buffer.getBuffer(RenderType.entityTranslucent(texture)),
            packedLight,
            1.0F,
            1.0F,
            1.0F,
            1.0F,
            partialTicks);
    }

    /**
     * Returns the cached mesh for this item, slot and skin model, or bakes one with
     * HumanoidModelBaker, passing the player model as both the first and the third model argument.
     * A null result is not cached, so baking is tried again on the next render, and any exception
     * gives null.
     */
    @Unique
    private SkinnedMesh armani$getArmorMesh(
        LivingEntity entity,
        ItemStack stack,
        ArmorItem armorItem,
        EquipmentSlot slot,
        HumanoidModel<?> original,
        HumanoidModel<?> armorModel,
        HumanoidMesh entityMesh) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) {
            return null;
        }
        // Only client players contribute a skin model id, so a slim-armed player's key ends in
        // "|CHEST|slim". Other entities use "default".
        String skinModel = entity instanceof AbstractClientPlayer player ? player.getSkin().model().id() : "default";
        String cacheKey = key + "|" + slot.name() + "|" + skinModel;
        SkinnedMesh cached = armani$armorMeshes.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        try {
            SkinnedMesh mesh = HumanoidModelBaker.bakeArmor(entity,
                stack,
                armorItem,
                slot,
                original,
                armorModel,
                original,
                entityMesh);
            if (mesh != null) {
                armani$armorMeshes.put(cacheKey, mesh);
            }
            return mesh;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the first layer of the item's armor material. A material with no layers gives null,
     * which callers treat as nothing to draw.
     */
    @Unique
    private static ResourceLocation armani$getArmorTexture(ItemArmorCosmetic armor, ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
        List<ArmorMaterial.Layer> layers = armor.getMaterial().value().layers();
        if (layers.isEmpty()) {
            return null;
        }
        return armor.getArmorTexture(stack, entity, slot, layers.get(0), false);
    }

    /**
     * The same lookup for accessory items, which offer the same getMaterial and getArmorTexture
     * calls.
     */
    @Unique
    private static ResourceLocation armani$getArmorTexture(ItemAccesoryCosmetic armor, ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
        List<ArmorMaterial.Layer> layers = armor.getMaterial().value().layers();
        if (layers.isEmpty()) {
            return null;
        }
        return armor.getArmorTexture(stack, entity, slot, layers.get(0), false);
    }

    /**
     * Prepares the six limb trees for baking. Every part in each tree is hidden, marked skip-draw
     * and reset to its initial pose. Then only the six roots are made visible and drawable, so the
     * baked mesh holds the root cubes in rest pose without any child parts.
     */
    @Unique
    private void armani$prepareAccessoryMeshModel(
        ModelArmorAccessories<?> model,
        Map<ModelPart, Boolean> visible,
        Map<ModelPart, Boolean> skipDraw,
        Map<ModelPart, PartPose> restore) {
        armani$prepareAccessoryTree(model.head, visible, skipDraw, restore);
        armani$prepareAccessoryTree(model.body, visible, skipDraw, restore);
        armani$prepareAccessoryTree(model.leftArm, visible, skipDraw, restore);
        armani$prepareAccessoryTree(model.rightArm, visible, skipDraw, restore);
        armani$prepareAccessoryTree(model.leftLeg, visible, skipDraw, restore);
        armani$prepareAccessoryTree(model.rightLeg, visible, skipDraw, restore);
        // This has to come after the tree calls, which hid the roots along with their children.
        model.head.visible = true;
        model.body.visible = true;
        model.leftArm.visible = true;
        model.rightArm.visible = true;
        model.leftLeg.visible = true;
        model.rightLeg.visible = true;
        model.head.skipDraw = false;
        model.body.skipDraw = false;
        model.leftArm.skipDraw = false;
        model.rightArm.skipDraw = false;
        model.leftLeg.skipDraw = false;
        model.rightLeg.skipDraw = false;
    }

    /**
     * getAllParts includes the part itself as well as its descendants, so the roots are recorded
     * too, and their saved values are what armani$restoreAccessoryMeshModel writes back. A null
     * root is skipped.
     */
    @Unique
    private void armani$prepareAccessoryTree(
        ModelPart part,
        Map<ModelPart, Boolean> visible,
        Map<ModelPart, Boolean> skipDraw,
        Map<ModelPart, PartPose> restore) {
        if (part == null) {
            return;
        }
        part.getAllParts().forEach((child) -> {
            visible.put(child, child.visible);
            skipDraw.put(child, child.skipDraw);
            restore.put(child, child.storePose());
            child.visible = false;
            child.skipDraw = true;
            child.loadPose(child.getInitialPose());
        });
    }

    /**
     * Writes back poses, then visibility, then skip flags for every part recorded by
     * armani$prepareAccessoryTree.
     */
    @Unique
    private void armani$restoreAccessoryMeshModel(
        Map<ModelPart, Boolean> visible,
        Map<ModelPart, Boolean> skipDraw,
        Map<ModelPart, PartPose> restore) {
        for (Map.Entry<ModelPart, PartPose> entry : restore.entrySet()) {
            entry.getKey().loadPose(entry.getValue());
        }
        for (Map.Entry<ModelPart, Boolean> entry : visible.entrySet()) {
            entry.getKey().visible = entry.getValue();
        }
        for (Map.Entry<ModelPart, Boolean> entry : skipDraw.entrySet()) {
            entry.getKey().skipDraw = entry.getValue();
        }
    }

    /**
     * Hides every part of all six trees, recording only visibility, then shows the roots the slot
     * covers: HEAD shows the head; CHEST the body and both arms; LEGS the body and both legs; FEET
     * both legs. Any other slot leaves everything hidden. Child parts stay hidden, so only root
     * cubes are baked.
     */
    @Unique
    private Map<ModelPart, Boolean> armani$prepareArmorSlotModel(ModelArmorAccessories<?> model, EquipmentSlot slot) {
        Map<ModelPart, Boolean> map = new IdentityHashMap<>();
        model.head.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        model.body.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        model.leftArm.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        model.rightArm.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        model.leftLeg.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        model.rightLeg.getAllParts().forEach((part) -> {
            map.put(part, part.visible);
            part.visible = false;
        });
        if (slot == EquipmentSlot.HEAD) {
            model.head.visible = true;
        }
        if (slot == EquipmentSlot.CHEST) {
            model.body.visible = true;
            model.leftArm.visible = true;
            model.rightArm.visible = true;
        }
        if (slot == EquipmentSlot.LEGS) {
            model.body.visible = true;
            model.leftLeg.visible = true;
            model.rightLeg.visible = true;
        }
        if (slot == EquipmentSlot.FEET) {
            model.leftLeg.visible = true;
            model.rightLeg.visible = true;
        }
        model.head.skipDraw = false;
        model.body.skipDraw = false;
        model.leftArm.skipDraw = false;
        model.rightArm.skipDraw = false;
        model.leftLeg.skipDraw = false;
        model.rightLeg.skipDraw = false;
        return map;
    }

    /**
     * Puts back only the recorded visibility flags; skipDraw set by armani$prepareArmorSlotModel
     * is not recorded, so the roots keep the false it set.
     */
    @Unique
    private void armani$restoreArmorSlotModel(Map<ModelPart, Boolean> map) {
        for (Map.Entry<ModelPart, Boolean> entry : map.entrySet()) {
            entry.getKey().visible = entry.getValue();
        }
    }

    /**
     * Draws the head or torso attachment parts of a HEAD or CHEST cosmetic at scale 1.0; other
     * slots draw nothing. A missing joint returns before any push.
     */
    @Unique
    private void armani$renderArmorParts(
        ModelArmorAccessories<?> model,
        EquipmentSlot slot,
        LivingEntityPatch entityPatch,
        Armature armature,
        PoseStack poseStack,
        VertexConsumer consumer,
        int packedLight,
        float red,
        float green,
        float blue,
        float alpha,
        float partialTicks) {
        if (slot == EquipmentSlot.HEAD) {
            // Falls back to joint id 9 when the armature has no usable public head field.
            int joint = armani$getJointId(armature, "head", 9);
            if (joint < 0) {
                return;
            }
            poseStack.pushPose();
            // If the transform cannot be applied nothing is drawn, but the pop below still runs
            // and keeps the stack balanced.
            if (armani$applyJointTransform(poseStack, entityPatch, armature, joint, partialTicks)) {
                poseStack.translate(0.0F, HEAD_ACCESSORY_Y_OFFSET, 0.0F);
                armani$renderParts(1.0F, poseStack, consumer, packedLight, red, green, blue, alpha, model.head_visor, model.head_crown, model.head_mask);
            }
            poseStack.popPose();
            return;
        }
        if (slot == EquipmentSlot.CHEST) {
            // A torso fallback of -1 makes the check below skip the torso parts when no torso
            // joint is found.
            int joint = armani$getJointId(armature, "torso", -1);
            if (joint < 0) {
                return;
            }
            poseStack.pushPose();
            if (armani$applyJointTransform(poseStack, entityPatch, armature, joint, partialTicks)) {
                armani$renderParts(1.0F, poseStack, consumer, packedLight, red, green, blue, alpha,
                    model.angelCollar,
                    model.bodyBack,
                    model.bulmaPocketLeft,
                    model.roshiShell,
                    model.bulmaPocketRight,
                    model.sacredStaff,
                    model.trunksSword1,
                    model.trunksSword2,
                    model.trunksSword3,
                    model.trunksSword4,
                    model.trunksSword5,
                    model.trunksSword6,
                    model.trunksSword7,
                    model.kisameSword1,
                    model.kisameSword2,
                    model.kisameSword3);
            }
            poseStack.popPose();
        }
    }

    @Unique
    private void armani$renderAccessoryParts(
        ModelArmorAccessories<?> model,
        LivingEntityPatch entityPatch,
        Armature armature,
        PoseStack poseStack,
        VertexConsumer consumer,
        int packedLight,
        float red,
        float green,
        float blue,
        float alpha,
        float partialTicks,
        boolean rendersAboveArmor) {
        // With rendersAboveArmor true this gives 1.01 + 0.125 = 1.135; otherwise it gives 1.01.
        float renderScale = ACCESSORY_SCALE + (rendersAboveArmor ? EXTRA_ACCESSORY_RENDER_SCALE : 0.0F);
        int headJoint = armani$getJointId(armature, "head", 9);
        if (headJoint >= 0) {
            poseStack.pushPose();
            if (armani$applyJointTransform(poseStack, entityPatch, armature, headJoint, partialTicks)) {
                poseStack.translate(0.0F, HEAD_ACCESSORY_Y_OFFSET, 0.0F);
                armani$renderParts(renderScale, poseStack, consumer, packedLight, red, green, blue, alpha, model.head_visor, model.head_crown, model.head_mask);
            }
            poseStack.popPose();
        }

        // The head and torso blocks are independent, so a missing head joint still lets the torso
        // parts draw.
        int torsoJoint = armani$getJointId(armature, "torso", -1);
        if (torsoJoint >= 0) {
            poseStack.pushPose();
            if (armani$applyJointTransform(poseStack, entityPatch, armature, torsoJoint, partialTicks)) {
                poseStack.translate(0.0F, BACK_ACCESSORY_Y_OFFSET, 0.0F);
                armani$renderParts(renderScale, poseStack, consumer, packedLight, red, green, blue, alpha,
                    model.angelCollar,
                    model.bodyBack,
                    model.bulmaPocketLeft,
                    model.roshiShell,
                    model.bulmaPocketRight,
                    model.sacredStaff,
                    model.trunksSword1,
                    model.trunksSword2,
                    model.trunksSword3,
                    model.trunksSword4,
                    model.trunksSword5,
                    model.trunksSword6,
                    model.trunksSword7,
                    model.kisameSword1,
                    model.kisameSword2,
                    model.kisameSword3);
            }
            poseStack.popPose();
        }
    }

    @Unique
    private void armani$renderParts(
        float scale,
        PoseStack poseStack,
        VertexConsumer consumer,
        int packedLight,
        float red,
        float green,
        float blue,
        float alpha,
        ModelPart... parts) {
        // Null or hidden parts are filtered out inside armani$renderPart.
        for (ModelPart part : parts) {
            armani$renderPart(part, poseStack, consumer, packedLight, red, green, blue, alpha, scale);
        }
    }

    @Unique
    private void armani$renderPart(
        ModelPart part,
        PoseStack poseStack,
        VertexConsumer consumer,
        int packedLight,
        float red,
        float green,
        float blue,
        float alpha,
        float scale) {
        // A hidden part is not drawn at all, and because ModelPart.render is never reached, its
        // children are not drawn either.
        if (part == null || !part.visible) {
            return;
        }
        // The part's own scale is saved and restored in finally, so the override does not carry
        // into later renders of the same model part.
        float xScale = part.xScale;
        float yScale = part.yScale;
        float zScale = part.zScale;
        try {
            part.xScale = scale;
            part.yScale = scale;
            part.zScale = scale;
            // Packs the channels into 0xAARRGGBB. With alpha 1.0, red 1.0, green 0.5 and blue 0.0
            // this is 255<<24 | 255<<16 | 127<<8 | 0, since (int)127.5 truncates to 127.
            int color = ((int)(alpha * 255.0F) & 255) << 24
                | ((int)(red * 255.0F) & 255) << 16
                | ((int)(green * 255.0F) & 255) << 8
                | (int)(blue * 255.0F) & 255;
            part.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
        } catch (Throwable ignored) {
        } finally {
            part.xScale = xScale;
            part.yScale = yScale;
            part.zScale = zScale;
        }
    }

    /**
     * Pre-multiplies a uniform scale into each joint matrix through mulAsOrigin, writing into new
     * matrices so the input array is kept intact. Null entries stay null, and a null array returns
     * null.
     */
    @Unique
    private OpenMatrix4f[] armani$scalePoses(OpenMatrix4f[] poses, float scale) {
        if (poses == null) {
            return null;
        }
        OpenMatrix4f[] scaled = new OpenMatrix4f[poses.length];
        OpenMatrix4f matrix = new OpenMatrix4f().scale(new Vec3f(scale, scale, scale));
        for (int i = 0; i < poses.length; i++) {
            if (poses[i] == null) {
                scaled[i] = null;
            } else {
                scaled[i] = OpenMatrix4f.mulAsOrigin(matrix, poses[i], new OpenMatrix4f());
            }
        }
        return scaled;
    }

    /**
     * Moves the pose stack onto a joint's current animated transform. It samples the client
     * animator's pose at partialTicks, gets the joint's bound transform from the armature,
     * combines it with an X and Y flip and multiplies the result onto the stack. When any piece is
     * missing it returns false before touching the stack, and exceptions also give false.
     */
    @Unique
    private boolean armani$applyJointTransform(PoseStack poseStack, LivingEntityPatch entityPatch, Armature armature, int jointId, float partialTicks) {
        try {
            if (poseStack == null || entityPatch == null || armature == null) {
                return false;
            }
            ClientAnimator animator = entityPatch.getClientAnimator();
            if (animator == null) {
                return false;
            }
            Pose pose = animator.getPose(partialTicks);
            if (pose == null) {
                return false;
            }
            Joint joint = armature.searchJointById(jointId);
            if (joint == null || joint == Joint.EMPTY) {
                return false;
            }
            OpenMatrix4f transform = armature.getBoundTransformFor(pose, joint);
            if (transform == null) {
                return false;
            }
            // Scale (-1, -1, 1) negates X and Y of the combined transform before it is pushed.
            OpenMatrix4f modelTransform = new OpenMatrix4f().scale(new Vec3f(-1.0F, -1.0F, 1.0F));
            OpenMatrix4f combined = modelTransform.mulFront(transform);
            MathUtils.mulStack(poseStack, combined);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads a public field with the given name from the armature's runtime class by reflection and
     * returns its Joint id. A missing field, a value that is not a Joint, Joint.EMPTY or any
     * exception gives the fallback.
     */
    @Unique
    private int armani$getJointId(Armature armature, String id, int fallback) {
        if (armature == null) {
            return fallback;
        }
        try {
            Field field = armature.getClass().getField(id);
            Object value = field.get(armature);
            if (!(value instanceof Joint joint)) {
                return fallback;
            }
            if (joint == Joint.EMPTY) {
                return fallback;
            }
            return joint.getId();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Scans slots in index order and returns the first visible, non-empty cosmetic armor stack
     * whose armor type maps to the slot, so with two pieces for one slot the lower index wins.
     * Returns EMPTY if there is none.
     */
    @Unique
    private static ItemStack armani$getArmorCosmetic(PlayerAccessoryInventory inventory, EquipmentSlot slot) {
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof ItemArmorCosmetic cosmetic && cosmetic.getType().getSlot() == slot) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Maps armor slots to the 0-3 index passed to isArmorVisible; any other slot gives -1.
     */
    @Unique
    private static int armani$getArmorIndex(EquipmentSlot slot) {
        switch (slot) {
            case HEAD:
                return 0;
            case CHEST:
                return 1;
            case LEGS:
                return 2;
            case FEET:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Writes every backed-up stack back into its slot at the end of render, including originals
     * that were replaced with EMPTY. It checks only the player type and the flag, not battle mode
     * or the renderer, so any change armani$prepare made is undone even if those conditions no
     * longer hold.
     */
    @Inject(
        method = {"render(Lnet/minecraft/world/entity/LivingEntity;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V"},
        at = {@At(value = "TAIL")},
        remap = false)
    private void armani$restore(
        LivingEntity entity,
        LivingEntityPatch entityPatch,
        LivingEntityRenderer<?, ?> renderer,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!(armani$changed.get())) {
            return;
        }
        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();
        try {
            for (Map.Entry<EquipmentSlot, ItemStack> entry : backup.entrySet()) {
                player.setItemSlot(entry.getKey(), entry.getValue());
            }
        } finally {
            // Clearing in finally means a throwing setItemSlot does not leave stale entries or a
            // true flag for the next render on this thread.
            backup.clear();
            armani$changed.set(false);
        }
    }

}
