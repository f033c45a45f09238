/*
 * Draws a player's cosmetic accessories and cosmetic armor on top of the MoBends armor layer, and
 * suppresses equipped armor that a cosmetic hides or replaces. One injection runs before each
 * armor piece is drawn and cancels that piece. Another runs after the layer's render and walks the
 * accessory inventory in three passes: accessories drawn below armor, then cosmetic armor, then
 * accessories drawn above armor. Each pass reshapes a shared model for the moment of drawing by
 * scaling parts and toggling visibility, draws it through the layer's armor facade, and restores
 * every changed field in a finally block. Reflection on ModelPart's child map and cube list lets
 * geometry be regrouped once, so sleeves and head pieces can be offset from their pivots.
 */
package com.dornetix.cosmetics.mixins.mo_bends;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAnime;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import goblinbob.mobends.core.data.EntityData;
import goblinbob.mobends.core.data.EntityDatabase;
import goblinbob.mobends.core.data.LivingEntityData;
import goblinbob.mobends.standard.client.model.armor.ArmorRenderingFacade;
import goblinbob.mobends.standard.data.BipedEntityData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders Armani cosmetics with the MoBends player renderer.
 */
@Pseudo
@Mixin(
        targets = "goblinbob.mobends.standard.client.renderer.entity.layers.LayerCustomBipedArmor",
        remap = false,
        priority = 3000
)
public abstract class MoBendsPlayerCosmeticsMixin<E extends LivingEntity> {

    /**
     * Reflective handle to the first declared Map-typed field of ModelPart, used to read and
     * replace a part's child map. It is null when none is found or it can't be made accessible,
     * and every regrouping step then returns early.
     */
    @Unique
    private static final Field cosmetics$MODEL_PART_CHILDREN =
            cosmetics$findModelPartChildrenField();

    /**
     * Same lookup for the first List-typed field, used as the part's cube list; when null, head
     * and arm geometry is never split off.
     */
    @Unique
    private static final Field cosmetics$MODEL_PART_CUBES =
            cosmetics$findModelPartCubesField();

    /**
     * Base multiplier for accessory parts: without the extra scale the head and legs get 1.03 on x
     * and z and 1.03 × 0.9 = 0.927 on y.
     */
    @Unique
    private static final float ACCESSORY_SCALE = 1.03F;

    /**
     * Added to the base for above-armor accessories, giving 1.03 + 0.0725 = 1.1025 for head and
     * legs where other accessories use 1.03.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_RENDER_SCALE = 0.0725F;

    /**
     * Y factor on top of the uniform accessory scales, e.g. 1.1025 × 0.9 = 0.99225 for an
     * above-armor head.
     */
    @Unique
    private static final float ACCESSORY_SCALE_Y = 0.9F;

    /**
     * Added to the sleeve scale only above armor: 1.1025 × 1.02 + 0.155 = 1.27955; below armor the
     * sleeve is multiplied by ACCESSORY_ARM_SCALE instead.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_ARM_SCALE = 0.155F;

    /**
     * Multiplier on the chest overlay scale of above-armor extra parts; at 1.0 it leaves 1.1425
     * unchanged.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_CHESTPLATE_SCALE = 1.0F;

    /**
     * Y multiplier for above-armor chest parts, used both in the body scale and for extra parts;
     * at 1.0 the y scale stays 1.1425 × 0.9 = 1.02825.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_CHESTPLATE_SCALE_Y = 1.0F;

    /**
     * Above-armor chest scale, raised by the extra render scale to 1.1425; extra chest parts reach
     * the same value as 1.1025 + (1.07 − 1.03).
     */
    @Unique
    private static final float CHESTPLATE_ACCESSORY_SCALE = 1.07F;

    /**
     * Sleeve x shift for above-armor accessories: −0.25 on the left arm, mirrored to +0.25 on the
     * right.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_CENTER_X = -0.25F;

    /**
     * Used both as the y pivot of the above-armor sleeve scale and as an extra y shift of −1.125
     * added to the sleeve after scaling.
     */
    @Unique
    private static final float EXTRA_ACCESSORY_CENTER_Y = -1.125F;

    /**
     * Sleeve pivot x for accessories below armor; the left arm uses −0.7 and the right arm the
     * negated 0.7.
     */
    @Unique
    private static final float ACCESSORY_ARM_CENTER_X = -0.7F;

    /**
     * Sleeve pivot y for accessories below armor.
     */
    @Unique
    private static final float ACCESSORY_ARM_CENTER_Y = -5.0F;

    /**
     * Sleeve factor on top of the accessory scale: 1.03 × 1.02 = 1.0506 below armor, 1.1025 × 1.02
     * = 1.12455 above armor.
     */
    @Unique
    private static final float ACCESSORY_ARM_COVER_SCALE = 1.02F;

    /**
     * Multiplies the below-armor sleeve scale: 1.0506 × 1.15 = 1.20819.
     */
    @Unique
    private static final float ACCESSORY_ARM_SCALE = 1.15F;

    /**
     * Cosmetic armor scale for every slot but CHEST, applied to body x and z, the arms and the
     * legs.
     */
    @Unique
    private static final float LEGGINGS_ARMOR_SCALE = 1.11F;

    /**
     * Cosmetic chestplate scale; the arms get 1.125 on y and z and 1.125 × 0.85 = 0.95625 on x.
     */
    @Unique
    private static final float CHEST_ARMOR_SCALE = 1.125F;

    @Unique
    private static final float HEAD_ACCESSORY_Y_OFFSET = 0.015F;

    @Unique
    private static final float ACCESSORY_HEAD_CENTER_Y = 0.25F;

    /**
     * Narrows arm x scale against y and z; below-armor sleeves get 1.20819 × 0.85 ≈ 1.0270 on x.
     */
    @Unique
    private static final float DEFAULT_ARM_SCALE = 0.85F;

    /**
     * Arm pivot x for cosmetic armor, negated for the right arm; it is also the above-armor sleeve
     * pivot x (−1.25 left, 1.25 right).
     */
    @Unique
    private static final float ARM_CENTER_X = -1.25F;

    /**
     * Pivot y used by the five-argument centered arm scale, which means for cosmetic armor arms.
     */
    @Unique
    private static final float ARM_CENTER_Y = -15.0F;

    /**
     * Distance the split-off armor arm geometry sits from each arm pivot: −1.0 for the right arm,
     * 1.0 for the left.
     */
    @Unique
    private static final float ARMOR_ARM_CENTER_X = 1.0F;

    /**
     * Y position given to the split-off arm geometry.
     */
    @Unique
    private static final float ARMOR_ARM_CENTER_Y = 0.0F;

    /**
     * One baked anime armor model per slot, built on first use and kept in a static map. Every
     * layer instance shares and mutates these models, so each render must restore them.
     */
    @Unique
    private static final Map<EquipmentSlot, ModelArmorAnime<?>> cosmetics$animeArmorModels =
            new EnumMap<>(EquipmentSlot.class);

    /**
     * MoBends armor facade; cosmetic layers are drawn through it together with the player's biped
     * animation data.
     */
    @Shadow
    @Final
    private ArmorRenderingFacade armorFacade;

    /**
     * Vanilla humanoid model the layer draws over. Its head and body transforms anchor the extra
     * parts, and its pose is copied onto cosmetic models.
     */
    @Shadow
    protected abstract HumanoidModel<E> getHumanoidParentModel();

    /**
     * Runs before the layer draws one equipped armor piece and cancels that piece when the
     * cosmetic state says so. When any check fails, the method returns without cancelling and the
     * piece draws normally. The checks are: the entity is a player, it is MoBends-animated, it is
     * not in Epic Fight battle mode, the stack is a non-empty armor item, an inventory exists, and
     * the slot is one of the four armor slots.
     */
    @Inject(
            method = "renderArmorPieceContents",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cosmetics$hideVanillaArmor(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            E entity,
            EquipmentSlot slot,
            int packedLight,
            boolean leftLeg,
            EntityData<?> entityData,
            ItemStack armorStack,
            CallbackInfo ci
    ) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!MoBendsUtils.isMoBendsAnimated(player)) {
            return;
        }
        if (EpicFightUtils.isEpicFightBattleMode(player)) {
            return;
        }
        if (armorStack.isEmpty()) {
            return;
        }

