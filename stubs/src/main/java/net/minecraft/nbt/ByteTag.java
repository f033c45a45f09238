// Stand-in for Minecraft 1.21.1's ByteTag (not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    /**
     * Builds a new tag on each call, whereas the game hands out cached instances for every byte
     * value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public Tag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value); }

    @Override
    public String toString() { return value + "b"; }
}
