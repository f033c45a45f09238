/*
 * Server-side game event handlers keep each player's accessory data (attached under
 * ModCapabilities.PLAYER_ACCESSORIES) consistent across death, respawn, login and dimension
 * changes, and push it to clients. At death, the configured death mode and the keepInventory rule
 * decide whether onLivingDeath drops the accessories; onPlayerClone then copies whatever remains
 * onto the respawned entity. While the accessory menu is open, equipping cosmetic armor moves it
 * into the matching cosmetic slot instead. On login, respawn, dimension change and tracking start,
 * syncVisibleArmor and syncPlayerAccessories send a player's visibility flags and item copies to
 * viewers. A nested MOD-bus subscriber registers the recipe data generator.
 */
package com.dornetix.cosmetics.common;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.capabilities.register.PlayerAccessoryProvider;
import com.dornetix.cosmetics.config.ArmaniCosmeticsServerConfig;
import com.dornetix.cosmetics.data.RecipeColorableProvider;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.network.register.SyncPlayerAccessoryPacket;
import com.dornetix.cosmetics.network.register.SyncVisibleArmorPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "armani_cosmetics", bus = EventBusSubscriber.Bus.GAME)
public class ServerListener {

    // Copy accessories to the new player entity after a death
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clones that are not caused by death, such as returning from the End, keep their data
        // without this handler.
        if (!event.isWasDeath()) return;

        Player old_player = event.getOriginal();
        Player new_player = event.getEntity();

        // Check gamerule keepInventory
        boolean keep_inventory = old_player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        ArmaniCosmeticsServerConfig.DeathMode death_mode = ArmaniCosmeticsServerConfig.ACCESSORY_DEATH_MODE.get();
        
        // If keepInventory is not active and the mode is not KEEP or DROP, we do not keep the accessories
        if (!keep_inventory && death_mode != ArmaniCosmeticsServerConfig.DeathMode.KEEP && death_mode != ArmaniCosmeticsServerConfig.DeathMode.DROP) {
            return;
        }

        if (!old_player.hasData(ModCapabilities.PLAYER_ACCESSORIES.get())) {
            return;
        }

        PlayerAccessoryProvider old_provider = old_player.getData(ModCapabilities.PLAYER_ACCESSORIES.get());
        // getData on the new entity creates a default attachment if it has none, so there is
        // always a target to load into.
        PlayerAccessoryProvider new_provider = new_player.getData(ModCapabilities.PLAYER_ACCESSORIES.get());

