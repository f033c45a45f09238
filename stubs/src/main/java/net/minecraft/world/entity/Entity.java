// Stand-in for Minecraft 1.21.1's Entity (not served here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private Level level;
    private UUID uuid;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean onGround = true, swimming, sprinting, crouching, invisible, passenger;
    public int tickCount;
    public float fallDistance;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public float getYRot() { return yRot; }

    public boolean onGround() { return onGround; }

    public boolean isSwimming() { return swimming; }

    public boolean isSprinting() { return sprinting; }

    public boolean isCrouching() { return crouching; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isPassenger() { return passenger; }

    /**
     * Always true here; the real Entity is alive until removed.
     */
    public boolean isAlive() { return true; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    /** Writes the entity's id and its serializable data attachments. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only the UUID and attachments are written; the real method also saves position, motion
        // and rotation.
        tag.putUUID("UUID", uuid);
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Only attachments are read back; the real load also restores UUID and position.
        if (tag.contains(ATTACHMENTS_NBT_KEY)) deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
    }
}
