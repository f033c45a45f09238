// Stand-in for Minecraft 1.21.1's ItemStack (not served here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Count (0 for an empty stack), item id, then the custom data when present. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // Minecraft writes the item as a registry holder id and sends the full component
                // patch. This stub writes the id as text and carries only the custom data
                // component, so any other component is dropped.
                buf.writeVarInt(stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                buf.writeBoolean(data != null);
                if (data != null) buf.writeNbt(data.copyTag());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
                if (buf.readBoolean()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(buf.readNbt()));
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /**
     * Minecraft's getItem gives Items.AIR for an empty stack. This stub gives null, so is(null) is
     * true for every empty stack.
     */
    public Item getItem() { return isEmpty() ? null : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { count += amount; }

    public void shrink(int amount) { count -= amount; }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty() || newCount <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /**
     * Minecraft first shows a custom name component when one is set. This stub always uses the
     * item's own name.
     */
    public Component getHoverName() { return item.getName(this); }

    /** The name, the item's own lines, the armor attribute header, then the tooltip event. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        if (isEmpty()) return lines;
        lines.add(getHoverName());
        item.appendHoverText(this, context, lines, flag);
        if (item instanceof ArmorItem armor) {
            lines.add(Component.empty());
            // Minecraft lists the armor's attribute modifiers under this header. This stub adds
            // only the blank line and the header, with no modifier values.
            lines.add(Component.translatable("item.modifiers." + armor.getEquipmentSlot().name().toLowerCase()));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        // Minecraft saves every changed component. This stub keeps only custom data, so any other
        // component is lost on save.
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag components = new CompoundTag();
            components.put(DataComponents.CUSTOM_DATA.toString(), data.copyTag());
            tag.put("components", components);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id", Tag.TAG_STRING)) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        if (components.contains(DataComponents.CUSTOM_DATA.toString())) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(components.getCompound(DataComponents.CUSTOM_DATA.toString())));
        }
        return stack;
    }

    @Override
    public String toString() { return isEmpty() ? "0 air" : count + " " + item + (components.isEmpty() ? "" : " " + components); }

    @Override
    public int hashCode() { return Objects.hash(item, count); }
}
