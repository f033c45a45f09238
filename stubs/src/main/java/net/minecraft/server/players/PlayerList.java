// Stand-in for Minecraft 1.21.1's PlayerList (not served here): joins, leaves, respawns and dimension changes,
// with the NeoForge events posted where the game posts them.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * A player joins the overworld, loading its saved data; with a client, the one client plays as it.
     * PlayerLoggedInEvent comes before the player is seen by the others.
     */
    public ServerPlayer login(UUID uuid, String name, boolean withClient) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), uuid, name);
        CompoundTag saved = savedData.get(uuid);
        if (saved != null) player.load(saved);
        players.add(player);
        enterLevel(player, server.overworld());
        if (withClient) Minecraft.getInstance().joinAs(server, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        startTracking(player);
        return player;
    }

    /** The player leaves and its data is saved, as on logout. */
    public void logout(ServerPlayer player) {
        savedData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        leaveLevel(player);
        players.remove(player);
        if (player.hasClient()) Minecraft.getInstance().disconnect();
    }

    /** A new player entity replaces a dead (or returning) one: Clone, then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        boolean hadClient = old.hasClient();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.getUUID(), old.getScoreboardName());
        if (keepAllPlayerData || server.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) {
                player.getInventory().setItem(i, old.getInventory().getItem(i).copy());
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        leaveLevel(old);
        players.set(players.indexOf(old), player);
        enterLevel(player, server.overworld());
        if (hadClient) Minecraft.getInstance().joinAs(server, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        startTracking(player);
        return player;
    }

    public void changeDimension(ServerPlayer player, ServerLevel destination) {
        ResourceKey<Level> from = player.level().dimension();
        leaveLevel(player);
        enterLevel(player, destination);
        if (player.hasClient()) Minecraft.getInstance().joinAs(server, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, destination.dimension()));
        startTracking(player);
    }

    /** The player is added to the level, which posts EntityJoinLevelEvent on the server side. */
    private void enterLevel(ServerPlayer player, ServerLevel level) {
        player.setLevel(level);
        addToLevel(level, player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level));
    }

    private void leaveLevel(ServerPlayer player) {
        removeFromLevel(player.level(), player);
        Minecraft.getInstance().forget(server, player);
    }

    /** The player and every other player in its level start seeing each other. */
    private void startTracking(ServerPlayer player) {
        for (ServerPlayer other : new ArrayList<>(players)) {
            if (other == player || other.level() != player.level()) continue;
            Minecraft.getInstance().spawn(server, other, player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            Minecraft.getInstance().spawn(server, player, other);
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    @SuppressWarnings("unchecked")
    private static void addToLevel(ServerLevel level, ServerPlayer player) {
        ((List<net.minecraft.world.entity.player.Player>) level.players()).add(player);
    }

    private static void removeFromLevel(ServerLevel level, ServerPlayer player) {
        level.players().remove(player);
    }
}
