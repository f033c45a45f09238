/*
 * Adjusts a player model after each setupAnim call on HumanoidModel, turning off outer parts that
 * are covered by real armor or by visible items in the player's accessory capability inventory.
 * The injected method first resets the f_102809_ part to shown, reads the PLAYER_ACCESSORIES
 * capability, and then gathers hide decisions from three sources: the HEAD equipment slot, the
 * visible armor flag for each armor index, and two helpers that scan the cosmetic slots. The
 * helpers are static and keep no state. Their boolean results end up in the f_104207_ flag of six
 * model parts.
 */
package com.dornetix.cosmetics.mixins;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ArmorAccessoriesModel;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 3000)
public class ClientExtraPartModelMixin {

    /**
     * Injecting at TAIL means these flag writes run after the base setupAnim body, so within this
     * call they are the last values set.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void armani_cosmetics$hideCoveredSkinLayers(LivingEntity livingEntity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callbackInfo) {
        // Entities other than players that use HumanoidModel are left exactly as the base method
        // set them.
        if (!(livingEntity instanceof Player player)) {
            return;
        }

        PlayerModel<?> playerModel = (PlayerModel<?>) (Object) this;
        // The model object keeps its field values between calls, so this reset is needed; without
        // it, a false written for an earlier player or frame would stay in place.
        playerModel.f_102809_.f_104207_ = true;
        boolean hideJacket = false;
        boolean hideSleeves = false;
        boolean hidePants = false;

        PlayerAccessoryInventory inventory = player.getCapability(ModCapabilities.PLAYER_ACCESSORIES)
                .map(capability -> (PlayerAccessoryInventory) capability)
                .orElse(null);

        // Without the capability, all five parts are forced to shown, so no hiding left over from
        // an earlier call can persist.
        if (inventory == null) {
            playerModel.f_103378_.f_104207_ = true;
            playerModel.f_103374_.f_104207_ = true;
            playerModel.f_103375_.f_104207_ = true;
            playerModel.f_103376_.f_104207_ = true;
            playerModel.f_103377_.f_104207_ = true;
            return;
        }

        // The head part is hidden if either the HEAD slot holds a stack whose m_41619_ is false or
        // a cosmetic head is found below. Both checks only ever write false, so either one alone
        // is enough.
        ItemStack equippedHead = player.m_6844_(EquipmentSlot.HEAD);
        if (!equippedHead.m_41619_()) {
            playerModel.f_102809_.f_104207_ = false;
        }
        if (armani_cosmetics$isCosmeticHeadEquipped(player, playerModel, inventory)) {
            playerModel.f_102809_.f_104207_ = false;
        }

        // Covered chest armor hides both the jacket part and the two sleeve parts, while legs hide
        // only the two pant parts.
        if (armani_cosmetics$shouldHidePhysicalArmor(player, inventory, EquipmentSlot.CHEST)) {
            hideJacket = true;
            hideSleeves = true;
        }
        if (armani_cosmetics$shouldHidePhysicalArmor(player, inventory, EquipmentSlot.LEGS)) {
            hidePants = true;
        }

        // The array is read by position in the order built at the end of getCosmeticFlags: index 0
        // is jacket, 1 is sleeves, 2 is pants. The OR means cosmetics can add hiding but never
        // undo hiding caused by armor.
        boolean[] cosmeticFlags = armani_cosmetics$getCosmeticFlags(player, playerModel, inventory);
        hideJacket |= cosmeticFlags[0];
        hideSleeves |= cosmeticFlags[1];
        hidePants |= cosmeticFlags[2];

        // Each part's flag is the inverse of its hide decision. Sleeves drive two parts, and pants
        // drive two.
        playerModel.f_103378_.f_104207_ = !hideJacket;
        playerModel.f_103374_.f_104207_ = !hideSleeves;
        playerModel.f_103375_.f_104207_ = !hideSleeves;
        playerModel.f_103376_.f_104207_ = !hidePants;
        playerModel.f_103377_.f_104207_ = !hidePants;
    }

    @Unique
    private static boolean armani_cosmetics$isCosmeticHeadEquipped(Player player, PlayerModel<?> playerModel, PlayerAccessoryInventory inventory) {
        // Only slots marked visible with a stack whose m_41619_ is false are examined. The scan
        // returns true at the first head match.
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            // An ItemArmorCosmetic is judged only by the slot from m_266204_().m_266308_(). The
            // continue keeps it from also being tested as an accessory.
            if (stack.m_41720_() instanceof ItemArmorCosmetic itemArmorCosmetic) {
                if (itemArmorCosmetic.m_266204_().m_266308_() == EquipmentSlot.HEAD) {
                    return true;
                }
                continue;
            }
            if (stack.m_41720_() instanceof ItemAccesoryCosmetic) {
                try {
                    // Only an ArmorAccessoriesModel result counts, and any one of its four head
                    // parts being visible is enough.
                    HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, playerModel);
                    if (!(model instanceof ArmorAccessoriesModel<?> accessoriesModel)) {
                        continue;
                    }
                    if (armani_cosmetics$isVisible(accessoriesModel.accessoriesHead)) {
                        return true;
                    }
                    if (armani_cosmetics$isVisible(accessoriesModel.head_mask)) {
                        return true;
                    }
                    if (armani_cosmetics$isVisible(accessoriesModel.head_visor)) {
                        return true;
                    }
                    if (armani_cosmetics$isVisible(accessoriesModel.head_crown)) {
                        return true;
                    }
                } catch (Throwable ignored) {
                    // A model that fails to load is skipped.
                }
            }
        }
        return false;
    }

    @Unique
    private static boolean armani_cosmetics$shouldHidePhysicalArmor(Player player, PlayerAccessoryInventory inventory, EquipmentSlot slot) {
        // For example, CHEST maps to 1, so the check reads isArmorVisible(1). A slot such as
        // MAINHAND maps to -1 and returns false here.
        int armorIndex = armani_cosmetics$getArmorIndex(slot);
        if (armorIndex < 0) {
            return false;
        }
        if (!inventory.isArmorVisible(armorIndex)) {
            return false;
        }
        // The result is true only when the index is valid, the armor is flagged visible, and the
        // stack in that slot has m_41619_ false.
        return !player.m_6844_(slot).m_41619_();
    }

    @Unique
    private static boolean[] armani_cosmetics$getCosmeticFlags(Player player, PlayerModel<?> playerModel, PlayerAccessoryInventory inventory) {
        // These flags are only ever switched to true, so the order in which slots are scanned does
        // not change the result.
        boolean jacket = false;
        boolean sleeves = false;
        boolean legs = false;

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_41720_() instanceof ItemArmorCosmetic itemArmorCosmetic) {
                EquipmentSlot slot = itemArmorCosmetic.m_266204_().m_266308_();
                // HEAD and other slots are ignored here because head coverage is handled by
                // armani_cosmetics$isCosmeticHeadEquipped.
                switch (slot) {
                    case CHEST -> {
                        jacket = true;
                        sleeves = true;
                    }
                    case LEGS -> legs = true;
                    default -> {
                    }
                }
                continue;
            }
            if (!(stack.m_41720_() instanceof ItemAccesoryCosmetic)) {
                continue;
            }

            try {
                // The model is looked up with the HEAD slot even here, where body, arm and leg
                // parts are checked, matching the lookup in the head check.
                HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, playerModel);
                if (!(model instanceof ArmorAccessoriesModel<?> accessoriesModel)) {
                    continue;
                }

                // Any single visible part from this list hides the jacket.
                if (armani_cosmetics$isVisible(accessoriesModel.accessoriesBody)
                        || armani_cosmetics$isVisible(accessoriesModel.angelCollar)
                        || armani_cosmetics$isVisible(accessoriesModel.bodyBack)
                        || armani_cosmetics$isVisible(accessoriesModel.bulmaPocketLeft)
                        || armani_cosmetics$isVisible(accessoriesModel.bulmaPocketRight)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword1)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword2)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword3)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword4)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword5)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword6)
                        || armani_cosmetics$isVisible(accessoriesModel.trunksSword7)
                        || armani_cosmetics$isVisible(accessoriesModel.kisameSword1)
                        || armani_cosmetics$isVisible(accessoriesModel.kisameSword2)
                        || armani_cosmetics$isVisible(accessoriesModel.kisameSword3)
                        || armani_cosmetics$isVisible(accessoriesModel.sacredStaff)) {
                    jacket = true;
                }
                // Either arm part being visible hides both sleeves.
                if (armani_cosmetics$isVisible(accessoriesModel.accessoriesRightArm)
                        || armani_cosmetics$isVisible(accessoriesModel.accessoriesLeftArm)) {
                    sleeves = true;
                }
                // Either leg part being visible hides both pant parts.
                if (armani_cosmetics$isVisible(accessoriesModel.accessoriesRightLeg)
                        || armani_cosmetics$isVisible(accessoriesModel.accessoriesLeftLeg)) {
                    legs = true;
                }
            } catch (Throwable ignored) {
                // A model that fails to load is skipped.
            }
        }

        return new boolean[] {jacket, sleeves, legs};
    }

    @Unique
    private static boolean armani_cosmetics$isVisible(ModelPart part) {
        // A null part counts as not visible, so a model that lacks a listed part never causes
        // hiding.
        return part != null && part.f_104207_;
    }

    @Unique
    private static int armani_cosmetics$getArmorIndex(EquipmentSlot slot) {
        // Covers the four armor slots in order 0 to 3. For example, FEET gives 3 and any other
        // slot gives -1, which callers treat as not armor.
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            default -> -1;
        };
    }
}
