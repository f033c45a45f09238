// Stand-in for NeoForge 21.1's AttachmentHolder (not served here): data attachments on an entity.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    /** Created from the type's supplier on first access. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.defaultValueSupplier.get());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    protected CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializable && id != null) tag.put(id.toString(), type.write(value, provider));
        });
        return tag.isEmpty() ? null : tag;
    }

    protected void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.serializable) attachments.put(type, type.read(tag.get(key), provider));
        }
    }
}
