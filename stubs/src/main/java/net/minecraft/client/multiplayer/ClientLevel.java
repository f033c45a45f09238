// Stand-in for Minecraft 1.21.1's ClientLevel (not served here).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    private final GameRules gameRules = new GameRules();

    /**
     * Built from the dimension alone; Minecraft's constructor also takes the connection, level
     * data and renderer.
     */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public GameRules getGameRules() { return gameRules; }

    /** An entity arrives on the client: it is kept, then EntityJoinLevelEvent is posted. */
    public void addEntity(Entity entity) {
        if (entity instanceof Player player) {
            players.add(player);
        } else {
            entities.add(entity);
        }
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
    }

    public void removeEntity(Entity entity) {
        players.remove(entity);
        entities.remove(entity);
    }
}
