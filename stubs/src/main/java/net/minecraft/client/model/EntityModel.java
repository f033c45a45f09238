// Stand-in for Minecraft 1.21.1's EntityModel (not served here).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame. */
public abstract class EntityModel<T extends Entity> extends Model {
    public boolean riding;
    public boolean young;

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
