/*
 * Defines a single-slot cosmetic armor item that can be equipped only through a
 * PlayerAccessoryContainer, never by right-click, and that never breaks, is never repaired and
 * never disables shields. Its display name and texture path are built from the
 * registry-independent name passed to the constructor plus the armor type or slot. On the client,
 * initializeClient registers an extension that picks one of five model kinds by checking which
 * ModItems list holds this item, bakes that model on first use, and then copies the vanilla pose
 * into it and sets part visibility on every render call.
 */
package com.dornetix.cosmetics.items.base;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.client.ClientListener;
import com.dornetix.cosmetics.client.models.armor.ModelAccesoryCape;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAnime;
import com.dornetix.cosmetics.client.models.armor.ModelArmorBase;
import com.dornetix.cosmetics.client.models.armor.ModelArmorPolice;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ItemArmorBase extends ArmorItem {

    /**
     * Base name used to build both the translation key in getName(ItemStack) and the armor texture
     * file name.
     */
    protected final String name;

    public ItemArmorBase(String name, ArmorTier material, Type type) {

        // The properties are built by a static helper because they must exist before the super
        // constructor runs, when no instance fields are set yet.
        super(material.getMaterial(), type, createProperties(material, type));
        this.name = name;

    }

    private static Item.Properties createProperties(ArmorTier material, Type type) {

        final Item.Properties properties = new Item.Properties();

        // A stack size of 1 is set here, before durability is considered.
        properties.stacksTo(1);

        final int durability = material.getDurabilityForType(type);

        // A tier durability of zero or less leaves durability unset, so the item keeps the default
        // undamageable properties instead of receiving a max damage.
        if (durability > 0) {

            // type.getDurability scales the tier's per-type factor by the slot, so each piece of
            // one tier can get a different maximum.
            properties.durability(type.getDurability(durability));

        }

        return properties;

    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) {

        // Non-player entities, such as mobs or armor stands, fall through to false and can never
        // wear these items.
        if (entity instanceof Player player) {

            if (player.inventoryMenu == null)
                return false;

            // Equipping is allowed only while the menu the player has open is a
            // PlayerAccessoryContainer; in any other open menu, including the plain inventory,
            // this returns false.
            if (!(player.containerMenu instanceof PlayerAccessoryContainer)) {

                return false;

            }

            // Even inside that container, the item fits only the slot of its own armor type, so a
            // helmet cannot be placed in the chest slot.
            return slot == this.getType().getSlot();
        }

        return false;

    }

    @Override
    public InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {

        // Returning fail with the held stack unchanged stops the right-click quick-equip path, so
        // the only route onto the body is canEquip above.
        return InteractionResultHolder.fail(player.getItemInHand(hand));

    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {

        return false;

    }

    @Override
    public boolean isRepairable(ItemStack stack) {

        return false;

    }

    /**
     * Every stack reports itself as not damageable, whatever durability createProperties set.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {

        return false;

    }

    public String getName() {

        return this.name;

    }

    @Override
    public Component getName(ItemStack stack) {

        // For example, name "goku" on a chestplate gives the key "item.<MODID>.goku_chestplate",
        // joined from the MODID prefix, the name and the type's name.
        return Component.translatable("item." + ModInformation.MODID + "." + this.name + "_" + this.getType().getName());

    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // Any item registered in the cape list shares one cape texture, whatever its name or slot.
        if (ModItems.COSMETIC_CAPE_MODEL_ACCESORIES.stream().anyMatch(cape -> cape.get() == this)) {
            return ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, "textures/models/accesories/cape.png");
        }

        // Leggings use suffix 2 and every other slot uses 1, so "goku" in FEET resolves to
        // textures/models/armors/goku_1.png while LEGS gives goku_2.png.
        return ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, "textures/models/armors/" + this.name + "_" + ((slot == EquipmentSlot.LEGS) ? 2 : 1) + ".png");
    }

    @SuppressWarnings("deprecation")
    @Override
    @OnlyIn(Dist.CLIENT)
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {

        // One extension object is created per item when initializeClient runs, so the cached
        // models below belong to this item and are reused by every entity that wears it.
        consumer.accept(new IClientItemExtensions() {

            // Each field starts null and is baked from its layer at most once, on the first render
            // that needs it, then mutated in place on every later call.
            private ModelArmorAccessories<LivingEntity> accessoriesArmorModel;
            private ModelAccesoryCape<LivingEntity> accessoriesCapeModel;
            private ModelArmorAnime<LivingEntity> animeArmorModel;
            private ModelArmorBase<LivingEntity> armorModel;
            private ModelArmorPolice<LivingEntity> policeArmorModel;

            // The branches are tested in a fixed order (cape, accessories, anime, police, then the
            // default), so an item present in several lists always takes the first match. In each
            // branch the wildcard original is cast to the raw type so copyPropertiesTo accepts it,
            // which copies the wearer's current pose before visibility is set.
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {

                if (ModItems.COSMETIC_CAPE_MODEL_ACCESORIES.stream().anyMatch(armor -> armor.get() == ItemArmorBase.this)) {

                    // Baking is deferred to the first render, because the entity model set from
                    // Minecraft.getInstance() is used here and is only available on the client.
                    if (this.accessoriesCapeModel == null) {

                        final ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ACCESORY_CAPE);

                        this.accessoriesCapeModel = new ModelAccesoryCape<>(root);

                    }

                    ((HumanoidModel) original).copyPropertiesTo(this.accessoriesCapeModel);

                    // All body parts are hidden and only the cape part is shown, so the cape
                    // renders alone whichever slot is asked for.
                    this.accessoriesCapeModel.head.visible = false;
                    this.accessoriesCapeModel.hat.visible = false;
                    this.accessoriesCapeModel.body.visible = false;

                    this.accessoriesCapeModel.rightArm.visible = false;
                    this.accessoriesCapeModel.leftArm.visible = false;
                    this.accessoriesCapeModel.rightLeg.visible = false;
                    this.accessoriesCapeModel.leftLeg.visible = false;
                    this.accessoriesCapeModel.cape.visible = true;

                    // The age passed to animate is the entity's whole tick count plus the fraction
                    // of the current frame, for example 120 ticks plus 0.4 gives 120.4.
                    this.accessoriesCapeModel.animate(living, living.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));

                    return this.accessoriesCapeModel;
                }

                if (ModItems.COSMETIC_MODEL_ACCESORIES.stream().anyMatch(armor -> armor.get() == ItemArmorBase.this)) {

                    if (this.accessoriesArmorModel == null) {

                        final ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_ACCESORIES);

                        this.accessoriesArmorModel = new ModelArmorAccessories<>(root);

                    }

                    ((HumanoidModel) original).copyPropertiesTo(this.accessoriesArmorModel);

                    // Visibility here depends on the item class, not on the slot: an
                    // ItemAccesoryCosmetic shows every listed part, and any other item in this
                    // list gets a model with all of them hidden.
                    final boolean accessory = ItemArmorBase.this instanceof ItemAccesoryCosmetic;

                    // The hat overlay is hidden in every branch, so only the model's own parts
                    // draw over the wearer.
                    this.accessoriesArmorModel.hat.visible = false;
                    this.accessoriesArmorModel.head.visible = accessory;
                    this.accessoriesArmorModel.body.visible = accessory;
                    this.accessoriesArmorModel.rightArm.visible = accessory;
                    this.accessoriesArmorModel.leftArm.visible = accessory;
                    this.accessoriesArmorModel.rightLeg.visible = accessory;
                    this.accessoriesArmorModel.leftLeg.visible = accessory;
                    this.accessoriesArmorModel.head_mask.visible = accessory;
                    this.accessoriesArmorModel.head_visor.visible = accessory;
                    this.accessoriesArmorModel.head_crown.visible = accessory;
                    this.accessoriesArmorModel.angelCollar.visible = accessory;
                    this.accessoriesArmorModel.bodyBack.visible = accessory;
                    this.accessoriesArmorModel.bulmaPocketLeft.visible = accessory;
                    this.accessoriesArmorModel.bulmaPocketRight.visible = accessory;
                    this.accessoriesArmorModel.accessoriesHead.visible = accessory;
                    this.accessoriesArmorModel.accessoriesBody.visible = accessory;
                    this.accessoriesArmorModel.trunksSword1.visible = accessory;
                    this.accessoriesArmorModel.trunksSword2.visible = accessory;
                    this.accessoriesArmorModel.trunksSword3.visible = accessory;
                    this.accessoriesArmorModel.trunksSword4.visible = accessory;
                    this.accessoriesArmorModel.trunksSword5.visible = accessory;
                    this.accessoriesArmorModel.trunksSword6.visible = accessory;
                    this.accessoriesArmorModel.trunksSword7.visible = accessory;
                    this.accessoriesArmorModel.kisameSword1.visible = accessory;
                    this.accessoriesArmorModel.kisameSword2.visible = accessory;
                    this.accessoriesArmorModel.kisameSword3.visible = accessory;
                    this.accessoriesArmorModel.sacredStaff.visible = accessory;
                    this.accessoriesArmorModel.roshiShell.visible = accessory;

                    this.accessoriesArmorModel.animate(living, living.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));

                    return this.accessoriesArmorModel;

                }

                if (ModItems.COSMETIC_MODEL_ANIME.stream().anyMatch(armor -> armor.get() == ItemArmorBase.this)) {

                    if (this.animeArmorModel == null) {

                        final ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_ANIME);

                        this.animeArmorModel = new ModelArmorAnime<>(root);

                    }

                    ((HumanoidModel) original).copyPropertiesTo(this.animeArmorModel);

                    // Parts are shown per slot: chest shows body, arms, the db fins, the naruto
                    // front supports and arm fins; legs show the legs and the remaining naruto
                    // fins; FEET matches none of these flags, so nothing is drawn for boots.
                    final boolean chest = slot == EquipmentSlot.CHEST;
                    final boolean legs = slot == EquipmentSlot.LEGS;
                    final boolean head = slot == EquipmentSlot.HEAD;

                    // Every visibility flag is written on every call, because the cached model
                    // keeps whatever the previous call, possibly for another slot, left set.
                    this.animeArmorModel.hat.visible = false;
                    this.animeArmorModel.head.visible = head;
                    this.animeArmorModel.body.visible = chest;
                    this.animeArmorModel.leftArm.visible = chest;
                    this.animeArmorModel.leftLeg.visible = legs;
                    this.animeArmorModel.rightArm.visible = chest;
                    this.animeArmorModel.rightLeg.visible = legs;
                    this.animeArmorModel.dbBackFin.visible = chest;
                    this.animeArmorModel.dbFrontFin.visible = chest;
                    this.animeArmorModel.dbLeftFin.visible = chest;
                    this.animeArmorModel.dbRightFin.visible = chest;
                    this.animeArmorModel.narutoBackFin.visible = legs;
                    this.animeArmorModel.narutoFrontFin.visible = legs;
                    this.animeArmorModel.narutoFrontSupport1.visible = chest;
                    this.animeArmorModel.narutoFrontSupport2.visible = chest;
                    this.animeArmorModel.narutoLeftArmFin2.visible = chest;
                    this.animeArmorModel.narutoLeftArmFin3.visible = chest;
                    this.animeArmorModel.narutoLeftFin.visible = legs;
                    this.animeArmorModel.narutoRightArmFin2.visible = chest;
                    this.animeArmorModel.narutoRightArmFin3.visible = chest;
                    this.animeArmorModel.narutoRightFin.visible = legs;

                    this.animeArmorModel.animate(living, living.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));

                    return this.animeArmorModel;

                }

                if (ModItems.COSMETIC_MODEL_POLICE.stream().anyMatch(armor -> armor.get() == ItemArmorBase.this)) {

                    if (this.policeArmorModel == null) {

                        final ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_POLICE);

                        this.policeArmorModel = new ModelArmorPolice<>(root);

                    }

                    ((HumanoidModel) original).copyPropertiesTo(this.policeArmorModel);

                    this.policeArmorModel.hat.visible = false;
                    // As with the anime model, FEET turns on no part, and the oxygen tank and
                    // police body follow the chest slot.
                    this.policeArmorModel.head.visible = slot == EquipmentSlot.HEAD;
                    this.policeArmorModel.body.visible = slot == EquipmentSlot.CHEST;
                    this.policeArmorModel.oxygenTank.visible = slot == EquipmentSlot.CHEST;
                    this.policeArmorModel.rightArm.visible = slot == EquipmentSlot.CHEST;
                    this.policeArmorModel.leftArm.visible = slot == EquipmentSlot.CHEST;
                    this.policeArmorModel.rightLeg.visible = slot == EquipmentSlot.LEGS;
                    this.policeArmorModel.leftLeg.visible = slot == EquipmentSlot.LEGS;
                    this.policeArmorModel.policeBody.visible = slot == EquipmentSlot.CHEST;

                    this.policeArmorModel.animate(living, living.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));

                    return this.policeArmorModel;

                }

                // The first call decides the layer: a LEGS slot bakes the inner layer and any
                // other slot bakes the outer layer, and the result is kept for all later slots of
                // this item.
                if (this.armorModel == null) {

                    final ModelPart root;

                    if (slot == EquipmentSlot.LEGS) {

                        root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_INNER);

                    } else {

                        root = Minecraft.getInstance().getEntityModels().bakeLayer(ClientListener.ARMOR_OUTER);

                    }

                    this.armorModel = new ModelArmorBase<>(root);

                }

                ((HumanoidModel) original).copyPropertiesTo(this.armorModel);

                // Only the head, body, arms and legs are toggled here, by slot, as in vanilla
                // humanoid armor.
                this.armorModel.hat.visible = false;
                this.armorModel.head.visible = slot == EquipmentSlot.HEAD;
                this.armorModel.body.visible = slot == EquipmentSlot.CHEST;
                this.armorModel.rightArm.visible = slot == EquipmentSlot.CHEST;
                this.armorModel.leftArm.visible = slot == EquipmentSlot.CHEST;
                // Both legs also show for FEET, so boots draw the leg parts of the outer layer.
                this.armorModel.rightLeg.visible = (slot == EquipmentSlot.LEGS) || (slot == EquipmentSlot.FEET);
                this.armorModel.leftLeg.visible = (slot == EquipmentSlot.LEGS) || (slot == EquipmentSlot.FEET);

                this.armorModel.animate(living, living.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));

                // The same cached instance is returned to every caller, so its state is only valid
                // until the next call changes the visibility.
                return this.armorModel;

            }

        });

    }

}
