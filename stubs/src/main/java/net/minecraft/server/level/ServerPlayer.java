// Stand-in for Minecraft 1.21.1's ServerPlayer (not served here).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    /** True when the one client of this stand-in plays as this player. */
    public boolean hasClient() {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(getUUID()) && Minecraft.getInstance().getSingleplayerServer() == server;
    }

    /** Equipment changes reach the client's copies of this player, as the game's equipment sync does. */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        if (Minecraft.getInstance().level != null && Minecraft.getInstance().getSingleplayerServer() == server) {
            Player copy = Minecraft.getInstance().level.getPlayerByUUID(getUUID());
            if (copy != null) copy.setItemSlot(slot, stack.copy());
        }
    }

    /** Creates the menu here and, for the client's player, the client menu and its screen. */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (hasClient()) {
            Minecraft mc = Minecraft.getInstance();
            AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, mc.player.getInventory());
            mc.player.containerMenu = clientMenu;
            mc.setScreen(MenuScreens.create(menu.getType(), clientMenu, mc.player.getInventory(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (hasClient()) Minecraft.getInstance().player.closeContainer();
    }
}
