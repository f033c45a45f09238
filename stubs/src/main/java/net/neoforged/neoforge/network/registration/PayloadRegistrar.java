// Stand-in for NeoForge 21.1's PayloadRegistrar (not served here): keeps every payload's codec and handlers.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Records each payload's version, codec and side handlers in a static map keyed by id; NeoForge's
 * registrar hands them to its network registry instead.
 */
public class PayloadRegistrar {
    /** Stand-in record of a registered payload: its codec and the handler of each receiving side. */
    public record Registration(String version, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                               IPayloadHandler<?> clientHandler, IPayloadHandler<?> serverHandler) {
        public IPayloadHandler<?> handler(PacketFlow flow) { return flow.isClientbound() ? clientHandler : serverHandler; }
    }

    public static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, null);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, null, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, handler);
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> client, IPayloadHandler<?> server) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Registration(version, codec, client, server));
        return this;
    }
}