        if (!(armorStack.getItem() instanceof ArmorItem)) {
            return;
        }

        PlayerAccessoryInventory inventory = cosmetics$getAccessoryInventory(player);
        if (inventory == null) {
            return;
        }

        // Maps the slot to the inventory's armor visibility index 0–3; hand and other slots give
        // −1 and are left alone.
        int armorIndex = cosmetics$getArmorIndex(slot);
        if (armorIndex < 0) {
            return;
        }

        // Skip the equipped armor piece when it is hidden or when a visible
        // cosmetic armor replaces this slot.
        if (!inventory.isArmorVisible(armorIndex)
                || cosmetics$hasVisibleCosmeticArmor(inventory, slot)) {
            ci.cancel();
        }
    }

    /**
     * Runs after the layer has drawn its own armor, so everything here is drawn after it, in three
     * ordered passes. Each item renders inside its own try block, so a throwing cosmetic skips
     * only itself.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void cosmetics$renderCosmetics(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            E entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!MoBendsUtils.isMoBendsAnimated(player)) {
            return;
        }
        if (EpicFightUtils.isEpicFightBattleMode(player)) {
            return;
        }

        PlayerAccessoryInventory inventory = cosmetics$getAccessoryInventory(player);
        if (inventory == null) {
            return;
        }

        // The parent model is needed for copying its pose and for anchoring extra parts; without
        // it nothing can be placed.
        HumanoidModel<E> parentModel = getHumanoidParentModel();
        if (parentModel == null) {
            return;
        }

        LivingEntityData livingEntityData;
        try {
            // The MoBends lookup may throw for an entity it doesn't track; only biped data can
            // drive the armor facade, so anything else ends the render.
            livingEntityData = EntityDatabase.instance.get(player);
        } catch (Throwable ignored) {
            return;
        }

        if (!(livingEntityData instanceof BipedEntityData<?> bipedData)) {
            return;
        }

        // First pass: visible accessories that do not render above armor. Capes, empty slots and
        // non-accessory items are skipped.
        for (int index = 0; index < PlayerAccessoryInventory.SLOT_COUNT; index++) {
            if (!inventory.isVisible(index)) {
                continue;
            }

            ItemStack stack = inventory.getItem(index);
            if (stack.isEmpty()
                    || ClientListener.isCapeCosmetic(stack)
                    || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory)
                    || accessory.rendersAboveArmor()) {
                continue;
            }

            try {
                cosmetics$renderAccessory(
                        player,
                        parentModel,
                        stack,
                        accessory,
                        bipedData,
                        poseStack,
                        bufferSource,
                        packedLight
                );
            } catch (Throwable ignored) {
            }
        }

        // Second pass: cosmetic armor in the four armor slots, drawn after the below-armor
        // accessories and before the above-armor ones.
        for (int index = 0; index < PlayerAccessoryInventory.SLOT_COUNT; index++) {
            if (!inventory.isVisible(index)) {
                continue;
            }

            ItemStack stack = inventory.getItem(index);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemArmorCosmetic armor)) {
                continue;
            }

            EquipmentSlot slot = armor.getType().getSlot();
            // Cosmetic armor for any other slot (hands, body) has no model pass here and is
            // skipped.
            if (slot != EquipmentSlot.HEAD
                    && slot != EquipmentSlot.CHEST
                    && slot != EquipmentSlot.LEGS
                    && slot != EquipmentSlot.FEET) {
                continue;
            }

            try {
                cosmetics$renderArmor(
                        player,
                        parentModel,
                        stack,
                        armor,
                        bipedData,
                        poseStack,
                        bufferSource,
                        packedLight
                );
            } catch (Throwable ignored) {
            }
        }

        // Third pass: the first pass's filter with the above-armor test inverted, so each
        // accessory is drawn in exactly one of the two accessory passes.
        for (int index = 0; index < PlayerAccessoryInventory.SLOT_COUNT; index++) {
            if (!inventory.isVisible(index)) {
                continue;
            }

            ItemStack stack = inventory.getItem(index);
            if (stack.isEmpty()
                    || ClientListener.isCapeCosmetic(stack)
                    || !(stack.getItem() instanceof ItemAccesoryCosmetic accessory)
                    || !accessory.rendersAboveArmor()) {
                continue;
            }

            try {
                cosmetics$renderAccessory(
                        player,
                        parentModel,
                        stack,
                        accessory,
                        bipedData,
                        poseStack,
                        bufferSource,
                        packedLight
                );
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Renders one accessory stack: prepares its model, resolves texture and tint, draws the four
     * body slots, then draws the extra parts separately.
     */
    @Unique
    private void cosmetics$renderAccessory(
            Player player,
            HumanoidModel<E> parentModel,
            ItemStack stack,
            ItemAccesoryCosmetic accessory,
            BipedEntityData<?> bipedData,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        // Items that are also cosmetic armor are drawn by the armor pass instead.
        if (stack.getItem() instanceof ItemArmorCosmetic) {
            return;
        }

        Model rawModel;
        try {
            // The item's armor model is requested for the CHEST slot with the parent model as the
            // default. Only an accessories model has the sleeves and extra parts this code scales
            // and hides.
            rawModel = ClientHooks.getArmorModel(player, stack, EquipmentSlot.CHEST, parentModel);
        } catch (Throwable ignored) {
            return;
        }

        if (!(rawModel instanceof ModelArmorAccessories<?> model)) {
            return;
        }

        // These steps change the shared model. Sleeve reparenting and head regrouping are done on
        // the first call and found already done afterwards, while the parent pose is copied every
        // frame.
        cosmetics$attachAccessoryArmParts(model);
        cosmetics$copyParentModelProperties(parentModel, model);
        cosmetics$separateAccessoryHeadGeometry(model);

        ResourceLocation texture;
        try {
            // The texture is resolved for the HEAD slot from the first material layer; a missing
            // layer or null texture ends this accessory.
            texture = cosmetics$getArmorTexture(accessory, stack, player, EquipmentSlot.HEAD, false);
        } catch (Throwable ignored) {
            return;
        }
        if (texture == null) {
            return;
        }

        Integer color = null;
        try {
            if (accessory.isColorable(stack)) {
                // Forces full alpha over the item's RGB, e.g. 0x3366AA becomes 0xFF3366AA. A
                // failing colour lookup leaves color null, which means untinted.
                color = 0xFF000000 | (accessory.getColor(stack) & 0x00FFFFFF);
            }
        } catch (Throwable ignored) {
        }

        // Accessories are rendered slot by slot so each slot keeps its own origin.
        cosmetics$renderAccessoryBody(
                player,
                stack,
                model,
                bipedData,
                texture,
                color,
                poseStack,
                bufferSource,
                packedLight,
                accessory.rendersAboveArmor()
        );
        // Extra parts are drawn after the body passes, once their original visibility has been
        // restored, because the extra-part check reads that visibility.
        cosmetics$renderAccessoryExtraParts(
                parentModel,
                model,
                texture,
                color,
                poseStack,
                bufferSource,
                packedLight,
                accessory.rendersAboveArmor()
        );
    }

    /**
     * Builds the texture from the item's material. A material with no layers returns null, which
     * callers treat as nothing to draw.
     */
    @Unique
    private ResourceLocation cosmetics$getArmorTexture(
            ArmorItem armor,
            ItemStack stack,
            Entity entity,
            EquipmentSlot slot,
            boolean secondLayer
    ) {
        List<ArmorMaterial.Layer> layers =
                armor.getMaterial().value().layers();
        if (layers.isEmpty()) {
            return null;
        }

        // The first material layer provides the main armor texture.
        return armor.getArmorTexture(stack, entity, slot, layers.get(0), secondLayer);
    }

    /**
     * Reparents each sleeve under its arm so it follows the arm's transform. The named keys are
     * used only when the sleeve had no previous parent.
     */
    @Unique
    private void cosmetics$attachAccessoryArmParts(ModelArmorAccessories<?> model) {
        cosmetics$attachAccessoryArmPart(model, model.accessoriesRightArm, model.rightArm,
                "accessoriesRightArm");
        cosmetics$attachAccessoryArmPart(model, model.accessoriesLeftArm, model.leftArm,
                "accessoriesLeftArm");
    }

    /**
     * Moves the head's own cubes and all of its children into a single group
     * child, so the whole head accessory can be offset through that group.
     */
    @Unique
    private void cosmetics$separateAccessoryHeadGeometry(ModelArmorAccessories<?> model) {
        // Without both reflective fields the head can't be rewritten, so it keeps its layout and
        // no offset is applied.
        if (model == null
                || cosmetics$MODEL_PART_CUBES == null
                || cosmetics$MODEL_PART_CHILDREN == null) {
            return;
        }

        ModelPart head = model.head;
        Map<String, ModelPart> children = cosmetics$getChildren(head);
        if (children == null) {
            return;
        }

        // The fixed group name marks the head as already split: later calls find the group and
        // only set its offset again.
        String groupName = "armani_cosmetics_accessory_head_group";
        ModelPart group = children.get(groupName);
        if (group == null) {
            try {
                Object value = cosmetics$MODEL_PART_CUBES.get(head);
                if (!(value instanceof List<?> originalCubes)) {
                    return;
                }

                // The cubes are copied so the new geometry part holds its own list rather than the
                // head's list object.
                List<ModelPart.Cube> cubes = new ArrayList<>((List<ModelPart.Cube>) originalCubes);
                Map<String, ModelPart> groupChildren = new LinkedHashMap<>();

                if (!cubes.isEmpty()) {
                    ModelPart geometry = new ModelPart(cubes, new LinkedHashMap<>());
                    String geometryName = "armani_cosmetics_accessory_head_geometry";
                    int suffix = 0;
                    // Picks a geometry name unused by the head's current children; if the base
                    // name is taken, the loop tries _1, then _2, and so on.
                    while (children.containsKey(geometryName) || groupChildren.containsKey(geometryName)) {
                        suffix++;
                        geometryName = "armani_cosmetics_accessory_head_geometry_" + suffix;
                    }
                    groupChildren.put(geometryName, geometry);
                }

                // Former children go in after the geometry, so in this insertion-ordered map the
                // head's own cubes come first and everything the head held now hangs under the
                // group.
                groupChildren.putAll(children);
                group = new ModelPart(new ArrayList<>(), groupChildren);

                Map<String, ModelPart> replacementChildren = new LinkedHashMap<>();
                // The head is left with the group as its only child, so moving the group moves
                // everything the head drew.
                replacementChildren.put(groupName, group);

                // The head gets an empty cube list in place of the original, which can't be
                // changed. If that throws, the outer catch returns before the head's children
                // change. If writing the new child map fails, the original list is put back.
                if (!cubes.isEmpty()) {
                    cosmetics$MODEL_PART_CUBES.set(head, new ArrayList<ModelPart.Cube>());
                }
                try {
                    cosmetics$MODEL_PART_CHILDREN.set(head, replacementChildren);
                } catch (Throwable ignored) {
                    if (!cubes.isEmpty()) {
                        cosmetics$MODEL_PART_CUBES.set(head, originalCubes);
                    }
                    return;
                }
            } catch (Throwable ignored) {
                return;
            }
        }

        // Small vertical offset of the grouped head geometry.
        group.y = -0.010000005F;
    }

    /**
     * Moves one sleeve part from wherever it hangs in the model to a direct child of its arm,
     * keeping its accumulated position.
     */
    @Unique
    private void cosmetics$attachAccessoryArmPart(ModelArmorAccessories<?> model,
                                                  ModelPart accessoryArm, ModelPart arm, String preferredKey) {
        // Nothing to do when a part is missing, the sleeve is the arm itself, or the child map
        // field is unavailable.
        if (model == null
                || accessoryArm == null
                || arm == null
                || accessoryArm == arm
                || cosmetics$MODEL_PART_CHILDREN == null) {
            return;
        }

        Map<String, ModelPart> armChildren = cosmetics$getChildren(arm);
        if (armChildren == null) {
            return;
        }

        // Already a direct child of the arm, so an earlier call finished the move.
        for (ModelPart child : armChildren.values()) {
            if (child == accessoryArm) {
                return;
            }
        }

        // World position is the sum of pivot offsets from a root down to the sleeve; with no
        // parent found, the sleeve's own x, y, z are used. A sleeve that has a parent but no
        // position found is left alone.
        ModelPart oldParent = cosmetics$findParent(model, accessoryArm);
        float[] worldPosition = new float[] { accessoryArm.x, accessoryArm.y, accessoryArm.z };
        if (oldParent != null && !cosmetics$findPartPosition(model, accessoryArm, worldPosition)) {
            return;
        }

        Map<String, ModelPart> oldChildren = oldParent == null ? null : cosmetics$getChildren(oldParent);
        Map<String, ModelPart> replacementOldChildren = null;
        String partKey = preferredKey;

        // The sleeve keeps the key it had under its old parent; if that map no longer holds it,
        // the move is abandoned.
        if (oldChildren != null) {
            replacementOldChildren = new LinkedHashMap<>(oldChildren);
            String oldKey = null;
            for (Map.Entry<String, ModelPart> entry : replacementOldChildren.entrySet()) {
                if (entry.getValue() == accessoryArm) {
                    oldKey = entry.getKey();
                    break;
                }
            }
            if (oldKey == null) {
                return;
            }
            partKey = oldKey;
            replacementOldChildren.remove(oldKey);
        }

        Map<String, ModelPart> replacementArmChildren = new LinkedHashMap<>(armChildren);
        String key = partKey;
        int suffix = 0;
        // Switches to numbered keys (_1, _2, …) instead of overwriting another arm child that
        // holds the same key.
        while (replacementArmChildren.containsKey(key) && replacementArmChildren.get(key) != accessoryArm) {
            suffix++;
            key = "armani_cosmetics_accessory_arm_" + suffix;
        }
        replacementArmChildren.put(key, accessoryArm);

        float oldX = accessoryArm.x;
        float oldY = accessoryArm.y;
        float oldZ = accessoryArm.z;

        // Writes the old parent, then the arm, then the local offset, world minus arm pivot: world
        // (−5, 2, 0) under an arm at (−5, 2, 0) becomes (0, 0, 0). On failure the original maps
        // and position are written back.
        try {
            if (oldParent != null) {
                cosmetics$MODEL_PART_CHILDREN.set(oldParent, replacementOldChildren);
            }
            cosmetics$MODEL_PART_CHILDREN.set(arm, replacementArmChildren);
            accessoryArm.x = worldPosition[0] - arm.x;
            accessoryArm.y = worldPosition[1] - arm.y;
            accessoryArm.z = worldPosition[2] - arm.z;
        } catch (Throwable ignored) {
            try {
                if (oldParent != null && oldChildren != null) {
                    cosmetics$MODEL_PART_CHILDREN.set(oldParent, oldChildren);
                }
                cosmetics$MODEL_PART_CHILDREN.set(arm, armChildren);
                accessoryArm.x = oldX;
                accessoryArm.y = oldY;
                accessoryArm.z = oldZ;
            } catch (Throwable ignoredAgain) {
            }
        }
    }

    /**
     * Searches the six standard roots in turn, each with a fresh visited set. It returns the part
     * whose child map holds the target by identity, or null when none does.
     */
    @Unique
    private ModelPart cosmetics$findParent(ModelArmorAccessories<?> model, ModelPart target) {
        ModelPart[] roots = new ModelPart[] {
                model.head,
                model.body,
                model.leftArm,
                model.rightArm,
                model.leftLeg,
                model.rightLeg
        };

        for (ModelPart root : roots) {
            ModelPart parent = cosmetics$findParent(root, target, new IdentityHashMap<>());
            if (parent != null) {
                return parent;
            }
        }

        return null;
    }

    /**
     * Depth-first search. The identity visited map stops a part reachable twice from being walked
     * again, and a part whose child map can't be read ends its branch.
     */
    @Unique
    private ModelPart cosmetics$findParent(ModelPart current, ModelPart target,
                                           Map<ModelPart, Boolean> visited) {
        if (current == null || visited.put(current, Boolean.TRUE) != null) {
            return null;
        }

        Map<String, ModelPart> children = cosmetics$getChildren(current);
        if (children == null) {
            return null;
        }

        for (ModelPart child : children.values()) {
            if (child == target) {
                return current;
            }
            ModelPart parent = cosmetics$findParent(child, target, visited);
            if (parent != null) {
                return parent;
            }
        }

        return null;
    }

    /**
     * Fills result with the target's accumulated position from the first root whose tree holds it;
     * result is left untouched when the target isn't found.
     */
    @Unique
    private boolean cosmetics$findPartPosition(ModelArmorAccessories<?> model, ModelPart target,
                                               float[] result) {
        ModelPart[] roots = new ModelPart[] {
                model.head,
                model.body,
                model.leftArm,
                model.rightArm,
                model.leftLeg,
                model.rightLeg
        };

        for (ModelPart root : roots) {
            if (cosmetics$findPartPosition(root, target, 0.0F, 0.0F, 0.0F, result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds this part's offset before testing it, so the target's own position counts: body (0, 0,
     * 0) → child (−5, 2, 0) → target (1, 0, 0) gives (−4, 2, 0).
     */
    @Unique
    private boolean cosmetics$findPartPosition(ModelPart current, ModelPart target,
                                               float offsetX, float offsetY, float offsetZ,
                                               float[] result) {
        if (current == null) {
            return false;
        }

        float worldX = offsetX + current.x;
        float worldY = offsetY + current.y;
        float worldZ = offsetZ + current.z;

        if (current == target) {
            result[0] = worldX;
            result[1] = worldY;
            result[2] = worldZ;
            return true;
        }

        Map<String, ModelPart> children = cosmetics$getChildren(current);
        if (children == null) {
            return false;
        }

        for (ModelPart child : children.values()) {
            if (cosmetics$findPartPosition(child, target, worldX, worldY, worldZ, result)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live child map read by reflection, not a copy, so callers build replacement maps
     * and write them back rather than editing it. It returns null when the part, the field or the
     * value is missing, or when reading throws.
     */
    @SuppressWarnings("unchecked")
    @Unique
    private Map<String, ModelPart> cosmetics$getChildren(ModelPart part) {
        if (part == null || cosmetics$MODEL_PART_CHILDREN == null) {
            return null;
        }

        try {
            Object children = cosmetics$MODEL_PART_CHILDREN.get(part);
            if (!(children instanceof Map<?, ?> map)) {
                return null;
            }
            return (Map<String, ModelPart>) map;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs once during static initialisation. It takes the first declared field whose type is a
     * Map and stops there, returning null if making it accessible fails.
     */
    @Unique
    private static Field cosmetics$findModelPartChildrenField() {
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

    /**
     * Same as the child map lookup, for the first List-typed field.
     */
    @Unique
    private static Field cosmetics$findModelPartCubesField() {
        for (Field field : ModelPart.class.getDeclaredFields()) {
            if (!List.class.isAssignableFrom(field.getType())) {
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

    /**
     * Four passes over the same model, in the order HEAD, CHEST, LEGS, FEET. Each pass scales and
     * hides from a fully restored state, so scales never compound between passes.
     */
    @Unique
    private void cosmetics$renderAccessoryBody(Player player, ItemStack stack, ModelArmorAccessories<?> model,
                                               BipedEntityData<?> bipedData, ResourceLocation texture, Integer color,
                                               PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                               boolean applyExtraScale) {
        // Render one slot at a time so head, torso, arms and legs keep separate pivots.
        cosmetics$renderAccessorySlot(player, stack, model, bipedData, EquipmentSlot.HEAD,
                texture, color, poseStack, bufferSource, packedLight, applyExtraScale);
        cosmetics$renderAccessorySlot(player, stack, model, bipedData, EquipmentSlot.CHEST,
                texture, color, poseStack, bufferSource, packedLight, applyExtraScale);
        cosmetics$renderAccessorySlot(player, stack, model, bipedData, EquipmentSlot.LEGS,
                texture, color, poseStack, bufferSource, packedLight, applyExtraScale);
        cosmetics$renderAccessorySlot(player, stack, model, bipedData, EquipmentSlot.FEET,
                texture, color, poseStack, bufferSource, packedLight, applyExtraScale);
    }

    /**
     * Draws one slot of an accessory model: back up, scale, show only that slot's parts, draw,
     * then restore.
     */
    @Unique
    private void cosmetics$renderAccessorySlot(Player player, ItemStack stack, ModelArmorAccessories<?> model,
                                               BipedEntityData<?> bipedData, EquipmentSlot slot,
                                               ResourceLocation texture, Integer color, PoseStack poseStack,
                                               MultiBufferSource bufferSource, int packedLight,
                                               boolean applyExtraScale) {
        // Visibility and scale are captured before any change. The finally block pops the pose,
        // restores scale, then restores visibility, so a throwing facade still leaves the shared
        // model as it was.
        Map<ModelPart, boolean[]> visibilityState = cosmetics$backupAccessoryModelState(model);
        Map<ModelPart, float[]> scaleState =
                cosmetics$applyAccessoryModelScale(model, slot, applyExtraScale);
        poseStack.pushPose();
        try {
            // Only the parts belonging to this slot are drawn in this pass.
            cosmetics$setAccessorySlotVisibility(model, slot);
            // Extra parts are drawn separately by cosmetics$renderAccessoryExtraParts.
            cosmetics$hideExtraPartsFromBodyLayer(model);
            // Drawn through the facade with the biped animation data, the accessory texture, the
            // optional tint and a translucent render type.
            armorFacade.renderArmorLayer(
                    poseStack,
                    bufferSource,
                    packedLight,
                    player,
                    slot,
                    stack,
                    model,
                    bipedData,
                    texture,
                    color,
                    resourceLocation -> RenderType.entityTranslucent(resourceLocation)
            );
        } catch (Throwable ignored) {
        } finally {
            poseStack.popPose();
            cosmetics$restoreAccessoryModelScale(scaleState);
            cosmetics$restoreAccessoryModelState(visibilityState);
        }
    }

    /**
     * Applies accessory scales for one slot pass and returns each touched part's original pose.
     * Below armor the head and legs get (1.03, 0.927, 1.03) and the sleeves (1.0270, 1.0874,
     * 1.2082). Above armor the head and legs get (1.1025, 0.99225, 1.1025) and the sleeves
     * (1.0876, 1.1516, 1.2796).
     */
    @Unique
    private Map<ModelPart, float[]> cosmetics$applyAccessoryModelScale(ModelArmorAccessories<?> model,
                                                                       EquipmentSlot slot,
                                                                       boolean applyExtraScale) {
        Map<ModelPart, float[]> state = new IdentityHashMap<>();

        float accessoryScale = ACCESSORY_SCALE;
        if (applyExtraScale) {
            accessoryScale += EXTRA_ACCESSORY_RENDER_SCALE;
        }
        float accessoryScaleY = accessoryScale * ACCESSORY_SCALE_Y;
        float accessoryArmScale = accessoryScale * ACCESSORY_ARM_COVER_SCALE;
        if (applyExtraScale) {
            accessoryArmScale += EXTRA_ACCESSORY_ARM_SCALE;
        } else {
            accessoryArmScale *= ACCESSORY_ARM_SCALE;
        }
        float accessoryArmScaleX = accessoryArmScale * DEFAULT_ARM_SCALE;
        float accessoryArmScaleY = accessoryArmScale * ACCESSORY_SCALE_Y;
        float chestplateScale = applyExtraScale
                ? CHESTPLATE_ACCESSORY_SCALE + EXTRA_ACCESSORY_RENDER_SCALE : ACCESSORY_SCALE;
        float chestplateScaleY = chestplateScale * ACCESSORY_SCALE_Y
                * (applyExtraScale ? EXTRA_ACCESSORY_CHESTPLATE_SCALE_Y : 1.0F);

        cosmetics$backupAndApplyScale(state, model.head, accessoryScale, accessoryScaleY, accessoryScale);
        // Only above-armor chest passes scale the body on all three axes, to (1.1425, 1.02825,
        // 1.1425). Otherwise the body gets chestplateScale on x and z and chestplateScale × 0.9 on
        // y, e.g. 1.03 and 0.927 below armor.
        if (slot == EquipmentSlot.CHEST && applyExtraScale) {
            cosmetics$backupAndApplyScale(state, model.body, chestplateScale, chestplateScaleY,
                    chestplateScale);
        } else {
            cosmetics$applyAccessoryBodyScale(state, model.body, chestplateScale,
                    chestplateScale * ACCESSORY_SCALE_Y);
        }

        // Pivot choice: (−0.7, −5.0) below armor, (−1.25, −1.125) above armor; the right arm
        // receives the negated x.
        float accessoryArmCenterX = applyExtraScale ? ARM_CENTER_X : ACCESSORY_ARM_CENTER_X;
        float accessoryArmCenterY = applyExtraScale ? EXTRA_ACCESSORY_CENTER_Y : ACCESSORY_ARM_CENTER_Y;
        cosmetics$applyCenteredAccessoryArmScale(state, model.rightArm, model.accessoriesRightArm,
                accessoryArmScaleX, accessoryArmScaleY, accessoryArmScale,
                -accessoryArmCenterX, accessoryArmCenterY, applyExtraScale, true);
        cosmetics$applyCenteredAccessoryArmScale(state, model.leftArm, model.accessoriesLeftArm,
                accessoryArmScaleX, accessoryArmScaleY, accessoryArmScale,
                accessoryArmCenterX, accessoryArmCenterY, applyExtraScale, false);

        // Legs use the same uniform accessory scale as the head in every slot pass.
        cosmetics$backupAndApplyScale(state, model.rightLeg, accessoryScale, accessoryScaleY,
                accessoryScale);
        cosmetics$backupAndApplyScale(state, model.leftLeg, accessoryScale, accessoryScaleY,
                accessoryScale);

        return state;
    }

    /**
     * Scales a sleeve about a pivot in its arm's space, with the above-armor shift added on top;
     * the arm part itself is not rescaled here.
     */
    @Unique
    private void cosmetics$applyCenteredAccessoryArmScale(Map<ModelPart, float[]> state, ModelPart parentArm,
                                                          ModelPart accessoryArm, float scaleX, float scaleY,
                                                          float scaleZ, float centerX, float centerY,
                                                          boolean applyExtraScale, boolean rightArm) {
        if (parentArm == null || accessoryArm == null || parentArm == accessoryArm) {
            return;
        }

        // putIfAbsent keeps the first backup, so the values used below are the pose from before
        // this pass scaled anything.
        state.putIfAbsent(accessoryArm, cosmetics$backupPart(accessoryArm));
        float[] original = state.get(accessoryArm);
        // Only the sleeve mesh gets the extra offset, mirrored for the right arm.
        float extraArmOffsetX = applyExtraScale ? EXTRA_ACCESSORY_CENTER_X * (rightArm ? -1.0F : 1.0F) : 0.0F;
        float extraArmOffsetY = applyExtraScale ? EXTRA_ACCESSORY_CENTER_Y : 0.0F;

        Map<String, ModelPart> children = cosmetics$getChildren(parentArm);
        boolean directChild = false;
        if (children != null) {
            for (ModelPart child : children.values()) {
                if (child == accessoryArm) {
                    directChild = true;
                    break;
                }
            }
        }

        // A sleeve directly under its arm is recomputed from the backup as a scale about the
        // pivot: original × s + c × (1 − s). For below armor, left arm, x: ox × 1.02696 + (−0.7) ×
        // (1 − 1.02696) ≈ ox × 1.02696 + 0.0189.
        if (directChild) {
            accessoryArm.x = original[0] * scaleX + centerX * (1.0F - scaleX) + extraArmOffsetX;
            accessoryArm.y = original[1] * scaleY + centerY * (1.0F - scaleY) + extraArmOffsetY;
            accessoryArm.z = original[2] * scaleZ;
            cosmetics$applyScale(accessoryArm, scaleX, scaleY, scaleZ);
            return;
        }

        // Otherwise the sleeve's current position is shifted by the pivot offset rotated by the
        // sleeve's own angles, and then the extra shift is added.
        cosmetics$applyCenteredArmScale(accessoryArm, scaleX, scaleY, scaleZ, centerX, centerY);
        accessoryArm.x += extraArmOffsetX;
        accessoryArm.y += extraArmOffsetY;
    }

    /**
     * Records the part's pose once, then multiplies its current scales.
     */
    @Unique
    private void cosmetics$backupAndApplyScale(Map<ModelPart, float[]> state, ModelPart part,
                                               float scaleX, float scaleY, float scaleZ) {
        if (part == null) {
            return;
        }
        state.putIfAbsent(part, cosmetics$backupPart(part));
        cosmetics$applyScale(part, scaleX, scaleY, scaleZ);
    }

    /**
     * Scales x and z only, leaving body height unchanged; used for cosmetic armor.
     */
    @Unique
    private void cosmetics$applyBodyScale(Map<ModelPart, float[]> state, ModelPart part, float scale) {
        if (part == null) {
            return;
        }
        state.putIfAbsent(part, cosmetics$backupPart(part));
        part.xScale *= scale;
        part.zScale *= scale;
    }

    /**
     * Records the body once, then applies one factor to x and z and another to y.
     */
    @Unique
    private void cosmetics$applyAccessoryBodyScale(Map<ModelPart, float[]> state, ModelPart part,
                                                   float scale, float scaleY) {
        if (part == null) {
            return;
        }
        state.putIfAbsent(part, cosmetics$backupPart(part));
        part.xScale *= scale;
        part.yScale *= scaleY;
        part.zScale *= scale;
    }

    /**
     * Records the part once, then scales it about an x pivot with the default arm pivot y.
     */
    @Unique
    private void cosmetics$backupAndApplyCenteredArmScale(Map<ModelPart, float[]> state, ModelPart part,
                                                          float scaleX, float scaleY, float scaleZ,
                                                          float centerX) {
        if (part == null) {
            return;
        }
        state.putIfAbsent(part, cosmetics$backupPart(part));
        cosmetics$applyCenteredArmScale(part, scaleX, scaleY, scaleZ, centerX);
    }

    /**
     * Writes back position, rotation and scale of every part recorded during this pass.
     */
    @Unique
    private void cosmetics$restoreAccessoryModelScale(Map<ModelPart, float[]> state) {
        if (state == null) {
            return;
        }
        for (Map.Entry<ModelPart, float[]> entry : state.entrySet()) {
            cosmetics$restorePart(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Hides all six trees, including the sleeves and head group attached to them, then shows only
     * the trees for the slot. LEGS and FEET both show the legs. Any other slot leaves everything
     * hidden.
     */
    @Unique
    private void cosmetics$setAccessorySlotVisibility(ModelArmorAccessories<?> model, EquipmentSlot slot) {
        cosmetics$setModelPartTreeVisibility(model.head, false);
        cosmetics$setModelPartTreeVisibility(model.body, false);
        cosmetics$setModelPartTreeVisibility(model.leftArm, false);
        cosmetics$setModelPartTreeVisibility(model.rightArm, false);
        cosmetics$setModelPartTreeVisibility(model.leftLeg, false);
        cosmetics$setModelPartTreeVisibility(model.rightLeg, false);

        if (slot == EquipmentSlot.HEAD) {
            cosmetics$setModelPartTreeVisibility(model.head, true);
        } else if (slot == EquipmentSlot.CHEST) {
            cosmetics$setModelPartTreeVisibility(model.body, true);
            cosmetics$setModelPartTreeVisibility(model.leftArm, true);
            cosmetics$setModelPartTreeVisibility(model.rightArm, true);
            // Skip the arm parts' own cubes; only their accessory sleeve children draw.
            model.leftArm.skipDraw = true;
            model.rightArm.skipDraw = true;
            cosmetics$setModelPartTreeVisibility(model.accessoriesLeftArm, true);
            cosmetics$setModelPartTreeVisibility(model.accessoriesRightArm, true);
        } else if (slot == EquipmentSlot.LEGS) {
            cosmetics$setModelPartTreeVisibility(model.leftLeg, true);
            cosmetics$setModelPartTreeVisibility(model.rightLeg, true);
        } else if (slot == EquipmentSlot.FEET) {
            cosmetics$setModelPartTreeVisibility(model.leftLeg, true);
            cosmetics$setModelPartTreeVisibility(model.rightLeg, true);
        }
    }

    /**
     * Hides every extra part so the slot passes never draw them; the restore afterwards brings
     * back their original state for the separate extra-part draw.
     */
    @Unique
    private void cosmetics$hideExtraPartsFromBodyLayer(ModelArmorAccessories<?> model) {
        cosmetics$setModelPartTreeVisibility(model.head_visor, false);
        cosmetics$setModelPartTreeVisibility(model.head_crown, false);
        cosmetics$setModelPartTreeVisibility(model.head_mask, false);
        cosmetics$setModelPartTreeVisibility(model.angelCollar, false);
        cosmetics$setModelPartTreeVisibility(model.bodyBack, false);
        cosmetics$setModelPartTreeVisibility(model.bulmaPocketLeft, false);
        cosmetics$setModelPartTreeVisibility(model.bulmaPocketRight, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword1, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword2, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword3, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword4, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword5, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword6, false);
        cosmetics$setModelPartTreeVisibility(model.trunksSword7, false);
        cosmetics$setModelPartTreeVisibility(model.kisameSword1, false);
        cosmetics$setModelPartTreeVisibility(model.kisameSword2, false);
        cosmetics$setModelPartTreeVisibility(model.kisameSword3, false);
        cosmetics$setModelPartTreeVisibility(model.sacredStaff, false);
        cosmetics$setModelPartTreeVisibility(model.roshiShell, false);
    }

    /**
     * getAllParts covers the root and every descendant, so one call toggles a whole subtree;
     * skipDraw is always set to the opposite of visible.
     */
    @Unique
    private void cosmetics$setModelPartTreeVisibility(ModelPart root, boolean visible) {
        if (root == null) {
            return;
        }
        root.getAllParts().forEach(part -> {
            part.visible = visible;
            part.skipDraw = !visible;
        });
    }

    /**
     * Records visible and skipDraw for every part in all 27 trees. putIfAbsent keeps the first
     * entry for a part reachable from several roots, such as an extra part nested under the head.
     */
    @Unique
    private Map<ModelPart, boolean[]> cosmetics$backupAccessoryModelState(ModelArmorAccessories<?> model) {
        Map<ModelPart, boolean[]> backup = new IdentityHashMap<>();
        ModelPart[] roots = new ModelPart[] {
                model.head,
                model.body,
                model.leftArm,
                model.rightArm,
                model.leftLeg,
                model.rightLeg,
                model.accessoriesLeftArm,
                model.accessoriesRightArm,
                model.head_visor,
                model.head_crown,
                model.head_mask,
                model.angelCollar,
                model.bodyBack,
                model.bulmaPocketLeft,
                model.bulmaPocketRight,
                model.trunksSword1,
                model.trunksSword2,
                model.trunksSword3,
                model.trunksSword4,
                model.trunksSword5,
                model.trunksSword6,
                model.trunksSword7,
                model.kisameSword1,
                model.kisameSword2,
                model.kisameSword3,
                model.sacredStaff,
                model.roshiShell
        };

        for (ModelPart root : roots) {
            if (root == null) {
                continue;
            }
            root.getAllParts().forEach(part ->
                    backup.putIfAbsent(part, new boolean[] { part.visible, part.skipDraw }));
        }
        return backup;
    }

    /**
     * Writes back both flags for every recorded part, undoing both the slot visibility and the
     * extra-part hiding.
     */
    @Unique
    private void cosmetics$restoreAccessoryModelState(Map<ModelPart, boolean[]> backup) {
        if (backup == null) {
            return;
        }
        for (Map.Entry<ModelPart, boolean[]> entry : backup.entrySet()) {
            ModelPart part = entry.getKey();
            boolean[] state = entry.getValue();
            part.visible = state[0];
            part.skipDraw = state[1];
        }
    }

    /**
     * Draws head extras and body extras in the parent model's head and body space, outside the
     * facade. Each group has its own push and pop.
     */
    @Unique
    private void cosmetics$renderAccessoryExtraParts(HumanoidModel<E> parentModel, ModelArmorAccessories<?> model,
                                                     ResourceLocation texture, Integer color,
                                                     PoseStack poseStack, MultiBufferSource bufferSource,
                                                     int packedLight, boolean applyExtraScale) {
        // Extra parts are drawn directly, attached to the parent model's head and body.
        int packedColor = color == null ? 0xFFFFFFFF : color;
        // One translucent buffer for the texture serves both head and body extras; when no colour
        // was given the tint is opaque white.
        VertexConsumer consumer = bufferSource.getBuffer(
                RenderType.entityTranslucent(texture)
        );

        poseStack.pushPose();
        try {
            // Head extras take the vanilla parent head's transform, not the MoBends biped data;
            // the small translate that follows nudges them vertically.
            parentModel.head.translateAndRotate(poseStack);
            // Small vertical offset for the head extras.
            poseStack.translate(0.0F, -0.00062500034F, 0.0F);
            cosmetics$renderExtraParts(poseStack, consumer, packedLight, packedColor, applyExtraScale, false,
                    model.head_visor, model.head_crown, model.head_mask
            );
        } finally {
            poseStack.popPose();
        }

        poseStack.pushPose();
        try {
            // The body transform is applied on a fresh push, so the head transform does not carry
            // over.
            parentModel.body.translateAndRotate(poseStack);
            cosmetics$renderExtraParts(poseStack, consumer, packedLight, packedColor, applyExtraScale, true,
                    model.angelCollar, model.bodyBack,
                    model.bulmaPocketLeft, model.roshiShell,
                    model.bulmaPocketRight,
                    model.trunksSword1, model.trunksSword2, model.trunksSword3, model.trunksSword4,
                    model.trunksSword5, model.trunksSword6, model.trunksSword7,
                    model.kisameSword1, model.kisameSword2, model.kisameSword3,
                    model.sacredStaff
            );
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Draws each given part with the same scale mode; null entries are ignored by the single-part
     * draw.
     */
    @Unique
    private void cosmetics$renderExtraParts(PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                            int packedColor, boolean applyExtraScale, boolean chestplatePart,
                                            ModelPart... parts) {
        for (ModelPart part : parts) {
            cosmetics$renderExtraPart(part, poseStack, consumer, packedLight, packedColor, applyExtraScale,
                    chestplatePart);
        }
    }

    /**
     * Scales one extra part for the draw and restores its scale in finally. Below armor: (1.03,
     * 0.927, 1.03). Above armor, head part: (1.1025, 0.99225, 1.1025). Above armor, chest part:
     * (1.1425, 1.02825, 1.1425), which matches the above-armor body.
     */
    @Unique
    private void cosmetics$renderExtraPart(ModelPart part, PoseStack poseStack, VertexConsumer consumer,
                                           int packedLight, int packedColor, boolean applyExtraScale,
                                           boolean chestplatePart) {
        // Drawn only if the restored state is visible and not skip-draw, so an extra the model
        // keeps hidden stays hidden.
        if (part == null || !part.visible || part.skipDraw) {
            return;
        }

        float oldXScale = part.xScale;
        float oldYScale = part.yScale;
        float oldZScale = part.zScale;
        try {
            float headScale = ACCESSORY_SCALE;
            if (applyExtraScale) {
                // Chestplate overlay parts additionally grow by the chestplate scale delta.
                float chestplateOverlayScale = headScale + EXTRA_ACCESSORY_RENDER_SCALE;
                if (chestplatePart) {
                    chestplateOverlayScale += CHESTPLATE_ACCESSORY_SCALE - ACCESSORY_SCALE;
                    chestplateOverlayScale *= EXTRA_ACCESSORY_CHESTPLATE_SCALE;
                }
                headScale = chestplateOverlayScale;
            }

            part.xScale *= headScale;
            part.yScale *= headScale * ACCESSORY_SCALE_Y
                    * (applyExtraScale && chestplatePart ? EXTRA_ACCESSORY_CHESTPLATE_SCALE_Y : 1.0F);
            part.zScale *= headScale;
            part.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY,
                    packedColor);
        } finally {
            part.xScale = oldXScale;
            part.yScale = oldYScale;
            part.zScale = oldZScale;
        }
    }

    /**
     * Renders one cosmetic armor stack on the cached model for its slot, restoring skipDraw, scale
     * and visibility afterwards.
     */
    @Unique
    private void cosmetics$renderArmor(Player player, HumanoidModel<E> parentModel, ItemStack stack,
                                       ItemArmorCosmetic armor, BipedEntityData<?> bipedData,
                                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EquipmentSlot slot = armor.getType().getSlot();

        ModelArmorAnime<?> model;
        try {
            // The per-slot model is baked on first use; a baking failure ends this armor piece.
            model = cosmetics$getAnimeArmorModel(slot);
        } catch (Throwable ignored) {
            return;
        }

        // Copy pose and crouch state from the parent model.
        cosmetics$copyParentModelProperties(parentModel, model);

        ResourceLocation texture;
        try {
            // Texture for the armor's own slot, from its first material layer.
            texture = cosmetics$getArmorTexture(armor, stack, player, slot, false);
        } catch (Throwable ignored) {
            return;
        }
        if (texture == null) {
            return;
        }

        // Visibility and scale are captured before the arms' skipDraw changes, and the finally
        // block puts skipDraw, scale and visibility back in that order.
        Map<ModelPart, Boolean> visibility = cosmetics$prepareArmorModelVisibility(model, slot);
        Map<ModelPart, float[]> armorState = cosmetics$applyArmorModelScale(model, slot);
        boolean rightArmSkipDraw = model.rightArm.skipDraw;
        boolean leftArmSkipDraw = model.leftArm.skipDraw;
        try {
            if (slot == EquipmentSlot.CHEST) {
                // Chestplates also draw the arm parts' own cubes.
                model.rightArm.skipDraw = false;
                model.leftArm.skipDraw = false;
            }
            cosmetics$renderArmorModel(poseStack, bufferSource, packedLight, player, slot, stack, model,
                    bipedData, texture);
        } catch (Throwable ignored) {
            // A broken generated cosmetic armor part must not stop other armor from rendering.
        } finally {
            model.rightArm.skipDraw = rightArmSkipDraw;
            model.leftArm.skipDraw = leftArmSkipDraw;
            cosmetics$restoreArmorModelScale(armorState);
            cosmetics$restoreArmorModelVisibility(visibility);
        }
    }

    /**
     * Passes a null colour, so cosmetic armor is drawn untinted with a translucent render type.
     */
    @Unique
    private void cosmetics$renderArmorModel(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                            Player player, EquipmentSlot slot, ItemStack stack,
                                            ModelArmorAnime<?> model, BipedEntityData<?> bipedData,
                                            ResourceLocation texture) {
        armorFacade.renderArmorLayer(
                poseStack,
                bufferSource,
                packedLight,
                player,
                slot,
                stack,
                model,
                bipedData,
                texture,
                null,
                resourceLocation -> RenderType.entityTranslucent(resourceLocation)
        );
    }

    /**
     * Returns the cached model for the slot, baking the anime armor layer and splitting its arm
     * geometry only when the slot has none yet.
     */
    @Unique
    private ModelArmorAnime<?> cosmetics$getAnimeArmorModel(EquipmentSlot slot) {
        return cosmetics$animeArmorModels.computeIfAbsent(slot, ignored -> {
            ModelArmorAnime<?> model = new ModelArmorAnime<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_ANIME)
            );
            cosmetics$separateArmorArmGeometry(model);
            return model;
        });
    }

    /**
     * Moves each arm's own cubes into a named child part so that geometry can
     * be offset from the arm pivot.
     */
    @Unique
    private void cosmetics$separateArmorArmGeometry(ModelArmorAnime<?> model) {
        // Called only inside the baking lambda, so each slot model's arms are split once; the cube
        // move also returns if its child name exists.
        if (model == null) {
            return;
        }
        cosmetics$moveArmorArmCubes(model.rightArm, "armani_cosmetics_right_arm_geometry");
        cosmetics$moveArmorArmCubes(model.leftArm, "armani_cosmetics_left_arm_geometry");

        // Offset the moved geometry from each arm pivot.
        Map<String, ModelPart> rightChildren = cosmetics$getChildren(model.rightArm);
        Map<String, ModelPart> leftChildren = cosmetics$getChildren(model.leftArm);
        if (rightChildren != null) {
            ModelPart rightGeometry = rightChildren.get("armani_cosmetics_right_arm_geometry");
            if (rightGeometry != null) {
                // Right geometry goes to x −1.0 and left to 1.0, both at y 0, relative to their
                // arm pivots.
                rightGeometry.x = -ARMOR_ARM_CENTER_X;
                rightGeometry.y = ARMOR_ARM_CENTER_Y;
            }
        }
        if (leftChildren != null) {
            ModelPart leftGeometry = leftChildren.get("armani_cosmetics_left_arm_geometry");
            if (leftGeometry != null) {
                leftGeometry.x = ARMOR_ARM_CENTER_X;
                leftGeometry.y = ARMOR_ARM_CENTER_Y;
            }
        }
    }

    /**
     * Moves an arm's cubes into a new child part, leaving the arm itself with an empty cube list.
     */
    @Unique
    private void cosmetics$moveArmorArmCubes(ModelPart arm, String childName) {
        if (arm == null
                || cosmetics$MODEL_PART_CUBES == null
                || cosmetics$MODEL_PART_CHILDREN == null) {
            return;
        }

        Map<String, ModelPart> children = cosmetics$getChildren(arm);
        // An existing child with that name means the arm is already split. An empty or missing
        // cube list also leaves the arm unchanged.
        if (children == null || children.containsKey(childName)) {
            return;
        }

        try {
            Object value = cosmetics$MODEL_PART_CUBES.get(arm);
            if (!(value instanceof List<?> originalCubes) || originalCubes.isEmpty()) {
                return;
            }

            List<ModelPart.Cube> cubes = new ArrayList<>((List<ModelPart.Cube>) originalCubes);
            ModelPart geometry = new ModelPart(cubes, new LinkedHashMap<>());
            Map<String, ModelPart> replacementChildren = new LinkedHashMap<>(children);
            replacementChildren.put(childName, geometry);

            // Same rollback as the head split. An empty list that cannot be set leaves the arm
            // unchanged. A failed child map write puts the original list back.
            cosmetics$MODEL_PART_CUBES.set(arm, new ArrayList<ModelPart.Cube>());
            try {
                cosmetics$MODEL_PART_CHILDREN.set(arm, replacementChildren);
            } catch (Throwable ignored) {
                cosmetics$MODEL_PART_CUBES.set(arm, originalCubes);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies cosmetic armor scales for one render and returns each touched part's original pose.
     * CHEST uses 1.125 and every other slot 1.11; arm x is that value × 0.85.
     */
    @Unique
    private Map<ModelPart, float[]> cosmetics$applyArmorModelScale(HumanoidModel<?> model,
                                                                   EquipmentSlot slot) {
        Map<ModelPart, float[]> state = new IdentityHashMap<>();
        float armorScale = slot == EquipmentSlot.CHEST
                ? CHEST_ARMOR_SCALE : LEGGINGS_ARMOR_SCALE;
        float armorArmScaleX = armorScale * DEFAULT_ARM_SCALE;

        // Scale the model parts for this render only; the backed up state is restored afterwards.
        cosmetics$backupAndApplyScale(state, model.head, 1.0F, 1.0F, 1.0F);
        cosmetics$applyBodyScale(state, model.body, armorScale);
        // Right arm pivot x is 1.25, left −1.25, pivot y −15. For a chestplate the right arm moves
        // by (1.25 × (1 − 0.95625), −15 × (1 − 1.125)) = (0.0547, 1.875), rotated by the arm's
        // angles.
        cosmetics$backupAndApplyCenteredArmScale(state, model.rightArm, armorArmScaleX, armorScale,
                armorScale, -ARM_CENTER_X);
        cosmetics$backupAndApplyCenteredArmScale(state, model.leftArm, armorArmScaleX, armorScale,
                armorScale, ARM_CENTER_X);
        cosmetics$backupAndApplyScale(state, model.rightLeg, armorScale, armorScale, armorScale);
        cosmetics$backupAndApplyScale(state, model.leftLeg, armorScale, armorScale, armorScale);

        return state;
    }

    /**
     * Writes back the recorded pose of every scaled armor part.
     */
    @Unique
    private void cosmetics$restoreArmorModelScale(Map<ModelPart, float[]> state) {
        if (state == null) {
            return;
        }
        for (Map.Entry<ModelPart, float[]> entry : state.entrySet()) {
            cosmetics$restorePart(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Records and hides the seven top-level parts, then shows those the slot needs. Only their own
     * visible flags change, not their children.
     */
    @Unique
    private Map<ModelPart, Boolean> cosmetics$prepareArmorModelVisibility(HumanoidModel<?> model,
                                                                         EquipmentSlot slot) {
        Map<ModelPart, Boolean> visibility = new IdentityHashMap<>();
        ModelPart[] parts = new ModelPart[] {
                model.head, model.hat,
                model.body,
                model.rightArm, model.leftArm,
                model.rightLeg, model.leftLeg
        };
        for (ModelPart part : parts) {
            if (part == null) {
                continue;
            }
            visibility.put(part, part.visible);
            part.visible = false;
        }

        // HEAD shows head and hat, CHEST body and arms, LEGS body and legs, FEET legs only; other
        // slots leave all seven hidden.
        switch (slot) {
            case HEAD -> {
                model.head.visible = true;
                model.hat.visible = true;
            }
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
            }
        }
        return visibility;
    }

    /**
     * True as soon as any visible inventory slot holds cosmetic armor for the given equipment
     * slot.
     */
    @Unique
    private boolean cosmetics$hasVisibleCosmeticArmor(PlayerAccessoryInventory inventory,
                                                      EquipmentSlot slot) {
        for (int index = 0; index < PlayerAccessoryInventory.SLOT_COUNT; index++) {
            if (!inventory.isVisible(index)) {
                continue;
            }
            ItemStack stack = inventory.getItem(index);
            if (!stack.isEmpty()
                    && stack.getItem() instanceof ItemArmorCosmetic cosmetic
                    && cosmetic.getType().getSlot() == slot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records and hides every part in a subtree, storing the flags into the given map.
     */
    @Unique
    private void cosmetics$hideModelPartTree(Map<ModelPart, Boolean> visibility, ModelPart root) {
        if (root == null) {
            return;
        }
        root.getAllParts().forEach(part -> {
            visibility.put(part, part.visible);
            part.visible = false;
        });
    }

    /**
     * Writes back the visible flag of every recorded part.
     */
    @Unique
    private void cosmetics$restoreArmorModelVisibility(Map<ModelPart, Boolean> visibility) {
        if (visibility == null) {
            return;
        }
        for (Map.Entry<ModelPart, Boolean> entry : visibility.entrySet()) {
            entry.getKey().visible = entry.getValue();
        }
    }

    /**
     * Raw casts let the layer's HumanoidModel of E and a wildcard model be passed to
     * copyPropertiesTo; a throwing copy leaves the target's previous pose.
     */
    @Unique
    private void cosmetics$copyParentModelProperties(HumanoidModel<?> parent, HumanoidModel<?> target) {
        if (parent == null || target == null) {
            return;
        }
        try {
            ((HumanoidModel) parent).copyPropertiesTo((HumanoidModel) target);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Inventory armor index for each armor slot; −1 tells callers the slot has no armor visibility
     * entry.
     */
    @Unique
    private int cosmetics$getArmorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            default -> -1;
        };
    }

    /**
     * Reads the player's accessory attachment; callers treat a null inventory as nothing to draw
     * or hide.
     */
    @Unique
    private PlayerAccessoryInventory cosmetics$getAccessoryInventory(Player player) {
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES).getInventory();
    }

    /**
     * True when target is the parent itself or anywhere in its tree; null inputs or a throwing
     * traversal give false.
     */
    @Unique
    private boolean cosmetics$isPartInside(ModelPart parent, ModelPart target) {
        if (parent == null || target == null) {
            return false;
        }
        if (parent == target) {
            return true;
        }

        try {
            return parent.getAllParts().anyMatch(part -> part == target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Centered arm scale using the default pivot y of −15.
     */
    @Unique
    private void cosmetics$applyCenteredArmScale(ModelPart part, float scaleX, float scaleY,
                                                 float scaleZ, float centerX) {
        cosmetics$applyCenteredArmScale(part, scaleX, scaleY, scaleZ, centerX, ARM_CENTER_Y);
    }

    /**
     * Scales a part about (centerX, centerY) in its own space. The pivot offset c × (1 − s) is
     * rotated by the part's angles and added to its position before the scales are multiplied.
     * When s is 1 the offset is zero.
     */
    @Unique
    private void cosmetics$applyCenteredArmScale(ModelPart part, float scaleX, float scaleY,
                                                 float scaleZ, float centerX, float centerY) {
        if (part == null) {
            return;
        }

        float offsetX = centerX * (1.0F - scaleX);
        float offsetY = centerY * (1.0F - scaleY);
        float[] offset = cosmetics$rotateOffset(part, offsetX, offsetY, 0.0F);

        part.x += offset[0];
        part.y += offset[1];
        part.z += offset[2];
        cosmetics$applyScale(part, scaleX, scaleY, scaleZ);
    }

    /**
     * Rotates the offset about x, then y, then z using the part's angles; with all angles zero the
     * offset comes back unchanged.
     */
    @Unique
    private float[] cosmetics$rotateOffset(ModelPart part, float x, float y, float z) {
        float cosX = (float) Math.cos(part.xRot);
        float sinX = (float) Math.sin(part.xRot);
        float y1 = y * cosX - z * sinX;
        float z1 = y * sinX + z * cosX;

        float cosY = (float) Math.cos(part.yRot);
        float sinY = (float) Math.sin(part.yRot);
        float x2 = x * cosY + z1 * sinY;
        float z2 = -x * sinY + z1 * cosY;

        float cosZ = (float) Math.cos(part.zRot);
        float sinZ = (float) Math.sin(part.zRot);
        float x3 = x2 * cosZ - y1 * sinZ;
        float y3 = x2 * sinZ + y1 * cosZ;

        return new float[] { x3, y3, z2 };
    }

    /**
     * Multiplies the current scales, so repeated calls compound until the backup is restored.
     */
    @Unique
    private void cosmetics$applyScale(ModelPart part, float scaleX, float scaleY, float scaleZ) {
        if (part == null) {
            return;
        }
        part.xScale *= scaleX;
        part.yScale *= scaleY;
        part.zScale *= scaleZ;
    }

    /**
     * Snapshot order is position, rotation, then scale; cosmetics$restorePart reads the same
     * order.
     */
    @Unique
    private float[] cosmetics$backupPart(ModelPart part) {
        return new float[] {
                part.x,
                part.y,
                part.z,
                part.xRot,
                part.yRot,
                part.zRot,
                part.xScale,
                part.yScale,
                part.zScale
        };
    }

    /**
     * Arrays shorter than nine entries are ignored rather than partly applied.
     */
    @Unique
    private void cosmetics$restorePart(ModelPart part, float[] state) {
        if (part == null || state == null || state.length < 9) {
            return;
        }
        part.x = state[0];
        part.y = state[1];
        part.z = state[2];
        part.xRot = state[3];
        part.yRot = state[4];
        part.zRot = state[5];
        part.xScale = state[6];
        part.yScale = state[7];
        part.zScale = state[8];
    }
}
