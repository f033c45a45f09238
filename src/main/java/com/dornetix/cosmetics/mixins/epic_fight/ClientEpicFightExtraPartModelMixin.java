/*
 * Hides the skin overlay layers (hat, jacket, sleeves, pants) of the player mesh that Epic Fight
 * prepares, so cosmetics are not drawn over them. Hiding happens only in Epic Fight battle mode,
 * and only when a visible accessory slot holds an ItemArmorCosmetic or ItemAccesoryCosmetic. The
 * injected hook hides all six layers at once. The static helpers work out which regions to hide:
 * armani$getCosmeticFlags builds per-region flags from armor slots and from accessory model parts
 * via armani$getAccessoryFlags. armani$shouldHidePhysicalArmor pairs an armor slot with the
 * inventory's armor visibility through armani$getArmorIndex.
 */
package com.dornetix.cosmetics.mixins.epic_fight;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ArmorAccessoriesModel;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.EpicFightUtils;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer", priority = 3000, remap = false)
public abstract class ClientEpicFightExtraPartModelMixin {
    /**
     * Running at TAIL lets these changes override whatever prepareModel set on the mesh. With
     * require = 0, a missing prepareModel does not fail startup.
     */
    @Inject(method = "prepareModel", at = @At("TAIL"), remap = false, require = 0)
    private void armani$hideSkinLayers(
            HumanoidMesh mesh,
            AbstractClientPlayer player,
            AbstractClientPlayerPatch<AbstractClientPlayer> entityPatch,
            PlayerRenderer renderer,
            CallbackInfo ci) {

        if (mesh == null || player == null) return;
        // Outside battle mode the mesh is left exactly as prepareModel configured it.
        if (!EpicFightUtils.isEpicFightBattleMode(player)) return;

        // A player without the accessories capability yields null here and the method returns
        // without touching the mesh.
        PlayerAccessoryInventory inventory = player.getCapability(ModCapabilities.PLAYER_ACCESSORIES)
                .map(h -> (PlayerAccessoryInventory) h)
                .orElse(null);
        if (inventory == null) return;

        boolean hasCosmetic = false;
        // The scan stops at the first qualifying item. Example: slot 0 is hidden and holds an
        // armor cosmetic, and slot 2 is visible and holds an accessory. Slot 0 is skipped by the
        // isVisible check, and the loop breaks at i = 2 with hasCosmetic true. Stacks that pass
        // the m_41619_ test are skipped.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) continue;

            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();
            if (item instanceof ItemArmorCosmetic || item instanceof ItemAccesoryCosmetic) {
                hasCosmetic = true;
                break;
            }
        }

        if (!hasCosmetic) return;

