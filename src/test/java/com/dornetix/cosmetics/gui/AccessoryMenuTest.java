/*
 * Tests the accessory menu end to end. Each test logs a player into a fresh server and usually
 * opens the menu with Ctrl+E through the client. It then drives the menu with PICKUP and
 * QUICK_MOVE clicks through the click and shift helpers. Results are read from the server
 * inventories, the player's equipment and the client's copy of the accessory data. The loader
 * starts once for the class and the server is replaced before each test. After each test every
 * player is logged out and the keyboard modifiers are cleared, so a held Control does not leak
 * into the next test's plain E press.
 */
package com.dornetix.cosmetics.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryContainer;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.gui.register.PlayerAccessoryScreen;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.network.register.OpenAccessoryMenuPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 4 to 6: opening the accessory menu, its placement and shift-click rules, cosmetic armor in vanilla slots. */
class AccessoryMenuTest {

    @TempDir
    static Path gameDir;
    /**
     * One client instance serves every test; only the server is replaced between tests.
     */
    static final Minecraft mc = Minecraft.getInstance();
    MinecraftServer server;

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString());
    }

    @BeforeEach
    void newServer() {
        server = new MinecraftServer();
    }

    @AfterEach
    void logOut() {
        // Copies the player list before logging out, so the loop does not iterate a list that
        // logout may change.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server.getPlayerList()::logout);
        // Clears modifier state left by a Ctrl+E press.
        mc.setKeyboardModifiers(0);
    }

    @Test
    void ctrlEOpensTheAccessoryMenuAndEAloneTheInventory() {
        ServerPlayer player = server.getPlayerList().login(UUID.randomUUID(), "Opener", true);

        // Plain E must open the vanilla InventoryScreen, and on the server the player's open
        // container stays its own inventoryMenu.
        mc.pressKey(GLFW.GLFW_KEY_E, 0);
        assertInstanceOf(InventoryScreen.class, mc.screen);
        assertSame(player.inventoryMenu, player.containerMenu);

        // Closes the inventory screen so the next key press starts with no screen open.
        mc.setScreen(null);
        mc.pressKey(GLFW.GLFW_KEY_E, GLFW.GLFW_MOD_CONTROL);
        PlayerAccessoryScreen screen = assertInstanceOf(PlayerAccessoryScreen.class, mc.screen);
        assertInstanceOf(PlayerAccessoryContainer.class, player.containerMenu);
        assertSame(mc.player.containerMenu, screen.getMenu());
        // The title is checked by its translation key, not by rendered text, so the result does
        // not depend on the loaded language.
        assertEquals("message.cosmetic_inventory", ((TranslatableContents) screen.getTitle().getContents()).getKey());
    }

    @Test
    void eachSlotTakesOnlyWhatItsRuleAllows() {
        ServerPlayer player = openMenu("Placer");
        AbstractContainerMenu menu = player.containerMenu;
        Item chest = ModItems.VEGETA[0].get(), legs = ModItems.VEGETA[1].get(), feet = ModItems.VEGETA[2].get();
        Item halo = ModItems.HALO.get(), cap = ModItems.CAP.get();
        // Each row is {menu slot, item, expected to be placed}. Menu slots 0 to 3 are the vanilla
        // head, chest, legs and feet slots, and slots 4 to 19 are accessory indices 0 to 15. Of
        // these, 11, 15 and 19 accept only the cosmetic chest, leggings and boots piece
        // respectively. Others, such as 4, 5 and 18, take accessories but refuse vanilla armor,
        // cosmetic armor and plain items.
        Object[][] cases = {
                {1, Items.IRON_CHESTPLATE, true}, {1, Items.IRON_LEGGINGS, false}, {1, Items.STICK, false},
                {0, Items.IRON_HELMET, true}, {3, Items.IRON_BOOTS, true}, {2, Items.IRON_BOOTS, false},
                {11, chest, true}, {11, legs, false}, {11, halo, false}, {11, Items.IRON_CHESTPLATE, false},
                {15, legs, true}, {15, feet, false}, {19, feet, true}, {19, chest, false},
                {4, halo, true}, {18, cap, true}, {5, chest, false}, {5, Items.STICK, false}, {5, Items.IRON_HELMET, false}};
        for (Object[] c : cases) {
            int slot = (int) c[0];
            Item item = (Item) c[1];
            // An emptied cursor means the click placed the stack; a refused stack stays on the
            // cursor.
            boolean placed = click(menu, player, slot, new ItemStack(item)).isEmpty();
            assertEquals(c[2], placed, item + " into menu slot " + slot);
            assertSame(placed ? item : null, menu.getSlot(slot).getItem().getItem(), item + " in menu slot " + slot);
            // Empties the slot after each row, because the same slot appears in several rows.
            menu.getSlot(slot).set(ItemStack.EMPTY);
        }
    }

    @Test
    void shiftClickSendsEachKindWhereTheMenuSays() {
        ServerPlayer player = openMenu("Shifter");
        AbstractContainerMenu menu = player.containerMenu;
        Inventory inv = player.getInventory();
        PlayerAccessoryInventory acc = accessories(player);

        // Main inventory index 9 is menu slot 20; cosmetic armor goes to its own accessory slot only.
        inv.setItem(9, new ItemStack(ModItems.VEGETA[1].get()));
        // Shift-clicking the cosmetic leggings sends them to accessory index 11, which is menu
        // slot 15.
        shift(menu, player, 20);
        assertSame(ModItems.VEGETA[1].get(), acc.getItem(11).getItem());
        // A second leggings piece finds index 11 taken and does not fall back to another slot, so
        // it stays at main index 9.
        inv.setItem(9, new ItemStack(ModItems.KING_VEGETA[1].get()));
        shift(menu, player, 20);
        assertSame(ModItems.KING_VEGETA[1].get(), inv.getItem(9).getItem(), "taken cosmetic slot: the piece stays");
        inv.setItem(9, ItemStack.EMPTY);

        // Accessories fill the first free accessory slots.
        for (Item item : List.of(ModItems.HALO.get(), ModItems.CAP.get())) {
            inv.setItem(10, new ItemStack(item));
            shift(menu, player, 21);
        }
        assertSame(ModItems.HALO.get(), acc.getItem(0).getItem());
        assertSame(ModItems.CAP.get(), acc.getItem(1).getItem());

        // Vanilla armor goes into its empty armor slot, never onto a worn piece.
        inv.setItem(11, new ItemStack(Items.IRON_CHESTPLATE));
        // Main index 11 is menu slot 22. The first plate fills the empty chest slot; the second
        // finds it worn and stays put.
        shift(menu, player, 22);
        assertSame(Items.IRON_CHESTPLATE, player.getItemBySlot(EquipmentSlot.CHEST).getItem());
        inv.setItem(11, new ItemStack(Items.IRON_CHESTPLATE));
        shift(menu, player, 22);
        assertSame(Items.IRON_CHESTPLATE, inv.getItem(11).getItem(), "worn chest slot: the second plate stays");
        inv.setItem(11, ItemStack.EMPTY);

        // Other items: main inventory to the hotbar from its end, hotbar to the main inventory from its start.
        inv.setItem(12, new ItemStack(Items.STICK, 5));
        // Main index 12 is menu slot 23. The stack of five moves to hotbar index 8, the hotbar's
        // last slot, which is menu slot 55. Shift-clicking menu slot 55 sends it back to main
        // index 9, the first main slot.
        shift(menu, player, 23);
        assertEquals(5, inv.getItem(8).getCount());
        shift(menu, player, 55);
        assertTrue(inv.getItem(8).isEmpty());
        assertEquals(5, inv.getItem(9).getCount());

        // Accessory and armor slots empty into the inventory from the hotbar's end.
        shift(menu, player, 4);
        shift(menu, player, 1);
        assertTrue(acc.getItem(0).isEmpty());
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        assertSame(ModItems.HALO.get(), inv.getItem(8).getItem());
        assertSame(Items.IRON_CHESTPLATE, inv.getItem(7).getItem());
    }

    @Test
    void armorWithTheBindingCurseCannotBeTakenOff() {
        ServerPlayer player = openMenu("Bound");
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack cursed = new ItemStack(Items.IRON_CHESTPLATE);
        // Builds an enchantment whose only effect component is PREVENT_ARMOR_CHANGE and puts it on
        // the worn chestplate at level 1.
        Enchantment binding = new Enchantment(Set.of(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE));
        cursed.set(DataComponents.ENCHANTMENTS, Map.of(Holder.direct(binding), 1));
        player.setItemSlot(EquipmentSlot.CHEST, cursed);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));

        // Neither a pickup with an empty cursor nor a shift-click may move the cursed plate.
        // assertSame checks that the very same stack object stays worn.
        assertTrue(click(menu, player, 1, ItemStack.EMPTY).isEmpty(), "nothing picked up");
        menu.clicked(1, 0, ClickType.QUICK_MOVE, player);
        assertSame(cursed, player.getItemBySlot(EquipmentSlot.CHEST));
        // The uncursed helmet in menu slot 0 still comes off, so the refusal follows the
        // enchantment and not the armor slots.
        assertSame(Items.IRON_HELMET, click(menu, player, 0, ItemStack.EMPTY).getItem(), "armor without the curse comes off");
    }

    @Test
    void cosmeticArmorInAVanillaSlotMovesToItsCosmeticSlot() {
        ServerPlayer player = openMenu("Dresser");
        AbstractContainerMenu menu = player.containerMenu;
        EquipmentSlot[] worn = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Pieces 0, 1 and 2 are dropped into vanilla menu slots 1, 2 and 3. Each must leave its
        // vanilla slot empty and appear at accessory index 7 + 4 * piece (7, 11, 15), both on the
        // server and in the client copy.
        for (int piece = 0; piece < 3; piece++) {
            Item item = ModItems.VEGETA[piece].get();
            assertTrue(click(menu, player, 1 + piece, new ItemStack(item)).isEmpty());
            assertTrue(player.getItemBySlot(worn[piece]).isEmpty(), item + " left the vanilla slot");
            assertSame(item, accessories(player).getItem(7 + 4 * piece).getItem(), item + " on the server");
            assertSame(item, accessories(mc.player).getItem(7 + 4 * piece).getItem(), item + " on the client");
        }

        Item second = ModItems.KING_VEGETA[0].get();
        // With accessory index 7 taken, the second chest piece does not replace the first. It goes
        // to the main inventory instead, and the vanilla chest slot stays empty.
        click(menu, player, 1, new ItemStack(second));
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        assertSame(ModItems.VEGETA[0].get(), accessories(player).getItem(7).getItem());
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.getItem() == second), "sent back to the inventory");

        player.closeContainer();
        // With the menu closed, setItemSlot keeps the cosmetic piece in the vanilla chest slot, so
        // the move to the cosmetic slot is expected only while the accessory menu is open.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(second));
        assertSame(second, player.getItemBySlot(EquipmentSlot.CHEST).getItem(), "menu closed: worn as it is");
    }

    @Test
    void aChangedSlotIsSentToThePlayersInTheLevel() {
        // The first login, passed true, becomes the client's own player. Actor, passed false,
        // shows up on the client as another player, and its accessory copy is read through
        // mc.level.
        server.getPlayerList().login(UUID.randomUUID(), "Viewer", true);
        ServerPlayer actor = server.getPlayerList().login(UUID.randomUUID(), "Actor", false);
        // Opens Actor's menu by calling the packet handler directly with a serverbound context
        // whose player is Actor, since Ctrl+E on the client would open the menu for the other
        // player.
        OpenAccessoryMenuPacket.handle(new OpenAccessoryMenuPacket(), new IPayloadContext() {
            public Player player() { return actor; }

            public PacketFlow flow() { return PacketFlow.SERVERBOUND; }
        });
        AbstractContainerMenu menu = actor.containerMenu;
        PlayerAccessoryInventory copy = accessories(mc.level.getPlayerByUUID(actor.getUUID()));

        click(menu, actor, 4, new ItemStack(ModItems.HALO.get()));
        // broadcastChanges sends the halo at accessory index 0 to the client's copy of Actor.
        menu.broadcastChanges();
        assertSame(ModItems.HALO.get(), copy.getItem(0).getItem());

        copy.setItem(0, ItemStack.EMPTY);
        // Clearing only the client copy leaves the server unchanged, so the next broadcast has no
        // difference to send and the copy stays empty.
        menu.broadcastChanges();
        assertTrue(copy.getItem(0).isEmpty(), "nothing changed on the server: nothing sent");
    }

    @Test
    void theMenuGatesEquippingAndLastsWhileItsPlayerLives() {
        ServerPlayer player = server.getPlayerList().login(UUID.randomUUID(), "Wearer", true);
        ItemArmorCosmetic chest = ModItems.VEGETA[0].get();
        ItemStack stack = new ItemStack(chest);
        // No accessory menu is open yet, so canEquip refuses the cosmetic chest piece even for the
        // chest slot.
        assertFalse(chest.canEquip(stack, EquipmentSlot.CHEST, player));

        mc.pressKey(GLFW.GLFW_KEY_E, GLFW.GLFW_MOD_CONTROL);
        // With the menu open, canEquip allows the piece only in its own slot.
        assertTrue(chest.canEquip(stack, EquipmentSlot.CHEST, player));
        assertFalse(chest.canEquip(stack, EquipmentSlot.LEGS, player));

        player.getInventory().setItem(player.getInventory().selected, stack);
        // Using the piece from the main hand fails: the chest slot stays empty and the same stack
        // stays in the hand.
        assertEquals(InteractionResult.FAIL, chest.use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        assertSame(stack, player.getItemInHand(InteractionHand.MAIN_HAND));

        AbstractContainerMenu menu = player.containerMenu;
        // stillValid follows the player's life: true while alive, false after die().
        assertTrue(menu.stillValid(player));
        player.die(DamageSource.generic());
        assertFalse(menu.stillValid(player));
    }

    /**
     * Logs the player in, presses Ctrl+E on the client and asserts that the server side now has
     * the accessory container open.
     */
    private ServerPlayer openMenu(String name) {
        ServerPlayer player = server.getPlayerList().login(UUID.randomUUID(), name, true);
        mc.pressKey(GLFW.GLFW_KEY_E, GLFW.GLFW_MOD_CONTROL);
        assertInstanceOf(PlayerAccessoryContainer.class, player.containerMenu);
        return player;
    }

    /** Left-clicks the slot carrying the stack; returns what stays on the cursor. */
    private static ItemStack click(AbstractContainerMenu menu, Player player, int slot, ItemStack carried) {
        menu.setCarried(carried);
        menu.clicked(slot, 0, ClickType.PICKUP, player);
        ItemStack rest = menu.getCarried();
        // Empties the cursor after reading it, so a refused stack is not carried into the next
        // click.
        menu.setCarried(ItemStack.EMPTY);
        return rest;
    }

    private static void shift(AbstractContainerMenu menu, Player player, int slot) {
        // QUICK_MOVE with button 0 is a shift-click on the slot.
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, player);
    }

    private static PlayerAccessoryInventory accessories(Player player) {
        // Reads the accessory inventory from the player's attached data; it works for server
        // players and for client-side players alike.
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }
}
