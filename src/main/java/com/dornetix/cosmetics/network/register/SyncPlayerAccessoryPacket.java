/*
 * Carries one player's full accessory inventory from server to client, as the player's UUID and
 * one ItemStack per accessory slot. Encoding writes the UUID and then each slot through the
 * optional stack codec, and the buffer constructor reads them back in the same order. On the
 * client, the handler writes the stacks into that player's PLAYER_ACCESSORIES inventory on the
 * main thread. If there is no level or no such player yet, the packet is parked in PENDING under
 * the UUID and applied by ClientEvents when that player joins a client level.
 */
package com.dornetix.cosmetics.network.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncPlayerAccessoryPacket implements CustomPacketPayload {

    // Packets for players not yet loaded on the client, applied when they join the level
    private static final Map<UUID, SyncPlayerAccessoryPacket> PENDING =
            new HashMap<>();

    public static final CustomPacketPayload.Type<SyncPlayerAccessoryPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    ModInformation.MODID,
                    "sync_player_accessory"
            ));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerAccessoryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    SyncPlayerAccessoryPacket::new
            );

    private final UUID player_uuid;
    private final ItemStack[] items;

    /**
     * Normalises input to exactly SLOT_COUNT entries: a shorter array is padded with EMPTY and a
     * longer one is cut, so with SLOT_COUNT 4 and a 2-item array, slots 2 and 3 become EMPTY.
     * Non-empty stacks are copied, so later changes to the caller's stacks do not reach the
     * packet.
     */
    public SyncPlayerAccessoryPacket(UUID player_uuid, ItemStack[] items) {
        this.player_uuid = player_uuid;

        this.items = new ItemStack[PlayerAccessoryInventory.SLOT_COUNT];

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {

            ItemStack stack = i < items.length
                    ? items[i]
                    : ItemStack.EMPTY;

            this.items[i] =
                    stack.isEmpty()
                            ? ItemStack.EMPTY
                            : stack.copy();
        }
    }

    /**
     * Reads exactly SLOT_COUNT stacks, so both sides must agree on SLOT_COUNT or the stream falls
     * out of step.
     */
    public SyncPlayerAccessoryPacket(RegistryFriendlyByteBuf buf) {

        this.player_uuid = buf.readUUID();

        this.items = new ItemStack[PlayerAccessoryInventory.SLOT_COUNT];

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            this.items[i] =
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        }
    }

    /**
     * The wire order must mirror the buffer constructor: UUID first, then every slot in index
     * order, with the optional codec allowing empty stacks.
     */
    private void encode(RegistryFriendlyByteBuf buf) {

        buf.writeUUID(player_uuid);

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(
                    buf,
                    items[i]
            );
        }
    }

    @Override
    public Type<SyncPlayerAccessoryPacket> type() {
        return TYPE;
    }

    public static void register(
            RegisterPayloadHandlersEvent event
    ) {

        // Registered as client-bound only, under network version "1".
        event.registrar("1").playToClient(
                TYPE,
                STREAM_CODEC,
                (packet, context) ->
                        handle(packet, context)
        );
    }

    public static void handle(
            SyncPlayerAccessoryPacket packet,
            IPayloadContext context
    ) {

        // The work is queued to the main thread, where the client level and its players are read.
        context.enqueueWork(() -> {

            Minecraft mc =
                    Minecraft.getInstance();

            // With no level yet the packet waits; put replaces any earlier packet for the same
            // UUID, so only the newest one is kept.
            if (mc.level == null) {

                PENDING.put(
                        packet.player_uuid,
                        packet
                );

                return;
            }

            Player player =
                    mc.level.getPlayerByUUID(
                            packet.player_uuid
                    );

            // The target player may not be loaded on this client yet, so the packet waits for
            // ClientEvents.
            if (player == null) {

                PENDING.put(
                        packet.player_uuid,
                        packet
                );

                return;
            }

            packet.apply(player);
        });
    }

    /**
     * Overwrites every slot, EMPTY ones included, so the client inventory mirrors the packet
     * instead of merging with it.
     */
    private void apply(Player player) {

        PlayerAccessoryInventory inv =
                player.getData(
                        ModCapabilities
                                .PLAYER_ACCESSORIES
                                .get()
                ).getInventory();

        for (int i = 0;
             i < PlayerAccessoryInventory.SLOT_COUNT;
             i++) {

            // Copying leaves the packet's own stacks unshared, so the inventory never holds the
            // packet's instances.
            inv.setItem(
                    i,
                    items[i].copy()
            );
        }

        // Clears any parked entry for this UUID so a later join does not apply it again.
        PENDING.remove(player_uuid);
    }

    @EventBusSubscriber(
            modid = "armani_cosmetics",
            value = Dist.CLIENT
    )
    public static class ClientEvents {

        @SubscribeEvent
        public static void onEntityJoinLevel(
                EntityJoinLevelEvent event
        ) {

            if (!(event.getEntity() instanceof Player player))
                return;

            if (!event.getLevel().isClientSide())
                return;

            // remove both fetches and clears the parked packet, so it is applied at most once.
            SyncPlayerAccessoryPacket packet =
                    PENDING.remove(
                            player.getUUID()
                    );

            if (packet == null)
                return;

            packet.apply(player);
        }
    }
}
