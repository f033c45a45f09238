/*
 * Tests the accessory screen's drawing and its visibility toggles. Before each test a fresh server
 * logs one player in, and Ctrl+E opens PlayerAccessoryScreen on the client. render draws the
 * screen into a new GuiGraphics whose recorded blits, fills, strings and tooltips the tests
 * inspect. The blit of the background texture gives the origin for every coordinate. Button clicks
 * go through screen.mouseClicked at a point inside a slot's button, and the results are read from
 * the server player's accessory inventory and from the client's copy.
 */
package com.dornetix.cosmetics.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.gui.register.PlayerAccessoryScreen;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.network.register.VisibleArmorPacket;
import com.dornetix.cosmetics.utils.StringUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The accessory screen and job 7: its visibility buttons, VisibleArmorPacket on the server and the clients. */
class VisibilityToggleTest {

    /**
     * background() identifies the screen's background blit by this texture location.
     */
    static final String TEXTURE = "armani_cosmetics:textures/gui/player_accessory.png";
    @TempDir
    static Path gameDir;
    static final Minecraft mc = Minecraft.getInstance();
    MinecraftServer server;
    ServerPlayer player;
    PlayerAccessoryScreen screen;

    @BeforeAll
    static void start() {
        StandInLoader.load("--gamedir", gameDir.toString());
    }

    @BeforeEach
    void openScreen() {
        server = new MinecraftServer();
        player = server.getPlayerList().login(UUID.randomUUID(), "Toggler", true);
        mc.pressKey(GLFW.GLFW_KEY_E, GLFW.GLFW_MOD_CONTROL);
        screen = (PlayerAccessoryScreen) mc.screen;
    }

