/*
 * Declares a serializable data attachment that gives each holder its own PlayerAccessoryProvider,
 * and hooks the attachment register to the mod event bus.
 */
package com.dornetix.cosmetics.capabilities;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.register.PlayerAccessoryProvider;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModCapabilities {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, ModInformation.MODID);

    /**
     * The supplier has no value until register has run on the mod bus, so get() must only be
     * called after mod construction.
     */
    public static final Supplier<AttachmentType<PlayerAccessoryProvider>> PLAYER_ACCESSORIES =
            ATTACHMENTS.register("armani_accesories", () ->
                    AttachmentType.serializable(PlayerAccessoryProvider::new).build()
            );

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
