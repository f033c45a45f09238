// Stand-in for NeoForge 21.1's AttachmentType (not served here).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    final Supplier<T> defaultValueSupplier;
    final boolean serializable;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializable = builder.serializable;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, false);
    }

    /** Data written with serializeNBT and read back into a fresh default value. */
    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, true);
    }

    @SuppressWarnings("unchecked")
    Tag write(Object value, HolderLookup.Provider provider) {
        return ((INBTSerializable<Tag>) value).serializeNBT(provider);
    }

    @SuppressWarnings("unchecked")
    T read(Tag tag, HolderLookup.Provider provider) {
        T value = defaultValueSupplier.get();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    /**
     * Unlike NeoForge's builder, this one offers only build(), with no serialize, copyOnDeath or
     * copyHandler methods, so a type made through builder() stays non-serializable.
     */
    public static class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private final boolean serializable;

        private Builder(Supplier<T> defaultValueSupplier, boolean serializable) {
            this.defaultValueSupplier = defaultValueSupplier;
            this.serializable = serializable;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
