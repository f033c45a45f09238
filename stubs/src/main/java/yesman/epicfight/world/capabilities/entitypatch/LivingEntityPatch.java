// Stand-in for the Epic Fight API's LivingEntityPatch (not served here).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private ClientAnimator animator;
    private Armature armature;

    public LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() { return original; }

    public ClientAnimator getClientAnimator() { return animator; }

    public void setClientAnimator(ClientAnimator animator) { this.animator = animator; }

    public Armature getArmature() { return armature; }

    /** Stand-in setter: the armature the patch animates. */
    public void setArmature(Armature armature) { this.armature = armature; }
}
