/*
 * Checks each player's accessory data on the server and on the client's copies of players: sixteen
 * item slots, each with a visibility flag, and four armor visibility flags, as the packet arrays
 * show. The game loads once per class. Before each test the client disconnects and a fresh server
 * replaces the last one. The tests log players in and out, load a tag saved in an older slot
 * layout, move players between dimensions, send syncs for players the client does not hold yet,
 * and kill a player under the default keep mode. DropOnDeathTest reuses inv.
 */
package com.dornetix.cosmetics.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.network.register.SyncPlayerAccessoryPacket;
import com.dornetix.cosmetics.network.register.SyncVisibleArmorPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save and load, sync to the client's copies, and death with the default death_mode (KEEP). */
class AccessorySaveAndSyncTest {

    @TempDir
    static Path gameDir;

    private final Minecraft mc = Minecraft.getInstance();
    private MinecraftServer server;
    private PlayerList players;

    @BeforeAll
    static void load() {
        StandInLoader.load("--gamedir", gameDir.toString());
    }

    @BeforeEach
    void newWorld() {
        // Disconnecting first keeps client copies left by the previous test out of this one.
        mc.disconnect();
        server = new MinecraftServer();
        players = server.getPlayerList();
    }

    static PlayerAccessoryInventory inv(Player player) {
        // Reads the accessories attachment of any player, whether a server player or a client
        // copy, so one helper serves both sides.
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }

    static Item item(PlayerAccessoryInventory inventory, int slot) {
        return inventory.getItem(slot).getItem();
    }

    @Test
    void accessoriesAndFlagsSurviveLogoutAndLogin() {
        UUID id = UUID.randomUUID();
        ServerPlayer ann = players.login(id, "Ann", true);
        ItemStack cape = new ItemStack(ModItems.CAPE.get());
        // Giving the cape a colour checks that item data is saved, not just the kind of item.
        ModItems.CAPE.get().setColor(cape, 0x123456);
        inv(ann).setItem(0, cape);
        inv(ann).setItem(7, new ItemStack(ModItems.VEGETA[0].get()));
        // One slot flag and one armor flag are turned off; the asserts below also check that
        // neighbouring slots and flags keep their defaults.
        inv(ann).setVisible(3, false);
        inv(ann).setArmorVisible(2, false);
        players.logout(ann);

        // Logging the same UUID back in loads what the logout saved.
        ServerPlayer back = players.login(id, "Ann", true);
        // The server's player and, through the login sync, the client's own copy.
        for (Player copy : List.of(back, mc.player)) {
            PlayerAccessoryInventory loaded = inv(copy);
            assertEquals(0x123456, ModItems.CAPE.get().getColor(loaded.getItem(0)), copy + " cape colour");
            assertSame(ModItems.VEGETA[0].get(), item(loaded, 7), copy + " chestplate");
            assertTrue(loaded.getItem(1).isEmpty());
            assertFalse(loaded.isVisible(3));
            assertTrue(loaded.isVisible(4));
            assertFalse(loaded.isArmorVisible(2));
            assertTrue(loaded.isArmorVisible(1));
        }
    }

