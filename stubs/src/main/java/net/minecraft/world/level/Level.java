// Stand-in for Minecraft 1.21.1's Level (not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final List<Player> players = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract GameRules getGameRules();

    public boolean addFreshEntity(Entity entity) {
        // Minecraft's base Level adds nothing and returns false, and ServerLevel is the class that
        // spawns the entity and may refuse it. This stub always keeps the entity and returns true.
        entities.add(entity);
        return true;
    }

    public List<? extends Player> players() { return players; }

    /** Stand-in accessor: the non-player entities added to this level. */
    public List<Entity> getEntities() { return entities; }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }
}
