/*
 * Defines the armor tiers as enum constants, each holding fixed stats, and registers one
 * ArmorMaterial per tier through a deferred register. The static block runs after every constant
 * is constructed and registers a supplier per tier, so createMaterial builds the material later
 * from that tier's stats. register must be called with the mod event bus for those holders to be
 * filled. The getters turn the stats into per-slot values by indexing arrays with the slot index
 * of the armor type.
 */
package com.dornetix.cosmetics.items.base.tier;

import com.dornetix.cosmetics.ModInformation;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public enum ArmorTier
{
	COSMETIC("cosmetic_armor");
	
	/**
	 * Scales base durability per slot, indexed by type.getSlot().getIndex(); for example,
	 * durability 200 at index 1 gives (int)(1.25f * 200) = 250.
	 */
	private static final float[] DURABILITY_MULTIPLIER = {0.95f,1.25f,1.5f,1.05f};
	
	private static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, ModInformation.MODID);
	
	/**
	 * Runs only after all enum constants exist, which is why material is assigned here and cannot
	 * be final.
	 */
	static
	{
		for(ArmorTier tier : values())
		{
			tier.material = MATERIALS.register(tier.name, tier::createMaterial);
		}
	}
	
	//Armor stats
    private final String name;
	private final int durability;
	private final int[] protection;
	private final int enchantmentValue;
	private final float toughness;
	private final float knockbackResistance;
	private final Supplier<Ingredient> repairIngredient;
	/**
	 * Assigned in the static block, but its ArmorMaterial is available only once the deferred
	 * register has fired on the event bus.
	 */
	private DeferredHolder<ArmorMaterial, ArmorMaterial> material;
	
	ArmorTier(String name, int durability, int[] protection, int enchantmentValue, float toughness, float knockbackResistance, Supplier<Ingredient> repairIngredient)
	{
        this.name = name;
		this.durability = durability;
		this.protection = protection;
		this.enchantmentValue = enchantmentValue;
		this.toughness = toughness;
		this.knockbackResistance = knockbackResistance;
		this.repairIngredient = repairIngredient;
	}

    /**
     * Used by COSMETIC. It gives a material with no durability, protection, enchantability,
     * toughness, knockback resistance or repair ingredient.
     */
    ArmorTier(String name)
	{
        this.name = name;
		this.durability = -1; // No durability
		this.protection = new int[] {0, 0, 0, 0}; // No defense
		this.enchantmentValue = 0; // No enchantability
		this.toughness = 0; // No armor toughness
		this.knockbackResistance = 0; // No knockback resistance
		this.repairIngredient = () -> Ingredient.EMPTY; // No repair ingredient
	}

	/**
	 * Binds MATERIALS to the mod event bus; without this call no tier's holder is ever filled.
	 */
	public static void register(IEventBus modEventBus) {
		MATERIALS.register(modEventBus);
	}

	/**
	 * Called by the registry through the supplier from the static block. BODY gets no defense
	 * entry, which matches the getters returning 0 for it. The single layer's texture id is the
	 * tier name under the mod namespace.
	 */
	private ArmorMaterial createMaterial() {
		Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
		for(ArmorItem.Type type : ArmorItem.Type.values())
		{
			if(type != ArmorItem.Type.BODY)
			{
				defense.put(type,this.protection[type.getSlot().getIndex()]);
			}
		}
		return new ArmorMaterial(defense,
				this.enchantmentValue,
				SoundEvents.ARMOR_EQUIP_NETHERITE,
				this.repairIngredient,
				List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(ModInformation.MODID, this.name))),
				this.toughness,
				this.knockbackResistance);
	}

	public Holder<ArmorMaterial> getMaterial() {
		return this.material;
	}

	/**
	 * BODY gets 0. A durability of zero or less is returned unscaled, so COSMETIC's -1 stays -1
	 * for every other type.
	 */
	public int getDurabilityForType(ArmorItem.Type type)
	{
		if (type == ArmorItem.Type.BODY) {
			return 0;
		}
		return this.durability <= 0 ? this.durability : (int)(DURABILITY_MULTIPLIER[type.getSlot().getIndex()] * (float)this.durability);
	}
	
	public int getDefenseForType(ArmorItem.Type type)
	{
		if (type == ArmorItem.Type.BODY) {
			return 0;
		}
		return this.protection[type.getSlot().getIndex()];
	}
	
	public int getEnchantmentValue()
	{
		return this.enchantmentValue;
	}
	
	/**
	 * Always the netherite equip sound, the same one createMaterial passes to the material.
	 */
	public SoundEvent getEquipSound()
	{
		return SoundEvents.ARMOR_EQUIP_NETHERITE.value();
	}
	
	/**
	 * Calls the supplier again on each call.
	 */
	public Ingredient getRepairIngredient()
	{
		return this.repairIngredient.get();
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public float getToughness()
	{
		return this.toughness;
	}
	
	public float getKnockbackResistance()
	{
		return this.knockbackResistance;
	}
	
	public int getUses()
	{
		return this.durability;
	}
	
	public int getEnchantment()
	{
		return this.enchantmentValue;
	}
}
