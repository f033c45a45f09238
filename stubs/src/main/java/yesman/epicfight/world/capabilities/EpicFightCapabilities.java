// Stand-in for the Epic Fight API's EpicFightCapabilities (not served here): each living entity's patch.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class EpicFightCapabilities {
    // One patch per entity object (client and server copies of a player each get their own), made on first use.
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {}

    /** The entity's patch if it is of the asked type, else null (also for entities that are not living). */
    public static synchronized <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        LivingEntityPatch<?> patch = PATCHES.computeIfAbsent(entity, e -> create(living));
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    private static LivingEntityPatch<?> create(LivingEntity entity) {
        if (entity instanceof LocalPlayer local) {
            return new LocalPlayerPatch(local);
        }
        if (entity instanceof Player player) {
            return new PlayerPatch<>(player);
        }
        return new LivingEntityPatch<>(entity);
    }
}
