/*
 * Hooks payload registration onto the given bus, and when RegisterPayloadHandlersEvent fires, each
 * of the four packet classes registers its own type, codec and handler.
 */
package com.dornetix.cosmetics.network;

import com.dornetix.cosmetics.network.register.OpenAccessoryMenuPacket;
import com.dornetix.cosmetics.network.register.SyncPlayerAccessoryPacket;
import com.dornetix.cosmetics.network.register.SyncVisibleArmorPacket;
import com.dornetix.cosmetics.network.register.VisibleArmorPacket;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ModMessages {

    /**
     * Must be called with the mod bus before payload registration fires, or none of the packets
     * are registered.
     */
    public static void register(IEventBus eventBus) {
        eventBus.addListener(ModMessages::registerPackets);
    }

    private static void registerPackets(RegisterPayloadHandlersEvent event) {
        VisibleArmorPacket.register(event);
        SyncVisibleArmorPacket.register(event);
        SyncPlayerAccessoryPacket.register(event);
        OpenAccessoryMenuPacket.register(event);
    }
}
