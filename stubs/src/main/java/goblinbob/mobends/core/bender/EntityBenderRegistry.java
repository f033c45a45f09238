// Stand-in for the Mo' Bends API's EntityBenderRegistry (not served here): the bender for each kind of entity.
package goblinbob.mobends.core.bender;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityBenderRegistry {
    public static final EntityBenderRegistry instance = new EntityBenderRegistry();

    private final Map<Class<?>, EntityBender<?>> benders = new LinkedHashMap<>();

    public EntityBenderRegistry() {
        register(new EntityBender<>(Player.class));
    }

    public void register(EntityBender<?> bender) {
        benders.put(bender.getEntityClass(), bender);
    }

    /** The bender registered for the entity's class or its nearest superclass, or null. */
    public EntityBender<?> getForEntity(Entity entity) {
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            EntityBender<?> bender = benders.get(type);
            if (bender != null) {
                return bender;
            }
        }
        return null;
    }
}
