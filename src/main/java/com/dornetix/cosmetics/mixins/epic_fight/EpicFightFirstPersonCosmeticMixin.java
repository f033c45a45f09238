/*
 * Adapts Epic Fight's first-person arm rendering to a cosmetic accessory inventory while the
 * player is in battle mode. At the start of the layer render, it empties armor slots whose armor
 * is flagged invisible and keeps copies in a per-thread map. At the end of that same method, it
 * draws cosmetic layers over the arms and then writes the copies back. Before the first two
 * skinned-mesh draws of the main render, it hides the jacket, sleeve and pants overlays. Cosmetic
 * meshes are baked once per parent model and item by temporarily hiding, reposing and stripping
 * parts of the item's armor model, with each change undone in finally blocks; textures are cached
 * the same way.
 */
package com.dornetix.cosmetics.mixins.epic_fight;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.FirstPersonRenderer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.FirstPersonRenderer", priority = 3000, remap = false)
public abstract class EpicFightFirstPersonCosmeticMixin {

    /**
     * Slots de armadura que podem ser escondidos do render de 1ª pessoa
     * quando a armadura está marcada como invisível no inventário de acessórios.
     */
    @Unique
    private static final EquipmentSlot[] ARMANI$ARMOR_SLOTS = new EquipmentSlot[] {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Backup per-thread dos slots originais.
     */
    @Unique
    private static final ThreadLocal<Map<EquipmentSlot, ItemStack>> ARMANI$BACKUP =
        ThreadLocal.withInitial(() -> new EnumMap<>(EquipmentSlot.class));

    /**
     * Baked meshes keyed first by the identity of the parent model, then by item identity. Entries
     * are only added after a successful bake and nothing here removes them, so each item is baked
     * at most once per parent model instance.
     */
    @Unique
    private static final Map<HumanoidModel<?>, Map<Item, SkinnedMesh>> ARMANI$MESH_CACHE =
        new IdentityHashMap<>();

    /**
     * Same keying as the mesh cache, but it holds the scaled body-and-arms bake used for
     * accessories drawn above armor, so that variant never collides with the plain arms-only mesh
     * of the same item.
     */
    @Unique
    private static final Map<HumanoidModel<?>, Map<Item, SkinnedMesh>> ARMANI$ABOVE_ARM_MESH_CACHE =
        new IdentityHashMap<>();

    /**
     * Chest-slot textures per parent model and item. A null texture is never stored, so an item
     * without one is looked up again on every call.
     */
    @Unique
    private static final Map<HumanoidModel<?>, Map<Item, ResourceLocation>> ARMANI$TEXTURE_CACHE =
        new IdentityHashMap<>();

    /**
     * Accessory textures, resolved through the HEAD slot rather than CHEST. They are kept apart
     * from the armor texture cache, so an item can hold a different location in each map.
     */
    @Unique
    private static final Map<HumanoidModel<?>, Map<Item, ResourceLocation>> ARMANI$ACCESSORY_TEXTURE_CACHE =
        new IdentityHashMap<>();

    /**
     * Maps a model class to its ModelPart-typed fields from the class and all its superclasses,
     * already made accessible. It is filled lazily on the first hide for that class.
     */
    @Unique
    private static final Map<Class<?>, Field[]> ARMANI$MODEL_FIELDS_CACHE = new HashMap<>();

    /**
     * Result of the one-time reflective search for ModelPart's cube list; it stays null if no
     * usable field was found.
     */
    @Unique
    private static Field ARMANI$CUBES_FIELD;

    /**
     * Separates "not searched yet" from "searched and found nothing", since the field itself is
     * null in both cases.
     */
    @Unique
    private static boolean ARMANI$CUBES_FIELD_SEARCHED;

    /**
     * Uniform scale applied around the cosmetic chest mesh draw; at 1.0 the pose is left
     * unchanged.
     */
    @Unique
    private static final float ARMANI$FIRST_PERSON_ARMOR_SCALE = 1.0F;

    /**
     * Multiplier on the parent's body and arm scales for the above-armor bake. For example, a
     * parent arm with xScale 1.0 gives 1.095, so that mesh comes out about 9.5% larger on each
     * axis than a bake at parent scale.
     */
    @Unique
    private static final float ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE = 1.095F;

    // ───────────────────────────────────────────────────────────────
    // HEAD: esconde as peças de armadura equipadas que estejam
    //       marcadas como invisíveis no inventário de acessórios.
    // ───────────────────────────────────────────────────────────────
    @Inject(
        method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/player/LocalPlayer;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private void armani$prepareFirstPerson(
        LivingEntityRenderer<?, ?> renderer,
        LocalPlayerPatch entityPatch,
        LocalPlayer player,
        OpenMatrix4f[] poses,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci
    ) {
        // These guards run before the per-thread map is cleared, so an early return leaves the map
        // as the last restore left it.
        if (player == null || entityPatch == null) return;
        // Não mexer quando o MoBends está animando o jogador.
        if (MoBendsUtils.isMoBendsAnimated(player)) return;
        // As peças só são escondidas em Battle Mode.
        if (!EpicFightUtils.isEpicFightBattleMode(player)) return;

        // Cleared before filling, so the restore at TAIL only writes back slots changed in this
        // call.
        Map<EquipmentSlot, ItemStack> backup = ARMANI$BACKUP.get();
        backup.clear();

        PlayerAccessoryInventory inv = armani$getAccessoryInventory(player);
        if (inv == null) return;

        // Each slot maps to an inventory armor index through armani$getArmorIndex. For example,
        // CHEST gives 1; if isArmorVisible(1) is false and the chest is not empty, its stack is
        // copied and the slot is emptied. Visible or empty slots are left alone.
        for (EquipmentSlot slot : ARMANI$ARMOR_SLOTS) {
            int armorIndex = armani$getArmorIndex(slot);
            if (armorIndex < 0) continue;
            if (inv.isArmorVisible(armorIndex)) continue;

            ItemStack armor = player.getItemBySlot(slot);
            if (armor.isEmpty()) continue;

            // Faz backup do ItemStack original e troca por EMPTY. O vanilla
            // (e portanto o FirstPersonRenderer) vai então enxergar o slot
            // vazio e não desenhar essa peça.
            backup.put(slot, armor.copy());
            // Restore writes back the copy, not the live stack, so the slot ends up holding an
            // equal but separate ItemStack object.
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Esconde o jacket/sleeves/pants antes das chamadas a {@code mesh.draw()}.
     */
    @Inject(
        method = "render(Lnet/minecraft/client/player/LocalPlayer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
        at = {
            @At(value = "INVOKE",
                target = "Lyesman/epicfight/api/client/model/SkinnedMesh;draw(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;IFFFFILyesman/epicfight/api/model/Armature;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;)V",
                ordinal = 0),
            @At(value = "INVOKE",
                target = "Lyesman/epicfight/api/client/model/SkinnedMesh;draw(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;IFFFFILyesman/epicfight/api/model/Armature;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;)V",
                ordinal = 1)
        },
        remap = false,
        require = 0
    )
    private void armani$hideFirstPersonJacket(
        LocalPlayer player,
        LocalPlayerPatch entityPatch,
        LivingEntityRenderer<LocalPlayer, PlayerModel<LocalPlayer>> renderer,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci
    ) {
        // Runs before each of the first two draw calls in render. It uses the same null and
        // battle-mode checks as the HEAD hook, without the MoBends test.
        if (player == null || entityPatch == null) return;
        if (!EpicFightUtils.isEpicFightBattleMode(player)) return;
        armani$hideExtras(entityPatch);
    }

    /**
     * Esconde peças extras da mesh (jacket, sleeves, pants) durante o
     * render de 1ª pessoa do Epic Fight.
     */
    @Unique
    private void armani$hideExtras(LocalPlayerPatch entityPatch) {
        try {
            // The mixin class is not a FirstPersonRenderer at compile time, so this is cast
            // through Object; at runtime the code runs inside the target class.
            FirstPersonRenderer self = (FirstPersonRenderer) (Object) this;
            HumanoidMesh mesh = self.getMeshProvider(entityPatch).get();
            if (mesh == null) return;

            // Each overlay part is null-checked on its own, so a mesh missing some of them still
            // gets the others hidden.
            if (mesh.jacket != null) mesh.jacket.setHidden(true);
            if (mesh.leftSleeve != null) mesh.leftSleeve.setHidden(true);
            if (mesh.rightSleeve != null) mesh.rightSleeve.setHidden(true);
            if (mesh.leftPants != null) mesh.leftPants.setHidden(true);
            if (mesh.rightPants != null) mesh.rightPants.setHidden(true);
        } catch (Throwable ignored) {
            // Falhas aqui não devem quebrar a renderização.
        }
    }

    @Inject(
        method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/player/LocalPlayer;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
        at = @At("TAIL"),
        remap = false,
        require = 0
    )
    private void armani$renderFirstPersonCosmetics(
        LivingEntityRenderer<?, ?> renderer,
        LocalPlayerPatch entityPatch,
        LocalPlayer player,
        OpenMatrix4f[] poses,
        MultiBufferSource buffer,
        PoseStack poseStack,
        int packedLight,
        float partialTicks,
        CallbackInfo ci
    ) {
        // The whole body sits in try so that the finally restores the slots emptied by the HEAD
        // hook on every exit, including the guard returns just below.
        try {
            if (player == null || entityPatch == null) return;
            if (!EpicFightUtils.isEpicFightBattleMode(player)) return;
            // The poses array holds the bone transforms that every draw skins against; with none
            // there is nothing to draw.
            if (poses == null || poses.length == 0) return;

            Armature armature = entityPatch.getArmature();
            if (armature == null) return;
            // The parent model bound here becomes the identity key for every cache lookup in the
            // passes below.
            if (!(renderer.getModel() instanceof HumanoidModel<?> parentModel)) return;

            PlayerAccessoryInventory inv = armani$getAccessoryInventory(player);
            if (inv == null) return;

            // Three passes run in a fixed order: accessories not marked above armor, then cosmetic
            // chest armor, then accessories marked above armor. The above-armor layers are
            // therefore submitted last. Each pass skips hidden or empty slots and items of the
            // wrong type.
            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
                if (!inv.isVisible(i)) continue;
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                if (!(stack.getItem() instanceof ItemAccesoryCosmetic accessory)) continue;
                if (accessory.rendersAboveArmor()) continue;

                armani$renderAccessoryArms(player, parentModel, stack, accessory, poses, poseStack, buffer, packedLight, armature);
            }

            // Only cosmetic armor whose type maps to the CHEST slot is drawn in first person.
            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
                if (!inv.isVisible(i)) continue;
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                if (!(stack.getItem() instanceof ItemArmorCosmetic cosmetic)) continue;
                if (cosmetic.getType().getSlot() != EquipmentSlot.CHEST) continue;

                armani$renderCosmeticArmor(player, parentModel, stack, poses, poseStack, buffer, packedLight, armature);
            }

            // Same filter as the first pass, with the rendersAboveArmor test inverted, so each
            // accessory is drawn in exactly one of the two accessory passes.
            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
                if (!inv.isVisible(i)) continue;
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                if (!(stack.getItem() instanceof ItemAccesoryCosmetic accessory)) continue;
                if (!accessory.rendersAboveArmor()) continue;

                armani$renderAboveAccessoryArms(player, parentModel, stack, accessory, poses, poseStack, buffer, packedLight, armature);
            }
        } finally {
            // Sempre restaurar mesmo se algo der errado acima.
            armani$restore(player);
        }
    }

    @Unique
    private static PlayerAccessoryInventory armani$getAccessoryInventory(LocalPlayer player) {
        // Reads the accessory inventory from the player's attachment. Both hooks treat a null
        // inventory as nothing to hide or draw.
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES).getInventory();
    }

