// Stand-in for the Mo' Bends API's EntityBender (not served here): animates one kind of entity, when switched on.
package goblinbob.mobends.core.bender;

import net.minecraft.world.entity.Entity;

public class EntityBender<E extends Entity> {
    private final Class<E> entityClass;
    private boolean animated;

    public EntityBender(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<E> getEntityClass() { return entityClass; }

    public boolean isAnimated() { return animated; }

    /** Stand-in setter: a run puts this kind of entity under animation, or takes it out. */
    public void setAnimated(boolean animated) { this.animated = animated; }
}
