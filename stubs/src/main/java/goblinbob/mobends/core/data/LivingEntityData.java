// Stand-in for the Mo' Bends API's LivingEntityData (not served here).
package goblinbob.mobends.core.data;

import net.minecraft.world.entity.LivingEntity;

public class LivingEntityData<E extends LivingEntity> extends EntityData<E> {
    public LivingEntityData(E entity) {
        super(entity);
    }
}
