/*
 * Sends one player's accessory visibility flags from server to client: one boolean per accessory
 * slot and one per armor slot, keyed by the player's UUID. Encoding writes the UUID, the
 * SLOT_COUNT accessory flags, then the ARMOR_SLOT_COUNT armor flags, and decoding reads them back
 * in that order. The client handler finds the player in the local player's level on the main
 * thread and writes every flag into that player's accessory inventory. If the player is not
 * present, the packet waits in PENDING until ClientEvents sees that player join a client level.
 */
package com.dornetix.cosmetics.network.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncVisibleArmorPacket implements CustomPacketPayload {

    // Packets for players not yet loaded on the client, applied when they join the level
    private static final Map<UUID, SyncVisibleArmorPacket> PENDING =
            new HashMap<>();

    public static final CustomPacketPayload.Type<SyncVisibleArmorPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    ModInformation.MODID,
                    "sync_visible_armor"
            ));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncVisibleArmorPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    SyncVisibleArmorPacket::new
            );

    private final UUID player_uuid;
    private final boolean[] visible;
    private final boolean[] armor_visible;

    /**
     * Arrays.copyOf fixes each array at its slot count: missing entries become false and extras
     * are dropped, so with SLOT_COUNT 4 a visible array of [a, b] becomes [a, b, false, false].
     * The copies also keep later edits to the caller's arrays out of the packet.
     */
    public SyncVisibleArmorPacket(UUID player_uuid, boolean[] visible, boolean[] armor_visible) {
        this.player_uuid = player_uuid;
        this.visible = Arrays.copyOf(visible, PlayerAccessoryInventory.SLOT_COUNT);
        this.armor_visible = Arrays.copyOf(armor_visible, PlayerAccessoryInventory.ARMOR_SLOT_COUNT);
    }

    /**
     * Reads fixed-length arrays, so SLOT_COUNT and ARMOR_SLOT_COUNT must match on both sides.
     */
    public SyncVisibleArmorPacket(RegistryFriendlyByteBuf buf) {
        this.player_uuid = buf.readUUID();
        this.visible = new boolean[PlayerAccessoryInventory.SLOT_COUNT];
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            visible[i] = buf.readBoolean();
        }
        this.armor_visible = new boolean[PlayerAccessoryInventory.ARMOR_SLOT_COUNT];
        for (int i = 0; i < PlayerAccessoryInventory.ARMOR_SLOT_COUNT; i++) {
            armor_visible[i] = buf.readBoolean();
        }
    }

    /**
     * This field order is the wire format and must mirror the buffer constructor.
     */
    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(player_uuid);
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            buf.writeBoolean(visible[i]);
        }
        for (int i = 0; i < PlayerAccessoryInventory.ARMOR_SLOT_COUNT; i++) {
            buf.writeBoolean(armor_visible[i]);
        }
    }

    @Override
    public Type<SyncVisibleArmorPacket> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(
                TYPE,
                STREAM_CODEC,
                (packet, context) -> {
                    handle(packet, context);
                }
        );
    }

    public static void handle(SyncVisibleArmorPacket packet, IPayloadContext context) {
        // The local player is read before queuing; when it is null the packet is dropped, not
        // parked.
        Player localPlayer = context.player();

        if (localPlayer == null) {
            return;
        }

        context.enqueueWork(() -> {
            // The lookup is by UUID in the local player's level, so flags for other players are
            // applied too.
            Player player = localPlayer.level().getPlayerByUUID(packet.player_uuid);

            if (player == null) {
                // A later packet for the same UUID replaces this one, so only the newest flags
                // wait.
                PENDING.put(packet.player_uuid, packet);
                return;
            }

            packet.apply(player);
        });
    }

    /**
     * Sets every accessory flag and every armor flag, so the client state matches the packet
     * exactly.
     */
    private void apply(Player player) {

        PlayerAccessoryInventory inv =
                player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();


        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            inv.setVisible(i, visible[i]);
        }
        for (int i = 0; i < PlayerAccessoryInventory.ARMOR_SLOT_COUNT; i++) {
            inv.setArmorVisible(i, armor_visible[i]);
        }
        // Removes any parked copy for this UUID so a later join does not apply it again.
        PENDING.remove(this.player_uuid);
    }

    @EventBusSubscriber(
            modid = "armani_cosmetics",
            value = Dist.CLIENT
    )
    public static class ClientEvents {

        @SubscribeEvent
        public static void onEntityJoinLevel(EntityJoinLevelEvent event) {

            if (!(event.getEntity() instanceof Player player)) {
                return;
            }

            if (!event.getLevel().isClientSide()) {
                return;
            }


            // remove fetches and clears the entry in one step, so a parked packet is applied once.
            SyncVisibleArmorPacket packet = PENDING.remove(player.getUUID());

            if (packet == null) {
                return;
            }

            packet.apply(player);
        }
    }
}
