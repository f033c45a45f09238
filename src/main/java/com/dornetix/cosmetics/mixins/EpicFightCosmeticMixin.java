/*
 * Hooks Epic Fight's patched living-entity renderer so that a player in Epic Fight battle mode,
 * drawn by a PlayerRenderer, shows cosmetics from the PLAYER_ACCESSORIES capability. At the head
 * of render, armor slots are swapped for matching armor cosmetics, or emptied when armor is
 * hidden, and the originals go into a per-thread backup. At the tail of render, that backup is
 * written back. At the tail of renderLayer, every visible accessory slot is also drawn by binding
 * ArmorAccessoriesModel parts to the head and torso joints of the animated armature. The swap and
 * the restore must pair on the same thread, which is why the backup and its flag are ThreadLocal.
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
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Pseudo
@Mixin(targets = "yesman/epicfight/client/renderer/patched/entity/PatchedLivingEntityRenderer", remap = false)
public abstract class EpicFightCosmeticMixin {

    /**
     * Fixes the order of the swap in prepare; each entry maps to an armor-visibility index through
     * armani$getArmorIndex.
     */
    @Unique
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    @Unique
    private static final ThreadLocal<Map<EquipmentSlot, ItemStack>> armani$backup = ThreadLocal.withInitial( () -> new EnumMap<>( EquipmentSlot.class ) );

    @Unique
    private static final ThreadLocal<Boolean> armani$changed = ThreadLocal.withInitial( () -> false );

    /**
     * Y translation for torso-bound accessory parts, applied after the joint transform, so it acts
     * in the joint's space rather than world space.
     */
    @Unique
    private static final float BACK_ACCESSORY_Y_OFFSET = -0.75F;

    @Unique
    private static final float ARM_ACCESSORY_X_OFFSET = 0.078125F;

    @Unique
    private static final float ARM_ACCESSORY_Y_OFFSET = -0.75F;

    @Unique
    private static final float ARM_ACCESSORY_Z_OFFSET = 0.078125F;

    @Unique
    private static final float LEG_ACCESSORY_Y_OFFSET = -0.5F;

    /**
     * EpicFight 的 render 入口。
     *
     * 通过 remap = false 避免被 Forge remap 改签名。
     *
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At( "HEAD" ),
            remap = false
    )
    private void armani$prepare(
            LivingEntity entity,
            LivingEntityPatch entityPatch,
            LivingEntityRenderer<?, ?> renderer,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks,
            CallbackInfo ci
    )
    {
        // Only players qualify; the backup and the flag are touched only past these three guards.
        if( !( entity instanceof Player player ) )
            return;

        if( !EpicFightUtils.isEpicFightBattleMode( player ) )
            return;

        if( !( ( Object ) renderer instanceof PlayerRenderer ) )
            return;

        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();

        // Clearing first discards any leftovers, so each render starts with an empty backup and an
        // unset flag.
        backup.clear();
        armani$changed.set( false );

        // When the capability is absent, nothing is swapped and the flag stays false.
        player.getCapability( ModCapabilities.PLAYER_ACCESSORIES )
                .ifPresent( cap ->
                {
                    var accessories = ( PlayerAccessoryInventory ) cap;

                    for( EquipmentSlot slot : ARMOR_SLOTS )
                    {
                        // Example: LEGS gives index 2, so accessories.isArmorVisible(2) decides
                        // whether leg armor is hidden; every entry of ARMOR_SLOTS maps to 0 to 3.
                        int armorIndex = armani$getArmorIndex( slot );

                        if( armorIndex < 0 )
                            continue;

                        // The current stack is captured before any change so that restore can put
                        // the same object back.
                        ItemStack original = player.m_6844_( slot );
                        ItemStack cosmetic = armani$getArmorCosmetic( accessories, slot );
                        boolean armorVisible = accessories.isArmorVisible( armorIndex );

                        // A visible cosmetic for the slot wins whatever the armor visibility: the
                        // original is backed up, and the slot receives cosmetic.m_41777_() rather
                        // than the stack held in the accessory inventory.
                        if( !cosmetic.m_41619_() )
                        {
                            backup.put( slot, original );
                            player.m_8061_( slot, cosmetic.m_41777_() );
                            armani$changed.set( true );
                        }
                        else if( !armorVisible && !original.m_41619_() )
                        {
                            // No cosmetic, armor hidden and something equipped: the original is
                            // backed up and the slot is set to ItemStack.f_41583_. In the
                            // remaining cases (no cosmetic with visible armor, or nothing
                            // equipped), the slot is left alone and gets no backup entry.
                            backup.put( slot, original );
                            player.m_8061_( slot, ItemStack.f_41583_ );
                            armani$changed.set( true );
                        }
                    }
                } );
    }

    /**
     * EpicFight 的纯渲染层入口。
     *
     * 这里不修改玩家 ItemStack。
     * 只从 PlayerAccessoryInventory 取出需要渲染的装饰，
     * 再用 ArmorAccessoriesModel 的部件绑定到 Armature 骨骼上。
     *
     */
    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/LivingEntity;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At( "TAIL" ),
            remap = false
    )
    private void armani$renderAccessories(
            LivingEntityRenderer<?, ?> renderer,
            LivingEntityPatch entityPatch,
            LivingEntity entity,
            OpenMatrix4f[] poses,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks,
            CallbackInfo ci
    )
    {
        // Uses the same player, battle-mode and PlayerRenderer guards as prepare, plus null checks
        // on the patch and its armature, since every joint transform below needs both.
        if( !( entity instanceof AbstractClientPlayer player ) )
            return;

        if( !EpicFightUtils.isEpicFightBattleMode( player ) )
            return;

        if( !( ( Object ) renderer instanceof PlayerRenderer playerRenderer ) )
            return;

        if( entityPatch == null )
            return;

        // The armature serves both the joint lookup by field name and the bound transforms used
        // for every part.
        Armature armature = entityPatch.getArmature();

        if( armature == null )
            return;

        PlayerAccessoryInventory accessories = player.getCapability( ModCapabilities.PLAYER_ACCESSORIES )
                .map( cap -> ( PlayerAccessoryInventory ) cap )
                .orElse( null );

        if( accessories == null )
            return;

        // The player renderer's m_7200_ model is passed as the parent model to each
        // getHumanoidArmorModel call.
        HumanoidModel<?> parentModel = playerRenderer.m_7200_();

        // Every visible, non-empty slot is drawn, so several cosmetics can render in one pass.
        // ItemArmorCosmetic is tested first, so an item of both types takes the armor path; items
        // of neither type are ignored.
        for( int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++ )
        {
            if( !accessories.isVisible( i ) )
                continue;

            ItemStack stack = accessories.m_8020_( i );

            if( stack.m_41619_() )
                continue;

            if( stack.m_41720_() instanceof ItemArmorCosmetic armor )
            {
                armani$renderArmor( player, parentModel, stack, armor, entityPatch, armature, buffer, poseStack, packedLight, partialTicks );
            }
            else if( stack.m_41720_() instanceof ItemAccesoryCosmetic accessory )
            {
                armani$renderAccessory( player, parentModel, stack, accessory, entityPatch, armature, buffer, poseStack, packedLight, partialTicks );
            }
        }
    }

    /**
     * Resolves the Forge armor model for the cosmetic's own slot, requires it to be an
     * ArmorAccessoriesModel, resolves its texture and hands both to armani$renderArmorParts. Any
     * thrown error or unusable result returns silently, so a broken cosmetic draws nothing instead
     * of aborting the Epic Fight render.
     */
    @Unique
    private void armani$renderArmor(
            AbstractClientPlayer player,
            HumanoidModel<?> parentModel,
            ItemStack stack,
            ItemArmorCosmetic armor,
            LivingEntityPatch entityPatch,
            Armature armature,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks
    )
    {
        HumanoidModel<?> model;

        try
        {
            // armor.m_266204_().m_266308_() supplies the slot used for the model lookup and the
            // texture; the same value later selects which joint renderArmorParts draws on.
            model = IClientItemExtensions.of( stack ).getHumanoidArmorModel( player, stack, armor.m_266204_().m_266308_(), parentModel );
        }
        catch( Throwable ignored )
        {
            return;
        }

        // Any other model type, including a null result, ends the draw, because only
        // ArmorAccessoriesModel exposes the named parts drawn later.
        if( !( model instanceof ArmorAccessoriesModel<?> accessoryModel ) )
            return;

        String textureString;

        try
        {
            textureString = armor.getArmorTexture( stack, player, armor.m_266204_().m_266308_(), "" );
        }
        catch( Throwable ignored )
        {
            return;
        }

        // A null or empty texture string ends the draw before any ResourceLocation is built.
        if( textureString == null || textureString.isEmpty() )
            return;

        ResourceLocation texture = ResourceLocation.m_135820_( textureString );

        if( texture == null )
            return;

        // The tint is fixed at white: (0xFFFFFF >> 16) & 0xFF = 255, and 255 / 255.0F = 1.0F;
        // green and blue also come out as 1.0F, so the texture colors pass through unchanged.
        int color = 0xFFFFFF;

        float red = ( ( color >> 16 ) & 0xFF ) / 255.0F;
        float green = ( ( color >> 8 ) & 0xFF ) / 255.0F;
        float blue = ( color & 0xFF ) / 255.0F;

        // One consumer is requested per cosmetic, for the render type built from its texture.
        VertexConsumer consumer = buffer.m_6299_( RenderType.m_110473_( texture ) );

        armani$renderArmorParts(
                accessoryModel,
                armor.m_266204_().m_266308_(),
                entityPatch,
                armature,
                poseStack,
                consumer,
                packedLight,
                red,
                green,
                blue,
                partialTicks
        );
    }

    /**
     * Follows the same pipeline as renderArmor, except that the model is always requested for
     * CHEST, the texture for HEAD, and the tint comes from the item.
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
            float partialTicks
    )
    {
        HumanoidModel<?> model;

        try
        {
            model = IClientItemExtensions.of( stack ).getHumanoidArmorModel( player, stack, EquipmentSlot.CHEST, parentModel );
        }
        catch( Throwable ignored )
        {
            return;
        }

        if( !( model instanceof ArmorAccessoriesModel<?> accessoryModel ) )
            return;

        String textureString;

        try
        {
            textureString = accessory.getArmorTexture( stack, player, EquipmentSlot.HEAD, "" );
        }
        catch( Throwable ignored )
        {
            return;
        }

        if( textureString == null || textureString.isEmpty() )
            return;

        ResourceLocation texture = ResourceLocation.m_135820_( textureString );

        if( texture == null )
            return;

        // DEFAULT_COLOR stays in effect when getColor throws.
        int color = ItemAccesoryCosmetic.DEFAULT_COLOR;

        try
        {
            color = accessory.getColor( stack );
        }
        catch( Throwable ignored )
        {
        }

        // Unpacks 0xRRGGBB: for 0x3366FF, red = 0x33 / 255 = 0.2F, green = 0x66 / 255 = 0.4F and
        // blue = 1.0F. Bits above the low 24 are masked off.
        float red = ( ( color >> 16 ) & 0xFF ) / 255.0F;
        float green = ( ( color >> 8 ) & 0xFF ) / 255.0F;
        float blue = ( color & 0xFF ) / 255.0F;

        VertexConsumer consumer = buffer.m_6299_( RenderType.m_110473_( texture ) );

        armani$renderAccessoryParts(
                accessoryModel,
                entityPatch,
                armature,
                poseStack,
                consumer,
                packedLight,
                red,
                green,
                blue,
                partialTicks
        );
    }

    /**
     * Draws only for HEAD (visor and crown on the head joint) and CHEST (collar, back, pockets,
     * staff and swords on the torso joint); any other slot draws nothing.
     */
    @Unique
    private void armani$renderArmorParts(
            ArmorAccessoriesModel<?> model,
            EquipmentSlot slot,
            LivingEntityPatch entityPatch,
            Armature armature,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            float red,
            float green,
            float blue,
            float partialTicks
    )
    {
        if( slot == EquipmentSlot.HEAD )
        {
            // Falls back to joint id 9 when the armature has no usable public head field; a
            // negative id skips the slot.
            int headId = armani$getJointId( armature, "head", 9 );

            if( headId < 0 )
                return;

            // Push and pop bracket the joint transform so the caller's pose stack is back to its
            // prior depth afterward. The pop runs even when the transform fails and nothing is
            // drawn.
            poseStack.m_85836_();

            if( armani$applyJointTransform( poseStack, entityPatch, armature, headId, partialTicks ) )
            {
                armani$renderPart( model.headVisor, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.headCrown, poseStack, consumer, packedLight, red, green, blue );
            }

            poseStack.m_85849_();

            return;
        }

        if( slot == EquipmentSlot.CHEST )
        {
            // The torso has no fallback id, so an armature without a public torso joint draws no
            // chest parts.
            int torsoId = armani$getJointId( armature, "torso", -1 );

            if( torsoId < 0 )
                return;

            poseStack.m_85836_();

            if( armani$applyJointTransform( poseStack, entityPatch, armature, torsoId, partialTicks ) )
            {
                armani$renderPart( model.angelCollar, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bodyBack, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bulmaPocketLeft, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bulmaPocketRight, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.sacredStaff, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword1, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword2, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword3, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword4, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword5, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword6, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword7, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.sacredStaff, poseStack, consumer, packedLight, red, green, blue );
            }

            poseStack.m_85849_();
        }
    }

    /**
     * Unlike the armor path, this tries the head and torso joints independently, so one missing
     * joint does not block the other. Every accessory is offered both part groups, and parts that
     * are null or hidden are dropped inside renderPart.
     */
    @Unique
    private void armani$renderAccessoryParts(
            ArmorAccessoriesModel<?> model,
            LivingEntityPatch entityPatch,
            Armature armature,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            float red,
            float green,
            float blue,
            float partialTicks
    )
    {
        int headId = armani$getJointId( armature, "head", 9 );

        if( headId >= 0 )
        {
            poseStack.m_85836_();

            if( armani$applyJointTransform( poseStack, entityPatch, armature, headId, partialTicks ) )
            {
                armani$renderPart( model.headVisor, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.headCrown, poseStack, consumer, packedLight, red, green, blue );
            }

            poseStack.m_85849_();
        }

        int torsoId = armani$getJointId( armature, "torso", -1 );

        if( torsoId >= 0 )
        {
            poseStack.m_85836_();

            if( armani$applyJointTransform( poseStack, entityPatch, armature, torsoId, partialTicks ) )
            {
                poseStack.m_252880_( 0.0F, BACK_ACCESSORY_Y_OFFSET, 0.0F );

                armani$renderPart( model.angelCollar, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bodyBack, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bulmaPocketLeft, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.bulmaPocketRight, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.sacredStaff, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword1, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword2, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword3, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword4, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword5, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword6, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.trunksSword7, poseStack, consumer, packedLight, red, green, blue );
                armani$renderPart( model.sacredStaff, poseStack, consumer, packedLight, red, green, blue );
            }

            poseStack.m_85849_();
        }
    }

    /**
     * Pairs with prepare at the head of the same render method and runs after the layers are
     * drawn, putting each backed-up stack back into its slot.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At( "TAIL" ),
            remap = false
    )
    private void armani$restore(
            LivingEntity entity,
            LivingEntityPatch entityPatch,
            LivingEntityRenderer<?, ?> renderer,
            MultiBufferSource buffer,
            PoseStack poseStack,
            int packedLight,
            float partialTicks,
            CallbackInfo ci
    )
    {
        if( !( entity instanceof Player player ) )
            return;

        // When the flag is false, the slots are left untouched for renders in which prepare made
        // no swap.
        if( !armani$changed.get() )
            return;

        Map<EquipmentSlot, ItemStack> backup = armani$backup.get();

        try
        {
            // Only slots present in the backup are written; slots that prepare did not change are
            // never touched here.
            for( Map.Entry<EquipmentSlot, ItemStack> entry : backup.entrySet() )
                player.m_8061_( entry.getKey(), entry.getValue() );
        }
        finally
        {
            // The finally block empties the backup and resets the flag even if writing a slot
            // throws, so a failed restore is not replayed on the next render.
            backup.clear();
            armani$changed.set( false );
        }
    }

    /**
     * Draws one model part with OverlayTexture.f_118083_ and alpha 1.0F. Null parts and parts
     * whose f_104207_ is false are skipped, and any throwable is swallowed so one bad part does
     * not stop the remaining parts or the Epic Fight render.
     */
    @Unique
    private void armani$renderPart(
            ModelPart part,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            float red,
            float green,
            float blue
    )
    {
        if( part == null || !part.f_104207_ )
            return;

        try
        {
            part.m_104306_( poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, 1.0F );
        }
        catch( Throwable ignored )
        {
        }
    }

    /**
     * Looks up a named child of body through m_171324_ and draws it under the same rules as
     * renderPart; a lookup that throws is swallowed.
     */
    @Unique
    private void armani$renderBodyChild(
            ModelPart body,
            String name,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            float red,
            float green,
            float blue
    )
    {
        if( body == null )
            return;

        try
        {
            ModelPart child = body.m_171324_( name );

            if( child == null || !child.f_104207_ )
                return;

            child.m_104306_( poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, 1.0F );
        }
        catch( Throwable ignored )
        {
        }
    }

    /**
     * Returns true only after the joint's transform has been multiplied onto poseStack. Any null
     * along the way (stack, patch, armature, animator, pose, joint or transform), Joint.EMPTY, or
     * a thrown error returns false, so callers draw parts only on true.
     */
    @Unique
    private boolean armani$applyJointTransform(
            PoseStack poseStack,
            LivingEntityPatch entityPatch,
            Armature armature,
            int jointId,
            float partialTicks
    )
    {
        try
        {
            if( poseStack == null || entityPatch == null || armature == null )
                return false;

            ClientAnimator animator = entityPatch.getClientAnimator();

            if( animator == null )
                return false;

            // The pose is sampled for partialTicks, the same value passed to the render call.
            Pose pose = animator.getPose( partialTicks );

            if( pose == null )
                return false;

            Joint joint = armature.searchJointById( jointId );

            if( joint == null || joint == Joint.EMPTY )
                return false;

            // getBoundTransformFor gives the joint's transform within this pose, which makes the
            // parts follow the animated bone.
            OpenMatrix4f transform = armature.getBoundTransformFor( pose, joint );

            if( transform == null )
                return false;

            // The -1, -1, 1 scale flips X and Y before mulFront combines it with the joint
            // transform; MathUtils.mulStack then applies the combined matrix to poseStack.
            OpenMatrix4f modelTransform = new OpenMatrix4f().scale( new Vec3f( -1.0F, -1.0F, 1.0F ) );
            OpenMatrix4f toParent = modelTransform.mulFront( transform );

            MathUtils.mulStack( poseStack, toParent );

            return true;
        }
        catch( Throwable ignored )
        {
            return false;
        }
    }

    /**
     * Resolves a joint id by reflectively reading a public field named fieldName from the
     * armature's runtime class; getField sees only public fields, inherited ones included. The
     * fallback comes back for a null armature, a missing or non-Joint field, Joint.EMPTY, or any
     * thrown error. Example: "torso" with no such field throws NoSuchFieldException, which is
     * caught, so -1 is returned.
     */
    @Unique
    private int armani$getJointId(
            Armature armature,
            String fieldName,
            int fallback
    )
    {
        if( armature == null )
            return fallback;

        try
        {
            Field field = armature.getClass().getField( fieldName );
            Object value = field.get( armature );

            if( !( value instanceof Joint joint ) )
                return fallback;

            if( joint == Joint.EMPTY )
                return fallback;

            return joint.getId();
        }
        catch( Throwable ignored )
        {
            return fallback;
        }
    }

    /**
     * Scans accessory slots in index order and returns the first visible ItemArmorCosmetic whose
     * m_266204_().m_266308_() equals the requested slot, so among duplicates the lowest index
     * wins. When nothing matches it returns ItemStack.f_41583_, which prepare handles through its
     * m_41619_ check.
     */
    @Unique
    private static ItemStack armani$getArmorCosmetic( PlayerAccessoryInventory accessories, EquipmentSlot slot )
    {
        for( int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++ )
        {
            if( !accessories.isVisible( i ) )
                continue;

            ItemStack stack = accessories.m_8020_( i );

            if( stack.m_41619_() )
                continue;

            if( !( stack.m_41720_() instanceof ItemArmorCosmetic cosmetic ) )
                continue;

            if( cosmetic.m_266204_().m_266308_() == slot )
                return stack;
        }

        return ItemStack.f_41583_;
    }

    /**
     * Maps the four armor slots to 0 to 3 for isArmorVisible; any other slot gives -1.
     */
    @Unique
    private static int armani$getArmorIndex( EquipmentSlot slot )
    {
        return switch( slot )
        {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            default -> -1;
        };
    }
}
