// Stand-in for NeoForge 21.1's IClientItemExtensions (not served here).
package net.neoforged.neoforge.client.extensions.common;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side hooks an item hands out through Item.initializeClient. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extension the stack's item hands to initializeClient (asked once per item), or DEFAULT. */
    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    static IClientItemExtensions of(Item item) {
        return Cache.EXTENSIONS.computeIfAbsent(item, key -> {
            IClientItemExtensions[] given = new IClientItemExtensions[1];
            key.initializeClient(extension -> given[0] = extension);
            return given[0] != null ? given[0] : DEFAULT;
        });
    }

    /** The model drawn for the armor piece; the original unless the item replaces it. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot,
                                                   HumanoidModel<?> original) {
        return original;
    }

    /** The armor model as a plain Model (what ClientHooks.getArmorModel hands out). */
    default Model getGenericArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot,
                                       HumanoidModel<?> original) {
        return getHumanoidArmorModel(livingEntity, itemStack, equipmentSlot, original);
    }

    /** Per-item cache of the extensions. */
    final class Cache {
        static final Map<Item, IClientItemExtensions> EXTENSIONS = Collections.synchronizedMap(new WeakHashMap<>());

        private Cache() {
        }
    }
}
