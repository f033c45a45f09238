// Stand-in for the Mo' Bends API's EntityData (not served here): the animation data kept for one entity.
package goblinbob.mobends.core.data;

import net.minecraft.world.entity.Entity;

public class EntityData<E extends Entity> {
    private final E entity;

    public EntityData(E entity) {
        this.entity = entity;
    }

    public E getEntity() { return entity; }
}
