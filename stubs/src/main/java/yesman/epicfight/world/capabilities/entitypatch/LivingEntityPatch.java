// Stand-in for the Epic Fight API's LivingEntityPatch (not served here).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.client.animation.ClientAnimator;

public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private ClientAnimator animator;

    public LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() { return original; }

    public ClientAnimator getClientAnimator() { return animator; }

    public void setClientAnimator(ClientAnimator animator) { this.animator = animator; }
}