        // Round-tripping through NBT gives the new entity its own state instead of sharing the old
        // entity's provider object.
        CompoundTag nbt = old_provider.serializeNBT(old_player.registryAccess());
        new_provider.deserializeNBT(new_player.registryAccess(), nbt);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ArmaniCosmeticsServerConfig.DeathMode death_mode = ArmaniCosmeticsServerConfig.ACCESSORY_DEATH_MODE.get();
            boolean keep_inventory = player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);

            // With keepInventory on, nothing is dropped and onPlayerClone keeps everything.
            if (death_mode == ArmaniCosmeticsServerConfig.DeathMode.DROP && !keep_inventory) {
                PlayerAccessoryInventory inventory = player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
                dropAccessories(player, inventory);
                // The inventory is now empty, so same-level clients are told to stop rendering
                // these accessories.
                syncPlayerAccessories(player);
            }
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            ItemStack stack = event.getTo();
            
            // An empty stack (for example, the EMPTY this method sets below, which raises another
            // equipment change) is not ItemArmorCosmetic, so that nested event stops here.
            if (!(stack.getItem() instanceof ItemArmorCosmetic armor)) return;

            EquipmentSlot equipment_slot = event.getSlot();
            if (equipment_slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return;

            AbstractContainerMenu container = player.containerMenu;

            // The redirect only happens while the player has the accessory menu open; equipping
            // armor anywhere else is left untouched.
            if (!(container instanceof PlayerAccessoryContainer)) return;

            int cosmetic_slot = getCosmeticSlot(armor);

            // -1 marks armor types with no cosmetic slot.
            if (cosmetic_slot == -1) return;

            ItemStack current = container.getSlot(cosmetic_slot).getItem();
            
            // If the cosmetic slot is occupied, the armor is removed from the real slot and
            // returned to the main inventory, or dropped at the player if the inventory is full.
            if (!current.isEmpty()) {
                player.setItemSlot(equipment_slot, ItemStack.EMPTY);

                if (!player.getInventory().add(stack.copy())) {
                    player.drop(stack.copy(), false);
                }
                return;
            }
            
            // The copy goes into the cosmetic slot before the armor slot is cleared.
            // broadcastChanges then sends the slot update to the client's open menu.
            container.getSlot(cosmetic_slot).set(stack.copy());

            player.setItemSlot(equipment_slot, ItemStack.EMPTY);
            container.broadcastChanges();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the new player's state to every online player, including the player themselves, in
        // any level. Other players' state reaches the newcomer through onStartTracking.
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerPlayer viewer : player.server.getPlayerList().getPlayers()) {
                syncVisibleArmor(player, viewer);
                syncPlayerAccessories(player, viewer);
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            // Packets are sent only when both players share a level, matching the level filter
            // used by the other sync paths.
            if (viewer.level() == target.level())
            {
                syncVisibleArmor(target, viewer);
                syncPlayerAccessories(target, viewer);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerPlayer viewer : player.server.getPlayerList().getPlayers()) {
                // The respawned entity may be in a different level from before, so only viewers in
                // its new level are updated.
                if (viewer.level() != player.level())
                    continue;

                syncVisibleArmor(player, viewer);
                syncPlayerAccessories(player, viewer);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerPlayer viewer : player.server.getPlayerList().getPlayers()) {
                if (viewer.level() != player.level())
                    continue;

                syncVisibleArmor(player, viewer);
                syncPlayerAccessories(player, viewer);
            }
        }
    }

    /**
     * GatherDataEvent is fired on the mod bus, so this subscriber is separate from the GAME-bus
     * handlers above.
     */
    @EventBusSubscriber(modid = "armani_cosmetics", bus = EventBusSubscriber.Bus.MOD)
    public static class DataGenerator {

        @SubscribeEvent
        public static void onGatherData(GatherDataEvent event) {
            // The recipe provider is registered only when the data run includes server data.
            event.getGenerator().addProvider(
                event.includeServer(),
                new RecipeColorableProvider(event.getGenerator().getPackOutput(), event.getLookupProvider())
            );
        }
    }

    /**
     * removeItemNoUpdate empties each slot as it goes, so the items exist only as world entities
     * afterwards. Each entity spawns half a block above the player's feet with the default pickup
     * delay.
     */
    private static void dropAccessories(ServerPlayer player, PlayerAccessoryInventory inventory) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.removeItemNoUpdate(slot);

            if (!stack.isEmpty()) {
                ItemEntity item = new ItemEntity(
                    player.level(),
                    player.getX(),
                    player.getY() + 0.5F,
                    player.getZ(), 
                    stack
                );

                item.setDefaultPickUpDelay();
                player.level().addFreshEntity(item);
            }
        }
    }

    /**
     * The visibility flags are read into two arrays sized by SLOT_COUNT and ARMOR_SLOT_COUNT. The
     * packet carries the target's UUID so the viewer's client can apply them to the right player.
     */
    public static void syncVisibleArmor(ServerPlayer target, ServerPlayer viewer) {
        PlayerAccessoryInventory inventory = target.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();

        boolean[] visible = new boolean[PlayerAccessoryInventory.SLOT_COUNT];
        boolean[] armorVisible = new boolean[PlayerAccessoryInventory.ARMOR_SLOT_COUNT];

        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            visible[i] = inventory.isVisible(i);
        }
        for (int i = 0; i < PlayerAccessoryInventory.ARMOR_SLOT_COUNT; i++) {
            armorVisible[i] = inventory.isArmorVisible(i);
        }

        PacketDistributor.sendToPlayer(viewer, new SyncVisibleArmorPacket(target.getUUID(), visible, armorVisible));
    }

    /**
     * Each stack is copied, so the packet holds a snapshot rather than the live inventory stacks.
     */
    public static void syncPlayerAccessories(ServerPlayer target, ServerPlayer viewer) {
        PlayerAccessoryInventory inventory = target.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
        
        ItemStack[] items = new ItemStack[PlayerAccessoryInventory.SLOT_COUNT];
        
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            items[i] = inventory.getItem(i).copy();
        }

        PacketDistributor.sendToPlayer(viewer, new SyncPlayerAccessoryPacket(target.getUUID(), items));
    }

    /**
     * Broadcasts to every player in the target's level, including the target itself.
     */
    public static void syncPlayerAccessories(ServerPlayer target) {
        for (ServerPlayer viewer : target.server.getPlayerList().getPlayers()) {
            if (viewer.level() != target.level())
                continue;

            syncPlayerAccessories(target, viewer);
        }
    }

    // Container slot index of the cosmetic slot for each armor type
    private static int getCosmeticSlot(ItemArmorCosmetic armor) {
        // These are indices into PlayerAccessoryContainer's slots, not into the accessory
        // inventory; for example, a cosmetic helmet goes to container slot 6. Any other type
        // returns -1, which onEquipmentChange ignores.
        return switch (armor.getType()) {
            case HELMET -> 6;
            case CHESTPLATE -> 11;
            case LEGGINGS -> 15;
            case BOOTS -> 19;
            default -> -1;
        };
    }
}
