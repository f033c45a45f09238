/*
 * Changes the visibility of one accessory or armor slot and spreads the change to every client. A
 * client sends the player's UUID, a slot index, the visibility and an armor_slot flag. The server
 * checks that the sender owns the UUID and that the slot is in range for its kind, updates its own
 * inventory, and reads the color of the stack at that index when it is a colorable cosmetic. It
 * then broadcasts a new packet with that color to all players. Each client applies the same change
 * and writes the color when it is non-negative, while packets for players not yet loaded wait in
 * PENDING until they join.
 */
package com.dornetix.cosmetics.network.register;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class VisibleArmorPacket implements CustomPacketPayload {

    // Packets for players not yet loaded on the client, applied when they join the level
    private static final Map<UUID, VisibleArmorPacket> PENDING =
            new HashMap<>();

    public static final CustomPacketPayload.Type<VisibleArmorPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    ModInformation.MODID,
                    "visible_armor"
            ));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisibleArmorPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    VisibleArmorPacket::new
            );

    private final UUID player_uuid;
    private final int slot;
    private final boolean visible;
    private final boolean armor_slot;
    /**
     * Color sent from server to clients; apply writes it only when it is 0 or more, so -1 means
     * none.
     */
    private final int color;

    /**
     * Client requests use this form with color -1; the server fills in the real color before
     * broadcasting.
     */
    public VisibleArmorPacket(UUID player_uuid, int slot, boolean visible, boolean armor_slot) {
        this(player_uuid, slot, visible, armor_slot, -1);
    }

    public VisibleArmorPacket(UUID player_uuid, int slot, boolean visible, boolean armor_slot, int color) {
        this.player_uuid = player_uuid;
        this.slot = slot;
        this.visible = visible;
        this.armor_slot = armor_slot;
        this.color = color;
    }

    /**
     * Reads fields in the order encode writes them: UUID, slot, visible, armor_slot, color.
     */
    public VisibleArmorPacket(RegistryFriendlyByteBuf buf) {
        this.player_uuid = buf.readUUID();
        this.slot = buf.readInt();
        this.visible = buf.readBoolean();
        this.armor_slot = buf.readBoolean();
        this.color = buf.readInt();
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(player_uuid);
        buf.writeInt(slot);
        buf.writeBoolean(visible);
        buf.writeBoolean(armor_slot);
        buf.writeInt(color);
    }

    @Override
    public Type<VisibleArmorPacket> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // One payload type for both directions: client-bound packets go to ClientEvents.handle and
        // server-bound ones to handleServer.
        event.registrar("1").playBidirectional(
                TYPE,
                STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        VisibleArmorPacket.ClientEvents::handle,
                        VisibleArmorPacket::handleServer
                )
        );
    }

    private static void handleServer(VisibleArmorPacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // A player may change only their own slots; a packet naming any other UUID is ignored.
        if (!sender.getUUID().equals(packet.player_uuid)) {
            return;
        }

        // The bound depends on the slot kind: with armor_slot true the index must be below
        // ARMOR_SLOT_COUNT, otherwise below SLOT_COUNT, so if ARMOR_SLOT_COUNT were 4, slot 4
        // would be rejected.
        if(packet.armor_slot){
            if (packet.slot < 0 || packet.slot >= PlayerAccessoryInventory.ARMOR_SLOT_COUNT) {
                return;
            }
        }else{
            if (packet.slot < 0 || packet.slot >= PlayerAccessoryInventory.SLOT_COUNT) {
                return;
            }
        }


        PlayerAccessoryInventory inv =
                sender.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
        if (packet.armor_slot) {
            inv.setArmorVisible(packet.slot, packet.visible);
        } else {
            inv.setVisible(packet.slot, packet.visible);
        }

        // The color is taken from the server's stack at this index and stays -1 when that stack is
        // empty, is not an ItemAccesoryCosmetic, or is not colorable.
        ItemStack stack = inv.getItem(packet.slot);
        int synced_color = -1;
        if (!stack.isEmpty() && stack.getItem() instanceof ItemAccesoryCosmetic cosmetic && cosmetic.isColorable(stack)) {
            synced_color = cosmetic.getColor(stack);
        }

        // The broadcast also reaches the sender, whose client applies it in the same way as every
        // other client.
        PacketDistributor.sendToAllPlayers(
                new VisibleArmorPacket(packet.player_uuid, packet.slot, packet.visible, packet.armor_slot, synced_color)
        );
    }

    /**
     * Runs the same range check as the server before touching the inventory; an out-of-range slot
     * changes nothing.
     */
    private void apply(Player player) {

        if(armor_slot){
            if (slot < 0 || slot >= PlayerAccessoryInventory.ARMOR_SLOT_COUNT) {
                return;
            }
        }else{
            if (slot < 0 || slot >= PlayerAccessoryInventory.SLOT_COUNT) {
                return;
            }
        }

        PlayerAccessoryInventory inv =
                player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        if(this.armor_slot){
            inv.setArmorVisible(this.slot, this.visible);
        }else{
            inv.setVisible(this.slot, this.visible);
        }

        ItemStack stack = inv.getItem(this.slot);

        // The color is written only when it is 0 or more, so a -1 from the server leaves the
        // client's stack color as it is.
        if (!stack.isEmpty() && stack.getItem() instanceof ItemAccesoryCosmetic cosmetic && cosmetic.isColorable(stack) && this.color >= 0) {
            cosmetic.setColor(stack, this.color);
        }

        // Drops any parked packet for this UUID so a later join does not apply it again.
        PENDING.remove(this.player_uuid);
    }

    @EventBusSubscriber(modid = "armani_cosmetics", value = Dist.CLIENT)
    public static class ClientEvents {

        /**
         * A missing local player drops the packet, while an unknown target player parks it in
         * PENDING, where a newer packet for the same UUID replaces it.
         */
        public static void handle(VisibleArmorPacket packet, IPayloadContext context) {
            Player localPlayer = context.player();

            if (localPlayer == null) {
                return;
            }

            Player player = localPlayer.level().getPlayerByUUID(packet.player_uuid);

            if (player == null) {
                PENDING.put(packet.player_uuid, packet);
                return;
            }

            packet.apply(player);
        }

        @SubscribeEvent
        public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
            if (!event.getLevel().isClientSide()) {
                return;
            }


            if (!(event.getEntity() instanceof Player player)) {
                return;
            }

            // remove fetches and clears the parked packet, so it is applied at most once when this
            // player appears in a client level.
            VisibleArmorPacket packet = PENDING.remove(player.getUUID());

            if (packet == null) {
                return;
            }

            packet.apply(player);
        }
    }

}
