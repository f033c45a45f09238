/*
 * Implements wearable cosmetic armor for one armor type chosen at construction, adding only
 * tooltip behavior on top of the inherited item. Without shift, the tooltip holds just the
 * press-shift hint. With shift, it shows the cosmetic description followed by a slot line, whose
 * translated slot name is picked from the item's type.
 */
package com.dornetix.cosmetics.items.register;

import com.dornetix.cosmetics.items.base.ItemArmorBase;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.utils.StringUtils;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemArmorCosmetic extends ItemArmorBase
{
	public ItemArmorCosmetic(String name, ArmorTier material, ArmorItem.Type type)
	{
		super(name, material, type);
	}

    /**
     * The slot line is formatted from message.armani_cosmetics.slot with the slot name passed as
     * its argument.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag)
    {
		if (!Screen.hasShiftDown())
		{
			tooltipComponents.addAll(StringUtils.getInstance().translationLore("lore.armani_cosmetics.press_shift"));
		}
		else
		{
			tooltipComponents.addAll(StringUtils.getInstance().translationLore("lore.armani_cosmetics.item_armor_cosmetic"));
			// Only helmet, chestplate, leggings and boots are matched; any other type gets the
			// description but no slot line.
			if (this.getType() == ArmorItem.Type.HELMET)
			{
				tooltipComponents.add(StringUtils.getInstance().getComponentByTranslation("message.armani_cosmetics.slot", StringUtils.getInstance().getTranslation("message.armani_cosmetics.helmet_slot")));
			}
			else if (this.getType() == ArmorItem.Type.CHESTPLATE)
			{
				tooltipComponents.add(StringUtils.getInstance().getComponentByTranslation("message.armani_cosmetics.slot", StringUtils.getInstance().getTranslation("message.armani_cosmetics.chestplate_slot")));
			}
			else if (this.getType() == ArmorItem.Type.LEGGINGS)
			{
				tooltipComponents.add(StringUtils.getInstance().getComponentByTranslation("message.armani_cosmetics.slot", StringUtils.getInstance().getTranslation("message.armani_cosmetics.leggings_slot")));
			}
			else if (this.getType() == ArmorItem.Type.BOOTS)
			{
				tooltipComponents.add(StringUtils.getInstance().getComponentByTranslation("message.armani_cosmetics.slot", StringUtils.getInstance().getTranslation("message.armani_cosmetics.boots_slot")));
			}
		} 
    }
}
