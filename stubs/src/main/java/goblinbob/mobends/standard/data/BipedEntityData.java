// Stand-in for the Mo' Bends API's BipedEntityData (not served here): data of a two-legged entity such as a player.
package goblinbob.mobends.standard.data;

import goblinbob.mobends.core.data.LivingEntityData;
import net.minecraft.world.entity.LivingEntity;

public class BipedEntityData<E extends LivingEntity> extends LivingEntityData<E> {
    public BipedEntityData(E entity) {
        super(entity);
    }
}
