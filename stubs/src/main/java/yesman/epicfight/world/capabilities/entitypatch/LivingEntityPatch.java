// Stand-in for the Epic Fight API's LivingEntityPatch (not served here).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.model.HumanoidArmature;

/**
 * Concrete, and every entity starts on a humanoid armature and an empty pose; Epic Fight's class
 * is abstract.
 */
public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private ClientAnimator animator = new ClientAnimator(new Pose());
    private Armature armature = new HumanoidArmature();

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
