// Stand-in for Minecraft 1.21.1's FriendlyByteBuf (not served here): a growable byte buffer read in write order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private DataInputStream in() {
        // The first read copies the bytes written so far, so anything written after that read can
        // never be read back.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }

    private interface Write { void run() throws IOException; }

    private interface Read<T> { T run() throws IOException; }

    private void write(Write write) {
        try { write.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private <T> T read(Read<T> read) {
        try { return read.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeInt(int value) { write(() -> out.writeInt(value)); }

    public int readInt() { return read(() -> in().readInt()); }

    public void writeBoolean(boolean value) { write(() -> out.writeBoolean(value)); }

    public boolean readBoolean() { return read(() -> in().readBoolean()); }

    /**
     * Writes four fixed bytes, whereas the game writes one to five bytes by size.
     */
    public void writeVarInt(int value) { writeInt(value); }

    public int readVarInt() { return readInt(); }

    /**
     * Uses a two-byte length and modified UTF-8, unlike the game's VarInt length and capped UTF-8.
     */
    public void writeUtf(String value) { write(() -> out.writeUTF(value)); }

    public String readUtf() { return read(() -> in().readUTF()); }

    public void writeUUID(UUID uuid) {
        write(() -> {
            out.writeLong(uuid.getMostSignificantBits());
            out.writeLong(uuid.getLeastSignificantBits());
        });
    }

    public UUID readUUID() { return read(() -> new UUID(in().readLong(), in().readLong())); }

    public void writeNbt(CompoundTag tag) { write(() -> tag.write(out)); }

    public CompoundTag readNbt() { return read(() -> (CompoundTag) Tag.read(Tag.TAG_COMPOUND, in())); }
}
