// Stand-in for the Mo' Bends API's EntityDatabase (not served here): each living entity's data, made on first use.
package goblinbob.mobends.core.data;

import java.util.Map;
import java.util.WeakHashMap;

import goblinbob.mobends.standard.data.BipedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityDatabase {
    public static final EntityDatabase instance = new EntityDatabase();

    private final Map<LivingEntity, LivingEntityData<?>> data = new WeakHashMap<>();

    /** Players get biped data, other living entities plain living data. */
    public synchronized LivingEntityData<?> get(LivingEntity entity) {
        return data.computeIfAbsent(entity, e -> e instanceof Player ? new BipedEntityData<>(e) : new LivingEntityData<>(e));
    }
}