    @Unique
    private static void armani$renderCosmeticArmor(
        LocalPlayer player,
        HumanoidModel<?> parentModel,
        ItemStack stack,
        OpenMatrix4f[] poses,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        Armature armature
    ) {
        // The mesh is baked with armsOnly false, so cube lists stay intact. A missing mesh or
        // texture skips this item without drawing anything.
        SkinnedMesh mesh = armani$getMesh(player, parentModel, stack, EquipmentSlot.CHEST, false);
        if (mesh == null) return;

        ResourceLocation texture = armani$getArmorTexture(player, parentModel, stack);
        if (texture == null) return;

        // Push and pop sit around a try/finally, so the caller's pose stack stays balanced even if
        // draw throws.
        poseStack.pushPose();
        try {
            poseStack.scale(ARMANI$FIRST_PERSON_ARMOR_SCALE, ARMANI$FIRST_PERSON_ARMOR_SCALE, ARMANI$FIRST_PERSON_ARMOR_SCALE);
            // Drawn untinted (colour and alpha all 1.0) with no overlay, skinned by the entity's
            // armature and the current bone poses.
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
                poses
            );
        } finally {
            poseStack.popPose();
        }
    }

    @Unique
    private static void armani$renderAccessoryArms(
        LocalPlayer player,
        HumanoidModel<?> parentModel,
        ItemStack stack,
        ItemAccesoryCosmetic accessory,
        OpenMatrix4f[] poses,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        Armature armature
    ) {
        // Arms-only bake of the accessory's armor model, requested for the CHEST slot and stored
        // in the shared mesh cache.
        SkinnedMesh mesh = armani$getMesh(player, parentModel, stack, EquipmentSlot.CHEST, true);
        if (mesh == null) return;

        ResourceLocation texture = armani$getAccessoryTexture(player, parentModel, stack);
        if (texture == null) return;

        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        // Colorable accessories are tinted from the stack. If a getter throws, channels already
        // read keep their values and the rest stay at 1.0.
        if (accessory.isColorable(stack)) {
            try {
                red = accessory.getRed(stack);
                green = accessory.getGreen(stack);
                blue = accessory.getBlue(stack);
            } catch (Throwable ignored) {
            }
        }

        poseStack.pushPose();
        try {
            // Alpha is fixed at 1.0 and no overlay is applied; only the RGB tint varies per stack.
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
                poses
            );
        } finally {
            poseStack.popPose();
        }
    }

    @Unique
    private static void armani$renderAboveAccessoryArms(
        LocalPlayer player,
        HumanoidModel<?> parentModel,
        ItemStack stack,
        ItemAccesoryCosmetic accessory,
        OpenMatrix4f[] poses,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        Armature armature
    ) {
        // Uses the separate above-armor cache and bake, where the body is kept and the parts are
        // enlarged by the above-arm multiplier.
        SkinnedMesh mesh = armani$getAboveArmorMesh(player, parentModel, stack, EquipmentSlot.CHEST);
        if (mesh == null) return;

        ResourceLocation texture = armani$getAccessoryTexture(player, parentModel, stack);
        if (texture == null) return;

        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        // Same tint fallback as the under-armor accessory pass: white unless the stack is
        // colorable and the getters succeed.
        if (accessory.isColorable(stack)) {
            try {
                red = accessory.getRed(stack);
                green = accessory.getGreen(stack);
                blue = accessory.getBlue(stack);
            } catch (Throwable ignored) {
            }
        }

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
                poses
            );
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Para o mesh de acessório, escondemos todo o resto via campo {@code visible},
     * mantendo só os braços (sem os cubos próprios do braço).
     * Para o mesh de armadura (não accessory), escondemos tudo exceto o body
     * e os braços do cosmético.
     */
    @Unique
    private static SkinnedMesh armani$getMesh(LocalPlayer player, HumanoidModel<?> parentModel, ItemStack stack, EquipmentSlot slot, boolean armsOnly) {
        // The per-parent item map is created on first use. Because lookups go by identity, a new
        // parent model instance bakes its own meshes.
        Map<Item, SkinnedMesh> cache = ARMANI$MESH_CACHE.get(parentModel);
        if (cache == null) {
            cache = new IdentityHashMap<>();
            ARMANI$MESH_CACHE.put(parentModel, cache);
        }
        Item item = stack.getItem();
        SkinnedMesh mesh = cache.get(item);
        if (mesh != null) return mesh;

        HumanoidModel<?> armorModel;
        try {
            // The item's client extensions supply its humanoid armor model. Any throw, a null
            // result or the parent model itself all yield null, and nothing is cached.
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, parentModel);
        } catch (Throwable ignored) {
            return null;
        }
        if (armorModel == null || armorModel == parentModel) return null;
        if (!(stack.getItem() instanceof ArmorItem armorItem)) return null;

        Map<ModelPart, Boolean> visibilityBackup = new IdentityHashMap<>();
        // Cube stripping is only done for arms-only bakes. The null backup for chest armor makes
        // armani$removeParentArmCubes and armani$restoreCubes do nothing.
        Map<ModelPart, List<Object>> cubesBackup = armsOnly ? new IdentityHashMap<>() : null;
        Map<ModelPart, float[]> transformBackup = new IdentityHashMap<>();
        // Every model change happens inside this try, so the finally puts the armor model back
        // whether baking succeeds, throws or returns early.
        try {
            if (armsOnly) {
                // Arms-only bakes need the accessory model type, because its arm parts are read
                // directly as fields.
                if (!(armorModel instanceof ModelArmorAccessories<?>)) {
                    return null;
                }
                armani$prepareAccessoryArmsOnly(armorModel, parentModel, visibilityBackup, cubesBackup, transformBackup);
            } else {
                armani$prepareChestArmorOnly(armorModel, parentModel, visibilityBackup, transformBackup);
            }
            try {
                // The bake runs while the prepared visibility, transforms and cube lists are in
                // place. The parent model is passed in two argument positions.
                mesh = HumanoidModelBaker.bakeArmor(player, stack, armorItem, slot, parentModel, armorModel, parentModel, null);
            } catch (Throwable ignored) {
                return null;
            }
            if (mesh == null) return null;
            try {
                // Initialization runs before caching, so a mesh whose initialize throws is never
                // stored and is baked again on the next call.
                mesh.initialize();
            } catch (Throwable ignored) {
                return null;
            }
            cache.put(item, mesh);
            return mesh;
        } finally {
            // The three restores touch separate state (transforms, cube lists, visible flags), so
            // their order does not change the final model.
            armani$restoreTransforms(transformBackup);
            armani$restoreCubes(cubesBackup);
            armani$restoreVisibility(visibilityBackup);
        }
    }

    @Unique
    private static SkinnedMesh armani$getAboveArmorMesh(LocalPlayer player, HumanoidModel<?> parentModel, ItemStack stack, EquipmentSlot slot) {
        Map<Item, SkinnedMesh> cache = ARMANI$ABOVE_ARM_MESH_CACHE.get(parentModel);
        if (cache == null) {
            cache = new IdentityHashMap<>();
            ARMANI$ABOVE_ARM_MESH_CACHE.put(parentModel, cache);
        }
        Item item = stack.getItem();
        SkinnedMesh mesh = cache.get(item);
        if (mesh != null) return mesh;

        HumanoidModel<?> armorModel;
        try {
            armorModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, parentModel);
        } catch (Throwable ignored) {
            return null;
        }
        if (armorModel == null || armorModel == parentModel) return null;
        if (!(stack.getItem() instanceof ArmorItem armorItem)) return null;
        // Unlike armani$getMesh, this path checks the accessory model type before any preparation,
        // since its body and arm fields are required.
        if (!(armorModel instanceof ModelArmorAccessories<?>)) return null;

        Map<ModelPart, Boolean> visibilityBackup = new IdentityHashMap<>();
        Map<ModelPart, float[]> transformBackup = new IdentityHashMap<>();
        Map<ModelPart, List<Object>> cubesBackup = new IdentityHashMap<>();
        try {
            // All three backups are created, so transforms, visibility and cube lists are each
            // undone in the finally.
            armani$prepareAboveArmorArmsOnly(armorModel, parentModel, visibilityBackup, transformBackup, cubesBackup);
            try {
                mesh = HumanoidModelBaker.bakeArmor(player, stack, armorItem, slot, parentModel, armorModel, parentModel, null);
            } catch (Throwable ignored) {
                return null;
            }
            if (mesh == null) return null;
            try {
                mesh.initialize();
            } catch (Throwable ignored) {
                return null;
            }
            cache.put(item, mesh);
            return mesh;
        } finally {
            armani$restoreTransforms(transformBackup);
            armani$restoreCubes(cubesBackup);
            armani$restoreVisibility(visibilityBackup);
        }
    }

    @Unique
    private static ResourceLocation armani$getArmorTexture(LocalPlayer player, HumanoidModel<?> parentModel, ItemStack stack) {
        // Same lazy per-parent map as the mesh caches. Only non-null textures are stored.
        Map<Item, ResourceLocation> cache = ARMANI$TEXTURE_CACHE.get(parentModel);
        if (cache == null) {
            cache = new IdentityHashMap<>();
            ARMANI$TEXTURE_CACHE.put(parentModel, cache);
        }
        Item item = stack.getItem();
        ResourceLocation texture = cache.get(item);
        if (texture != null) return texture;

        // Only ArmorItem exposes the material layers needed below, so any other item gives no
        // texture.
        if (!(stack.getItem() instanceof ArmorItem armorItem)) return null;
        // Resolved for the CHEST slot with the outer (non-inner) model layer.
        texture = armani$getArmorTexture(armorItem, stack, player, EquipmentSlot.CHEST, false);
        if (texture == null) return null;
        cache.put(item, texture);
        return texture;
    }

    @Unique
    private static ResourceLocation armani$getAccessoryTexture(LocalPlayer player, HumanoidModel<?> parentModel, ItemStack stack) {
        Map<Item, ResourceLocation> cache = ARMANI$ACCESSORY_TEXTURE_CACHE.get(parentModel);
        if (cache == null) {
            cache = new IdentityHashMap<>();
            ARMANI$ACCESSORY_TEXTURE_CACHE.put(parentModel, cache);
        }
        Item item = stack.getItem();
        ResourceLocation texture = cache.get(item);
        if (texture != null) return texture;

        if (!(stack.getItem() instanceof ArmorItem armorItem)) return null;
        // Accessories resolve their texture through the HEAD slot, with the outer model layer.
        texture = armani$getArmorTexture(armorItem, stack, player, EquipmentSlot.HEAD, false);
        if (texture == null) return null;
        cache.put(item, texture);
        return texture;
    }

    @Unique
    private static ResourceLocation armani$getArmorTexture(ArmorItem armorItem, ItemStack stack, LocalPlayer player, EquipmentSlot slot, boolean innerModel) {
        // Takes the material's first layer only. A material with no layers returns null, which
        // callers treat as "do not draw".
        List<ArmorMaterial.Layer> layers = armorItem.getMaterial().value().layers();
        if (layers.isEmpty()) return null;
        return armorItem.getArmorTexture(stack, player, slot, layers.get(0), innerModel);
    }

    @Unique
    private static void armani$prepareAccessoryArmsOnly(HumanoidModel<?> model, HumanoidModel<?> parentModel, Map<ModelPart, Boolean> visibilityBackup, Map<ModelPart, List<Object>> cubesBackup, Map<ModelPart, float[]> transformBackup) {
        // Every ModelPart field is hidden first and then only the arms are re-shown. For example,
        // rightArm is stored as true, set false, then set true again, and its backup still holds
        // true.
        armani$hideAllModelParts(model, visibilityBackup);
        if (model instanceof ModelArmorAccessories<?> accessoryModel) {
            // The arms take the parent arms' position, rotation and scale, so the baked accessory
            // follows the player's first-person arm pose.
            armani$copyTransform(accessoryModel.rightArm, parentModel.rightArm, transformBackup);
            armani$copyTransform(accessoryModel.leftArm, parentModel.leftArm, transformBackup);
            armani$setVisible(accessoryModel.rightArm, true, visibilityBackup);
            armani$setVisible(accessoryModel.leftArm, true, visibilityBackup);
            // The arm parts keep their children but lose their own cubes, leaving only the
            // accessory geometry attached beneath them.
            armani$removeParentArmCubes(accessoryModel.rightArm, cubesBackup);
            armani$removeParentArmCubes(accessoryModel.leftArm, cubesBackup);
        }
    }

    @Unique
    private static void armani$prepareAboveArmorArmsOnly(HumanoidModel<?> model, HumanoidModel<?> parentModel, Map<ModelPart, Boolean> visibilityBackup, Map<ModelPart, float[]> transformBackup, Map<ModelPart, List<Object>> cubesBackup) {
        armani$hideAllModelParts(model, visibilityBackup);
        if (model instanceof ModelArmorAccessories<?> accessoryModel) {
            // Transforms are copied before the scales are overwritten, so the backup holds the
            // model's own scale and armani$restoreTransforms also undoes the multiplier.
            armani$copyTransform(accessoryModel.body, parentModel.body, transformBackup);
            armani$copyTransform(accessoryModel.rightArm, parentModel.rightArm, transformBackup);
            armani$copyTransform(accessoryModel.leftArm, parentModel.leftArm, transformBackup);
            // Each scale is the parent's scale times the multiplier; for example, a parent body
            // yScale of 1.0 becomes 1.095 here.
            accessoryModel.body.xScale = parentModel.body.xScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.body.yScale = parentModel.body.yScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.body.zScale = parentModel.body.zScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.rightArm.xScale = parentModel.rightArm.xScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.rightArm.yScale = parentModel.rightArm.yScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.rightArm.zScale = parentModel.rightArm.zScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.leftArm.xScale = parentModel.leftArm.xScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.leftArm.yScale = parentModel.leftArm.yScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            accessoryModel.leftArm.zScale = parentModel.leftArm.zScale * ARMANI$FIRST_PERSON_ABOVE_ARM_SCALE;
            armani$setVisible(accessoryModel.body, true, visibilityBackup);
            armani$setVisible(accessoryModel.rightArm, true, visibilityBackup);
            armani$setVisible(accessoryModel.leftArm, true, visibilityBackup);
            armani$removeParentArmCubes(accessoryModel.rightArm, cubesBackup);
            armani$removeParentArmCubes(accessoryModel.leftArm, cubesBackup);
        }
    }

    @Unique
    private static void armani$prepareChestArmorOnly(HumanoidModel<?> model, HumanoidModel<?> parentModel, Map<ModelPart, Boolean> visibilityBackup, Map<ModelPart, float[]> transformBackup) {
        // Chest armor keeps the body and both arms with their cubes intact, posed like the parent
        // model; every other part stays hidden.
        armani$hideAllModelParts(model, visibilityBackup);
        armani$copyTransform(model.body, parentModel.body, transformBackup);
        armani$copyTransform(model.rightArm, parentModel.rightArm, transformBackup);
        armani$copyTransform(model.leftArm, parentModel.leftArm, transformBackup);
        armani$setVisible(model.body, true, visibilityBackup);
        armani$setVisible(model.rightArm, true, visibilityBackup);
        armani$setVisible(model.leftArm, true, visibilityBackup);
    }

    @Unique
    private static void armani$copyTransform(ModelPart target, ModelPart source, Map<ModelPart, float[]> transformBackup) {
        if (target == null || source == null) {
            return;
        }
        // Only the first call for a part saves values, so repeated copies during one preparation
        // still restore the pose from before preparation.
        if (!transformBackup.containsKey(target)) {
            transformBackup.put(target, new float[] {
                target.x, target.y, target.z,
                target.xRot, target.yRot, target.zRot,
                target.xScale, target.yScale, target.zScale
            });
        }
        // Position, rotation and scale are copied as nine plain floats, in the same order the
        // backup array uses.
        target.x = source.x;
        target.y = source.y;
        target.z = source.z;
        target.xRot = source.xRot;
        target.yRot = source.yRot;
        target.zRot = source.zRot;
        target.xScale = source.xScale;
        target.yScale = source.yScale;
        target.zScale = source.zScale;
    }

    @Unique
    private static void armani$restoreTransforms(Map<ModelPart, float[]> transformBackup) {
        // A null map means no transforms were changed, so there is nothing to undo.
        if (transformBackup == null) {
            return;
        }
        for (Map.Entry<ModelPart, float[]> entry : transformBackup.entrySet()) {
            ModelPart part = entry.getKey();
            float[] values = entry.getValue();
            // Indices 0 to 2 are position, 3 to 5 rotation and 6 to 8 scale, matching the array
            // built in armani$copyTransform.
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
        transformBackup.clear();
    }

    @Unique
    private static void armani$hideAllModelParts(HumanoidModel<?> model, Map<ModelPart, Boolean> visibilityBackup) {
        // Field lists are cached per runtime class, so each model class pays the reflection cost
        // only once.
        Class<?> modelClass = model.getClass();
        Field[] fields = ARMANI$MODEL_FIELDS_CACHE.get(modelClass);
        if (fields == null) {
            List<Field> result = new ArrayList<>();
            // Walks up to Object, so inherited HumanoidModel fields such as head, body and the
            // limbs are included alongside subclass fields.
            for (Class<?> type = modelClass; type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Fields whose type is ModelPart or a subclass of it qualify.
                    if (!ModelPart.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    try {
                        // A field that refuses setAccessible is left out of the cached list rather
                        // than failing the whole scan.
                        field.setAccessible(true);
                    } catch (Throwable ignored) {
                        continue;
                    }
                    result.add(field);
                }
            }
            fields = result.toArray(new Field[0]);
            ARMANI$MODEL_FIELDS_CACHE.put(modelClass, fields);
        }

        for (Field field : fields) {
            try {
                // Values are read from this model instance; a null field fails the instanceof test
                // and is skipped.
                Object part = field.get(model);
                if (part instanceof ModelPart modelPart) {
                    armani$setVisible(modelPart, false, visibilityBackup);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Unique
    private static void armani$removeParentArmCubes(ModelPart part, Map<ModelPart, List<Object>> restoreCubes) {
        // A null part or a null backup map (chest bakes pass none) leaves the cubes untouched.
        if (part == null || restoreCubes == null) {
            return;
        }
        Field cubesField = armani$getCubesField();
        if (cubesField == null) {
            return;
        }
        try {
            // Anything other than a List in the cube field leaves the part as it is and records
            // nothing.
            Object value = cubesField.get(part);
            if (!(value instanceof List<?> list)) {
                return;
            }
            // The list is copied, then the part gets an empty list of its own, since the baked
            // list can't be changed.
            restoreCubes.put(part, new ArrayList<Object>(list));
            cubesField.set(part, new ArrayList<Object>());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Procura, por reflexão, o primeiro campo do tipo List em ModelPart (a lista de cubos).
     */
    @Unique
    private static Field armani$getCubesField() {
        // Memoized: after the first search, the stored field (possibly null) is returned without
        // reflection.
        if (ARMANI$CUBES_FIELD_SEARCHED) {
            return ARMANI$CUBES_FIELD;
        }
        // The flag is set before searching, so a search that finds nothing is not repeated.
        ARMANI$CUBES_FIELD_SEARCHED = true;
        // Scans ModelPart and its superclasses, taking the first List-typed field that can be made
        // accessible.
        for (Class<?> type = ModelPart.class; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                } catch (Throwable ignored) {
                    continue;
                }
                ARMANI$CUBES_FIELD = field;
                return field;
            }
        }
        return null;
    }

    @Unique
    private static void armani$setVisible(ModelPart part, boolean visible, Map<ModelPart, Boolean> visibilityBackup) {
        // A null part is ignored, so model fields left unset cause no error.
        if (part == null) return;
        // Only the first value seen is kept. Hiding and then re-showing a part still restores its
        // value from before preparation.
        if (!visibilityBackup.containsKey(part)) {
            visibilityBackup.put(part, part.visible);
        }
        part.visible = visible;
    }

    @Unique
    private static void armani$restoreVisibility(Map<ModelPart, Boolean> visibilityBackup) {
        if (visibilityBackup == null) return;
        for (Map.Entry<ModelPart, Boolean> entry : visibilityBackup.entrySet()) {
            try {
                // Each part gets back the flag recorded before it was first changed.
                entry.getKey().visible = entry.getValue();
            } catch (Throwable ignored) {
            }
        }
        visibilityBackup.clear();
    }

    @Unique
    @SuppressWarnings("unchecked")
    private static void armani$restoreCubes(Map<ModelPart, List<Object>> restoreCubes) {
        if (restoreCubes == null || restoreCubes.isEmpty()) {
            return;
        }
        // Without a cube field nothing could have been removed, so there is nothing to put back.
        Field cubesField = armani$getCubesField();
        if (cubesField == null) {
            return;
        }
        for (Map.Entry<ModelPart, List<Object>> entry : restoreCubes.entrySet()) {
            try {
                // Refills whatever list the part holds now instead of setting the field again, so
                // the part keeps the list object it was given during stripping.
                Object value = cubesField.get(entry.getKey());
                if (value instanceof List<?> list) {
                    // The cubes are refilled into the part's current list, the one that
                    // armani$removeParentArmCubes gave it.
                    list.clear();
                    ((List<Object>) list).addAll(entry.getValue());
                }
            } catch (Throwable ignored) {
            }
        }
        restoreCubes.clear();
    }

    @Unique
    private static void armani$restore(LocalPlayer player) {
        // The per-thread map is empty when the HEAD hook changed nothing, so most calls return
        // here.
        Map<EquipmentSlot, ItemStack> backup = ARMANI$BACKUP.get();
        if (backup.isEmpty()) return;

        // With a null player the copies cannot be written back, but the map is still cleared so
        // they are not applied later.
        if (player != null) {
            for (Map.Entry<EquipmentSlot, ItemStack> entry : backup.entrySet()) {
                player.setItemSlot(entry.getKey(), entry.getValue());
            }
        }
        backup.clear();
    }

    @Unique
    private static int armani$getArmorIndex(EquipmentSlot slot) {
        // Maps armor slots to the accessory inventory's armor indices 0 to 3. Any other slot gives
        // -1, which the HEAD hook skips.
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            default -> -1;
        };
    }
}
