// Stand-in for Minecraft 1.21.1's SoundEvents (not served here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Unregistered direct holders, unlike the real registry-backed ones.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("item.armor.equip_netherite")));
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("item.armor.equip_iron")));

    private SoundEvents() {}
}
