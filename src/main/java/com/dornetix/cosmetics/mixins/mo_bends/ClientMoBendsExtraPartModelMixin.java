/*
 * Temporarily hides the player model's overlay layers during PlayerRenderer.render for players
 * that MoBendsUtils reports as Mo' Bends players. The hiding applies to the regions covered by
 * visible cosmetics in the accessory inventory. The HEAD injection computes region flags with
 * armani$getFlags, saves the six layer visibilities into instance fields, and turns off the
 * flagged layers. The RETURN injection writes the saved values back. The two hooks share
 * per-renderer state, so each HEAD call must be paired with its RETURN call before the next render
 * on the same renderer.
 */
package com.dornetix.cosmetics.mixins.mo_bends;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.client.models.armor.ArmorAccessoriesModel;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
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

@Pseudo
@Mixin(value = PlayerRenderer.class, priority = 3000, remap = true)
public abstract class ClientMoBendsExtraPartModelMixin {
    /**
     * Set only after a HEAD call has saved the layer state. It tells the RETURN hook whether there
     * is anything to restore.
     */
    @Unique
    private boolean armani$rendering;

    /**
     * This and the five fields below hold the values captured before hiding. The RETURN hook reads
     * them back.
     */
    @Unique
    private boolean armani$hatVisible;

    @Unique
    private boolean armani$jacketVisible;

    @Unique
    private boolean armani$leftSleeveVisible;

    @Unique
    private boolean armani$rightSleeveVisible;

    @Unique
    private boolean armani$leftPantsVisible;

    @Unique
    private boolean armani$rightPantsVisible;

    @Inject(method = "render", at = @At("HEAD"), remap = true)
    private void armani$beforeRender(
            AbstractClientPlayer player,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        // Cleared first so any early return below leaves restoring disabled. Otherwise afterRender
        // could write values saved for a previous player.
        armani$rendering = false;

        if (!MoBendsUtils.isMoBendsPlayer(player)) return;

        PlayerAccessoryInventory inventory = player.getCapability(ModCapabilities.PLAYER_ACCESSORIES)
                .orElse(null);

        if (inventory == null) return;

        // The double cast is needed because the mixin class is not a PlayerRenderer at compile
        // time.
        PlayerRenderer renderer = (PlayerRenderer)(Object)this;
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();

        // Flags come back in the order head, body, arms, legs. They are applied to the hat,
        // jacket, sleeve and pants layers respectively.
        boolean[] flags = armani$getFlags(player, model, inventory);

        // Remember the layer visibility so it can be restored after rendering
        armani$hatVisible = model.f_102809_.f_104207_;
        // All six layers are saved, not just the flagged ones, so the restore can write every
        // field without tracking which ones changed.
        armani$jacketVisible = model.f_103378_.f_104207_;
        armani$leftSleeveVisible = model.f_103374_.f_104207_;
        armani$rightSleeveVisible = model.f_103375_.f_104207_;
        armani$leftPantsVisible = model.f_103376_.f_104207_;
        armani$rightPantsVisible = model.f_103377_.f_104207_;

        // Only flagged layers are switched off. Example: a lone CHEST armor cosmetic gives flags
        // [false, true, true, false], so the jacket and both sleeves are hidden while the hat and
        // pants keep their current values.
        if (flags[0]) model.f_102809_.f_104207_ = false;
        if (flags[1]) model.f_103378_.f_104207_ = false;

        if (flags[2]) {
            model.f_103374_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
        }

        if (flags[3]) {
            model.f_103376_.f_104207_ = false;
            model.f_103377_.f_104207_ = false;
        }

        // Armed last, so the RETURN hook restores only after a full save has happened.
        armani$rendering = true;
    }

    @Inject(method = "render", at = @At("RETURN"), remap = true)
    private void armani$afterRender(
            AbstractClientPlayer player,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        // Nothing was saved for this call, so the model is left as render finished with it.
        if (!armani$rendering) return;

        PlayerRenderer renderer = (PlayerRenderer)(Object)this;
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();

        model.f_102809_.f_104207_ = armani$hatVisible;
        model.f_103378_.f_104207_ = armani$jacketVisible;
        model.f_103374_.f_104207_ = armani$leftSleeveVisible;
        model.f_103375_.f_104207_ = armani$rightSleeveVisible;
        model.f_103376_.f_104207_ = armani$leftPantsVisible;
        model.f_103377_.f_104207_ = armani$rightPantsVisible;

        // Cleared so a later render that hides nothing does not reapply these saved values.
        armani$rendering = false;
    }