    @Test
    void tagWithoutLayoutVersionLoadsIntoMigratedSlotsOnce() {
        // Builds the tag an older layout saved: an Items list whose entries carry a Slot number,
        // plus Visible<n> and ArmorVisible<n> booleans, with no LayoutVersion key, all placed
        // under the player's attachments.
        ListTag items = new ListTag();
        items.add(saved(ModItems.HALO.get(), 7));
        items.add(saved(ModItems.VEGETA[0].get(), 13));
        items.add(saved(ModItems.VEGETA[1].get(), 14));
        items.add(saved(ModItems.CAP.get(), 12));
        items.add(saved(ModItems.VEGETA[2].get(), 15));
        CompoundTag old = new CompoundTag();
        old.put("Items", items);
        old.putBoolean("Visible7", false);
        old.putBoolean("Visible12", false);
        old.putBoolean("ArmorVisible1", false);
        CompoundTag attachments = new CompoundTag();
        attachments.put("armani_cosmetics:armani_accesories", old);
        CompoundTag playerTag = new CompoundTag();
        playerTag.put("neoforge:attachments", attachments);

        UUID id = UUID.randomUUID();
        ServerPlayer player = players.login(id, "Old", false);
        player.load(playerTag);
        // Saved again with LayoutVersion 2, the next load keeps the migrated slots.
        players.logout(player);
        // The first entry checks the migration in memory and the second checks the reload.
        for (ServerPlayer loaded : List.of(player, players.login(id, "Old", false))) {
            PlayerAccessoryInventory inventory = inv(loaded);
            // The old layout kept the cosmetic armor in 13 to 15; it moves to the armor slots 7, 11 and 15.
            assertSame(ModItems.HALO.get(), item(inventory, 8));
            assertSame(ModItems.VEGETA[0].get(), item(inventory, 7));
            assertSame(ModItems.VEGETA[1].get(), item(inventory, 11));
            assertSame(ModItems.CAP.get(), item(inventory, 14));
            assertSame(ModItems.VEGETA[2].get(), item(inventory, 15));
            // Old slots 12 and 13 are empty once their items have moved.
            assertTrue(inventory.getItem(12).isEmpty() && inventory.getItem(13).isEmpty());
            assertFalse(inventory.isVisible(8));
            assertFalse(inventory.isVisible(14));
            assertTrue(inventory.isVisible(7) && inventory.isVisible(12));
            assertFalse(inventory.isArmorVisible(1));
        }
    }

    private static CompoundTag saved(Item item, int slot) {
        // The stack's saved form, plus the Slot key that each old Items entry carried; the cast
        // relies on save returning a compound tag.
        CompoundTag tag = (CompoundTag) new ItemStack(item).save(RegistryAccess.BUILT_IN);
        tag.putInt("Slot", slot);
        return tag;
    }

    @Test
    void secondPlayerSeesFirstPlayersAccessoriesAlsoAfterDimensionChange() {
        UUID annId = UUID.randomUUID();
        // Ann is set up before Bob, the client's player, logs in, so the first check shows her
        // data reached his client when he arrived.
        ServerPlayer ann = players.login(annId, "Ann", false);
        inv(ann).setItem(0, new ItemStack(ModItems.HALO.get()));
        inv(ann).setVisible(0, false);
        inv(ann).setArmorVisible(1, false);
        ServerPlayer bob = players.login(UUID.randomUUID(), "Bob", true);
        assertAnnOnClient(annId);

        inv(bob).setItem(7, new ItemStack(ModItems.VEGETA[0].get()));
        // Bob moves first, so his client is already in the Nether when Ann arrives, and her data
        // must be sent to him again.
        players.changeDimension(bob, server.getLevel(Level.NETHER));
        players.changeDimension(ann, server.getLevel(Level.NETHER));
        assertEquals(Level.NETHER, mc.level.dimension());
        assertAnnOnClient(annId);
        assertSame(ModItems.VEGETA[0].get(), item(inv(mc.player), 7), "Bob's own copy after his dimension change");
    }

    private void assertAnnOnClient(UUID annId) {
        PlayerAccessoryInventory copy = inv(mc.level.getPlayerByUUID(annId));
        assertSame(ModItems.HALO.get(), item(copy, 0));
        assertFalse(copy.isVisible(0));
        assertTrue(copy.isVisible(1));
        assertFalse(copy.isArmorVisible(1));
    }

