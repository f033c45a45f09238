// Stand-in for Minecraft 1.21.1's client (not served here): one client in the same JVM as the integrated server.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory = new File("run");
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    private final DeltaTracker timer = new DeltaTracker();
    private MinecraftServer singleplayerServer;
    private int keyboardModifiers;
    private boolean running = true;

    public static Minecraft getInstance() { return INSTANCE; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public ItemColors getItemColors() { return itemColors; }

    public DeltaTracker getTimer() { return timer; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public boolean isRunning() { return running; }

    /** Closes the game: the loop ends with no further tick, and the client is shut down. */
    public void stop() {
        running = false;
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }

    /** GLFW modifier bits of the keys held now. */
    public int getKeyboardModifiers() { return keyboardModifiers; }

    public void setKeyboardModifiers(int modifiers) { this.keyboardModifiers = modifiers; }

    /**
     * Opening a screen posts ScreenEvent.Opening, which may cancel it or put another in its place.
     */
    public void setScreen(Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, newScreen));
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        screen = newScreen;
        if (screen != null) screen.init(this, 427, 240);
    }

    /**
     * A key press with the given modifiers held: InputEvent.Key, then, with no screen open, the key bindings
     * (the inventory key opens the vanilla inventory).
     */
    public void pressKey(int key, int modifiers) {
        keyboardModifiers = modifiers;
        boolean toKeyBindings = screen == null;
        if (screen != null) screen.keyPressed(key, 0, modifiers);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, modifiers));
        if (toKeyBindings && player != null && key == options.keyInventory.getKey().getValue()) {
            setScreen(new InventoryScreen(player));
        }
    }

    /** One client tick. */
    public void tick() {
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The client plays as this server player: a new local player, in a new level when the dimension differs. */
    public void joinAs(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        if (level == null || level.dimension() != serverPlayer.level().dimension()) {
            level = new ClientLevel(serverPlayer.level().dimension());
        } else if (player != null) {
            level.removeEntity(player);
        }
        player = copyOf(serverPlayer, new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getScoreboardName()));
        level.addEntity(player);
    }

    /** The viewer's client starts seeing the target: a copy of it joins the client level. */
    public void spawn(MinecraftServer server, ServerPlayer viewer, ServerPlayer target) {
        if (!viewer.hasClient() || level == null || level.getPlayerByUUID(target.getUUID()) != null) return;
        level.addEntity(copyOf(target, new RemotePlayer(level, target.getUUID(), target.getScoreboardName())));
    }

    /** A player left its level: the client's copy of it goes. */
    public void forget(MinecraftServer server, ServerPlayer serverPlayer) {
        if (server != singleplayerServer || level == null || serverPlayer.hasClient()) return;
        Player copy = level.getPlayerByUUID(serverPlayer.getUUID());
        if (copy != null) level.removeEntity(copy);
    }

    public void disconnect() {
        level = null;
        player = null;
        screen = null;
        singleplayerServer = null;
    }

    private static <P extends AbstractClientPlayer> P copyOf(ServerPlayer source, P copy) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            copy.setItemSlot(slot, source.getItemBySlot(slot).copy());
        }
        return copy;
    }
}