    @AfterEach
    void logOut() {
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server.getPlayerList()::logout);
        mc.setKeyboardModifiers(0);
    }

    @Test
    void screenDrawsItsTextureLabelsButtonsAndEmptySlotLabel() throws Exception {
        // The mouse at (-100, -100) is outside the screen, so nothing is hovered.
        GuiGraphics g = render(-100, -100);
        Drawn bg = background(g);
        // The screen draws a 176 x 222 region of a 256 x 256 texture.
        assertEquals(List.of(176, 222), List.of(bg.width(), bg.height()));
        var png = ImageIO.read(getClass().getResource("/assets/armani_cosmetics/textures/gui/player_accessory.png"));
        assertEquals(List.of(256, 256), List.of(png.getWidth(), png.getHeight()));

        // The 6 x 6 fills are the buttons, one per menu slot 0 to 19, in slot order. Each sits 10
        // right and 1 down from its slot's corner at z 200; for a slot at (8, 18), the button is
        // at (bg.x + 18, bg.y + 19).
        List<Drawn> buttons = g.fills().stream().filter(d -> d.width() == 6 && d.height() == 6).toList();
        assertEquals(20, buttons.size());
        for (int i = 0; i < 20; i++) {
            Slot slot = screen.getMenu().getSlot(i);
            assertEquals(List.of(bg.x() + slot.x + 10, bg.y() + slot.y + 1, 200),
                    List.of(buttons.get(i).x(), buttons.get(i).y(), buttons.get(i).z()), "button of menu slot " + i);
        }
        StringUtils strings = StringUtils.getInstance();
        // The translated title is drawn 8 right and 4 down from the background's corner.
        assertTrue(g.drawn("string").stream().anyMatch(d -> d.x() == bg.x() + 8 && d.y() == bg.y() + 4
                && d.text().equals(strings.getMessageByTranslation("message.cosmetic_inventory"))));

        Slot chestSlot = screen.getMenu().getSlot(11);
        // Hovering inside the empty chest slot, away from its button, shows the slot's label as
        // the only tooltip. At offset (12, 3) the pointer is over the button and no tooltip shows.
        assertEquals(List.of(strings.getMessageByTranslation("message.armani_cosmetics.chestplate_slot")),
                render(bg.x() + chestSlot.x + 2, bg.y() + chestSlot.y + 12).tooltips());
        assertEquals(List.of(), render(bg.x() + chestSlot.x + 12, bg.y() + chestSlot.y + 3).tooltips(), "over its button");
    }

    @Test
    void clickOnTheSlot2ButtonSwitchesItOffOnServerAndClientWithItsColour() {
        // Puts the cap in menu slot 6, which is accessory index 2, then colours only the server's
        // stack, so the client's stack starts without a colour.
        ItemAccesoryCosmetic cap = ModItems.CAP.get();
        player.containerMenu.setCarried(new ItemStack(cap));
        player.containerMenu.clicked(6, 0, ClickType.PICKUP, player);
        player.containerMenu.broadcastChanges();
        cap.setColor(accessories(player).getItem(2), 0x3366CC);
        assertFalse(cap.hasCustomColor(accessories(mc.player).getItem(2)));

        // The click turns index 2 off on both sides and also carries the server's colour to the
        // client; index 3 is untouched.
        clickButton(6, 0);
        assertFalse(accessories(player).isVisible(2));
        assertFalse(accessories(mc.player).isVisible(2));
        assertEquals(0x3366CC, cap.getColor(accessories(mc.player).getItem(2)));
        assertTrue(accessories(player).isVisible(3) && accessories(mc.player).isVisible(3));
        GuiGraphics g = render(-100, -100);
        // The seventh 4 x 4 fill belongs to menu slot 6, and its colour shows the off state.
        assertEquals(0xFFD0D0D0, g.fills().stream().filter(d -> d.width() == 4 && d.height() == 4).toList().get(6).color(), "off drawn grey");

        // Menu slot 1 is the vanilla chest slot, so its button toggles armor visibility index 1
        // instead of an accessory index.
        clickButton(1, 0);
        assertFalse(accessories(player).isArmorVisible(1));
        assertFalse(accessories(mc.player).isArmorVisible(1));

        // A second click on the same button turns index 2 back on.
        clickButton(6, 0);
        assertTrue(accessories(player).isVisible(2) && accessories(mc.player).isVisible(2));
    }

    @Test
    void serverRefusesOtherPlayersAndSlotsOutOfRangeAndACarriedItemHidesTheButtons() {
        ServerPlayer other = server.getPlayerList().login(UUID.randomUUID(), "Other", false);
        // A packet naming another player's UUID is refused: Other's index 2 stays visible on the
        // server and on the client.
        PacketDistributor.sendToServer(new VisibleArmorPacket(other.getUUID(), 2, false, false));
        assertTrue(accessories(other).isVisible(2));
        assertTrue(accessories(mc.level.getPlayerByUUID(other.getUUID())).isVisible(2));

        // Indices 16 and -1 lie outside the 16 accessory slots, and the third packet names index 4
        // with its last flag set. None of the three changes any of the 16 accessory or 4 armor
        // flags on either side.
        PacketDistributor.sendToServer(new VisibleArmorPacket(player.getUUID(), 16, false, false),
                new VisibleArmorPacket(player.getUUID(), -1, false, false),
                new VisibleArmorPacket(player.getUUID(), 4, false, true));
        for (Player p : List.of(player, mc.player)) {
            for (int i = 0; i < 16; i++) assertTrue(accessories(p).isVisible(i), p + " slot " + i);
            for (int i = 0; i < 4; i++) assertTrue(accessories(p).isArmorVisible(i), p + " armor " + i);
        }

        Drawn bg = background(render(-100, -100));
        // With a halo on the cursor, no 6-pixel-wide fill is drawn and a left click on slot 6's
        // button does nothing. With an empty cursor, a right click does nothing either.
        screen.getMenu().setCarried(new ItemStack(ModItems.HALO.get()));
        assertTrue(render(-100, -100).fills().stream().noneMatch(d -> d.width() == 6), "no buttons under a carried item");
        clickButton(bg, 6, 0);
        screen.getMenu().setCarried(ItemStack.EMPTY);
        clickButton(bg, 6, 1);
        assertTrue(accessories(player).isVisible(2), "neither a click with an item nor a right click toggles");
    }

    @Test
    void aToggleForAPlayerNotYetOnTheClientWaitsUntilItJoins() {
        UUID late = UUID.randomUUID();
        // Sends a toggle with colour 0xAA5500 for a UUID that no client entity has yet, so the
        // client must hold it until a player with that UUID joins.
        PacketDistributor.sendToPlayer(player, new VisibleArmorPacket(late, 2, false, false, 0xAA5500));
        RemotePlayer copy = new RemotePlayer(mc.level, late, "Late");
        accessories(copy).setItem(2, new ItemStack(ModItems.CAP.get()));
        assertTrue(accessories(copy).isVisible(2));

        // Adding the entity to the level applies the held toggle: index 2 turns off and the cap
        // takes the colour.
        mc.level.addEntity(copy);
        assertFalse(accessories(copy).isVisible(2));
        assertEquals(0xAA5500, ModItems.CAP.get().getColor(accessories(copy).getItem(2)));
    }

    private GuiGraphics render(int mouseX, int mouseY) {
        // A new GuiGraphics per call keeps one frame's recorded draws apart from another's.
        GuiGraphics g = new GuiGraphics();
        screen.render(g, mouseX, mouseY, 0);
        return g;
    }

    private static Drawn background(GuiGraphics g) {
        // orElseThrow fails the test if the background texture was not drawn.
        return g.blits().stream().filter(d -> d.text().equals(TEXTURE)).findFirst().orElseThrow();
    }

    private void clickButton(int menuSlot, int mouseButton) {
        // Renders once with the mouse outside the screen to find the background before clicking.
        clickButton(background(render(-100, -100)), menuSlot, mouseButton);
    }

    /** Clicks inside the 6x6 button in the slot's top-right corner. */
    private void clickButton(Drawn bg, int menuSlot, int mouseButton) {
        Slot slot = screen.getMenu().getSlot(menuSlot);
        // Offset (12, 3) from the slot's corner falls inside the 6 x 6 button drawn at (10, 1),
        // which spans 10 to 16 across and 1 to 7 down.
        screen.mouseClicked(bg.x() + slot.x + 12, bg.y() + slot.y + 3, mouseButton);
    }

    private static PlayerAccessoryInventory accessories(Player player) {
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }
}