    @Test
    void syncForPlayerNotYetOnClientIsAppliedWhenItJoinsNewestPerPlayer() {
        ServerPlayer bob = players.login(UUID.randomUUID(), "Bob", true);
        UUID x = UUID.randomUUID();
        UUID y = UUID.randomUUID();
        // Sixteen slot flags, all visible except slot 2; the second array in the packet holds the
        // four armor flags, with armor 0 hidden.
        boolean[] visible = new boolean[16];
        Arrays.fill(visible, true);
        visible[2] = false;
        // All four packets name players that the client level does not hold yet, so they must be
        // kept until those players appear.
        PacketDistributor.sendToPlayer(bob, accessories(x, 0, ModItems.HALO.get()));
        PacketDistributor.sendToPlayer(bob, accessories(x, 1, ModItems.CAP.get()));
        PacketDistributor.sendToPlayer(bob, new SyncVisibleArmorPacket(x, visible, new boolean[] {false, true, true, true}));
        PacketDistributor.sendToPlayer(bob, accessories(y, 5, ModItems.HALO.get()));

        RemotePlayer xCopy = new RemotePlayer(mc.level, x, "X");
        mc.level.addEntity(xCopy);
        // Slot 0 is empty because the second packet for x replaces the whole array instead of
        // merging with the first, which held the halo there.
        assertTrue(inv(xCopy).getItem(0).isEmpty(), "the older sync is replaced");
        assertSame(ModItems.CAP.get(), item(inv(xCopy), 1));
        assertFalse(inv(xCopy).isVisible(2));
        assertTrue(inv(xCopy).isVisible(3));
        assertFalse(inv(xCopy).isArmorVisible(0));

        RemotePlayer yCopy = new RemotePlayer(mc.level, y, "Y");
        // y's packet is kept apart from x's, so "newest" is counted per player, not overall.
        mc.level.addEntity(yCopy);
        assertSame(ModItems.HALO.get(), item(inv(yCopy), 5));
    }

    @Test
    void syncParkedOnTheClientIsNotAppliedToTheServersPlayer() {
        // Bob goes to the Nether first, so Ann, who logs into the overworld, is not in his client
        // level.
        ServerPlayer bob = players.login(UUID.randomUUID(), "Bob", true);
        players.changeDimension(bob, server.getLevel(Level.NETHER));
        UUID annId = UUID.randomUUID();
        ServerPlayer ann = players.login(annId, "Ann", false); // her empty login sync is parked on Bob's client
        inv(ann).setItem(0, new ItemStack(ModItems.HALO.get()));
        players.changeDimension(ann, server.getLevel(Level.NETHER));
        assertSame(ModItems.HALO.get(), item(inv(ann), 0), "the server keeps Ann's halo");
        // The client copy shows the halo, so the parked empty sync does not override the later
        // data.
        assertSame(ModItems.HALO.get(), item(inv(mc.level.getPlayerByUUID(annId)), 0));
    }

    private static SyncPlayerAccessoryPacket accessories(UUID player, int slot, Item item) {
        // A full sixteen-slot array with one filled slot, since each packet carries the whole
        // inventory.
        ItemStack[] items = new ItemStack[16];
        Arrays.fill(items, ItemStack.EMPTY);
        items[slot] = new ItemStack(item);
        return new SyncPlayerAccessoryPacket(player, items);
    }

    @Test
    void keepModeKeepsAccessoriesThroughDeathAndRespawn() {
        ServerPlayer ann = players.login(UUID.randomUUID(), "Ann", true);
        inv(ann).setItem(0, new ItemStack(ModItems.HALO.get()));
        inv(ann).setVisible(0, false);
        ann.die(DamageSource.generic());
        assertTrue(server.overworld().getEntities().isEmpty(), "nothing dropped");

        // respawn gives a new player object, so the halo and the flag must carry over to it and
        // reach the client.
        ServerPlayer respawned = players.respawn(ann, false);
        for (Player copy : List.of(respawned, mc.player)) {
            assertSame(ModItems.HALO.get(), item(inv(copy), 0), copy + " keeps the halo");
            assertFalse(inv(copy).isVisible(0));
        }
    }
}
