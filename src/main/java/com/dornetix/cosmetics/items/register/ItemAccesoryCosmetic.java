/*
 * Implements a helmet-type cosmetic accessory that can carry an optional RGB tint. The tint is
 * stored as an int under "Color" in the stack's custom data component. getColor, setColor,
 * removeColor and hasCustomColor read and write that entry, and the red, green and blue getters
 * split the value into 0–1 floats. When the item is not colorable, every color query returns white
 * or false and every write is skipped. The item also supplies its own display name, a single
 * texture path and a shift-gated tooltip.
 */
package com.dornetix.cosmetics.items.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.items.base.ItemArmorBase;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.utils.StringUtils;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class ItemAccesoryCosmetic extends ItemArmorBase
{
	public static final String COLOR_TAG = "Color";
	public static final int DEFAULT_COLOR = 0xFFFFFF;

	private final boolean colorable;
	private final boolean renderAboveArmor;

	/**
	 * The type passed up is always HELMET. renderAboveArmor is only stored here and exposed
	 * through rendersAboveArmor.
	 */
	public ItemAccesoryCosmetic(String name, ArmorTier material, boolean colorable, boolean renderAboveArmor)
	{
		super(name, material, ArmorItem.Type.HELMET);
		this.colorable = colorable;
		this.renderAboveArmor = renderAboveArmor;
	}

	/**
	 * Same as the main constructor with renderAboveArmor set to false.
	 */
	public ItemAccesoryCosmetic(String name, ArmorTier material, boolean colorable)
	{
		this(name, material, colorable, false);
	}

	@Override
	public Component getName(ItemStack stack)
	{
		// Builds the key item.<modid>.<name> from the inherited name, ignoring the stack.
		return StringUtils.getInstance().getComponentByTranslation("item." + ModInformation.MODID + "." + name);
	}

	@Override
	public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel)
	{
		// Slot, layer and inner-model flags are ignored. Name "x" gives
		// <modid>:textures/models/accesories/x.png.
		return ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, "textures/models/accesories/" + name + ".png");
	}

	public boolean isColorable(ItemStack stack) {
		return colorable;
	}

	public boolean rendersAboveArmor() {
		return renderAboveArmor;
	}

	/**
	 * Returns the default when the item is not colorable, the stack has no custom data, or "Color"
	 * is not an int tag. Otherwise the value is masked to 24 bits, so a stored 0xFF123456 reads as
	 * 0x123456.
	 */
	public int getColor(ItemStack stack) {
		if (!colorable) return DEFAULT_COLOR;
		CustomData custom_data = stack.get(DataComponents.CUSTOM_DATA);
		if (custom_data == null) {
			return DEFAULT_COLOR;
		}
		CompoundTag tag = custom_data.copyTag();
		if (!tag.contains(COLOR_TAG, Tag.TAG_INT)) {
			return DEFAULT_COLOR;
		}
		return tag.getInt(COLOR_TAG) & 0xFFFFFF;
	}

	/**
	 * CustomData.update rewrites the component with this key added, and other custom keys are
	 * kept. The alpha byte is dropped before storing.
	 */
	public void setColor(ItemStack stack, int color) {
		if (!colorable) return;
		CustomData.update(DataComponents.CUSTOM_DATA, stack, compoundTag -> {
			compoundTag.putInt(COLOR_TAG, color & 0xFFFFFF);
		});
	}

	/**
	 * If "Color" was the only custom key, the whole component is removed rather than leaving an
	 * empty tag on the stack.
	 */
	public void removeColor(ItemStack stack) {
		if (!colorable) return;
		CustomData custom_data = stack.get(DataComponents.CUSTOM_DATA);
		if (custom_data != null && custom_data.contains(COLOR_TAG)) {
			CompoundTag tag = custom_data.copyTag();
			tag.remove(COLOR_TAG);
			if (tag.isEmpty()) {
				stack.remove(DataComponents.CUSTOM_DATA);
			} else {
				stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			}
		}
	}

	/**
	 * Checks only that the key is present, of any type, so it can return true while getColor still
	 * falls back to the default.
	 */
	public boolean hasCustomColor(ItemStack stack) {
		if (!colorable) return false;
		CustomData custom_data = stack.get(DataComponents.CUSTOM_DATA);
		return custom_data != null && custom_data.contains(COLOR_TAG);
	}

	/**
	 * For example, color 0x336699 gives red (0x33 = 51) / 255 = 0.2.
	 */
	public float getRed(ItemStack stack) {
		if (!colorable) return 1F;
		return ((this.getColor(stack) >> 16) & 0xFF) / 255.0F;
	}

	public float getGreen(ItemStack stack) {
		if (!colorable) return 1F;
		return ((this.getColor(stack) >> 8) & 0xFF) / 255.0F;
	}

	public float getBlue(ItemStack stack) {
		if (!colorable) return 1F;
		return (this.getColor(stack) & 0xFF) / 255.0F;
	}

	/**
	 * Without shift, only the press-shift hint is shown. With shift, the description, a colorable
	 * line when it applies, and the accessory slot line are shown.
	 */
	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lore, TooltipFlag tooltipFlag)
	{
		if (!Screen.hasShiftDown())
		{
			lore.addAll(StringUtils.getInstance().translationLore("lore.armani_cosmetics.press_shift"));
		}
		else
		{
			lore.addAll(StringUtils.getInstance().translationLore("lore.armani_cosmetics.item_armor_cosmetic"));
			if (this.isColorable(stack)) {
				lore.addAll(StringUtils.getInstance().translationLore("lore.armani_cosmetics.colorable"));
			}
			lore.add(StringUtils.getInstance().getComponentByTranslation("message.armani_cosmetics.slot", StringUtils.getInstance().getTranslation("message.armani_cosmetics.accessory_slot")));
		}
	}
}
