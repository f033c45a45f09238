// Stand-in for NeoForge 21.1's PacketDistributor (not served here): a loopback between the integrated server
// and the one client. Each payload is written with its registered codec, read back and handed to the
// receiving side's handler; payloads for players without a client go nowhere.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) {
            throw new IllegalStateException("Cannot send a payload to the server without a connection");
        }
        ServerPlayer receiver = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The handler runs at once on this thread, before this call returns; NeoForge sends the
        // payload over the connection instead.
        deliver(payload, PacketFlow.SERVERBOUND, receiver);
        for (CustomPacketPayload other : payloads) deliver(other, PacketFlow.SERVERBOUND, receiver);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!player.hasClient()) return;
        // The player argument only gates delivery, and the payload always reaches the local client
        // player rather than that player's own connection as in NeoForge.
        deliver(payload, PacketFlow.CLIENTBOUND, Minecraft.getInstance().player);
        for (CustomPacketPayload other : payloads) deliver(other, PacketFlow.CLIENTBOUND, Minecraft.getInstance().player);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() == null) return;
        for (ServerPlayer player : mc.getSingleplayerServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) registration.handler(flow);
        if (handler == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(RegistryAccess.BUILT_IN);
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        handler.handle(received, new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            @Override
            public PacketFlow flow() { return flow; }
        });
    }
}