        // All six layers are hidden whichever region the cosmetic covers. Each part is
        // null-checked on its own, so a mesh lacking one layer still hides the rest.
        if (mesh.hat != null) mesh.hat.setHidden(true);
        if (mesh.jacket != null) mesh.jacket.setHidden(true);
        if (mesh.leftSleeve != null) mesh.leftSleeve.setHidden(true);
        if (mesh.rightSleeve != null) mesh.rightSleeve.setHidden(true);
        if (mesh.leftPants != null) mesh.leftPants.setHidden(true);
        if (mesh.rightPants != null) mesh.rightPants.setHidden(true);
    }

    /**
     * Returns true only if the slot maps to an armor index, the inventory marks that index
     * armor-visible, and the player's stack in that slot fails the m_41619_ test. Example:
     * MAINHAND maps to -1, so the result is false.
     */
    @Unique
    private static boolean armani$shouldHidePhysicalArmor(
            PlayerAccessoryInventory inventory,
            EquipmentSlot slot,
            AbstractClientPlayer player
    ) {
        int physicalSlot = armani$getArmorIndex(slot);
        if (physicalSlot < 0) return false;
        if (!inventory.isArmorVisible(physicalSlot)) return false;

        return !player.m_6844_(slot).m_41619_();
    }

    /**
     * Returns four flags in the fixed order hat, jacket, sleeves, pants. Callers and
     * armani$getAccessoryFlags rely on this index order.
     */
    @Unique
    private static boolean[] armani$getCosmeticFlags(
            AbstractClientPlayer player,
            PlayerRenderer renderer,
            PlayerAccessoryInventory inventory
    ) {
        boolean hideHat = false;
        boolean hideJacket = false;
        boolean hideSleeves = false;
        boolean hidePants = false;

        // The renderer's model is passed to getHumanoidArmorModel as the default model for
        // accessory lookups.
        HumanoidModel<?> defaultModel = renderer.m_7200_();

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) continue;

            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();

            if (item instanceof ItemArmorCosmetic armorItem) {
                EquipmentSlot slot = armorItem.m_266204_().m_266308_();

                // A CHEST cosmetic sets both jacket and sleeves. LEGS and FEET both map to pants.
                // Any other slot sets nothing.
                switch (slot) {
                    case HEAD -> {
                        hideHat = true;
                    }
                    case CHEST -> {
                        hideJacket = true;
                        hideSleeves = true;
                    }
                    case LEGS, FEET -> {
                        hidePants = true;
                    }
                    default -> {
                    }
                }
            }

            else if (item instanceof ItemAccesoryCosmetic) {
                // The accessory model is always requested for the HEAD slot. Any Throwable is
                // swallowed, so a failing item adds no flags and the loop moves on to the next
                // slot.
                try {
                    HumanoidModel<?> accessoryModel = IClientItemExtensions.of(stack)
                            .getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, defaultModel);

                    // Only ArmorAccessoriesModel contributes. Its flags are OR-ed in, so one item
                    // can add to regions that earlier items already flagged but never clear them.
                    if (accessoryModel instanceof ArmorAccessoriesModel<?> accessories) {
                        boolean[] accessoryFlags = armani$getAccessoryFlags(accessories);

                        hideHat |= accessoryFlags[0];
                        hideJacket |= accessoryFlags[1];
                        hideSleeves |= accessoryFlags[2];
                        hidePants |= accessoryFlags[3];
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return new boolean[]{
                hideHat,
                hideJacket,
                hideSleeves,
                hidePants
        };
    }

    /**
     * Each flag is set if any part in its group is visible. The sword, staff, collar, back and
     * pocket parts all count toward the jacket flag, not the sleeves.
     */
    @Unique
    private static boolean[] armani$getAccessoryFlags(ArmorAccessoriesModel<?> accessories) {
        boolean hideHat = false;
        boolean hideJacket = false;
        boolean hideSleeves = false;
        boolean hidePants = false;

        if (armani$isVisible(accessories.accessoriesHead)) hideHat = true;
        if (armani$isVisible(accessories.head_mask)) hideHat = true;
        if (armani$isVisible(accessories.head_visor)) hideHat = true;
        if (armani$isVisible(accessories.head_crown)) hideHat = true;

        if (armani$isVisible(accessories.accessoriesBody)) hideJacket = true;
        if (armani$isVisible(accessories.angelCollar)) hideJacket = true;
        if (armani$isVisible(accessories.bodyBack)) hideJacket = true;
        if (armani$isVisible(accessories.bulmaPocketLeft)) hideJacket = true;
        if (armani$isVisible(accessories.bulmaPocketRight)) hideJacket = true;

        if (armani$isVisible(accessories.trunksSword1)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword2)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword3)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword4)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword5)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword6)) hideJacket = true;
        if (armani$isVisible(accessories.trunksSword7)) hideJacket = true;

        if (armani$isVisible(accessories.kisameSword1)) hideJacket = true;
        if (armani$isVisible(accessories.kisameSword2)) hideJacket = true;
        if (armani$isVisible(accessories.kisameSword3)) hideJacket = true;

        if (armani$isVisible(accessories.sacredStaff)) hideJacket = true;

        if (armani$isVisible(accessories.accessoriesRightArm)) hideSleeves = true;
        if (armani$isVisible(accessories.accessoriesLeftArm)) hideSleeves = true;

        if (armani$isVisible(accessories.accessoriesRightLeg)) hidePants = true;
        if (armani$isVisible(accessories.accessoriesLeftLeg)) hidePants = true;

        return new boolean[]{
                hideHat,
                hideJacket,
                hideSleeves,
                hidePants
        };
    }

    /**
     * A null part yields false, so an accessory model lacking a part sets no flag for it.
     */
    @Unique
    private static boolean armani$isVisible(ModelPart part) {
        return part != null && part.f_104207_;
    }

    // Maps an armor slot to the index used by the accessory inventory's armor visibility.
    @Unique
    private static int armani$getArmorIndex(EquipmentSlot slot) {
        // The four armor slots map to 0–3. Every other slot gives -1, which
        // armani$shouldHidePhysicalArmor treats as nothing to hide.
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            default -> -1;
        };
    }
}