    /**
     * Applies the same slot-to-region and part-to-region grouping as the Epic Fight mixin's
     * helpers. Results are OR-ed across all visible, non-skipped slots.
     */
    @Unique
    private static boolean[] armani$getFlags(
            AbstractClientPlayer player,
            PlayerModel<AbstractClientPlayer> model,
            PlayerAccessoryInventory inventory
    ) {
        boolean hideHead = false;
        boolean hideBody = false;
        boolean hideArms = false;
        boolean hideLegs = false;

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) continue;

            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();

            if (item instanceof ItemArmorCosmetic armorItem) {
                // The three checks are independent. A CHEST item sets both body and arms, and LEGS
                // or FEET set legs.
                EquipmentSlot slot = armorItem.m_266204_().m_266308_();

                if (slot == EquipmentSlot.HEAD) hideHead = true;

                if (slot == EquipmentSlot.CHEST) {
                    hideBody = true;
                    hideArms = true;
                }

                if (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) {
                    hideLegs = true;
                }
            }

            else if (item instanceof ItemAccesoryCosmetic) {
                // The accessory model is always requested for the HEAD slot with the player model
                // as the default. Any Throwable is swallowed, so a failing item contributes
                // nothing.
                try {
                    HumanoidModel<?> genericAccessoryModel = IClientItemExtensions.of(stack)
                            .getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, model);

                    // Accessories whose model is not an ArmorAccessoriesModel are skipped without
                    // affecting the flags.
                    if (!(genericAccessoryModel instanceof ArmorAccessoriesModel<?> accessory)) {
                        continue;
                    }

                    if (armani$visible(accessory.accessoriesHead)) hideHead = true;
                    if (armani$visible(accessory.head_mask)) hideHead = true;
                    if (armani$visible(accessory.head_visor)) hideHead = true;
                    if (armani$visible(accessory.head_crown)) hideHead = true;

                    if (armani$visible(accessory.accessoriesBody)) hideBody = true;
                    if (armani$visible(accessory.angelCollar)) hideBody = true;
                    if (armani$visible(accessory.bodyBack)) hideBody = true;
                    if (armani$visible(accessory.bulmaPocketLeft)) hideBody = true;
                    if (armani$visible(accessory.bulmaPocketRight)) hideBody = true;

                    // The sword and staff parts count toward the body flag, not the arms.
                    if (armani$visible(accessory.trunksSword1)) hideBody = true;
                    if (armani$visible(accessory.trunksSword2)) hideBody = true;
                    if (armani$visible(accessory.trunksSword3)) hideBody = true;
                    if (armani$visible(accessory.trunksSword4)) hideBody = true;
                    if (armani$visible(accessory.trunksSword5)) hideBody = true;
                    if (armani$visible(accessory.trunksSword6)) hideBody = true;
                    if (armani$visible(accessory.trunksSword7)) hideBody = true;

                    if (armani$visible(accessory.kisameSword1)) hideBody = true;
                    if (armani$visible(accessory.kisameSword2)) hideBody = true;
                    if (armani$visible(accessory.kisameSword3)) hideBody = true;

                    if (armani$visible(accessory.sacredStaff)) hideBody = true;

                    if (armani$visible(accessory.accessoriesRightArm)) hideArms = true;
                    if (armani$visible(accessory.accessoriesLeftArm)) hideArms = true;

                    if (armani$visible(accessory.accessoriesRightLeg)) hideLegs = true;
                    if (armani$visible(accessory.accessoriesLeftLeg)) hideLegs = true;
                } catch (Throwable ignored) {
                }
            }
        }

        return new boolean[]{
                hideHead,
                hideBody,
                hideArms,
                hideLegs
        };
    }

    /**
     * A null part counts as false, so missing parts never set a flag.
     */
    @Unique
    private static boolean armani$visible(ModelPart part) {
        return part != null && part.f_104207_;
    }
}
