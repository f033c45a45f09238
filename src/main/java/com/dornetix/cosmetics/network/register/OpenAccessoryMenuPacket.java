/*
 * Lets a client ask the server to open the player's accessory menu. The payload carries nothing,
 * so STREAM_CODEC writes no bytes and decodes to one fixed instance identified by TYPE. register
 * has to be passed the payload registration event; it binds the type and codec to handle for the
 * client-to-server direction only. When a request arrives, handle queues the work, and the work
 * opens a PlayerAccessoryContainer of the accessory menu type for the sending player.
 */
package com.dornetix.cosmetics.network.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.gui.ModInventories;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server request to open the accessory menu. It carries no data; as a record every
 * instance equals the one the unit codec holds, so any new instance can be sent.
 */
public record OpenAccessoryMenuPacket() implements CustomPacketPayload {

    /**
     * Both sides must register this same id, made of the mod id and a fixed path, for the payload
     * to be matched.
     */
    public static final CustomPacketPayload.Type<OpenAccessoryMenuPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    ModInformation.MODID,
                    "open_accessory_menu"
            ));

    /**
     * A unit codec reads and writes zero bytes and yields the instance given here on every decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAccessoryMenuPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenAccessoryMenuPacket());

    @Override
    public Type<OpenAccessoryMenuPacket> type() {
        return TYPE;
    }

    /**
     * The registrar is created with the version string "1", and only the play-to-server direction
     * is registered.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Server-bound only.
        event.registrar("1").playToServer(
                TYPE,
                STREAM_CODEC,
                OpenAccessoryMenuPacket::handle
        );
    }

    /**
     * The handler is reached from networking code, and enqueueWork moves the menu opening onto the
     * main thread, where the player's menus may be changed.
     */
    public static void handle(OpenAccessoryMenuPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player can have a menu opened; for any other player the request is
            // ignored.
            if (context.player() instanceof ServerPlayer player) {
                // The menu factory receives the container id and the player's inventory and
                // ignores the owner argument. The title comes from a translation key.
                player.openMenu(new SimpleMenuProvider(
                        (id, inventory, owner) -> new PlayerAccessoryContainer(ModInventories.PLAYER_ACCESSORY.get(), id, inventory),
                        Component.translatable("message.cosmetic_inventory")
                ));
            }
        });
    }
}
